/*
 * Builds the rows of one uploader tab page on top of BaseAdAdapter, which holds the items list and
 * the optional feedAdapter that is told of each insert, change and removal. addTabItems turns each
 * ChannelTabItem into a typed UploaderPageAdapterItem and appends it. addHeader keeps the header
 * row at the top, and refreshMediaStates re-runs the selection rule on existing rows. Selection of
 * media rows and sections comes from the TextFilter passed in, so the same rule applies when rows
 * are created and when they are refreshed.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.adapter.BaseAdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageArgs;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageInfo;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab.ChannelTabItem;
import minelio.norderia.com.internal.model.Section;
import minelio.norderia.com.internal.model.SectionHeaderItem;
import minelio.norderia.com.internal.model.Uploader;

import java.util.List;

public class UploaderPageAdapter extends BaseAdAdapter<UploaderPageAdapterItem> implements UploaderPageAdapterView
{
    /**
     * Both display flags are read once in the constructor, so a preference changed later only
     * affects a newly built adapter.
     */
    private boolean showThumbnails;
    private boolean showDuration;

    /**
     * Supplies the selection rule for media rows, for sections through their overridden
     * isSelected, and for a section's view-all flag.
     */
    private TextFilter filter;

    @Override
    public UploaderPageAdapterItem createAdItem(TypedText textAd)
    {
        return wrapAdItem(textAd);
    }

    @Override
    public UploaderPageAdapterItem createAdItem(BaseAd info)
    {
        return wrapAdItem(info);
    }

    public UploaderPageAdapter(AdResponse response, TextFilter filter)
    {
        super(response);
        this.filter = filter;
        // showThumbnails is derived from the hardware decoding preference and whether hardware
        // decoding is supported, not from a thumbnail setting.
        showThumbnails = VideoderUtils.shouldUseHardwareDecoding(AppPreferences.getHardwareDecodingPreference(),
                AppPreferences.isHardwareDecodingSupported());
        showDuration = AppPreferences.isDurationVisible();
    }

    /**
     * Walks every row and reads the media model of rows of type 4, 1 and 2, flipping its selected
     * flag when the filter now disagrees. Type 3 rows refresh their own media, and rows of other
     * types are left alone.
     */
    @Override
    public void refreshMediaStates()
    {
        for(int index = 0; index < items.size(); index++)
        {
            UploaderPageAdapterItem item = items.get(index);

            MediaViewModel model = null;

            if(item.getType() == 4)
            {
                model = item.getMedia();
            }
            else if(item.getType() == 1)
            {
                model = item.getPrimaryMedia();
            }
            else if(item.getType() == 2)
            {
                model = item.getSecondaryMedia();
            }
            else if(item.getType() == 3)
            {
                item.getFeedItem().refreshMediaStates();
            }

            if(model != null)
            {
                boolean isVisible = model.isSelected();
                // Example: a selected row whose title the filter now rejects is set to unselected
                // and notifyItemChanged is sent for its index. A row whose flag already matches
                // sends no notification.
                boolean shouldNowBeVisible = filter.isSelected(model.getMedia().getMediaInfo().getTitle());

                if(isVisible != shouldNowBeVisible)
                {
                    model.setSelected(shouldNowBeVisible);

                    // With no feedAdapter attached, the model still changes and only the
                    // notification is skipped.
                    if(feedAdapter != null) feedAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void addHeader(UploaderPageArgs args)
    {
        // An existing header (type 9) is replaced in place at the top, or removed so it can be re-added there
        for(int index = 0; index < items.size(); index++)
        {
            if(items.get(index).getType() == 9)
            {
                // Example: with a header at index 3, that header is removed and
                // notifyItemRemoved(3) is sent. The loop then stops and a new header is inserted
                // at 0. Only the first header found is handled.
                if(index != 0)
                {
                    items.remove(index);
                    if(feedAdapter != null) feedAdapter.notifyItemRemoved(index);
                    break;
                }
                else
                {
                    items.set(0, new UploaderPageAdapterItem(args));
                    if(feedAdapter != null) feedAdapter.notifyItemChanged(0);
                    return;
                }
            }
        }

        // Reached when no header existed or one was removed above; the new header becomes row 0.
        items.add(0, new UploaderPageAdapterItem(args));
        if(feedAdapter != null) feedAdapter.notifyItemInserted(0);
    }

    /**
     * A null list adds nothing. Each recognised item type appends one row and notifies its
     * position as the last index. Unknown item types and unknown section item types are skipped
     * without adding a row.
     */
    @Override
    public void addTabItems(Uploader uploader, List<ChannelTabItem> tabItems)
    {
        if(tabItems != null)
        {
            for(ChannelTabItem item : tabItems)
            {
                switch(item.getType())
                {
                    case 1:
                    {
                        // The section delegates its selected check to this adapter's filter, so
                        // both use the same rule.
                        SectionView sectionPresenter = new SectionPresenter(showThumbnails, showDuration)
                        {
                            @Override
                            public boolean isSelected(String title)
                            {
                                return UploaderPageAdapter.this.filter.isSelected(title);
                            }
                        };

                        // The section's view-all flag comes from the filter's isViewAllEnabled on
                        // the endpoint of the last header item, or on null when there is none.
                        sectionPresenter.setSection(null, item.getSection(), filter.isViewAllEnabled(getHeaderUrl(item.getSection())));

                        items.add(new UploaderPageAdapterItem(sectionPresenter));

                        if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                        break;
                    }
                    case 2:
                    {
                        // Section items of type 0 become media rows selected by title, type 1
                        // become media list rows, and type 2 become uploader rows.
                        switch(item.getSectionItem().getType())
                        {
                            case 0:
                            {
                                boolean shouldDisplay = filter.isSelected(item.getSectionItem().getMediaWrapper().getMediaInfo().getTitle());

                                items.add(new UploaderPageAdapterItem(new MediaViewModel(item.getSectionItem().getMediaWrapper(),
                                        shouldDisplay, showThumbnails, showThumbnails, showDuration)));
                                if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                                break;
                            }
                            case 1:
                            {
                                items.add(new UploaderPageAdapterItem(item.getSectionItem().getMediaListWrapper()));
                                if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                                break;
                            }
                            case 2:
                            {
                                items.add(new UploaderPageAdapterItem(item.getSectionItem().getUploaderWrapper()));
                                if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                                break;
                            }
                        }

                        break;
                    }
                    case 3:
                    {
                        boolean shouldDisplay = filter.isSelected(item.getHeroMediaWrapper().getMediaInfo().getTitle());
                        // Hero media is built like a feed media row, except that the extra true
                        // argument is passed to the item.
                        items.add(new UploaderPageAdapterItem(new MediaViewModel(item.getHeroMediaWrapper(),
                                shouldDisplay, showThumbnails, showThumbnails, showDuration), true));
                        if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                        break;
                    }
                    case 4:
                    {
                        boolean shouldDisplay = filter.isSelected(item.getFeedMediaWrapper().getMediaInfo().getTitle());
                        items.add(new UploaderPageAdapterItem(new MediaViewModel(item.getFeedMediaWrapper(),
                                shouldDisplay, showThumbnails, showThumbnails, showDuration)));
                        if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                        break;
                    }
                    case 5:
                    {
                        // The about row pairs the item's about data with the uploader passed to
                        // addTabItems, not one taken from the item.
                        UploaderPageInfo pageInfo = new UploaderPageInfo();
                        pageInfo.setChannelAbout(item.getAbout());
                        pageInfo.setUploader(uploader);
                        items.add(new UploaderPageAdapterItem(pageInfo));
                        if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                        break;
                    }
                    case 6:
                    {
                        items.add(new UploaderPageAdapterItem(item.getMessage()));
                        if(feedAdapter != null) feedAdapter.notifyItemInserted(items.size() - 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null section or a null or empty header list. Otherwise it returns the
     * endpoint of the last header item, so with three headers the endpoint at index 2 is used.
     */
    private String getHeaderUrl(Section section)
    {
        return section == null || VideoderUtils.isNullOrEmpty(section.getSectionHeaderItems()) ? null :
                section.getSectionHeaderItems().get(section.getSectionHeaderItems().size() - 1).getEndpoint();
    }

    /**
     * Both createAdItem overloads go through these, so ad rows are built the same way whether the
     * ad arrives as BaseAd or as TypedText.
     */
    public UploaderPageAdapterItem wrapAdItem(BaseAd info)
    {
        return new UploaderPageAdapterItem(info);
    }

    public UploaderPageAdapterItem wrapAdItem(TypedText typedText)
    {
        return new UploaderPageAdapterItem(typedText);
    }

    /**
     * isSelected sets each media item's selected flag and isViewAllEnabled a section's view-all
     * flag. The code calls both separately and never derives one from the other.
     */
    public interface TextFilter
    {
        boolean isSelected(String title);
        /**
         * addTabItems passes a section header endpoint, or null, here rather than a title.
         */
        boolean isViewAllEnabled(String title);
    }
}
