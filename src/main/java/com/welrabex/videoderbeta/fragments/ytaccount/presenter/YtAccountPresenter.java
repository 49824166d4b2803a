/*
 * Account page presenter: attach binds and refreshes a view, setView only swaps it, and
 * register/unregister toggle config-bus updates.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.common.YtAccountView;

public interface YtAccountPresenter {
    void attach(@NonNull YtAccountView view);
    void setView(@Nullable YtAccountView view);
    void unregister();
    void register();
}
