/*
 * Runs the full-screen search entry screen: a text field, a list of history entries and
 * suggestions under it, a radio pair that chooses between in-app results and a web search engine,
 * and a popup for picking that engine. newInstance stores the arguments, onCreate reads them,
 * onCreateView builds the views through initViews and then applyInitialQuery, and onViewCreated
 * tints them. Each text change goes through SearchTextWatcher, which cancels the previous
 * SearchSuggestionsLoader and starts a new one. That loader's resultCallback refills historyItems,
 * and historyObserver then shows the clear-history bar only if some entry has a positive
 * timestamp. submitSearch hands the query to the MainView host, either as in-app results or as a
 * browser page.
 */
package com.welrabex.videoderbeta.fragments.search2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.MaxWidthAdapter;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.adapter.SuggestionAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserSettings;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryDao;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryEntry;
import com.welrabex.videoderbeta.fragments.SearchSuggestionsLoader;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.SearchTextWatcher;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single onClick serves the back, clear-history, engine-icon and engine-setting views. count()
 * gives the clear-history bar height to whoever reads this as a CountProvider.
 */
public class SearchInputFragment extends Fragment implements View.OnClickListener, CountProvider {

    private ImageView clearButton;
    private EditText searchInput;
    private TextView errorView;
    private ImageView backButton;
    private View clearHistoryView;
    private View rootView;
    private int bottomBarSize;
    private RadioButton allRadio;
    private RadioButton customSearchRadio;
    private ListPopupWindow enginePopup;
    private EngineAdapter engineAdapter;
    /**
     * Replaced on every query change, and the old loader is cancelled first so only the newest
     * request is running.
     */
    private SearchSuggestionsLoader suggestionLoader;
    private SearchTextWatcher searchTextWatcher;
    private String initialQuery;
    /**
     * When true and an initial query is shown, the whole text is selected after layout, so typing
     * replaces it.
     */
    private boolean selectAllOnOpen = false;
    /**
     * Picks which radio starts checked, and in submitSearch it stops the browser-opened event from
     * being tracked.
     */
    private boolean customSearchSelected = false;
    /**
     * Read only on the browser branch of submitSearch; the in-app results branch saves the query
     * every time.
     */
    private boolean saveInHistory = true;
    /**
     * Set in onAttach and cleared in onDetach, and every call on it assumes the fragment is
     * attached.
     */
    private MainView host;

