/*
 * Shows a dialog with a WebView that loads a sign-in page for a media item or for a pending
 * download task, and closes itself once sign-in is detected. onCreate builds a LoginInfoExtractor
 * from the media, or from the task's media, and dismisses when neither gives one. setupWebView
 * fills in the title, configures the WebView and loads the login URL from the extractor. Page
 * start, page finish and 100% progress each call onContentReady, which queries the extractor
 * again. When it reports logged in or returns nothing, onContentReady restarts the task through
 * TaskManagerService, notifies the host and dismisses, at most once per fragment. Back steps
 * through WebView history before closing the dialog.
 */
package com.welrabex.videoderbeta.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.LoginInfoExtractor;
import com.welrabex.videoderbeta.fragments.downloads.TaskListenerHub;
import com.welrabex.videoderbeta.fragments.downloads.TaskRequest;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.HideOnAnimationEnd;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.Media;

public class SignInDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener
{
    /**
     * Each newInstance sets exactly one of these two keys.
     */
    private static final String ARG_VIDEODER_TASK = "arg_videoder_task";

    private static final String ARG_MEDIA_META = "arg_media_meta";

    /**
     * The pending task to restart after sign-in; null when the dialog was created from a media
     * item.
     */
    private VideoderTask task;

    private Media media;

    /**
     * Queried synchronously for LoginInfo at setup and again on each page event.
     */
    private LoginInfoExtractor loader;

    private View rootView;

    private ImageView closeButton;

    private ProgressBar progressBar;

    private String url;

    private WebView webView;

    private ObjectAnimator progressAnimator;

    private TextView titleView;


    private MainView host;

    private LayoutInflater layoutInflater;

    /**
     * Set once sign-in is handled, so the several callbacks that reach onContentReady restart the
     * task and dismiss only once.
     */
    private boolean signInHandled;

    public static SignInDialogFragment newInstance ( Media media )
    {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable( ARG_MEDIA_META, media );
        fragment.setArguments( args );
        return fragment;
    }

    public static SignInDialogFragment newInstance ( VideoderTask task )
    {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable( ARG_VIDEODER_TASK, task );
        fragment.setArguments( args );
        return fragment;
    }

    public boolean canGoBack ()
    {
        // False before the view is set up, when the WebView is still null.
        return webView != null && webView.canGoBack();
    }

    public SignInDialogFragment ()
    {
    }

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setStyle( STYLE_NORMAL, ThemeStore.activityTheme( getActivity(), true ) );
        if ( getArguments() != null )
        {
            if ( getArguments().containsKey( ARG_MEDIA_META ) )
            {
                media = getArguments().getParcelable( ARG_MEDIA_META );
                if ( media != null )
                {
                    loader = new LoginInfoExtractor( getContext(), media );
                }

            }
            // The task path keeps its media in a local, so the media field stays null and
            // setupWebView takes the title from the task's media instead.
            if ( getArguments().containsKey( ARG_VIDEODER_TASK ) )
            {
                task = getArguments().getParcelable( ARG_VIDEODER_TASK );
                Media media = DownloadTaskUtils.getMedia( task );
                if ( media != null )
                {
                    loader = new LoginInfoExtractor( getContext(), media );
                }
            }
        }
        // Without a loader the dialog is dismissed at once; setupWebView also handles a null
        // loader.
        if ( loader == null )
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        rootView = inflater.inflate( R.layout.fragment_sign_in, container, false );
        layoutInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated ( View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        if ( getActivity() != null && getActivity() instanceof BaseActivity )
        {
            ( ( BaseActivity ) getActivity() ).updateLocale();
        }
        rootView.setOnTouchListener( new ConsumeTouchListener() );
        setupWebView();
        applyThemeToViews( view );
    }

    private void applyThemeToViews ( View view )
    {
        ProgressBar progressBar = ( ProgressBar ) view.findViewById( R.id.progress_bar );
        VideoderUtils.applyHorizontalProgressDrawable( progressBar, ThemeStore.accentColor( getActivity() ) );
        TintHelper.setTint( ( ImageView ) view.findViewById( R.id.close ), ATHUtil.resolveColor( getActivity(), android.R.attr.textColorPrimary ) );
    }

