/*
 * Reports screen views to Firebase and Google Analytics and drops repeats. trackScreen sends a
 * name only when it differs from the last one sent, which is kept in the static lastScreenName.
 * trackMainScreen and trackPreferencesScreen work out a name from what is on screen and pass it to
 * trackScreen. resetScreenName restores the sentinel so the next call is sent even when its name
 * repeats the last one. Every failure is caught and reported to Crashlytics.
 */
package com.welrabex.videoderbeta.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.ActivityPreferences;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.browser.savedsites.SavedSitesFragment;
import com.welrabex.videoderbeta.fragments.search2.SearchInputFragment;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsSearchFragment;
import com.welrabex.videoderbeta.fragments.downloads.FragmentDownloads;
import com.welrabex.videoderbeta.fragments.home.HomeFragment;
import com.welrabex.videoderbeta.fragments.playlist.PlaylistFragment;
import com.welrabex.videoderbeta.fragments.preferences.search.PreferenceSearchFragment;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.PreferenceSettingsFragment;
import com.welrabex.videoderbeta.fragments.search.SearchFragment;
import com.welrabex.videoderbeta.fragments.uploader.UploaderFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.YTAccountFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.history.WatchHistoryFragment;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ScreenTracker {

	/**
	 * The sentinel meaning that no screen name has been sent yet, or that the record was reset.
	 */
	private static String lastScreenName = "INVALID";

	public static void resetScreenName() {
		lastScreenName = "INVALID";
	}

	public static void trackScreen(String screenName, Context context) {
		try {
			// A null context, or any context that is not an Activity, sends nothing.
			if (context == null || !(context instanceof Activity)) {
				return;
			}
			Activity activity = (Activity) context;
			// For example, calling trackScreen("Fragment Home") twice sends only once; after
			// resetScreenName the same name is sent again.
			if ((lastScreenName.equals("INVALID") || !lastScreenName.equals(screenName))) {
				// An open drawer replaces the requested name, and "Main Drawer" is what gets
				// stored. A later call with the earlier name, made after the drawer closes,
				// therefore differs and is sent again.
				if (activity instanceof MainView) {
					if (((MainView) activity).getNavigationDrawer() != null && ((MainView) activity).getNavigationDrawer()
							.isDrawerOpen()) {
						screenName = "Main Drawer";
					}
				}
				FirebaseTracker.setCurrentScreen(activity, screenName);
				// The Google Analytics tracker may be null and is skipped in that case. If the
				// Firebase call above throws, the catch is reached first, so neither the hit nor
				// lastScreenName is updated.
				Tracker t = GoogleAnalyticsTracker.getTracker();
				if (t != null) {
					t.setScreenName(screenName);
					t.send(new HitBuilders.ScreenViewBuilder().build());
				}
				// The name is recorded only after both sends, so a failed attempt is retried on
				// the next call.
				lastScreenName = screenName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns true only when the fragment with this tag is a DialogFragment whose dialog exists
	 * and is currently showing.
	 */
	private static boolean isDialogShowing(String tag, ActivityMain activityMain) {
		Fragment f = activityMain.getSupportFragmentManager().findFragmentByTag(tag);
		if (f != null && f instanceof DialogFragment) {
			DialogFragment dialogFragment = (DialogFragment) f;
			if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) return true;
		}
		return false;
	}

	public static void trackMainScreen(ActivityMain activityMain) {
		try {
			// The checks run in priority order and the first match wins. Open editor dialogs come
			// first, then the drawer, the detail fragments and minimized content, and finally the
			// top fragment's type.
			if (isDialogShowing("BATCH_META_DATA_EDITOR_DIALOG", activityMain)) {
				ScreenTracker.trackScreen("Batch Audio Meta Editor", activityMain);
			} else if (isDialogShowing("META_DATA_EDITOR_DIALOG", activityMain)) {
				ScreenTracker.trackScreen("Metadata Editor", activityMain);
			} else if (activityMain.getNavigationDrawer() != null && activityMain.getNavigationDrawer().isDrawerOpen()) {
				ScreenTracker.trackScreen("Main Drawer", activityMain);
			} else if (activityMain.isFragmentVisible("Fragment_Details_Selection_New")) {
				ScreenTracker.trackScreen("Fragment Selections", activityMain);
			} else if (activityMain.isFragmentVisible("FragmentMediaDetailLarge")) {
				ScreenTracker.trackScreen("Fragment Video Detail", activityMain);
			} else if (activityMain.hasMinimizableContent()) {
				ScreenTracker.trackScreen("Fragment Media Detail Mini", activityMain);
			} else {
				// When nothing above matches, the name comes from the fragment in the stacked
				// container. An empty container, or a fragment type not listed below, sends
				// nothing.
				Fragment f = activityMain.getSupportFragmentManager()
						.findFragmentById(R.id.stacked_fragment_container);
				if (f != null) {
					if (f instanceof HomeFragment) {
						ScreenTracker.trackScreen("Fragment Home", activityMain);
					} else if (f instanceof SearchInputFragment) {
						ScreenTracker.trackScreen("Fragment Search Input", activityMain);
					} else if (f instanceof SearchFragment) {
						ScreenTracker.trackScreen("Fragment Search", activityMain);
					} else if (f instanceof UploaderFragment) {
						ScreenTracker.trackScreen("Fragment Channel Detail", activityMain);
					} else if (f instanceof PlaylistFragment) {
						// Some names are dynamic, taken from the fragment's title or current page
						// rather than a fixed label.
						ScreenTracker.trackScreen(((PlaylistFragment) f).getTitle(), activityMain);
					} else if (f instanceof FragmentDownloads) {
						ScreenTracker.trackScreen("Fragment Downloads", activityMain);
					} else if (f instanceof BrowserFragment) {
						ScreenTracker.trackScreen(((BrowserFragment) f).getPresenter().getTitle(), activityMain);
					} else if (f instanceof DownloadsSearchFragment) {
						ScreenTracker.trackScreen("Downloads Search Fragment", activityMain);
					} else if (f instanceof SavedSitesFragment) {
						ScreenTracker.trackScreen("Fragment Manage Saved Sites", activityMain);
					} else if (f instanceof YTAccountFragment) {
						ScreenTracker.trackScreen(((YTAccountFragment) f).getCurrentPageName(), activityMain);
					} else if (f instanceof WatchHistoryFragment) {
						ScreenTracker.trackScreen("Fragment Youtube Watch History", activityMain);
					}

				}
			}
		} catch (Throwable throwable) {
			// This catches Throwable, which is wider than the Exception caught in trackScreen, so
			// errors raised while resolving the screen are reported as well.
			Crashlytics.logException(throwable);
			throwable.printStackTrace();
		}

	}

	public static void trackPreferencesScreen(ActivityPreferences preferences) {
		try {
			// A null or unlisted fragment matches neither instanceof check, so nothing is sent.
			Fragment fragment = preferences.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof PreferenceSettingsFragment) {
				ScreenTracker.trackScreen(((PreferenceSettingsFragment) fragment).getTitle(), preferences);
			} else if (fragment instanceof PreferenceSearchFragment) {
				ScreenTracker.trackScreen("Fragment Settings Search", preferences);
			}
		} catch (Throwable throwable) {
			Crashlytics.logException(throwable);
			throwable.printStackTrace();
		}
	}

}
