/*
 * Hosts one feed screen, with a presenter that outlives each of its views. newInstance turns a
 * FeedFetchArgument into JSON and stores it with a title in the fragment arguments. onCreate
 * parses them back and builds a FeedPresenter, which is kept for the whole fragment lifetime. A
 * FeedPageViewImpl is built over the inflated layout in onViewCreated, attached to that presenter,
 * and detached again in onDestroyView. Resume and pause go first to the view's download badge and
 * then to the presenter, and onDestroy releases the presenter's ads.
 */
package com.welrabex.videoderbeta.fragments.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.feed.list.FeedListView;
import com.welrabex.videoderbeta.fragments.feed.list.FeedPresenter;
import com.welrabex.videoderbeta.fragments.feedpage.FeedPageView;
import com.welrabex.videoderbeta.fragments.feedpage.FeedPageViewImpl;
import com.welrabex.videoderbeta.utils.CountProvider;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements FeedAdView.ActivityProvider,
        CountProvider {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String arg_title = "arg_title";
    private static final String arg_argument_json = "arg_argument_json";


    /**
     * Created in onCreate and kept through view teardown, so list state stays put across view
     * recreation.
     */
    private FeedListView listPresenter;
    /**
     * Set only from onViewCreated until onDestroyView; count checks it for null for that reason.
     */
    private FeedPageView feedView;

    /**
     * Lets the ad view reach the host activity; Fragment.getActivity gives null while the fragment
     * is not attached.
     */
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * If fillJson throws, the trace is printed and whatever was written before the failure is
     * still stored, so onCreate may parse a partly filled argument.
     */
    public static Fragment newInstance(@NonNull FeedFetchArgument feedItemsFetchArgument, String title) {
        JSONObject jsonObject = new JSONObject();
        try {
            feedItemsFetchArgument.fillJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(arg_argument_json, jsonObject.toString());
        args.putString(arg_title, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a readable label from the argument type: types 1 to 5 append a feed name, so type 3
     * gives "FeedFragment for : subscribers_feed", and any other type leaves only the prefix.
     */
    public static String describeFeed(FeedFetchArgument feedItemsFetchArgument) {
        String feedForString = "FeedFragment for : ";
        switch (feedItemsFetchArgument.getType()) {
            case 1:
                feedForString = feedForString + "home_feed";
                break;
            case 2:
                feedForString = feedForString + "channel_feed";
                break;
            case 3:
                feedForString = feedForString + "subscribers_feed";
                break;
            case 4:
                feedForString = feedForString + "subscribed_channels_feed";
                break;
            case 5:
                feedForString = feedForString + "recommended_feed";
                break;
            default:
                break;
        }
        return feedForString;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedFetchArgument argument = null;
        String title = null;
        Bundle args = getArguments();
        // Without arguments the presenter is built with a null argument and a null title.
        if (args != null) {
            argument = new FeedFetchArgument(AppUtils.JsonUtils.parseJsonObject(
                    args.getString(arg_argument_json, null)));
            title = args.getString(arg_title);
        }
        listPresenter = new FeedPresenter(argument, title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medialist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Links the view and the presenter both ways: the view is handed the presenter to forward
        // UI events, then the presenter is given the view to render into.
        feedView = new FeedPageViewImpl(view, listPresenter, this);
        listPresenter.attachView(feedView);
    }

    @Override
    public void onDestroyView() {
        // Both links are dropped so the presenter keeps no reference to the destroyed view
        // hierarchy; count returns 0 from here on.
        feedView = null;
        listPresenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Mirrors onResume in reverse order: the badge is unregistered before the presenter
        // pauses.
        feedView.unregisterDownloadBadge();
        listPresenter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        feedView.registerDownloadBadge();
        listPresenter.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate did not finish building the presenter.
        if (listPresenter != null)
            listPresenter.releaseAds();
    }

    @Override
    public int count() {
        // Item count from the current view, or 0 while no view is attached.
        return feedView == null ? 0 : feedView.count();
    }

    @Nullable
    @Override
    public Context getContext() {
        return super.getContext();
    }

}
