/*
 * Supplies albums from an AlbumsSource to a RecyclerView, creating an ArtistMediaViewHolder for
 * view type 1 and binding it to that album's media list. The source is attached after construction
 * through setDataSource, which only stores the reference, so the caller must notify the adapter to
 * refresh. The item count is zero until a source is set. View type lookup and binding read the
 * source directly.
 */
package com.welrabex.videoderbeta.fragments.search.adapter.album;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.albums.AlbumsSource;
import com.welrabex.videoderbeta.fragments.search.artist.ArtistMediaViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedAdapter {

    private AlbumsSource dataSource;
    private ThemeSettings sectionProvider;
    /**
     * Handed to each new holder when it is created.
     */
    private ArtistMediaViewHolder.MediaClickListener artistAlbumListener;


    public AlbumListAdapter(ThemeSettings sectionProvider,
                            ArtistMediaViewHolder.MediaClickListener artistAlbumListener) {
        this.sectionProvider = sectionProvider;
        this.artistAlbumListener = artistAlbumListener;
    }

    public void setDataSource(AlbumsSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case 1:
                return new ArtistMediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_album, parent, false), artistAlbumListener);

        }
        // Any view type other than 1 gets null here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again from the source, so binding expects the source to still hold
        // an item at this position.
        int vt = getItemViewType(position);
        switch (vt) {

            case 1:
                ((ArtistMediaViewHolder) holder).bind(dataSource.getAlbum(position).getMediaList());
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each album reports its own type, and only type 1 has a holder. RecyclerView asks for a
        // type only when getItemCount is positive, which requires a source.
        return dataSource.getAlbum(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null source means an empty list, which keeps RecyclerView from calling the methods
        // that dereference dataSource.
        return dataSource == null ? 0 : dataSource.getCount();
    }

    /**
     * The FeedAdapter methods below report no headers and no visible items, and scrollToPosition
     * does nothing.
     */
    @Override
    public int getItemCount2() {
        return 0;
    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public View getViewAt(int position) {
        return null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }


}
