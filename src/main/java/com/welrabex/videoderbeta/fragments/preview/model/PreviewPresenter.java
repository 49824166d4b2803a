/*
 * Keeps the PreviewInfo given at construction and pushes it to whichever view is attached. A
 * non-null view shows the preview immediately, and null only detaches.
 */
package com.welrabex.videoderbeta.fragments.preview.model;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.preview.view.PreviewView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;

public class PreviewPresenter implements PreviewController {

    private PreviewViewHelper.PreviewInfo previewInfo;
    private PreviewView view;

    public PreviewPresenter(PreviewViewHelper.PreviewInfo previewInfo) {
        super();
        this.previewInfo = previewInfo;
    }

    @Override
    public void attachView(@Nullable PreviewView view) {
        this.view = view;

        if (this.view != null) {
            this.view.showPreview(previewInfo);
        }
    }

    @Override
    public void dismiss() {
        // This needs an attached view. It is reached from the player's close request while the
        // view is alive.
        this.view.close();
    }

    @Override
    public PreviewViewHelper.PreviewInfo getPreviewInfo() {
        return previewInfo;
    }
}
