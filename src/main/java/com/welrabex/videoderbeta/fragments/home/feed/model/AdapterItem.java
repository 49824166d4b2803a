/*
 * Wraps one row of the home feed list as a tagged union. Each constructor stores its payload in
 * one field and sets the inherited type code, and the getters return that field. The type code
 * drives the rest: release detaches adapters held by header and subscription-strip rows, equals
 * compares rows of the same type by their content ids, and hasContent tells which types carry
 * displayable content. Primary and alternate media, list and uploader rows keep separate fields
 * and type codes (2/5, 3/6, 4/7).
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.section.SectionView;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptions.SubscriptionStripModel;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.UploaderWithOptionsWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdapterItem extends AdItem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Only the field matching the type code is set and the others stay null; for example an item
     * built from a MediaViewModel with primary false has type 5, altMedia set and mediaItem null.
     */
    private HomeListPair sections;
    private SubscriptionStripModel playlist;
    private MediaListWithOptionsWrapper mediaList;
    private UploaderWithOptionsWrapper uploader;
    private MediaViewModel mediaItem;
    private PushBanner banner;
    private String message;
    private SectionView header;
    private UploaderWithOptionsWrapper altUploader;
    private MediaViewModel altMedia;
    private MediaListWithOptionsWrapper altMediaList;



    /**
     * Type 0: equals treats any two type 0 items as equal, and hasContent reports false for them.
     */
    public AdapterItem(HomeListPair sections) {
        this.sections = sections;
        type = 0;
    }

    public AdapterItem(@NonNull SectionView header){
        this.header = header;
        type = 1;
    }

    public AdapterItem(@NonNull String message) {

        // the "no subscriptions" marker becomes its own item type instead of a plain message
        if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{message}) && message.equals("message_indic_no_subscriptions")) {
            // In this branch the message field stays null, so getMessage returns null on type 13
            // items.
            type = 13;
        }
        else {
            this.message = message;
            type = 9;
        }
    }
    public AdapterItem(@NonNull  SubscriptionStripModel playlist){
        this.playlist = playlist;
        type = 10;
    }

    public AdapterItem(@NonNull PushBanner banner){
        this.banner = banner;
        type = 11;
    }

    // primary selects the main slot, otherwise the alternate one is filled
    public AdapterItem(@NonNull MediaViewModel mediaItem, boolean primary){
        if(primary) {
            this.mediaItem = mediaItem;
            type = 2;
        }
        else {
            this.altMedia = mediaItem;
            type = 5;
        }
    }

    public AdapterItem(@NonNull UploaderWithOptionsWrapper uploader, boolean primary) {
        if(primary) {
            this.uploader = uploader;
            type = 4;
        }
        else {
            this.altUploader = uploader;
            type = 7;
        }
    }

    public AdapterItem(@NonNull MediaListWithOptionsWrapper mediaList, boolean primary)  {
        if(primary){
            this.mediaList = mediaList;
            type = 3;
        }
        else {
            this.altMediaList = mediaList;
            type = 6;
        }
    }

    /**
     * No field of this class is set here; the type code is left to AdItem's constructor.
     */
    public AdapterItem(TypedText typedText) {
        super(typedText);
    }

    public AdapterItem(BaseAd item) {
        super(item);
    }

    /**
     * Only header (1) and subscription strip (10) rows hold an adapter reference to drop; other
     * types do nothing. The getter result is used without a null check, so the field for that type
     * must have been set by its constructor. The cast on null selects the FeedAdapter overload of
     * setAdapter.
     */
    @Override
    public void release() {
        if(getType() == 1){
            getHeader().setAdapter(null);
        }
        else if(getType() == 10){
            getPlaylist().setAdapter((FeedAdapter) null);
        }
    }

    public SectionView getHeader(){
        return header;
    }

    public String getMessage() {
        return message;
    }

    public HomeListPair getSections() {
        return sections;
    }
    public MediaListWithOptionsWrapper getMediaList() {
        return mediaList;
    }

    public MediaViewModel getMediaItem() {
        return mediaItem;
    }


    public SubscriptionStripModel getPlaylist() {
        return playlist;
    }

    public UploaderWithOptionsWrapper getUploader() {
        return uploader;
    }

    public UploaderWithOptionsWrapper getAltUploader() {
        return altUploader;
    }

    public MediaListWithOptionsWrapper getAltMediaList() {
        return altMediaList;
    }

    public MediaViewModel getAltMedia() {
        return altMedia;
    }

    public PushBanner getBanner() {
        return banner;
    }

    @Override
    public boolean equals(Object obj) {
        // Items of different types, and types with no branch below (10, 11, 13 and any other
        // code), fall back to AdItem's equals. Within a type, media rows match on the nested media
        // id, list and uploader rows on their ids, headers on their section, and messages on their
        // text. Types 0 and 998 match any item of the same type. For example, two type 2 items
        // built from different MediaViewModel objects with the same media id are equal. Each
        // branch dereferences both payloads, so both must be non-null.
        if(obj != null && obj instanceof AdapterItem){
            AdapterItem other = (AdapterItem) obj;
            if(other.getType() != getType()){
                return super.equals(obj);
            }
            @Type int type = other.getType();
            if(type == 0){
                return true;
            }
            else if(type == 1){
                return other.getHeader().getSection().equals(getHeader().getSection());
            }
            else if(type == 2){
                return other.getMediaItem().getMedia().getMedia().getId().equals(mediaItem.getMedia().getMedia().getId());
            }
            else if(type == 3){
                return other.getMediaList().getMediaList().getId().equals(mediaList.getMediaList().getId());
            }
            else if(type == 4){
                return other.getUploader().getUploader().getId().equals(uploader.getUploader().getId());
            }
            else if(type == 9){
                return other.getMessage().equals(message);
            }
            else if(type == 999){
                return other.getAd().equals(getAd());
            }
            else if(type == 998){
                return true;
            }
            else if(type == 5){
                return other.getAltMedia().getMedia().getMedia().getId().equals(altMedia.getMedia().getMedia().getId());
            }
            else if(type == 6){
                return other.getAltMediaList().getMediaList().getId().equals(altMediaList.getMediaList().getId());
            }
            else if(type == 7){
                return other.getAltUploader().getUploader().getId().equals(altUploader.getUploader().getId());
            }


        }
        return super.equals(obj);
    }

    /**
     * Returns false for the sections row (0), the banner (11), 998, 999 and any unlisted code.
     * Every other type counts as content, including the no-subscriptions marker (13) even though
     * it holds no payload.
     */
    public boolean hasContent(){
        @Type int type = this.type;
        switch (type){
            case 0: return false;
            case 1: return true;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return true;
            case 6: return true;
            case 7: return true;
            case 9: return true;
            case 10: return true;
            case 11: return false;
            case 13: return true;
            case 998: return false;
            case 999: return false;
        }
        return false;
    }
}