    /**
     * The continueInLoop parameter is stored under the select-all key, so it sets selectAllOnOpen.
     */
    @NonNull
    public static SearchInputFragment newInstance(
            String text, boolean continueInLoop, boolean customSearchSelected, boolean saveInHistory) {
        SearchInputFragment fragment = new SearchInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_search_query", text);
        bundle.putBoolean("arg_select_all", continueInLoop);
        bundle.putBoolean("arg_custom_search_selected", customSearchSelected);
        bundle.putBoolean("arg_save_in_history", saveInHistory);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Saves the query with the current time as its timestamp. A positive timestamp is what
     * historyObserver and the clear dialog treat as a real history entry.
     */
    public static void addToHistory(String query) {
        new KeywordHistoryDao().saveEntry(new KeywordHistoryEntry(query, System.currentTimeMillis()));
    }

    /**
     * Records the query under a fixed search label; the type argument plays no part in the event.
     */
    public static void trackYoutubeSearch(int type, String query) {
        EventTracker.trackSearch(query, "youtube");
    }

    @Override
    public void onDestroyView() {
        // Undoes the addView made in onCreateView under the same tag and detaches the watcher's
        // listener so text events stop starting loads. It also cancels any pending suggestion
        // request before the views go away.
        host.getPreferences().removeView("FragmentSearchInput");
        host.onFragmentClosed();
        searchTextWatcher.setListener(null);
        searchTextWatcher = null;
        if (suggestionLoader != null) {
            suggestionLoader.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so a missing key keeps the field default: no query, no
        // select-all, the all radio checked and history saving on.
        if (getArguments() != null) {
            if (getArguments().containsKey("arg_search_query")) {
                initialQuery = getArguments().getString("arg_search_query");
            }
            if (getArguments().containsKey("arg_select_all")) {
                selectAllOnOpen = getArguments().getBoolean("arg_select_all", false);
            }
            if (getArguments().containsKey("arg_custom_search_selected")) {
                customSearchSelected = getArguments().getBoolean("arg_custom_search_selected");
            }
            if (getArguments().containsKey("arg_save_in_history")) {
                saveInHistory = getArguments().getBoolean("arg_save_in_history", true);
            }
        }
        // Marks that the input screen has been opened; this runs on every creation, not just the
        // first.
        AppPreferences.setTaskDone("fragment_input_opened_once", true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_input, container, false);
        // initViews must run first, because applyInitialQuery uses searchInput and
        // searchTextWatcher, which it creates.
        initViews();
        noOp();
        applyInitialQuery();
        host.getPreferences().addView(rootView, "FragmentSearchInput");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tinting runs once the view exists, and applyThemeColors looks the views up again by id
        // on rootView.
        applyThemeColors();
    }

    // Views

    @SuppressWarnings("deprecation")
    private void initViews() {
        rootView.setOnTouchListener(new ConsumeTouchListener());
        bottomBarSize = (int) getResources().getDimension(R.dimen.input_bottom_bar_size);
        errorView = (TextView) rootView.findViewById(R.id.error);
        errorView.setVisibility(View.GONE);
        searchInput = (EditText) rootView.findViewById(R.id.search_view);
        searchInput.setOnEditorActionListener(editorActionListener);
        clearButton = (ImageView) rootView.findViewById(R.id.search_clear);
        backButton = (ImageView) rootView.findViewById(R.id.search_back);
        backButton.setOnClickListener(this);
        allRadio = (RadioButton) rootView.findViewById(R.id.all_radio);
        customSearchRadio = (RadioButton) rootView.findViewById(R.id.custom_search_engine_radio);
        clearHistoryView = rootView.findViewById(R.id.clear_history);
        clearHistoryView.setOnClickListener(this);
        // The bar starts hidden, and historyObserver shows it once loaded data holds an entry with
        // a positive timestamp.
        setBottomBarVisibility(View.GONE);
        // Only one of the two radios is checked at start, chosen by the argument passed to
        // newInstance.
        if (customSearchSelected) {
            customSearchRadio.setChecked(true);
        } else {
            allRadio.setChecked(true);
        }
        // The watcher is given the clear button, error view and input. onQueryChanged restarts
        // suggestion loading for the new text, and onClear starts speech recognition with request
        // code 1222.
        searchTextWatcher = new SearchTextWatcher(
                clearButton,
                errorView,
                searchInput,
                new SearchTextWatcher.SearchListener() {
                    @Override
                    public void onQueryChanged(String query) {
                        if (suggestionLoader != null) {
                            suggestionLoader.cancel();
                        }
                        suggestionLoader = new SearchSuggestionsLoader(getActivity(), true);
                        suggestionLoader.load(resultCallback, query);
                    }

                    @Override
                    public void onClear() {
                        VideoderUtils.startSpeechRecognition(
                                getActivity(), 1222);
                    }
                });
        // Tapping the engine icon only checks the custom-engine radio. The icon shows the engine
        // currently saved in BrowserSettings.
        rootView.findViewById(R.id.search_engine_image).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.search_engine_image)).setImageResource(
                BrowserSettings.getInstance().getSearchEngine().getIconRes()
        );
        rootView.findViewById(R.id.search_engine_setting).setOnClickListener(this);

        // historyItems is the one list shared by the adapter, resultCallback, historyObserver, the
        // clear dialog and the remove handler, so it must exist before the adapter is built around
        // it.
        historyItems = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        historyList = (RecyclerView) rootView.findViewById(R.id.search_history_suggestion_list);
        EdgeGlowUtil.setEdgeGlowColor(historyList);
        historyList.setLayoutManager(layoutManager);
        // Touching the list hides the keyboard, and returning false lets scrolling and item clicks
        // go on as usual.
        historyList.setOnTouchListener(hideKeyboardListener);
        historyAdapter = new SuggestionAdapter(getActivity(), historyItems, historyItemListener);
        // Registered before any data arrives, so every reload or removal after this point updates
        // the clear-history bar.
        historyAdapter.registerAdapterDataObserver(historyObserver);
        historyList.setAdapter(historyAdapter);
        // Created here so a loader exists even before the first text change.
        suggestionLoader = new SearchSuggestionsLoader(getActivity(), true);


        enginePopup = new ListPopupWindow(getContext());
        // Choosing an engine updates the icon, saves the engine type in BrowserSettings and closes
        // the popup. It does not change which radio is checked.
        engineAdapter = new EngineAdapter(getContext(), createEngineList(), new EngineAdapter.SearchEngineListener() {
            @Override
            public void onEngineSelected(BrowserSettings.SearchEngineModal engine) {
                ((ImageView) rootView.findViewById(R.id.search_engine_image)).setImageResource(
                        engine.getIconRes()
                );
                BrowserSettings.getInstance().setSearchEngineType(engine.getType());
                BrowserSettings.save();
                enginePopup.dismiss();
            }
        });
        enginePopup.setAdapter(engineAdapter);
        // The popup content is 150 dp wide, converted to pixels.
        enginePopup.setContentWidth(AppUtils.dpToPx(150.0F));
        // Mode 1 is ListPopupWindow.INPUT_METHOD_NEEDED.
        enginePopup.setInputMethodMode(1);
        enginePopup.setModal(true);
        // On API 15 and below the popup is moved up by the overflow popup offset; newer versions
        // use no vertical offset.
        enginePopup.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? -(int) getContext().getResources().getDimension(R.dimen.download_overflow_popup_offset) : 0);
    }

    /**
     * Builds five engine models from type codes 0 to 4, in the order the popup lists them.
     */
    private ArrayList<BrowserSettings.SearchEngineModal> createEngineList() {
        ArrayList<BrowserSettings.SearchEngineModal> list = new ArrayList<>();
        list.add(new BrowserSettings.SearchEngineModal(0));
        list.add(new BrowserSettings.SearchEngineModal(1));
        list.add(new BrowserSettings.SearchEngineModal(2));
        list.add(new BrowserSettings.SearchEngineModal(3));
        list.add(new BrowserSettings.SearchEngineModal(4));
        return list;
    }

    /**
     * Shows or hides the bottom bar background and the clear-history button together, so they
     * never differ.
     */
    private void setBottomBarVisibility(int visibility) {
        rootView.findViewById(R.id.bottom_bar_bg).setVisibility(visibility);
        rootView.findViewById(R.id.clear_history).setVisibility(visibility);
    }

    private void applyInitialQuery() {
        // The keyboard is requested 200 ms later rather than right away, after the view has been
        // attached.
        searchInput.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        VideoderUtils.showSoftKeyboard(searchInput);
                    }
                },
                200
        );
        String query = !TextUtils.isEmpty(initialQuery) ? initialQuery : "";
        // Text made only of spaces counts as empty. For example, three spaces become an empty
        // string once spaces are removed, so the else branch clears the field.
        if (query.replaceAll(" ", "").length() > 0) {
            // Clearing and then appending leaves the cursor at the end of the preset text.
            searchInput.setText("");
            searchInput.append(query);
            // Called directly so the watcher reacts to the text set above as if the user had typed
            // it.
            searchTextWatcher.onTextChanged(null, 0, 0, 0);
            if (selectAllOnOpen) {
                // Posted so the selection is made after the text and layout have settled.
                searchInput.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                searchInput.selectAll();
                            }
                        }
                );
            }
        } else {
            searchInput.setText("");
            // The watcher is notified on an empty field too, so it can put its views into the
            // empty-text state.
            searchTextWatcher.onTextChanged(null, 0, 0, 0);
        }
    }

    // Views end

    @Override
    public void onClick(View v) {
        // search_engine_image only switches the radio. The engine itself is chosen from the popup
        // that search_engine_setting opens.
        switch (v.getId()) {
            case R.id.search_back:
                VideoderUtils.hideSoftKeyboard(searchInput);
                host.goBack();
                break;
            case R.id.clear_history:
                showClearHistoryDialog();
                break;
            case R.id.search_engine_image:
                customSearchRadio.setChecked(true);
                break;
            case R.id.search_engine_setting:
                showEnginePopup(v);
                break;
        }
    }

    private void showEnginePopup(View v) {
        // The popup is anchored to the tapped view each time before it is shown.
        enginePopup.setAnchorView(v);
        enginePopup.show();
    }

    private void showClearHistoryDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.are_you_sure);
        builder.content(R.string.cannot_be_undone);
        builder.positiveText(R.string.clear);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog _f, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                // Clears the stored history, then removes from the visible list only the entries
                // with a positive timestamp, so entries without one stay. notifyDataSetChanged
                // lets historyObserver hide the bar once no timestamped entry is left.
                new KeywordHistoryDao().clearAll();
                Iterator<KeywordHistoryEntry> it = historyItems.iterator();
                while (it.hasNext()) {
                    KeywordHistoryEntry entry = it.next();
                    if (entry.getTimestamp() > 0) {
                        it.remove();
                    }
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden while searchInput is still reachable. host is then dropped until
        // onAttach sets it again.
        VideoderUtils.hideSoftKeyboard(searchInput);
        host = null;
        super.onDetach();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement MainView, or this cast throws ClassCastException.
        host = (MainView) activity;
    }

    private void submitSearch() {
        if (!hasQuery()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            String query = searchInput.getText().toString();
            int searchType = getSearchType();
            if (!customSearchRadio.isChecked() &&
                    !(searchType == -99 && Patterns.WEB_URL.matcher(query).matches())) {
                trackYoutubeSearch(searchType, query);
                addToHistory(query);
                VideoderUtils.hideSoftKeyboard(searchInput);
                host.showSearchResults(query, false);
            } else {
                // A scheme is added only for URL input under the all radio. With the custom radio
                // checked, the query is passed as it is.
                if (!(customSearchRadio.isChecked()) && !query.startsWith("http://") && !query.startsWith("https://"))
                    query = "http://" + query;
                // Unlike the in-app branch, the browser branch saves the query only when
                // saveInHistory is on.
                if (saveInHistory) {
                    addToHistory(query);
                }
                VideoderUtils.hideSoftKeyboard(searchInput);
                if (customSearchRadio.isChecked()) {
                    trackEngineSearch(query);
                } else {
                    ignoreQuery(query);
                }
                host.showInBrowser(query);
                // The browser-opened event is tracked only when the screen did not start with the
                // custom radio checked.
                if (!customSearchSelected) {
                    EventTracker.trackBrowserOpened("from_search");
                }
            }
        }
    }

    private void trackEngineSearch(String query) {
        EventTracker.trackSearch(query, "search_engine");
    }

    public static void ignoreQuery(String query) {

    }

    /**
     * Returns the constant -99 that submitSearch compares against when it checks for a URL.
     */
    private int getSearchType() {
        return -99;
    }

    private void noOp() {

    }

    /**
     * Removes only spaces before the length check, so tabs or line breaks still count as content.
     */
    private boolean hasQuery() {
        String text = searchInput.getText().toString();
        return text.replaceAll(" ", "").length() > 0;
    }

    /**
     * Needs the views from onCreateView. After 300 ms it replaces the text and then submits it as
     * if the user had pressed search.
     */
    public void setQueryAndSubmit(final String query) {
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.setText(query);
                submitSearch();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the status bar animator starts from a darker shade of the third
        // elevation background color.
        updateThemeColor();
        trackScreenOpened();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateThemeColor() {
        int color = ColorUtil.darkenColor(
                ATHUtil.resolveColor(
                        getActivity(), R.attr.colorBackgroundElevation3
                )
        );
        host.getStatusBarAnimator().setStartColor(color);
    }

    private void trackScreenOpened() {
        // The screen view is recorded only while the drawer is closed.
        if (!host.isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Search Input", getActivity());
        }
    }

    /**
     * Both callbacks check whether any item has a positive timestamp and show the bar only if so.
     * For example, a list of only zero-timestamp suggestions hides it. Insert and item-change
     * notifications do not update the bar.
     */
    private RecyclerView.AdapterDataObserver historyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            boolean areHistoryItems = false;
            for (KeywordHistoryEntry entry : historyItems) {
                if (entry.getTimestamp() > 0) {
                    areHistoryItems = true;
                    break;
                }
            }
            setBottomBarVisibility(areHistoryItems ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            boolean areHistoryItems = false;
            for (KeywordHistoryEntry entry : historyItems) {
                if (entry.getTimestamp() > 0) {
                    areHistoryItems = true;
                    break;
                }
            }
            setBottomBarVisibility(areHistoryItems ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * The input gets the accent tint, the clear, back and engine-setting icons the primary text
     * color, the bin icon the secondary color, and the radios the accent color adjusted for dark
     * themes.
     */
    private void applyThemeColors() {
        int accentColor = ThemeStore.accentColor(getActivity());
        int primaryTextColor = ATHUtil.resolveColor(getActivity(), android.R.attr.textColorPrimary);
        int secondaryTextColor = ATHUtil.resolveColor(getActivity(), android.R.attr.textColorSecondary);
        EditText searchInputView = (EditText) rootView.findViewById(R.id.search_view);
        ImageView clearBtn = (ImageView) rootView.findViewById(R.id.search_clear);
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.search_back);
        TintHelper.setTint(searchInputView, accentColor);
        TintHelper.setTint(clearBtn, primaryTextColor);
        TintHelper.setTint(backBtn, primaryTextColor);
        for (int id : new int[]{R.id.all_radio, R.id.custom_search_engine_radio}) {
            RadioButton button = (RadioButton) rootView.findViewById(id);
            TintHelper.setTint(button, accentColor, ThemeStore.isDark(getActivity()));
        }
        TintHelper.setTint((ImageView) rootView.findViewById(R.id.search_engine_setting), primaryTextColor);
        TintHelper.setTint((ImageView) rootView.findViewById(R.id.clear_history_bin_icon), secondaryTextColor);
    }

    private View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // hide keyboard
            VideoderUtils.hideSoftKeyboard(searchInput);
            return false;
        }
    };
    private ArrayList<KeywordHistoryEntry> historyItems;
    /**
     * Callbacks from history rows: copy the keyword into the field, submit it, or delete it from
     * storage and from the list.
     */
    private SuggestionAdapter.SuggestionListener historyItemListener = new SuggestionAdapter.SuggestionListener() {
        @Override
        public void onCopyToSearch(KeywordHistoryEntry entry) {
            searchInput.setText(entry.getKeyword());
            // Moves the cursor to the end so the user can keep typing after the copied keyword.
            searchInput.setSelection(searchInput.getText().length());
        }

        @Override
        public void onSuggestionClick(KeywordHistoryEntry entry) {
            searchInput.setText(entry.getKeyword());
            submitSearch();
        }

        @Override
        public void onRemove(KeywordHistoryEntry entry) {
            new KeywordHistoryDao().deleteEntry(entry.getKeyword());
            // The index is taken before removal so the adapter is told the position the entry
            // held.
            int pos = historyItems.indexOf(entry);
            historyItems.remove(entry);
            historyAdapter.notifyItemRemoved(pos);
        }
    };
    private LinearLayoutManager layoutManager;
    private SuggestionAdapter historyAdapter;
    private RecyclerView historyList;
    /**
     * On success the whole list is replaced by the loader's result, which is cast to a list of
     * KeywordHistoryEntry. On error the list is emptied. Both cases fire
     * historyObserver.onChanged, which resets the bar.
     */
    private DualCallback resultCallback = new DualCallback() {

        @Override
        public void onSuccess(Object result) {
            historyItems.clear();
            historyItems.addAll((List<KeywordHistoryEntry>) result);
            historyAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Object message) {
            historyItems.clear();
            historyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the tab layout height in pixels while the clear-history bar is visible, and 0 when
     * it is hidden, before the view exists, or when the fragment has no context.
     */
    @Override
    public int count() {
        return getContext() != null && clearHistoryView != null && clearHistoryView.getVisibility() == View.VISIBLE ? (int) getContext().getResources().getDimension(R.dimen.tab_layout_height) : 0;
    }

    /**
     * Rows come from its own engine list instead of the parent adapter's String items, and
     * getCount reports that list's size.
     */
    private static class EngineAdapter extends MaxWidthAdapter<String> {
        private ArrayList<BrowserSettings.SearchEngineModal> engineModels;
        private SearchEngineListener listener;

        EngineAdapter(Context context, ArrayList<BrowserSettings.SearchEngineModal> models, SearchEngineListener listener) {
            super(context, R.layout.item_search_engine);
            this.engineModels = models;
            this.listener = listener;
        }

        @Override
        @NonNull
        public View getView(int position, View view, ViewGroup group) {
            // A recycled row is reused when one is given; otherwise a new row is inflated.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_search_engine, group, false);
            }
            final BrowserSettings.SearchEngineModal modal = engineModels.get(position);
            ((ImageView) view.findViewById(R.id.search_engine_image)).setImageResource(
                    modal.getIconRes()
            );
            // The click listener is set again on each bind, so a recycled row reports the engine
            // at its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEngineSelected(modal);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return engineModels.size();
        }

        public interface SearchEngineListener {
            void onEngineSelected(BrowserSettings.SearchEngineModal model);
        }
    }

    /**
     * Search, Done, Go and a key-down with IME_NULL all submit; a key-up is skipped, so one Enter
     * press submits once. Returning false in every case means the event is not marked as consumed.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitSearch();
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitSearch();
                return false;
            }
            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
                submitSearch();
                return false;
            }
            return false;
        }
    };
}
