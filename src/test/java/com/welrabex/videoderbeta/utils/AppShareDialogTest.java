/*
 * Checks that AppShareDialog copies the installed APK to external storage and offers it to the
 * apps that accept APK sends. The test points the package manager's publicSourceDir at a small
 * file it wrote, registers one share target for the APK MIME type, and waits for the dialog. It
 * then compares the copy byte for byte, checks that the app option starts selected and that
 * exactly one target is listed, and clicks that target. The second test puts a stale file at the
 * copy path first and checks that it gets overwritten.
 */
package com.welrabex.videoderbeta.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app: the installed APK is copied out and offered to the apps that take an APK. */
@RunWith(RobolectricTestRunner.class)
public class AppShareDialogTest {

    @Test
    public void copiesTheInstalledApkAndOffersItToApkTargets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built on this activity, so AppTheme is applied before the dialog is shown.
        activity.setTheme(R.style.AppTheme);
        File installed = new File(activity.getFilesDir(), "base.apk");
        // Four known bytes give the copy something exact to compare against.
        Files.write(installed.toPath(), new byte[]{'P', 'K', 3, 4});
        // The dialog reads the installed APK from publicSourceDir, so pointing it at this file
        // makes the test file the source of the copy.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.publicSourceDir = installed.getPath();
        // The shadow package manager answers queries for a send intent with this APK MIME type
        // with the one ResolveInfo below, and that is the only share target the dialog can list.
        Intent apkIntent = new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "cn.xender";
        target.activityInfo.name = "cn.xender.Receive";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(apkIntent, target);

        new AppShareDialog(activity).showApkShare();
        // The dialog appears after the copy work, so the test polls until the share_app view
        // exists instead of checking right away.
        LoopbackSite.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_app) != null);

        File copy = new File(activity.getExternalFilesDir(null), "videoder-video-downloader.apk");
        assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.share_app)).isChecked());
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // One item, because only one ResolveInfo was registered for the APK intent.
        assertEquals(1, targets.getAdapter().getItemCount());

        // The RecyclerView creates no child views until it is measured and laid out; idling the
        // main looper runs the posted binding, so getChildAt(0) exists.
        targets.measure(0, 0);
        targets.layout(0, 0, 600, 600);
        shadowOf(Looper.getMainLooper()).idle();
        targets.getChildAt(0).findViewById(R.id.item).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.xender.Receive", sent.getComponent().getClassName());
        // The send intent names the registered activity explicitly and streams a file URI of the
        // copy, not of the installed APK.
        assertEquals(Uri.fromFile(copy), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void replacesACopyLeftFromAnEarlierVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        File copy = new File(activity.getExternalFilesDir(null), "videoder-video-downloader.apk");
        // The stale content has a different length and different bytes, so an equal read
        // afterwards proves the file was replaced.
        Files.write(copy.toPath(), new byte[]{'o', 'l', 'd'});
        File installed = new File(activity.getFilesDir(), "base.apk");
        Files.write(installed.toPath(), new byte[]{'P', 'K', 3, 4});
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.publicSourceDir = installed.getPath();

        new AppShareDialog(activity).showApkShare();
        LoopbackSite.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_app) != null);

        assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
