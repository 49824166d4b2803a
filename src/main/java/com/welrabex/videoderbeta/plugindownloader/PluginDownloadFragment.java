/*
 * Shows progress rows for two background downloads, the ffmpeg audio plugin and an app update, and
 * lets the user stop either one after confirming in a dialog. onCreateView inflates the layout and
 * builds the inner PluginProgressViews, which finds both rows, wires their cancel buttons and
 * tints them. updateViews reads static state from UpdateManager and VideoderUtils to decide which
 * rows show and what their bars display. It runs on every resume and on every local
 * "videoder.action.plugin.update" broadcast received while the fragment is resumed. Stopping a
 * download sends a local command broadcast carrying the packet that identifies it, and the host
 * activity must implement MainView and be an ActivityMain.
 */
package com.welrabex.videoderbeta.plugindownloader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.update.UpdateManager;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

public class PluginDownloadFragment extends Fragment implements View.OnClickListener{

  /**
   * Must be assigned before PluginProgressViews is constructed, because its constructor looks up
   * every row inside this view.
   */
  private View rootView;
  private LayoutInflater inflater;
  /**
   * Set in onAttach and cleared in onDetach; the broadcast receiver dereferences it without a null
   * check.
   */
  private MainView callbacks;
  /**
   * Stays null until onCreateView has run, which is why the receiver checks it before refreshing.
   */
  private PluginProgressViews progressViews;

  /**
   * Arguments are an empty bundle, so the fragment carries no per-instance configuration.
   */
  public static PluginDownloadFragment newInstance(){
    PluginDownloadFragment pluginDownloadFragment = new PluginDownloadFragment();
    Bundle bundle = new Bundle();
    pluginDownloadFragment.setArguments(bundle);
    return pluginDownloadFragment;
  }

  @Override
  public void onCreate(Bundle saved){
    super.onCreate(saved);
    Bundle b = getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saved){

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fragment_plugin_download,viewGroup,false);
    this.inflater = inflater;
    // Has to follow the rootView assignment above, or the view lookups in the constructor would
    // have nothing to search.
    setupProgressViews();

