/*
 * Text watcher base with empty before and after callbacks, leaving onTextChanged abstract so each
 * subclass has to supply it.
 */
package com.welrabex.videoderbeta.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose users only override onTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
