/*
 * Holds two annotation types with source retention. They mark preference ID and separator ID
 * values at compile time only.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreferenceIDs {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ID {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SepID {
    }

}
