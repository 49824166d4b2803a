/*
 * Renders one feed section: a header with a title, an icon and a view-all link, a nested grid of
 * the section's items, and an expand arrow when the section has hidden items. The constructor
 * builds the grid once, and one SectionSpanSizeLookup feeds span sizes to both the
 * GridLayoutManager and the SectionAdapter so the two agree. bind hands the same SectionView to
 * the lookup and the adapter, and passes the adapter back to the section. Clicks from the header
 * views and from the nested item holders become SectionListener calls that carry this section's
 * adapter position, plus the item's index within the section where there is one.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section.SectionAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.section.SectionSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.ui.animation.GridSpacingDecoration;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionHeaderItem;

public class FeedSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaListViewHolder.ListClickListener,
        MediaViewHolder.MediaActionListener, UploaderViewHolder.UploaderClickListener {

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView viewAllView;
    /**
     * Shared by the adapter and the layout manager, and refreshed with the section's items on
     * every bind.
     */
    private SectionSpanSizeLookup spanSizeHelper;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SectionAdapter adapter;

    /**
     * Copied from the section on each bind. The arrow click asks the listener for the opposite
     * value.
     */
    private boolean expanded = false;
    private boolean hasMore = false;
    private View topPad;

    private View moreLine;
    private ImageView moreArrow;
    /**
     * The section bound last. The item callbacks read media from it by inner position, so they
     * depend on bind having run first.
     */
    private SectionView sectionData;

    private SectionListener listener;

    public FeedSectionViewHolder(View linear, ThemeSettings theme, SectionListener listener) {
        super(linear);
        this.listener = listener;

        titleView = (TextView) linear.findViewById(R.id.header_title);
        iconView = (SimpleDraweeView) linear.findViewById(R.id.header_icon);
        // The icon shows a flat, theme-resolved color while its image loads or when it has none.
        iconView.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(linear.getContext(),
                R.attr.dividerBackgroundElevation2)));
        viewAllView = (TextView) linear.findViewById(R.id.view_all);

        moreLine = linear.findViewById(R.id.view_more_line);
        moreArrow = (ImageView) linear.findViewById(R.id.view_more_arrow);
        moreArrow.setOnClickListener(this);
        viewAllView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        iconView.setOnClickListener(this);

        setupRecycler();
        applyTheme(theme);
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        topPad = itemView.findViewById(R.id.top_pad);

        spanSizeHelper = new SectionSpanSizeLookup(itemView.getContext());
        // The anonymous subclass sends span sizes and the header count to spanSizeHelper, so the
        // adapter uses the same numbers the layout manager gets through setSpanSizeLookup.
        // getHeaderCount answers with the span count.
        adapter = new SectionAdapter(itemView.getContext(), this, this, this) {

            @Override
            public int getSpanSizeAt(int position) {
                return spanSizeHelper.getSpanSize(position);
            }

            @Override
            public int getHeaderCount() {
                return spanSizeHelper.getSpanCount();
            }
        };
        recyclerView.setAdapter(adapter);

        // The grid's column count comes from the same lookup, which keeps the columns consistent
        // with the span sizes.
        layoutManager = new GridLayoutManager(itemView.getContext(), spanSizeHelper.getSpanCount());
        layoutManager.setSpanSizeLookup(spanSizeHelper);
        recyclerView.setLayoutManager(layoutManager);
        // Adds two spacing values, 28 dp and 12 dp, mirrored when the layout is right-to-left.
        recyclerView.addItemDecoration(new GridSpacingDecoration(
                VideoderUtils.isRtlLayout(itemView.getContext()),
                AppUtils.dpToPx(28.0F),
                AppUtils.dpToPx(12.0F)));
    }

    private void applyTheme(ThemeSettings theme) {
        TintHelper.setTint(moreArrow, theme.accentColor);
    }

    private void setMoreVisible(boolean visible) {
        moreArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        moreLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bind(SectionView sectionView, int position) {
        // Only the section at outer list position 0 gets the top pad.
        topPad.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        this.sectionData = sectionView;
        Section section = sectionView.getSection();

        // With a null or empty header list, the whole header row is hidden. Otherwise only the
        // first header item is shown.
        if (section.getSectionHeaderItems() == null || section.getSectionHeaderItems().size() == 0) {
            titleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            viewAllView.setVisibility(View.GONE);
        } else {
            SectionHeaderItem headerItem = section.getSectionHeaderItems().get(0);
            titleView.setText(headerItem.getTitle());
            titleView.setVisibility(View.VISIBLE);

            // Clearing the image for an empty link stops a recycled holder from keeping the
            // previous section's icon.
            if (TextUtils.isEmpty(headerItem.getIconLink())) {
                iconView.setVisibility(View.GONE);
                iconView.setImageDrawable(null);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageURI(headerItem.getIconLink());
            }
        }

        // The lookup gets the new section before the adapter, so both describe the same items when
        // the grid next lays out.
        spanSizeHelper.setSectionItems(sectionView);
        adapter.setSectionItems(sectionView);
        sectionView.setAdapter(adapter);

        hasMore = sectionView.hasHiddenItems();
        expanded = sectionView.isExpanded();

        // With hidden items, the arrow and line show, rotated 0 when collapsed and 180 when
        // expanded. Without hidden items, both are hidden whatever the expanded flag says.
        if (hasMore) {
            setMoreVisible(true);
            if (expanded) {
                moreArrow.setRotation(180f);
            } else {
                moreArrow.setRotation(0f);
            }
        } else {
            setMoreVisible(false);
        }

        // This overrides the header branch above. View-all shows only when the header URL is not
        // blank and isViewAllEnabled() is true.
        viewAllView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(new String[]{sectionView.getHeaderUrl()})
                || !sectionView.isViewAllEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_more_arrow:
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder has
                // no settled position, so such clicks are ignored.
                if (listener != null && getAdapterPosition() >= 0) {
                    // The holder never changes expanded itself. The new state arrives from the
                    // section on the next bind.
                    listener.onToggleExpand(getAdapterPosition(), !expanded);
                }
                break;

            // The title, the icon and view-all all lead to onViewAll. The title and icon stay
            // clickable even when view-all is hidden, but they are invisible when the section has
            // no header items.
            case R.id.header_title:
            case R.id.header_icon:
            case R.id.view_all:
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onViewAll(getAdapterPosition());
                }
                break;
        }
    }

    /**
     * Nested holders report positions inside this section. The Media is unwrapped from sectionData
     * through the item, its media item and its options wrapper, and this lookup runs before the
     * adapter-position check.
     */
    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            Media media = sectionData.getItem(position).getMediaItem().getMedia().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaItemClick(media, getAdapterPosition(), position);
            }
        }
    }

    @Override
    public void onQuickDownloadClick(int position, View view) {
        if (listener != null) {
            Media media = sectionData.getItem(position).getMediaItem().getMedia().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaQuickDownload(media, view, getAdapterPosition(), position);
            }
        }
    }

    /**
     * Unlike the other item callbacks, this one passes the MediaWithOptionsWrapper itself rather
     * than the Media inside it.
     */
    @Override
    public void onMoreOptionsClick(int position, View view) {
        if (listener != null) {
            MediaWithOptionsWrapper model = sectionData.getItem(position).getMediaItem().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaOptionsClick(model, view, getAdapterPosition(), position);
            }
        }
    }

    @Override
    public void onSelectedIndicatorClick(int position) {
        if (listener != null) {
            Media media = sectionData.getItem(position).getMediaItem().getMedia().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaSelectedIndicatorClick(media, getAdapterPosition(), position);
            }
        }
    }

    @Override
    public void onPreviewClick(int position) {
        if (listener != null) {
            Media media = sectionData.getItem(position).getMediaItem().getMedia().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaPreviewClick(media, getAdapterPosition(), position);
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (listener != null) {
            Media media = sectionData.getItem(position).getMediaItem().getMedia().getMedia();
            if (getAdapterPosition() >= 0) {
                listener.onMediaLongClick(media, getAdapterPosition(), position);
            }
        }
    }

    /**
     * List callbacks pass only the positions, leaving the listener to look up the item.
     */
    @Override
    public void onMediaListClick(int position) {
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onSectionItemTap(getAdapterPosition(), position);
        }
    }

    @Override
    public void onMediaListOptionsClick(int position, View view) {
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onSectionItemTapView(getAdapterPosition(), position, view);
        }
    }

    /**
     * Uploader taps map to onItemMenu, and the uploader's options button maps to onItemMenuView.
     */
    @Override
    public void onUploaderClick(int position) {
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onItemMenu(getAdapterPosition(), position);
        }
    }

    @Override
    public void onUploaderOptionsClick(int position, View view) {
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onItemMenuView(getAdapterPosition(), position, view);
        }
    }

    /**
     * In each callback, position or sectionPosition is this section's adapter position in the
     * outer list. itemPosition or sectionItemPosition is the index within the section.
     */
    public interface SectionListener {
        void onViewAll(int position);

        void onSectionItemTap(int sectionPosition, int sectionItemPosition);

        void onSectionItemTapView(int sectionPosition, int sectionItemPosition, View tapView);

        void onToggleExpand(int position, boolean expand);

        void onMediaItemClick(Media media, int position, int itemPosition);

        void onMediaQuickDownload(Media media, View view, int position, int itemPosition);

        void onMediaOptionsClick(MediaWithOptionsWrapper mediaWithOptionsWrapper, View view, int position, int itemPosition);

        void onItemMenu(int position, int sectionItemPosition);

        void onItemMenuView(int position, int sectionItemPosition, View view);

        void onMediaSelectedIndicatorClick(Media media, int position, int itemPosition);

        void onMediaPreviewClick(Media media, int position, int itemPosition);

        void onMediaLongClick(Media media, int position, int itemPosition);
    }
}
