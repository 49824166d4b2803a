package velrilix.norderia.com.net;

/**
 * One field of a form body of an HTTP request.
 */
public class PostData {
    private final String name;
    private final String value;

    public PostData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
