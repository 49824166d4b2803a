/*
 * Media component that wraps an existing Android View, given at construction and returned
 * unchanged by getView.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.media;

import android.support.annotation.NonNull;
import android.view.View;

public class ViewComponent implements Component {

    @NonNull
    private View view;

    @NonNull
    public View getView() {
        return view;
    }

    public ViewComponent(@NonNull View view) {
        this.view = view;
    }

}