    private void setupWebView ()
    {
        closeButton = ( ImageView ) rootView.findViewById( R.id.close );
        closeButton.setOnClickListener( this );
        progressBar = ( ProgressBar ) rootView.findViewById( R.id.progress_bar );
        titleView = ( TextView ) rootView.findViewById( R.id.media_title );
        // Uses the media's title, otherwise the task's media title; a blank or invalid title
        // leaves the title view as the layout defines it.
        if ( media != null && !AppUtils.StringUtils.isBlankOrInvalid( media.getTitle() ) )
        {
            titleView.setText( media.getTitle() );
            titleView.setVisibility( View.VISIBLE );
        }
        else if ( task != null )
        {
            Media media = DownloadTaskUtils.getMedia( task );
            if ( media != null && !AppUtils.StringUtils.isBlankOrInvalid( media.getTitle() ) )
            {
                titleView.setText( media.getTitle() );
                titleView.setVisibility( View.VISIBLE );
            }
        }
        // If the title text equals the sign-in string, it moves into main_title and the smaller
        // title view is hidden.
        if ( getString( R.string.sign_in_to_youtube ).equals( titleView.getText() ) )
        {
            ( ( TextView ) rootView.findViewById( R.id.main_title ) ).setText( titleView.getText() );
            titleView.setText( null );
            titleView.setVisibility( View.GONE );
        }
        VideoderUtils.applyThemeToHorizontalProgressWithMax( progressBar );
        webView = ( WebView ) rootView.findViewById( R.id.web_view );
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the script that onPageFinished runs in the page.
        webSettings.setJavaScriptEnabled( true );
        webView.getSettings().setUserAgentString( AppUtils.NetworkUtils.getUserAgent( getContext() ) );
        webView.setWebViewClient( new SignInWebViewClient() );
        webView.setWebChromeClient( new ProgressChromeClient() );
        // Runs on the main thread. Without login info, there is no URL to load, so the dialog is
        // closed instead.
        LoginInfo loginInfo = loader == null ? null : ( LoginInfo ) loader.executeSync();
        if ( loginInfo != null )
        {
            url = loginInfo.getLoginUrl();
            // WebView timers are shared by all WebViews in the process, so they are resumed in
            // case they were paused elsewhere.
            webView.resumeTimers();
            webView.loadUrl( url );
        }
        else
        {
            setShowsDialog( false );
            dismiss();
        }

    }

    private class SignInWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading ( WebView view, String url )
        {
            Logger.log( "should override url : " + url );
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        @Override
        public void onPageStarted ( WebView view, String url, Bitmap favicon )
        {
            // Each early return skips onContentReady while the fragment is detached, hidden or not
            // yet set up.
            if ( getActivity() == null )
            {
                return;
            }
            if ( !isVisible() )
            {
                return;
            }
            if ( !isAdded() )
            {
                return;
            }
            super.onPageStarted( view, url, favicon );
            if ( webView == null )
            {
                return;
            }
            if ( webView.getUrl() == null )
            {
                return;
            }
            if ( CookieManager.getInstance() == null )
            {
                return;
            }

            onContentReady();
        }

        @Override
        public void onPageFinished ( WebView view, String url )
        {
            super.onPageFinished( view, url );
            if ( getActivity() == null )
            {
                return;
            }
            if ( webView == null )
            {
                return;
            }
            if ( webView.getUrl() == null )
            {
                return;
            }
            // Login info is fetched again after each page finishes. A non-blank script from it is
            // run in the current page through a javascript: URL before the sign-in check.
            LoginInfo loginInfo = ( LoginInfo ) loader.executeSync();
            String jsCode = null;
            if ( loginInfo != null && !AppUtils.StringUtils.isBlankOrInvalid( loginInfo.getJsCode() ) )
            {
                jsCode = loginInfo.getJsCode();
                webView.loadUrl( "javascript: " + jsCode );
            }
            onContentReady();
        }
    }

