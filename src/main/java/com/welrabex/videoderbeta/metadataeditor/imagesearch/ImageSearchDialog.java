/*
 * Shows one shared image-search dialog and returns the image the user picks through the caller's
 * callback. Each text change cancels the current request and pending task, then schedules a new
 * ImageSearchRequest to run 750 ms later via SearchTask, so only the last change in a quick burst
 * reaches the provider. The provider reports back through providerListener, which posts onto the
 * dialog's view and either fills the result list the adapter shares or shows an error text.
 * Dismissing the dialog cancels both and clears every field, so callbacks arriving later find
 * dialog null.
 */
package com.welrabex.videoderbeta.metadataeditor.imagesearch;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.metadataeditor.ImageSearchAdapter;
import com.welrabex.videoderbeta.metadataeditor.imagesearch.provider.ImageSearchProvider;
import com.welrabex.videoderbeta.metadataeditor.imagesearch.provider.ImageSearchRequest;
import com.welrabex.videoderbeta.utils.SimpleTextWatcher;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchError;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchImage;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.util.ArrayList;
import java.util.List;

public class ImageSearchDialog {
    /**
     * Created on the first getInstance call and kept afterwards; each show reuses it and replaces
     * any earlier dialog.
     */
    private static ImageSearchDialog instance;
    private Views views;

    private ImageSearchProvider provider;
    private SearchTask searchTask;

    /**
     * Null whenever no dialog is open; postToUi and onResult test it before touching views.
     */
    MaterialDialog dialog;
    private AsyncOperation.ResponseCallback<ImageSearchImage> resultCallback;

    public static ImageSearchDialog getInstance() {
        if (instance == null) {
            instance = new ImageSearchDialog();
        }
        return instance;
    }

