/*
 * Holds one download-link view model, tagged with a type for an adapter. The single constructor
 * always sets TYPE_VIEW_MODEL, so getType returns that value for every instance.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadLinkAdapterItem {
    public static final int TYPE_VIEW_MODEL = 1;
    @Type
    private int type;
    private DownloadLinksSectionViewModel2 viewModel;

    public DownloadLinkAdapterItem(DownloadLinksSectionViewModel2 viewModel) {
        this.viewModel = viewModel;
        this.type = TYPE_VIEW_MODEL;
    }

    @Type
    public int getType() {
        return type;
    }

    public DownloadLinksSectionViewModel2 getViewModel() {
        return viewModel;
    }

    /**
     * Source-retained lint constraint that allows only TYPE_VIEW_MODEL for the type field and its
     * getter.
     */
    @IntDef({TYPE_VIEW_MODEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

}
