/*
 * Holds one int type tag, set once in the constructor and read back through the getter; the Type
 * annotation is kept only in source.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateButtonViewModel {
    private int type;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public UpdateButtonViewModel(@Type int type) {
        this.type = type;
    }

    public @Type int getType() {
        return type;
    }
}
