package minelio.norderia.com.internal.libs.google_exo_partial.manifest;

/**
 * Common base for manifest groups. Name and kind are fixed once constructed.
 */
public abstract class GroupBase {

    /**
     * Name attribute of the group
     */
    public final String name;

    /**
     * Type of the group.
     */
    public final int kind;


    protected GroupBase(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

}
