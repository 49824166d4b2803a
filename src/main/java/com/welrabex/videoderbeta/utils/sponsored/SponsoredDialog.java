/*
 * Dialog fragment that shows the sponsored detail layout and wires a SponsoredViewImpl to a
 * SponsoredPresenterImpl. The presenter is created once in onCreate and so outlives view
 * recreation. Each onViewCreated builds a new view around the inflated layout and attaches it.
 * onDestroyView undoes both links, so callbacks arriving after the layout is gone do nothing.
 */
package com.welrabex.videoderbeta.utils.sponsored;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.BaseDialogFragment;
import com.welrabex.videoderbeta.utils.sponsored.presenter.SponsoredPresenter;
import com.welrabex.videoderbeta.utils.sponsored.presenter.SponsoredPresenterImpl;
import com.welrabex.videoderbeta.utils.sponsored.view.SponsoredView;
import com.welrabex.videoderbeta.utils.sponsored.view.SponsoredViewImpl;
import com.kabouzeid.appthemehelper.ThemeStore;

public class SponsoredDialog extends BaseDialogFragment implements SponsoredView.DialogHost  {
    private SponsoredView view;
    private SponsoredPresenter presenter;

    @Override
    @Nullable
    public Activity getHostActivity() {
        // Null when the fragment is not attached to an activity.
        return super.getActivity();
    }

    public static SponsoredDialog newInstance(){
        return new SponsoredDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied only when a context is available; otherwise the default style
        // stays.
        if(getContext() != null) {
            setStyle(STYLE_NORMAL, ThemeStore.activityTheme(getContext(), true));
        }

        presenter = new SponsoredPresenterImpl();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sponsored_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view gets this fragment as its host, so its dismiss ends up in dismissDialog.
        this.view = new SponsoredViewImpl(this, view, presenter);
        presenter.attachView(this.view);
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the host first makes any later dismiss on the old view a no-op, and detaching
        // from the presenter stops it from calling into a view whose layout was destroyed.
        if(view != null){
            view.setHost(null);
        }
        view = null;
        presenter.attachView(null);
    }
}
