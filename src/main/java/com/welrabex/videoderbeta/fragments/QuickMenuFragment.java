/*
 * Shows a small overlay menu of download formats at a position given by the caller, and queues a
 * download of the given media in the format the user taps. newInstance packs the media, scale,
 * position, width and toast flag into the arguments bundle, onCreate unpacks them into fields, and
 * onCreateView inflates the layout and builds the popup, which fades and scales itself in on the
 * next frame. Tapping a format records that quick download was used, sends a task to
 * TaskManagerService and hides the popup. A touch down on the root view also hides it, and the
 * fade-out ends by asking the host activity to toggle its drawer.
 */
package com.welrabex.videoderbeta.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.CustomToast;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;

public class QuickMenuFragment extends Fragment
{

    /**
     * Argument keys: newInstance writes them and onCreate reads them back, so both sides must use
     * these same constants.
     */
    private static final String ARG_MEDIA = "arg_media";

    private static final String ARG_SCALE_X = "arg_scale_x";

    private static final String ARG_SCALE_Y = "arg_scale_y";

    private static final String ARG_X = "arg_x";

    private static final String ARG_Y = "arg_y";

    private static final String ARG_WIDTH = "arg_width";

    private static final String ARG_SHOW_CONFIRM_TOAST = "arg_show_confirm_toast";

    /**
     * When true, startDownload shows a short toast after each download it sends to the service.
     */
    private boolean showConfirmToast;

    private View rootView;

    private MainView host;

    /**
     * Created in initPopup during onCreateView; the root touch listener can fire before that,
     * hence its null check.
     */
    private QuickMenuFragment.QuickMenuPopup popup;

    private LayoutInflater layoutInflater;

    private Media media;

    /**
     * Target scale of the card view; show animates from 95% of these values up to them.
     */
    private float scaleX;

    private float scaleY;

    /**
     * Popup left edge, top edge and width in pixels. show clamps x and y in place, so the clamped
     * values are kept for any later call.
     */
    private int x, y, width;

    /**
     * The values travel in the arguments bundle rather than fields, so they are still there when
     * the framework recreates the fragment through the empty constructor and onCreate runs again.
     */
    public static QuickMenuFragment newInstance ( Media media, boolean showToast, float scaleX, float scaleY, int x, int y, int width )
    {
        QuickMenuFragment fragment = new QuickMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable( ARG_MEDIA, media );
        args.putFloat( ARG_SCALE_X, scaleX );
        args.putFloat( ARG_SCALE_Y, scaleY );
        args.putInt( ARG_X, x );
        args.putInt( ARG_Y, y );
        args.putInt( ARG_WIDTH, width );
        args.putBoolean( ARG_SHOW_CONFIRM_TOAST, showToast );
        fragment.setArguments( args );
        return fragment;
    }