    return rootView;
  }

  private void setupProgressViews(){
    progressViews = new PluginProgressViews();
  }

  /**
   * Owns the two included progress rows and their animators, and turns the download state into
   * visibility and progress on each refresh.
   */
  private class PluginProgressViews implements View.OnClickListener{
    private View pluginHouseView;
    private View audioProgressView;
    private View updateProgressView;
    private View audioCancelButton;
    private View updateCancelButton;
    private ProgressBar audioProgressBar;
    private ProgressBar updateProgressBar;
    private ObjectAnimator pluginAnimator, updateAnimator;

    public PluginProgressViews(){
      pluginHouseView = rootView.findViewById(R.id.plugin_download_view_house);
      audioProgressView = rootView.findViewById(R.id.audio_progress_include);
      updateProgressView = rootView.findViewById(R.id.update_progress_include);

      // Both includes use the same child ids (cancel, progress_bar, title), so each lookup is
      // scoped to its own include view rather than to rootView.
      audioCancelButton = audioProgressView.findViewById(R.id.cancel);
      audioProgressBar = (ProgressBar) audioProgressView.findViewById(R.id.progress_bar);
      ((TextView)audioProgressView.findViewById(R.id.title)).setText(R.string.downloading_audio_plugin);

      updateCancelButton = updateProgressView.findViewById(R.id.cancel);
      updateProgressBar = (ProgressBar) updateProgressView.findViewById(R.id.progress_bar);

      audioCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showStopDialog(DownloadType.ffmpeg);
        }
      });

      updateCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showStopDialog(DownloadType.update);
        }
      });

      // Runs from onCreateView, so getActivity() is already non-null here.
      applyTheme();
    }

    private void applyTheme(){
      // Cancel icons take the theme's primary text colour, while both progress bars take the
      // accent colour.
      int primaryTextColor = ATHUtil.resolveColor(getActivity(), android.R.attr.textColorPrimary);
      int themeColor = ThemeStore.accentColor(getActivity());
      TintHelper.setTint((ImageView) audioCancelButton,primaryTextColor);
      TintHelper.setTint((ImageView) updateCancelButton,primaryTextColor);
      VideoderUtils.applyHorizontalProgressDrawable(audioProgressBar,themeColor);
      VideoderUtils.applyHorizontalProgressDrawable(updateProgressBar,themeColor);
    }

    private void showStopDialog(DownloadType downloadType){
      // Any type other than ffmpeg gets the update message.
      int message = downloadType.equals(DownloadType.ffmpeg) ? R.string.stop_audio_plugin_download : R.string.stop_update_download;
      // Only a positive button is offered; dismissing the dialog any other way stops nothing.
      new MaterialDialog.Builder(getActivity())
              .content(message)
              .positiveText(R.string.stop)
              .onPositive(new StopDownloadListener(downloadType))
              .show();
    }

    private void updateViews(){
      // The container stays visible while at least one of the two rows may be shown.
      pluginHouseView.setVisibility(VideoderUtils.isFfmpegInstalled() || UpdateManager.isUpdateDownloading() ? View.VISIBLE : View.GONE);
      // The update row hides once the download reports complete, even if UpdateManager still says
      // it is downloading.
      if(UpdateManager.isUpdateDownloading() && !UpdateManager.isDownloadComplete()) {
        updateProgressView.setVisibility(View.VISIBLE);
        int newProgress = (int) UpdateManager.getUpdateProgress();
        // A progress of 0 or less, for example before the first bytes arrive, shows an
        // indeterminate bar instead of an empty one.
        if (newProgress <= 0) {
          updateProgressBar.setIndeterminate(true);
        } else {
          // The previous animation is cancelled so two animators never drive the same progress
          // property at once.
          if (updateAnimator != null) {
            updateAnimator.cancel();
          }
          // With a single target value, ObjectAnimator animates from the bar's current progress to
          // newProgress through setProgress, for example from 40 to 55 over 200 ms.
          updateAnimator = ObjectAnimator.ofInt(updateProgressBar, "progress", newProgress);
          updateAnimator.setDuration(200);
          updateAnimator.setInterpolator(new DecelerateInterpolator());
          updateAnimator.start();
          updateProgressBar.setIndeterminate(false);
        }

        PluginPacket pluginPacket = UpdateManager.getUpdatePacket();
        // With no packet, the title keeps whatever text it last showed.
        if (pluginPacket != null) {
          ((TextView) updateProgressView.findViewById(R.id.title)).setText(pluginPacket.title);
        }
      } else {
        updateProgressView.setVisibility(View.GONE);
      }

      // The audio row is shown whenever isFfmpegInstalled() is true, and its bar follows the same
      // indeterminate and animation rules as the update row.
      if(VideoderUtils.isFfmpegInstalled()){
        audioProgressView.setVisibility(View.VISIBLE);
        int newProgress = (int) VideoderUtils.getFfmpegPluginVersion();
        if(newProgress <= 0){
          audioProgressBar.setIndeterminate(true);
        } else {
          if(pluginAnimator != null){
            pluginAnimator.cancel();
          }
          pluginAnimator = ObjectAnimator.ofInt(audioProgressBar,"progress",newProgress);
          pluginAnimator.setDuration(200);
          pluginAnimator.setInterpolator(new DecelerateInterpolator());
          pluginAnimator.start();
          audioProgressBar.setIndeterminate(false);
        }
      } else {
        audioProgressView.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Keeps the download type chosen when the dialog was built, so one listener class serves both
     * cancel buttons.
     */
    private class StopDownloadListener implements MaterialDialog.SingleButtonCallback {

      private DownloadType downloadType;

      public StopDownloadListener(DownloadType downloadType){
        this.downloadType = downloadType;
      }

      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // The dialog can outlive the fragment's attachment; with no activity there is no context
        // for the broadcast, so nothing is sent.
        if(getActivity() == null) return;
        switch (downloadType){
          case ffmpeg:
            // State is checked again at click time because the download may have ended while the
            // dialog was open.
            if(VideoderUtils.isFfmpegInstalled()) {
              Intent intent = new Intent();
              intent.setAction("videoder.action.PluginDownloadService.command");
              // command 0 stops the running download
              intent.putExtra("videoder.extra.PluginDownloadService.command.key",0);
              // The packet tells the download service which download the stop command applies to.
              intent.putExtra("videoder.extra.data.plugin.packet",FfmpegHelper.createFfmpegPacket());
              LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
            break;
          case update:
            if(UpdateManager.isUpdateDownloading()){
              RemoteConfig remoteConfig = RemoteConfig.getInstance();
              // Every link of the config chain is null-checked, and the stop is only sent while
              // the remote config reports an update as available.
              if(remoteConfig != null &&
                      remoteConfig.getUpdateConfig() != null &&
                      remoteConfig.getUpdateConfig().isUpdateAvailable()){
                Intent intent = new Intent();
                intent.setAction("videoder.action.PluginDownloadService.command");
                intent.putExtra("videoder.extra.PluginDownloadService.command.key",0);
                intent.putExtra("videoder.extra.data.plugin.packet", VideoderUtils.buildUpdatePluginPacket(RemoteConfig.getInstance().getUpdateConfig(),false));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
              }
            }
            break;
        }
      }
    }
  }

  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // Ignores broadcasts that arrive after detachment or before the progress rows exist.
      if(getActivity() == null || progressViews == null) return;

      progressViews.updateViews();
      // The navigation drawer adapter is refreshed so its items reflect the new download state.
      if(callbacks.getNavigationDrawer() != null) {
        callbacks.getNavigationDrawer().getAdapter().notifyDataSetChanged();
      }

      // This extra is set only by PluginInstaller.sendUpdateBroadcast after a verified update
      // copy; the cast requires the host to be ActivityMain.
      if(intent.getBooleanExtra
              ("videoder.extra.PluginDownloadService.updatedownloadcomplete",false)){
        ((ActivityMain)getActivity()).showUpdatePrompt(true);
      }

    }
  };

  @Override
  public void onResume(){
    super.onResume();
    // Refreshing here catches up on broadcasts missed while paused, since the receiver is
    // registered only between onResume and onPause.
    progressViews.updateViews();
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver
            (updateReceiver,new IntentFilter("videoder.action.plugin.update"));
  }

  @Override
  public void onPause(){
    // Pairs with the registration in onResume so the receiver is never left registered while the
    // fragment is paused.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    super.onPause();
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()){
    }
  }

  @Override
  public void onAttach(Activity activity){
    super.onAttach(activity);
    // The cast throws ClassCastException if the host activity does not implement MainView.
    callbacks = (MainView) activity;
  }

  @Override
  public void onDetach(){
    callbacks = null;
    super.onDetach();
  }

  private enum DownloadType{
    ffmpeg,
    update
  }
}
