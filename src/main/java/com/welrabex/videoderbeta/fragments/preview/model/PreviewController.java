/*
 * Defines the contract the preview fragment and view use to reach the presenter. attachView binds
 * a view, or unbinds it when given null. dismiss closes the preview, and getPreviewInfo supplies
 * its data.
 */
package com.welrabex.videoderbeta.fragments.preview.model;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.preview.view.PreviewView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;

public interface PreviewController {

    void dismiss();

    void attachView(@Nullable PreviewView previewView);

    PreviewViewHelper.PreviewInfo getPreviewInfo();
}
