/*
 * Wraps either an AccountInfo or a SettingsItem as one list row, with a type code telling which
 * one is set; the other reference stays null.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdapterItem {

    /**
     * Set only by the constructors, so it always matches whichever of account or settingsItem is
     * non-null.
     */
    private int type;
    private AccountInfo account;
    private SettingsItem settingsItem;

    public AdapterItem(SettingsItem settingsItem) {
        this.settingsItem = settingsItem;
        // 2 = settings row
        type = 2;
    }

    public AdapterItem(AccountInfo account) {
        this.account = account;
        // 1 = account header
        type = 1;
    }


    public int getType() {
        return type;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public SettingsItem getSettingsItem() {
        return settingsItem;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
