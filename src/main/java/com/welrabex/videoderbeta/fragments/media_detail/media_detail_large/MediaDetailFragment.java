/*
 * Runs the large media detail screen: it reads a MediaDetailResult from its arguments, gives it to
 * a MediaDetailLargePresenter and, unless transitions are disabled, builds a MediaDetailLargeView
 * over the inflated layout. Lifecycle events go to the view controller (preview resume and pause,
 * configuration changes, teardown) and to the presenter (pause, ad release). onResult keeps a copy
 * of the latest result in the arguments bundle. A back press passes through a fixed chain:
 * expanded player, the view's own handling, pinned result, showing preview, and finally a fade-out
 * after which the host removes the detail. collectState returns the presenter's result with its
 * flags reset and the player state written into it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.CommentsFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.InfoPageFragment;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargePresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailPagerAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;

import minelio.norderia.com.internal.model.Media;

public class MediaDetailFragment extends Fragment implements MediaDetailLargePresenter.DetailResultListener, CommentsFragment.CommentsHost,
        InfoPageFragment.InfoPageListener, MediaDetailView.MediaDetailHost {
    /**
     * Static, so it is shared by every instance: while true, the view is hidden, no view
     * controller is made, reloadContent does nothing and transition animations last zero
     * milliseconds.
     */
    public static boolean transitionsDisabled;
    @Nullable
    private MediaDetailView viewController;
    private MediaDetailLargePresenter presenter;
    private MediaDetailPagerAdapter pagerAdapter;
    /**
     * Set only when the exit animation starts; from then on back presses are consumed without
     * starting it again.
     */
    private boolean exiting = false;
    private boolean paused = false;

    /**
     * The result is stored under "agr_argument", the same key that onCreate and onResult use.
     */
    public static MediaDetailFragment newInstance(MediaDetailResult result) {
        Bundle args = new Bundle();
        args.putParcelable("agr_argument", result);
        MediaDetailFragment instance = new MediaDetailFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MediaDetailResult result = null;
        if (getArguments() != null) {
            result = getArguments().getParcelable("agr_argument");
        }
        // Runs before the presenter exists and replaces the bundle entry with result.copy(), so
        // the bundle does not hold the object passed to the presenter.
        onResult(result);
        presenter = new MediaDetailLargePresenter(this, result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResult(MediaDetailResult result) {
        // A null result leaves the arguments untouched; a non-null one overwrites the stored
        // entry, creating the bundle first if needed.
        if (result != null) {
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putParcelable("agr_argument", result.copy());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_detail_large, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // With transitions disabled, the presenter gets no listener and the view is hidden, so the
        // presenter's callbacks find no view to update.
        if (!transitionsDisabled) {
            presenter.setDetailListener(this);
            viewController = new com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailLargeView(view, presenter, this);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void attachViewController() {
        // Passes null if no view controller was created.
        presenter.attachView(viewController);
    }

    @Override
    public void reloadContent() {
        if (!transitionsDisabled) {
            presenter.resume();
        }
    }


    @Override
    public void onDestroyView() {
        // Detaching the view and listener before the controller is destroyed stops presenter
        // callbacks from reaching a torn-down view.
        presenter.attachView((MediaDetailView) null);
        presenter.setDetailListener(null);
        if (viewController != null) {
            viewController.onDestroy();
            viewController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (viewController != null) {
            viewController.resumePreview();
        }
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        if (viewController != null) {
            viewController.pausePreview();
        }
        // The preview is paused before the presenter, and paused is set before super, so isPaused
        // is already true during super.onPause.
        presenter.pause();
        paused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because onDestroy may run without onCreate having built the presenter.
        if (presenter != null) {
            presenter.releaseAds();
        }
    }

    @Override
    public MediaDetailPagerAdapter getPagerAdapter() {
        // Built once and then reused; presenter.hasComments() is read only at this moment, so a
        // later change in comment availability does not reach the adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new MediaDetailPagerAdapter(getChildFragmentManager(), getContext(),
                    new MediaDetailPagerAdapter.PageData(presenter.hasComments(), 0));
        }
        return pagerAdapter;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Writes the new orientation into the resources' configuration before forwarding, so code
        // that reads getResources().getConfiguration() sees it.
        getResources().getConfiguration().orientation = newConfig.orientation;
        if (viewController != null) {
            viewController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        if (transitionsDisabled) {
            // An empty Animation with zero duration makes fragment transactions finish at once
            // instead of running the transition.
            Animation a = new Animation() {
            };
            a.setDuration(0);
            return a;
        } else return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void setControlsVisible(boolean visible) {
        if (viewController != null) {
            viewController.setPreviewControlsVisible(visible);
        }
    }

    public void hideControls() {
        if (viewController != null) {
            viewController.pausePreview();
        }
    }

    public void resetPage() {
        presenter.retryDetail(0);
    }

    public boolean isExpanded() {
        if (viewController != null) {
            return viewController.isPlayerExpanded();
        }
        // With no view controller the player is reported as expanded.
        return true;
    }

    public void collapseView() {
        if (viewController != null) {
            viewController.minimizePlayer();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isInForeground() {
        // paused starts false, so before the first onPause the fragment counts as in the
        // foreground.
        return !paused;
    }

    /**
     * Leaves the detail page the way a back press on a pinned result does.
     */
    @Override
    public void close() {
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press is consumed. Without a view controller or context it returns
        // false, and an expanded player also returns false so the caller handles the press.
        if (viewController != null && getContext() != null) {
            if (viewController.isPlayerExpanded()) {
                return false;
            } else if (viewController.onBackPressed()) {
                return true;
            } else if (presenter.getDetailResult().isPinned()) {
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
                return true;
            } else if (viewController.isPreviewShowing()) {
                ((MainView) getContext()).onFragmentVisibilityChanged(false, "FragmentMediaDetailLarge");
                viewController.stopPreview();
                viewController.restorePlayerState();
                return true;
            } else if (exiting) {
                return true;
            } else {
                ((MainView) getContext()).onFragmentVisibilityChanged(false, "FragmentMediaDetailLarge");
                // Without a view the press falls through to return false.
                if (getView() != null) {
                    // Fades to transparent while scaling to 104% over 120 ms. The host removes the
                    // detail only if the fragment is still attached when the animation ends.
                    getView().animate().alpha(0f).scaleX(1.04f).scaleY(1.04f).setDuration(120).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (getContext() != null && getView() != null) {
                                ((MainView) getContext()).removeMediaDetail();
                            }
                        }
                    }).start();
                    // Set right after the animation starts, so a second press during the 120 ms
                    // fade takes the exiting branch above.
                    exiting = true;
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public MediaDetailView getViewController() {
        return viewController;
    }

    /**
     * Changes the presenter's own result object and returns that same object. Enabled and pinned
     * are always cleared; the cache time is set to the preview position only while a preview is
     * showing.
     */
    public MediaDetailResult collectState() {
        MediaDetailResult result = presenter.getDetailResult();
        if (result != null) {
            result.setEnabled(false);
            result.setPinned(false);

            if (viewController != null) {
                result.setExpanded(viewController.isPlayerExpanded());
                if (viewController.isPreviewShowing()) {
                    result.setCacheTime(viewController.getPreviewPosition());
                }
            }
        }
        return result;
    }

    public boolean isExiting() {
        return exiting;
    }

    @Override
    public Media getMedia() {
        // Unwraps the media wrapper, returning null when the result or its wrapper is missing.
        return presenter.getDetailResult() != null && presenter.getDetailResult().getMedia() != null ?
                presenter.getDetailResult().getMedia().getMedia() : null;
    }

    @Override
    public MediaDetailView getActiveViewController() {
        return getViewController();
    }

    @Override
    public MediaDetailLargePresenter getPresenter() {
        return presenter;
    }

    public void stopPlayback() {
        if (viewController != null) {
            viewController.stopPreview();
        }
    }

    @Override
    public void onReply(long playbackCount, String playbackCountString) {
        // The counts are written into the media, then onResult stores a copy of the updated result
        // in the arguments before playback stops.
        presenter.getDetailResult().getMedia().getMedia().setCommentsCount(playbackCount);
        presenter.getDetailResult().getMedia().getMedia().setCommentsCountString(playbackCountString);
        onResult(presenter.getDetailResult());
        stopPlayback();
    }

}
