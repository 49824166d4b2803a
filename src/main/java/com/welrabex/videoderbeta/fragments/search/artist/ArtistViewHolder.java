/*
 * Lays out the artist header of search results: a picture and name from the state's Uploader, plus
 * two horizontal carousels, top tracks and albums. Each carousel is hidden when its source is
 * missing or empty. The constructor finds the views, stores the three listeners, then builds both
 * recyclers and tints them. bind gives each source to its adapter and registers that adapter as
 * the source's observer. Taps on the header and the "view all" links go through onClick to
 * ArtistActionListener, while track and album taps reach the listeners handed to the child
 * adapters.
 */
package com.welrabex.videoderbeta.fragments.search.artist;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.adapter.album.AlbumItemSpacer;
import com.welrabex.videoderbeta.fragments.search.adapter.album.AlbumListAdapter;
import com.welrabex.videoderbeta.fragments.search.model.SearchState;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums.AlbumsSource;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.toptracks.TopTracksSource;
import com.welrabex.videoderbeta.fragments.search.tracks.TrackAdapter;
import com.welrabex.videoderbeta.fragments.search.tracks.TrackSpacingDecoration;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.model.Uploader;

public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDraweeView artistImage;
    private TextView artistTitle;
    private TextView tracksAndAlbumsText;
    private View mixHouse;
    private SimpleDraweeView mixImageA;
    private SimpleDraweeView mixImageB;
    private SimpleDraweeView mixImageC;
    private ImageView radioIcon;
    private View playMixButton;
    private TextView topTracksTitle;
    private View tracksViewAll;
    private RecyclerView topTracksRecycler;
    private TextView albumsTitle;
    private View albumsViewAll;
    private RecyclerView albumsRecycler;
    private ArtistMediaViewHolder.MediaClickListener albumClickListener;
    private MediaViewHolder.MediaListener trackClickListener;
    private ArtistActionListener actionListener;
    private TrackAdapter topTracksAdapter;
    private AlbumListAdapter albumsAdapter;
    private LinearLayoutManager topTracksLayoutManager;
    private LinearLayoutManager albumsLayoutManager;

    public ArtistViewHolder(View itemView, ThemeSettings theme, ArtistMediaViewHolder.MediaClickListener albumListener, MediaViewHolder.MediaListener tracksListener, ArtistActionListener listener) {
        super(itemView);

        // One placeholder drawable is shared by the artist image and the three mix images.
        ColorDrawable placeholder = new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2));
        this.artistImage = (SimpleDraweeView) itemView.findViewById(R.id.artist_image);
        this.artistImage.getHierarchy().setPlaceholderImage(placeholder);
        this.artistTitle = (TextView) itemView.findViewById(R.id.artist_title);
        this.tracksAndAlbumsText = (TextView) itemView.findViewById(R.id.track_and_albums);
        this.mixHouse = itemView.findViewById(R.id.mix_house);
        this.mixImageA = (SimpleDraweeView) itemView.findViewById(R.id.mix_image_a);
        this.mixImageB = (SimpleDraweeView) itemView.findViewById(R.id.mix_image_b);
        this.mixImageC = (SimpleDraweeView) itemView.findViewById(R.id.mix_image_c);
        this.mixImageA.getHierarchy().setPlaceholderImage(placeholder);
        this.mixImageB.getHierarchy().setPlaceholderImage(placeholder);
        this.mixImageC.getHierarchy().setPlaceholderImage(placeholder);
        this.radioIcon = (ImageView) itemView.findViewById(R.id.radio_icon);
        this.playMixButton = itemView.findViewById(R.id.play_mix);
        this.topTracksTitle = (TextView) itemView.findViewById(R.id.top_tracks_title);
        this.tracksViewAll = itemView.findViewById(R.id.tracks_view_all);
        this.topTracksRecycler = (RecyclerView) itemView.findViewById(R.id.top_tracks_recycler_view);
        this.albumsTitle = (TextView) itemView.findViewById(R.id.albums_title);
        this.albumsViewAll = itemView.findViewById(R.id.albums_view_all);
        this.albumsRecycler = (RecyclerView) itemView.findViewById(R.id.albums_recycler_view);

        // This holder is the click listener for the artist selector and both "view all" views;
        // onClick tells them apart by view id.
        itemView.findViewById(R.id.artist_selector).setOnClickListener(this);
        tracksViewAll.setOnClickListener(this);
        albumsViewAll.setOnClickListener(this);

        // The listeners must be stored before setupRecyclers runs, because that method passes
        // trackClickListener and albumClickListener into the adapters it creates; if the order
        // were swapped, the adapters would get null listeners.
        albumClickListener = albumListener;
        trackClickListener = tracksListener;
        actionListener = listener;

        setupRecyclers(theme);
        applyTheme(theme);

    }

    private void applyTheme(ThemeSettings themeConfig) {
        // -1 as an ARGB colour int is opaque white, so the radio icon is tinted white whatever the
        // theme.
        TintHelper.setTint(radioIcon, -1);
        // The overscroll glow uses the accent colour on dark themes and the primary colour on
        // light ones.
        EdgeGlowUtil.setEdgeGlowColor(albumsRecycler, themeConfig.isDark ? themeConfig.accentColor : themeConfig.primaryColor);
        EdgeGlowUtil.setEdgeGlowColor(topTracksRecycler, themeConfig.isDark ? themeConfig.accentColor : themeConfig.primaryColor);
    }

    private void setupRecyclers(ThemeSettings themeConfig) {

        // Both carousels scroll horizontally and start at the left end, since reverseLayout is
        // false.
        topTracksLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        topTracksAdapter = new TrackAdapter(themeConfig, trackClickListener);
        // With no item animator, changes pushed by the sources are drawn at once, without change
        // animations.
        topTracksRecycler.setItemAnimator(null);
        topTracksRecycler.setAdapter(topTracksAdapter);
        topTracksRecycler.setLayoutManager(topTracksLayoutManager);
        topTracksRecycler.addItemDecoration(new TrackSpacingDecoration(itemView.getContext()));

        albumsLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        albumsAdapter = new AlbumListAdapter(themeConfig, albumClickListener);
        albumsRecycler.setItemAnimator(null);
        albumsRecycler.setAdapter(albumsAdapter);
        albumsRecycler.setLayoutManager(albumsLayoutManager);
        albumsRecycler.addItemDecoration(new AlbumItemSpacer(itemView.getContext()));

    }

    /**
     * The state is read fresh on each call, and each section sets its visibility in both branches
     * so nothing carries over from a previous bind.
     */
    public void bind(SearchState state) {

        Uploader uploader = state.getUploader();
        // Without an uploader the whole header block is hidden. With one, the title still hides on
        // its own when blank (see bindText), and the image hides when its link is blank.
        if(uploader == null) {

            artistTitle.setVisibility(View.GONE);
            tracksAndAlbumsText.setVisibility(View.GONE);
            artistImage.setVisibility(View.GONE);

        } else {

            bindText(artistTitle, uploader.getTitle());
            tracksAndAlbumsText.setVisibility(View.VISIBLE);
            bindImage(artistImage, uploader.getThumbnailMediumResUrl(), false);

        }

        // The mix row is hidden on every bind.
        mixHouse.setVisibility(View.GONE);

        AlbumsSource albumList = state.getFilterListener();
        if(albumList == null || albumList.getCount() == 0) {

            albumsTitle.setVisibility(View.GONE);
            albumsViewAll.setVisibility(View.GONE);
            albumsRecycler.setVisibility(View.GONE);

        } else {

            albumsTitle.setVisibility(View.VISIBLE);
            albumsRecycler.setVisibility(View.VISIBLE);
            // The albums "view all" link is hidden in this branch as well, so bind leaves it
            // hidden in every case.
            albumsViewAll.setVisibility(View.GONE);
            // The adapter gets the source first and is then registered to receive the source's
            // change notifications.
            albumsAdapter.setDataSource(albumList);
            albumList.setObserver(albumsAdapter);

        }

        TopTracksSource trackList = state.getPageListener();
        if(trackList == null || trackList.getCount() == 0) {

            topTracksTitle.setVisibility(View.GONE);
            tracksViewAll.setVisibility(View.GONE);
            topTracksRecycler.setVisibility(View.GONE);

        } else {

            topTracksTitle.setVisibility(View.VISIBLE);
            topTracksRecycler.setVisibility(View.VISIBLE);

            // The tracks "view all" link appears only when the state also holds a top-tracks
            // value, however many tracks the source has.
            if(state.getTopTracks() == null) {
                tracksViewAll.setVisibility(View.GONE);
            } else {
                tracksViewAll.setVisibility(View.VISIBLE);
            }

            topTracksAdapter.setItemList(trackList);
            trackList.setObserver(topTracksAdapter);

        }

    }

    /**
     * Blank or invalid text hides the view instead of showing an empty line; any other text makes
     * the view visible again, which matters for recycled holders.
     */
    private void bindText(TextView view, String text) {

        if(StringUtils.isBlankOrInvalid(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }

    }

    /**
     * A blank or invalid link hides the image; otherwise the image is shown and Fresco loads the
     * link string.
     */
    private void bindImage(SimpleDraweeView image, String link, boolean showError) {

        if(StringUtils.isBlankOrInvalid(link)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(link);
        }

    }

    @Override
    public void onClick(View view) {

        // Each action is forwarded only when a listener was supplied; any other id does nothing.
        switch (view.getId()) {

            case R.id.artist_selector:
                if(actionListener != null)
                    actionListener.onArtistSelected();
                break;
            case R.id.tracks_view_all:
                if(actionListener != null)
                    actionListener.onTracksViewAll();
                break;
            case R.id.albums_view_all:
                if(actionListener != null)
                    actionListener.onAlbumsViewAll();
                break;

        }

    }

    public interface ArtistActionListener {

        void onTracksViewAll();

        void onAlbumsViewAll();

        void onArtistSelected();

    }

}