    public QuickMenuFragment ()
    {

    }

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Each key is read only if present, so a missing key leaves its field at the Java default:
        // null media, zero scale and position, no toast.
        if ( getArguments() != null )
        {
            if ( getArguments().containsKey( ARG_MEDIA ) )
            {
                media = getArguments().getParcelable( ARG_MEDIA );
            }
            if ( getArguments().containsKey( ARG_SCALE_X ) )
            {
                scaleX = getArguments().getFloat( ARG_SCALE_X );
            }
            if ( getArguments().containsKey( ARG_SCALE_Y ) )
            {
                scaleY = getArguments().getFloat( ARG_SCALE_Y );
            }
            if ( getArguments().containsKey( ARG_X ) )
            {
                x = getArguments().getInt( ARG_X );
            }
            if ( getArguments().containsKey( ARG_Y ) )
            {
                y = getArguments().getInt( ARG_Y );
            }
            if ( getArguments().containsKey( ARG_WIDTH ) )
            {
                width = getArguments().getInt( ARG_WIDTH );
            }
            if ( getArguments().containsKey( ARG_SHOW_CONFIRM_TOAST ) )
            {
                showConfirmToast = getArguments().getBoolean( ARG_SHOW_CONFIRM_TOAST, false );
            }
        }
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // initPopup must run after rootView is assigned, because the QuickMenuPopup constructor
        // looks up its views inside rootView.
        rootView = inflater.inflate( R.layout.fragment_quick_menu, container, false );
        initPopup();
        layoutInflater = inflater;
        return rootView;
    }

    private void initPopup ()
    {
        rootView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch ( View v, MotionEvent event )
            {
                // Every touch on the root is consumed, so nothing reaches views underneath; only
                // ACTION_DOWN triggers a hide.
                if ( event.getAction() != MotionEvent.ACTION_DOWN )
                {
                    return true;
                }
                if ( popup != null )
                {
                    popup.hide();
                }

                return true;
            }
        } );

        // Constructing the popup also schedules its first show.
        popup = new QuickMenuFragment.QuickMenuPopup();
    }

    @Override
    public void onAttach ( Activity activity )
    {
        super.onAttach( activity );
        // Throws ClassCastException when the activity does not implement MainView.
        host = ( MainView ) activity;
    }

    @Override
    public void onDetach ()
    {
        host = null;
        super.onDetach();
    }

    /**
     * container is the layer that fades in and out; popupView is the menu placed inside it. One
     * instance is the click listener for all eight format buttons.
     */
    private class QuickMenuPopup implements View.OnClickListener
    {

        private View container;

        private View popupView;

        public QuickMenuPopup ()
        {
            container = rootView.findViewById( R.id.quick_popup_container );
            popupView = rootView.findViewById( R.id.quick_popup );
            // Starts fully transparent. show is posted rather than called so it runs after layout,
            // when the container and popup heights it clamps against are known.
            container.setAlpha( 0 );
            container.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    show();
                }
            } );
        }

        public void show ()
        {
            // The posted call can run after the fragment has left its activity; without one, the
            // screen size cannot be measured.
            if ( getActivity() == null )
            {
                return;
            }
            container.setVisibility( View.VISIBLE );
            // View.animate() reuses the same animator for this view, so the listener left by hide
            // is cleared here; otherwise a show's end would toggle the drawer.
            container.animate().alpha( 1 ).setDuration( 250 ).setListener( null ).start();
            View cardView = popupView.findViewById( R.id.card_view );
            // The card starts at 95% of its target scale and grows to full size over 250 ms
            // alongside the fade-in.
            cardView.setScaleX( scaleX * 0.95f );
            cardView.setScaleY( scaleY * 0.95f );
            cardView.animate().scaleX( scaleX ).scaleY( scaleY ).setDuration( 250 ).setInterpolator( new AccelerateDecelerateInterpolator() ).start();

            // keep the popup inside the screen bounds
            if ( x < 0 )
            {
                x = 0;
            }
            // Right edge is clamped, e.g. screen width 1080, width 400, x 900: x becomes 1080 -
            // 400 = 680.
            if ( x > AppUtils.getScreenWidth( getActivity() ) - width )
            {
                x = ( int ) ( AppUtils.getScreenWidth( getActivity() ) - width );
            }
            popupView.setX( x );
            // The top is kept at least 24 dp from the top of the screen.
            if ( y < AppUtils.dpToPx( 24 ) )
            {
                y = AppUtils.dpToPx( 24 );
            }
            // First clamp against the screen height, then against the container height below; the
            // smaller bound wins. With container 1800, popup 500 and y 1500, the popup is placed
            // at 1300.
            if ( y > AppUtils.getScreenHeight( getActivity() ) - popupView.getHeight() )
            {
                y = ( int ) AppUtils.getScreenHeight( getActivity() ) - popupView.getHeight();
            }
            popupView.setY( Math.min( y, container.getHeight() - popupView.getHeight() ) );
            // The width is applied through the layout params; setting them again requests a new
            // layout.
            popupView.getLayoutParams().width = width;
            popupView.setLayoutParams( popupView.getLayoutParams() );
            // Listeners are attached on each show and removed in hide, so a tap during the
            // fade-out cannot start a second download.
            popupView.findViewById( R.id.quick_mp3 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_m4a ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_1080 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_720 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_480 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_360 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_240 ).setOnClickListener( this );
            popupView.findViewById( R.id.quick_144 ).setOnClickListener( this );
        }

        public void hide ()
        {
            // Only acts when fully shown. A hide request during the 250 ms fade-in, or while a
            // fade-out is already running, is ignored, and the button listeners stay attached.
            if ( container.getAlpha() != 1 )
            {
                return;
            }
            container.animate().alpha( 0 ).setDuration( 80 ).setListener( new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart ( Animator animation )
                {

                }

                @Override
                public void onAnimationEnd ( Animator animation )
                {
                    // Runs once the fade-out ends; the container stays VISIBLE at alpha 0, and the
                    // drawer is toggled only when the current activity implements MainView.
                    if ( getActivity() != null && getActivity() instanceof MainView )
                    {
                        ( ( MainView ) getActivity() ).toggleDrawer();
                    }
                }

                @Override
                public void onAnimationCancel ( Animator animation )
                {

                }

                @Override
                public void onAnimationRepeat ( Animator animation )
                {

                }
            } ).start();
            // The listeners are removed at once, not at the end of the 80 ms fade.
            popupView.findViewById( R.id.quick_mp3 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_m4a ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_1080 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_720 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_480 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_360 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_240 ).setOnClickListener( null );
            popupView.findViewById( R.id.quick_144 ).setOnClickListener( null );
        }

        @Override
        public void onClick ( View v )
        {
            // Each branch does the same three steps with its own format; an id not listed does
            // nothing.
            switch ( v.getId() )
            {
                case R.id.quick_mp3:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat.mp3 );
                    hide();
                    break;
                case R.id.quick_m4a:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat.m4a );
                    hide();
                    break;
                case R.id.quick_1080:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._1080p );
                    hide();
                    break;
                case R.id.quick_720:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._720p );
                    hide();
                    break;
                case R.id.quick_480:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._480p );
                    hide();
                    break;
                case R.id.quick_360:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._360p );
                    hide();
                    break;
                case R.id.quick_240:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._240p );
                    hide();
                    break;
                case R.id.quick_144:
                    AppPreferences.setHasUsedQuickDownload( true );
                    startDownload( DownloadFormat._144p );
                    hide();
                    break;
            }
        }

        /**
         * Builds a PreferredDownload from the media and format using the user's fallback setting,
         * default location and chunk count, wraps it in a VideoderTask, logs a "quick_download"
         * start event, and hands it to TaskManagerService; getActivity() is used without a null
         * check here.
         */
        private void startDownload ( DownloadFormat downloadFormat )
        {
            PreferredDownload preferredDownload = new PreferredDownload( media, downloadFormat, AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null );
            VideoderTask videoderTask = new VideoderTask( preferredDownload );
            EventTracker.trackDownloadStart( "quick_download", videoderTask );
            Intent taskMgrService = new Intent( getActivity(), TaskManagerService.class );
            TaskManagerTask taskMgrtask = new TaskManagerTask( videoderTask );
            // The same extra key is used by SignInDialogFragment when it restarts a task.
            taskMgrService.putExtra( "com.videoder.extrataskmanagertask", taskMgrtask );
            getActivity().startService( taskMgrService );
            if ( showConfirmToast )
            {
                CustomToast.makeText( getActivity(), R.string.download_started, Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