    private class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged ( WebView view, int newProgress )
        {
            if ( getActivity() == null )
            {
                return;
            }
            if ( !isVisible() )
            {
                return;
            }
            if ( !isAdded() )
            {
                return;
            }
            // Zero progress shows the bar as indeterminate. Any running animation is cancelled so
            // two animations never drive the bar at once, then the bar animates to the new value
            // over 200 ms.
            progressBar.setIndeterminate( newProgress == 0 );
            if ( progressAnimator != null )
            {
                progressAnimator.cancel();
            }
            progressAnimator = ObjectAnimator.ofInt( progressBar, "progress", newProgress );
            progressAnimator.setDuration( 200 );
            progressAnimator.setInterpolator( new DecelerateInterpolator() );
            progressAnimator.start();
            if ( newProgress == 100 )
            {
                // At 100% the bar fades out after a 300 ms delay over 600 ms. Below 100 the
                // visibility and alpha are restored, since a new page load can follow an earlier
                // fade.
                progressBar.animate().alpha( 0 ).setStartDelay( 300 ).setDuration( 600 ).setListener( new HideOnAnimationEnd( progressBar ) ).start();
                onContentReady();
            }
            else
            {
                progressBar.setVisibility( View.VISIBLE );
                progressBar.setAlpha( 1 );
            }
        }
    }

    // once the user is signed in, restart the pending task and close the dialog
    private void onContentReady ()
    {
        if ( signInHandled )
        {
            return;
        }
        LoginInfo loginInfo = ( LoginInfo ) loader.executeSync();
        // A null result is handled like a successful sign-in, so the dialog closes either way.
        if ( loginInfo == null || loginInfo.isLoggedIn() )
        {
            signInHandled = true;
            if ( task != null )
            {
                startTaskService();
            }
            // host is set in onAttach and cleared in onDetach.
            host.onSignInHandled();
            dismissSafely();
        }
    }

    @Override
    public void onAttach ( Activity activity )
    {
        super.onAttach( activity );
        host = ( MainView ) activity;
    }

    /**
     * DialogFragment.dismiss can throw, for example after the state has been saved; the exception
     * is printed and reported to Crashlytics instead of crashing.
     */
    void dismissSafely ()
    {
        try
        {
            dismiss();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Crashlytics.logException( e );
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public void onClick ( View v )
    {
        switch ( v.getId() )
        {
            case R.id.close:
                dismissSafely();
                break;
            case R.id.icon:
                dismissSafely();
                break;
        }
    }

    Dialog dialog2;

    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState )
    {
        Dialog dialog = super.onCreateDialog( savedInstanceState );
        // Routes key events to onKey so back navigates the WebView first.
        dialog.setOnKeyListener( this );
        dialog2 = dialog;
        return dialog;
    }

    @Override
    public boolean onKey ( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        // Key-down returns false. The key-up is consumed in both branches, so the dialog's own
        // back handling does not also run.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
        {
            if ( canGoBack() )
            {
                webView.goBack();
                return true;
            }
            else
            {
                dismissSafely();
                return true;
            }
        }
        return false;
    }

    private void startTaskService ()
    {
        // The task is restarted only inside ActivityMain with a downloads fragment; otherwise
        // nothing is sent, though onContentReady still notifies the host and dismisses.
        if ( !( getActivity() instanceof ActivityMain ) || ( ( ActivityMain ) getActivity() ).getDownloadsFragment() == null )
        {
            return;
        }
        Intent taskMgrService = new Intent( getActivity().getApplicationContext(), TaskManagerService.class );
        DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
        downloadTaskUtils.clearFilePaths( task );
        TaskManagerTask taskMgrtask = new TaskManagerTask( task );
        taskMgrService.putExtra( "com.videoder.extrataskmanagertask", taskMgrtask );
        getActivity().startService( taskMgrService );
        // Listeners registered with TaskListenerHub are told about the resubmitted task by its id.
        TaskRequest taskRequest = new TaskRequest( 0, task.getVideoderTaskId() );
        TaskListenerHub.getInstance().dispatchUpdate( taskRequest );
    }

    @Override
    protected int getAnimationStyle ()
    {
        return R.style.DialogAnimationFadeIn;
    }

}
