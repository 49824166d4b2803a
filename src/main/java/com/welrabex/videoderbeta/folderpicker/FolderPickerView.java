/*
 * Drives the folder-picker dialog. It builds one FolderPickerTab per storage volume from
 * LocalFile.getStorageItems and backs them with a pager of page fragments. It keeps the breadcrumb
 * bar, up button, free-space line and buttons in step with the current tab. Tabs and pages share
 * an index because both come from the same storageItems list in the same order. Clicks on the up
 * button, breadcrumbs and list pages end in a tab's setDirectory, which calls onDirectoryChanged
 * here; that pushes the listing into the matching page and redraws the breadcrumbs for the visible
 * tab. Choose passes the current directory to the callback set by setNavigator.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android_file.io.LocalFile;
import android_file.io.storage.StorageItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.filesearch.FileSearcher;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

class FolderPickerView implements
        View.OnClickListener, FolderPickerTab.TabListener, FileSearcher.SearchCallback {
    private AppCompatActivity activity;
    private FolderPickerConfig config;
    private FolderPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager pager;
    private HorizontalScrollView currentFolderScroll;
    private LinearLayout breadcrumbContainer;
    private View upButton;

    private ArrayList<FolderPickerTab> tabs;
    private List<StorageItem> storageItems;

    private TextView singleStorageTextView;
    private TextView sizeTextView;
    private View cancelButton;
    private View chooseButton;

    /**
     * Either size may be -1 when the action bar attribute cannot be resolved, lowering
     * getHeaderHeight by one.
     */
    private int actionBarSize;
    private int tabsSize;


    private DialogFragment dialog;
    private FolderPicker.FolderPickerCallback listener;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the settled state is handled, so the bar, size text and warning update once per
            // page change, after the swipe or tab tap finishes.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                renderBreadcrumbs(tabs.get(pager.getCurrentItem()));
                updateSizeText();
                showKitkatSdWarningIfNeeded();
            }
        }
    };

    FolderPickerView(FolderPickerConfig config, View view, DialogFragment dialog, AppCompatActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.config = config;

        // Tabs and storageItems must exist before createPagerAdapter, which hands the same list to
        // the adapter.
        initDimensions();
        initTabs(config);

        pager = (ViewPager) view.findViewById(R.id.pager);
        EdgeGlowUtil.setEdgeGlowColor(pager);
        pager.addOnPageChangeListener(pageChangeListener);
        createPagerAdapter();
        pager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        singleStorageTextView = (TextView) view.findViewById(R.id.single_storage_item_text_view);
        // More than one volume shows the tab strip; exactly one shows its title as plain text;
        // with none, both views keep their layout state.
        if (storageItems.size() > 1) {
            tabLayout.setupWithViewPager(pager);
            tabLayout.setVisibility(View.VISIBLE);
            singleStorageTextView.setVisibility(View.GONE);
        } else if (storageItems.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            singleStorageTextView.setVisibility(View.VISIBLE);
            singleStorageTextView.setText(storageItems.get(0).getTitle());
        }

        currentFolderScroll = (HorizontalScrollView) view.findViewById(R.id.current_folder_hsv);
        breadcrumbContainer = (LinearLayout) view.findViewById(R.id.current_directory_house);
        upButton = view.findViewById(R.id.up_button);
        upButton.setOnClickListener(this);

        sizeTextView = (TextView) view.findViewById(R.id.size_text_view);

        cancelButton = view.findViewById(R.id.cancel);
        chooseButton = view.findViewById(R.id.choose);

        cancelButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);

        // Runs after the adapter is set so setCurrentItem has pages to select.
        selectCurrentTab(config);
        updateSizeText();
    }

    private void initDimensions() {
        TypedValue tv = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = activity.obtainStyledAttributes(tv.data, actionBarSizeAttr);
        // -1 is returned when the theme does not define the attribute.
        actionBarSize = a.getDimensionPixelSize(0, -1);
        a.recycle();

        tabsSize = (int) activity.getResources().getDimension(R.dimen.folder_picker_tabs_size);
    }

    private void initTabs(FolderPickerConfig config) {
        tabs = new ArrayList<>();

        storageItems = LocalFile.getStorageItems(
                activity.getString(R.string.external_storage),
                activity.getString(R.string.internal_storage)
        );

        for (StorageItem storageItem : storageItems) {
            FolderPickerTab tab = new FolderPickerTab(this, config, storageItem);
            tabs.add(tab);
        }
    }

    private void selectCurrentTab(FolderPickerConfig config) {
        for (int i = 0; i < tabs.size(); i++) {
            // The first tab whose root is a prefix of the initial directory is selected; with no
            // match the pager stays on page 0.
            if (config.getInitialDirectory().getPath().startsWith(tabs.get(i).getStorageItem().getRootDirectory().getPath())) {
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Warns KitKat users once about SD card storage whose root is not writable
     */
    private void showKitkatSdWarningIfNeeded() {
        try {
            // Shown only on KitKat, when a temp.txt probe at the volume root is not writable, the
            // current directory is on external storage and the flag is not yet set.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                    && !new LocalFile(tabs.get(pager.getCurrentItem()).getStorageItem().getRootDirectory().getPath(), "temp.txt").canWrite()
                    && tabs.get(pager.getCurrentItem()).getDirectory().isExternalStorage()
                    && !AppPreferences.isKitkatSdWarningShown()) {
                // The flag is set before showing, so the dialog appears once until cancel or
                // choose clears it.
                AppPreferences.setKitkatSdWarningShown(true);
                new MaterialDialog.Builder(activity).positiveText(R.string.ok).content(R.string.kitkat_sd_warning).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void updateSizeText() {
        // Cleared first so any failure below leaves the line empty rather than stale.
        sizeTextView.setText("");

        try {
            LocalFile directory = tabs.get(pager.getCurrentItem()).getStorageItem().getRootDirectory();
            long totalSpace = directory.getTotalSpace();
            long freeSpace = directory.getFreeSpace();

            String totalString = AppUtils.formatSize(totalSpace, "");
            String freeString = AppUtils.formatSize(freeSpace, "");

            // Reads as the free size, the localized "free" word upper-cased, a slash and the
            // total; it stays empty if either formatted size is "--".
            if (!totalString.equals("--") && !freeString.equals("--"))
                sizeTextView.setText(freeString + " " + activity.getString(R.string.free).toUpperCase()
                        + " / "
                        + totalString);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void createPagerAdapter() {
        // The dialog's child fragment manager makes the dialog the pages' parent fragment, which
        // they test for FolderPicker to reach this view.
        pagerAdapter = new FolderPagerAdapter(dialog.getChildFragmentManager(), activity, storageItems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_button:
                // Tabs are rebuilt when empty; the result of navigateUp is not used here.
                if(tabs.size() == 0)
                    initTabs(config);
                if (tabs.size() > 0)
                    tabs.get(pager.getCurrentItem()).navigateUp();
                break;

            case R.id.cancel:
                // Leaving the picker clears the KitKat flag so the warning can show on the next
                // opening.
                AppPreferences.setKitkatSdWarningShown(false);
                dialog.dismiss();
                break;

            case R.id.choose:
                AppPreferences.setKitkatSdWarningShown(false);
                confirmSelection();
                break;
        }
    }

    /**
     * Without a callback this only dismisses; with no tabs after a rebuild it dismisses too.
     */
    private void confirmSelection() {
        if (listener != null) {
            if(tabs.size() == 0)
                initTabs(config);

            if (tabs.size() > 0) {
                LocalFile current = tabs.get(pager.getCurrentItem()).getDirectory();
                // Writable directories are accepted, and so is any directory on KitKat (API
                // 19–20), where the write check is skipped.
                if (current.canWrite()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                    listener.onFolderSelected(current);
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and above an unwritable directory opens the storage access
                    // prompt, which reruns the whole selection once it completes.
                    StorageAccessHelper.getInstance().showAccessDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            confirmSelection();
                        }
                    });
                }
            } else {
                if (dialog != null)
                    dialog.dismiss();
            }
        } else {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns whether the current tab moved up: false with no tabs or at the volume root.
     */
    public boolean goUp() {
        FolderPickerTab tab = getCurrentTab();
        if (tab != null)
            return tab.navigateUp();
        return false;
    }

    private FolderPickerTab getCurrentTab() {
        if (tabs != null && tabs.size() != 0)
            return tabs.get(pager.getCurrentItem());

        return null;
    }

    /**
     * Tabs are matched by root path, and the index found in storageItems is reused for tabs since
     * both lists share one order.
     */
    public void updateTabDirectory(LocalFile directory, StorageItem storageItem) {
        for(int i = 0; i < storageItems.size(); i++) {
            if(storageItems.get(i).getRootDirectory().getPath().equals(storageItem.getRootDirectory().getPath())) {
                tabs.get(i).setDirectory(directory);
                break;
            }
        }
    }

    /**
     * Opens the create-folder dialog for the matched tab's current directory when it is writable
     * or the device runs KitKat.
     */
    public void navigateToRoot(final StorageItem storageItem) {
        for(int i = 0; i < storageItems.size(); i++) {
            if(storageItems.get(i).getRootDirectory().getPath().equals(storageItem.getRootDirectory().getPath())) {
                FolderPickerTab tab = tabs.get(i);

                if (tab.getDirectory().canWrite()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                    showCreateFolderDialog(tab);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The access prompt reruns this method for the same storage once it completes.
                    StorageAccessHelper.getInstance().showAccessDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            navigateToRoot(storageItem);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * No matching root means nothing is reloaded.
     */
    public void refreshTab(StorageItem storageItem) {
        for(int i = 0; i < tabs.size(); i++) {
            if(tabs.get(i).getStorageItem().getRootDirectory().getPath().equals(storageItem.getRootDirectory().getPath())) {
                tabs.get(i).reload();
                break;
            }
        }
    }

    @Override
    public void onResults(List<LocalFile> localFiles) { }

    @Override
    public void onDirectoryChanged(LocalFile directory, List<LocalFile> items, final boolean navigable, final StorageItem storageItem) {
        if (tabs == null) return;

        int tabPosition = -1;

        for (int i = 0; i < tabs.size(); i++ ) {
            // Matched with StorageItem.equals here, unlike the root-path matching used elsewhere.
            if (tabs.get(i).getStorageItem().equals(storageItem)) {
                tabPosition = i;
                break;
            }
        }

        if (tabPosition >= 0) {
            // The page may not be instantiated; its listing is then skipped here and arrives when
            // that page resumes and reloads its tab.
            Fragment fragment = pagerAdapter.findFragment(tabPosition, FolderPickerPageFragment.class);
            if(fragment != null) {
                ((FolderPickerPageFragment) fragment).setItems(items);
            }

            // Breadcrumbs always follow the visible tab, so a change in a background tab does not
            // show that tab's path.
            int currentTabPosition = pager.getCurrentItem();
            FolderPickerTab tab = tabs.get(currentTabPosition);
            renderBreadcrumbs(tab);
        }
    }

    public int getHeaderHeight() {
        // Tab strip size plus action bar size; passed to each page's list adapter.
        return tabsSize + actionBarSize;
    }

    private void setUpButtonDimmed(boolean upButtonDimmed) {
        if (upButtonDimmed) {
            upButton.setAlpha(0.2f);
        } else {
            upButton.setAlpha(1f);
        }
    }

    private void renderBreadcrumbs(final FolderPickerTab tab) {
        LocalFile current = new LocalFile(tab.getDirectory().getPath());
        final ArrayList<LocalFile> segments = new ArrayList<>();

        // Walks up until the storage root: from /storage/emulated/0/Movies/Clips with root
        // /storage/emulated/0 this gives [Movies, Clips].
        while (tab.isNavigable(current)) {
            segments.add(0, current);
            current = current.getParentFile();
        }

        breadcrumbContainer.removeAllViews();

        View storageView = LayoutInflater.from(activity).inflate(R.layout.item_storate_root_segment, breadcrumbContainer, false);
        ImageView icon = (ImageView) storageView.findViewById(R.id.indicator);
        // type 2 is shown with the SD card icon
        icon.setImageResource(tab.getStorageItem().getType() == 2 ? R.drawable.ic_sd_storage : R.drawable.ic_hard_disk);
        TintHelper.setTint(icon,
                ATHUtil.resolveColor(activity, android.R.attr.textColorPrimary));
        // The storage icon is fully opaque only when the tab sits at its root.
        icon.setAlpha(segments.size() == 0 ? 1f : 0.4f);

        breadcrumbContainer.addView(storageView);
        storageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.setDirectory(tab.getStorageItem().getRootDirectory());
            }
        });

        for (int i = 0; i < segments.size(); i++) {
            View segment = LayoutInflater.from(activity).inflate(R.layout.item_directory_segment, breadcrumbContainer, false);
            ImageView indicator = (ImageView) segment.findViewById(R.id.indicator);
            TintHelper.setTint(indicator,
                    ATHUtil.resolveColor(activity, android.R.attr.textColorPrimary));
            segment.findViewById(R.id.indicator).setAlpha(0.4f);

            TextView textView = (TextView) segment.findViewById(R.id.directory_name);
            // A blank or invalid segment name is shown as "/".
            if(StringUtils.isBlankOrInvalid(segments.get(i).getName()))
                textView.setText("/");
            else
                textView.setText(segments.get(i).getName());
            // The last segment is the current directory, so it is bold and fully opaque.
            if (i == segments.size() - 1) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setAlpha(1f);
            } else {
                textView.setAlpha(0.5f);
            }

            final int finalI = i;
            segment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.setDirectory(segments.get(finalI));
                }
            });

            breadcrumbContainer.addView(segment);
        }

        // Posted so the scroll runs after the new segments are measured, keeping the deepest
        // segment in view.
        breadcrumbContainer.post(new Runnable() {
            @Override
            public void run() {
                currentFolderScroll.scrollTo(breadcrumbContainer.getMeasuredWidth(), 0);
            }
        });

        // Up is dimmed exactly when navigateUp would refuse to move.
        if (tab.isNavigable(tab.getDirectory())) {
            setUpButtonDimmed(false);
        } else {
            setUpButtonDimmed(true);
        }
    }

    private void showCreateFolderDialog(final FolderPickerTab tab) {
        // Auto-dismiss is off so the dialog stays open to show a name error.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.create_folder))
                .customView(R.layout.dialog_new_folder, false)
                .positiveText(activity.getString(R.string.confirm))
                .negativeText(activity.getString(R.string.cancel))
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String name = ((EditText) dialog.findViewById(R.id.folder_name)).getText().toString();

                        if (!StringUtils.isBlankOrInvalid(name)) {
                            // Duplicates are checked against the tab's current listing, with
                            // case-sensitive names.
                            if (tab.containsFolder(name)) {
                                TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.folder_name_text_input_layout);
                                layout.setError(activity.getString(R.string.error_directory_already_exists));
                            } else {
                                // createFolder handles its own failures, by toast or access
                                // prompt, so the dialog closes in every case here.
                                tab.createFolder(activity, name);
                                dialog.dismiss();
                            }
                        } else {
                            CustomToast.makeText(activity, activity.getString(R.string.error_folder_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build();

        dialog.show();
        TextInputEditText textInputEditText = (TextInputEditText) dialog.findViewById(R.id.folder_name);
        textInputEditText.setTextColor(ATHUtil.resolveColor(activity, android.R.attr.textColorPrimary));
        textInputEditText.setHintTextColor(ATHUtil.resolveColor(activity, android.R.attr.textColorSecondary));
        TintHelper.setTint(textInputEditText,
                ThemeStore.accentColor(activity), false
        );
        final TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.folder_name_text_input_layout);
        layout.setHintTextAppearance(ThemeStore.isDark(activity) ? R.style.general_download_error_text_appearance_white : R.style.general_download_error_text_appearance_black);
        dialog.findViewById(R.id.folder_name).postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showSoftKeyboard(dialog.findViewById(R.id.folder_name));
            }
        }, 200);

    }

    /**
     * Until this is set, choose only dismisses the dialog.
     */
    public void setNavigator(FolderPicker.FolderPickerCallback folderPickerCallback) {
        this.listener = folderPickerCallback;
    }
}
