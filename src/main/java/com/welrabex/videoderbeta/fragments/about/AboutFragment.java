/*
 * Hosts the About screen through a presenter and view pair. The presenter is created once in
 * onCreate, while the AboutPresenter view wrapper is built on each onViewCreated and attached to
 * it. onDestroyView detaches the view so the presenter holds no stale views. onResume and onPause
 * forward to both objects, which relies on the view existing while the fragment is resumed.
 */
package com.welrabex.videoderbeta.fragments.about;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.about.presenter.AboutActionListener;
import com.welrabex.videoderbeta.fragments.about.presenter.AboutPresenterImpl;
import com.welrabex.videoderbeta.fragments.about.view.AboutPresenter;
import com.welrabex.videoderbeta.fragments.about.view.AboutView;

public class AboutFragment extends Fragment implements AboutView.ActivityHost {

    private AboutView aboutView;
    private AboutActionListener presenter;

    /**
     * Returns the fragment's activity, which is null while the fragment is not attached.
     */
    @Override
    @Nullable
    public Activity getHostActivity(){
        return super.getActivity();
    }

    public static AboutFragment newInstance(){
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AboutPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The wrapper gets the presenter as its action listener and this fragment as its activity
        // host; setView closes the loop so the presenter can reach the activity through the view.
        aboutView = new AboutPresenter(view,presenter,this);
        presenter.setView(aboutView);
    }

    @Override
    public void onDestroyView() {
        aboutView = null;
        presenter.setView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        aboutView.onStop();
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        aboutView.onStart();
        presenter.onResume();
        super.onResume();
    }
}