    public void show(Context context, @NonNull AsyncOperation.ResponseCallback<ImageSearchImage> callback) {
        // Closes any dialog still open before the fields are reassigned for the new one.
        dismiss();
        this.resultCallback = callback;
        dialog = new MaterialDialog.Builder(context).customView(R.layout.fragment_image_search, false).build();
        // Captured so the dismiss listener can tell whether it belongs to the dialog currently
        // held in the field.
        final MaterialDialog shown = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // If an older dialog's dismiss listener runs after show has already reassigned the
                // fields, this returns early instead of wiping the new dialog's state.
                if (dialog != shown) return;
                // Stops the request in flight and any pending delayed search, then drops every
                // reference so late callbacks do nothing.
                if (provider != null) provider.cancel();
                if (searchTask != null) searchTask.cancel();
                provider = null;
                searchTask = null;
                dialog = null;
                views = null;
                resultCallback = null;
            }
        });
        View view = dialog.getCustomView();
        views = new Views(view, context, resultsListener);
        views.searchView.addTextChangedListener(textWatcher);
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
        // Deferred through the view's message queue so it runs after show; any exception from
        // showing the keyboard is ignored.
        views.searchView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoderUtils.showSoftKeyboard(views.searchView);
                } catch (Exception e) {
                }
            }
        });
    }

    private void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by the adapter when an image is tapped; the callback gets the image before dismiss
     * clears resultCallback.
     */
    private ImageSearchAdapter.ImageSelectListener resultsListener = new ImageSearchAdapter.ImageSelectListener() {
        @Override
        public void onImageSelected(ImageSearchImage image) {
            if (resultCallback != null) {
                resultCallback.onResponse(image);
            }
            dismiss();
        }
    };

    private ImageSearchProvider.ResultListener providerListener = new ImageSearchProvider.ResultListener() {
        @Override
        public void postToUi(Runnable runnable) {
            // Runnables are silently dropped once the dialog is gone, so replies arriving after
            // dismissal never reach the views.
            if (dialog != null && dialog.getContext() != null
                    && dialog.getView() != null) {
                dialog.getView().post(runnable);
            }
        }

        @Override
        public void onResult(ImageSearchResult result) {
            if (dialog != null && dialog.isShowing()) {
                views.hideProgress();
                // Emptiness is tested on the provider's stored result while the list is filled
                // from the result passed in; for a first page they are the same object, because
                // ImageSearchRequest stores the first result as it is.
                if (provider.getResult() == null
                        || VideoderUtils.isNullOrEmpty(provider.getResult().getImages())) {
                    // nothing in result
                    views.showError(dialog.getContext().getString(R.string.no_results_found));
                } else {
                    // populate results
                    views.results.clear();
                    // The list is the same object the adapter holds, so it is changed in place and
                    // the adapter then notified.
                    views.results.addAll(result.getImages());
                    views.adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(ImageSearchError error) {
            // Codes other than 1 and 2 show nothing; code 2 is what ImageSearchRequest stores when
            // a reply cannot be parsed.
            switch (error.getCode()) {
                // no internet
                case 1: {
                    views.showError(dialog.getContext().getString(R.string.no_internet_connection));
                    break;
                }
                case 2: {
                    views.showError(dialog.getContext().getString(R.string.error));
                    break;
                }
            }
        }
    };

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both are cancelled on every text change, so at most one provider and one pending
            // task are live.
            if (provider != null) {
                provider.cancel();
            }
            if (searchTask != null) {
                searchTask.cancel();
            }

            // Clearing the field hides progress and error but leaves the previous results in the
            // grid.
            if (views.searchView.getText().length() == 0) {
                // search empty
                views.hideProgress();
                views.hideError();
            } else {
                // perform search
                views.results.clear();
                views.adapter.notifyDataSetChanged();
                // The provider is created at once, but its search only starts when the delayed
                // task runs.
                provider = new ImageSearchRequest(views.searchView.getText().toString());

                views.showProgress();
                searchTask = new SearchTask(provider, dialog.getContext(), providerListener);
                // Typing "cat" quickly creates tasks for "c", "ca" and "cat"; the first two are
                // cancelled before their 750 ms pass, so only "cat" is searched.
                views.recyclerView.postDelayed(searchTask, 750);
            }
        }
    };

    /**
     * Holds the inflated views plus the result list shared with the adapter; a new instance is
     * built for each shown dialog.
     */
    private static class Views {
        private ImageButton backButton;
        private EditText searchView;
        private View progressBarHouse;
        private TextView errorView;
        private RecyclerView recyclerView;
        private List<ImageSearchImage> results;
        private ImageSearchAdapter adapter;

        public Views(View view, Context context, ImageSearchAdapter.ImageSelectListener listener) {
            backButton = (ImageButton) view.findViewById(R.id.search_back);
            searchView = (EditText) view.findViewById(R.id.search_view);
            progressBarHouse = view.findViewById(R.id.progress_bar_house);
            errorView = (TextView) view.findViewById(R.id.error_text_view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // Columns are screen width divided by 150 dp, truncated: a 1080 px screen with 150 dp
            // at 450 px gives 2.4, so 2 columns.
            int spanCount = (int) (AppUtils.getScreenWidth(context) / AppUtils.dpToPx(150.0F));
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            results = new ArrayList<>();
            adapter = new ImageSearchAdapter(results, context, listener);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolling the grid downward hides the keyboard; upward scrolls leave it as
                    // it is.
                    if (dy > 0) {
                        try {
                            VideoderUtils.hideSoftKeyboard(searchView);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // The dialog starts with neither progress nor error visible.
            hideProgress();
            hideError();

            applyTheme(context);
        }

        /**
         * Showing progress hides the error, and showError hides progress, so at most one of the
         * two is visible after either call.
         */
        private void showProgress() {
            errorView.setVisibility(View.GONE);
            progressBarHouse.setVisibility(View.VISIBLE);
        }

        private void hideProgress() {
            progressBarHouse.setVisibility(View.GONE);
        }

        private void showError(String message) {
            errorView.setVisibility(View.VISIBLE);
            progressBarHouse.setVisibility(View.GONE);
            errorView.setText(message);
        }

        private void hideError() {
            errorView.setVisibility(View.GONE);
        }

        /**
         * Tints the search field with the accent color and the back button with the primary text
         * color.
         */
        private void applyTheme(Context context) {
            int accentColor = ThemeStore.accentColor(context);
            int iconColor = ATHUtil.resolveColor(context, android.R.attr.textColorPrimary);

            // search bar and back
            TintHelper.setTint(searchView, accentColor);
            TintHelper.setTint(backButton, iconColor);

            // progress bar
            VideoderUtils.applyCircularProgressDrawable(
                    (ProgressBar) progressBarHouse.findViewById(R.id.progress_bar),
                    accentColor);

        }
    }

    /**
     * Delayed runnable; cancel only sets a flag read at the start of run, so a search that has
     * already begun is stopped through provider.cancel instead. Exceptions from search are
     * swallowed.
     */
    private static class SearchTask implements Runnable {
        private boolean cancelled = false;
        private ImageSearchProvider provider;
        private Context context;
        private ImageSearchProvider.ResultListener listener;

        public SearchTask(ImageSearchProvider provider, Context context, ImageSearchProvider.ResultListener listener) {
            this.provider = provider;
            this.context = context;
            this.listener = listener;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;

            try {
                provider.search(context, listener);
            } catch (Exception e) {

            }
        }
    }
}
