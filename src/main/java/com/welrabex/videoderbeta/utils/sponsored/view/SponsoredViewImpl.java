/*
 * Binds the cancel and remove buttons in the sponsored layout, forwards their clicks to the
 * presenter, and routes context lookups and dismissal through the dialog host. The host is set in
 * the constructor and cleared with setHost(null) when the dialog's view is destroyed, after which
 * dismiss does nothing.
 */
package com.welrabex.videoderbeta.utils.sponsored.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.metadataeditor.MetaDataEditorDialog;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.sponsored.presenter.SponsoredPresenter;

public class SponsoredViewImpl implements View.OnClickListener, SponsoredView {
    @Nullable
    private DialogHost host;

    private SponsoredPresenter presenter;
    private View rootView;

    private TextView cancelButton;
    private TextView removeButton;

    public SponsoredViewImpl(@NonNull DialogHost host, View rootView, SponsoredPresenter presenter) {
        this.host = host;
        this.rootView = rootView;
        this.presenter = presenter;

        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        removeButton = (TextView) rootView.findViewById(R.id.remove);

        cancelButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        rootView.setOnTouchListener(new ConsumeTouchListener());

        updateButtons();
    }

    private void updateButtons() {
        MetaDataEditorDialog.applyRoundedStyle(cancelButton, true);
        MetaDataEditorDialog.applyRoundedStyle(removeButton, false);
    }

    @Override
    public Context getContext() {
        // Call only while a host is set; after setHost(null) there is no host to ask.
        return host.getHostActivity();
    }

    @Override
    public void setHost(@Nullable DialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener; any other id falls through without action.
        switch (v.getId()){
            case R.id.cancel:
                presenter.dismissView();
                break;
            case R.id.remove:
                presenter.openDetails();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Does nothing once the host has been cleared, so a late click after the dialog's view is
        // destroyed is harmless.
        if(host != null)
            host.dismissDialog();
    }
}
