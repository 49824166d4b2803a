/*
 * Loads Mintegral native ads for BaseAdFetch. For slot id 2, a caching fetch can load an ad ahead
 * of time for a later non-caching fetch, and the static pending holder carries that ad and a
 * loading flag between instances. A non-caching slot-2 fetch only takes the held ad. Any other
 * fetch builds an MtgNativeHandler that asks for one ad and gets the outcome in onAdLoaded or
 * onAdLoadError, each storing a FetchResult between beginLoad() and endLoad().
 */
package com.norderia.ads.fetch.core.impl._native;

import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.nativead.MintegralNativeModel;
import com.norderia.ads.other.ElapsedTimer;
import com.norderia.ads.other.InternalUtils;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralNativeFetch extends BaseAdFetch implements NativeListener.NativeAdListener {

    private MtgNativeHandler handler;
    private boolean caching;
    /**
     * Because the holder is static, one holder is shared by every MintegralNativeFetch in the
     * process.
     */
    public static PendingAdHolder pending = new PendingAdHolder();

    // Holds an ad loaded ahead of time for slot type 2, plus whether such a caching load is running.
    public static class PendingAdHolder {
        private MintegralNativeModel ad;
        private boolean loading;
        /**
         * Returns the held ad and clears it, so each stored ad goes to at most one fetch.
         */
        MintegralNativeModel take() {
            MintegralNativeModel tmp = ad;
            ad = null;
            return tmp;
        }
        public void setLoading(boolean loading) {
            this.loading = loading;
        }
        public boolean hasAd() {
            return ad != null;
        }
        public boolean isLoading() {
            return loading;
        }

        void setAd(MintegralNativeModel ad) {
            this.ad = ad;
        }
    }


    public MintegralNativeFetch(AdResponse request, AdInfo config, boolean caching) {
        super(request, config);
        this.caching = caching;
        // Caching fetches replace the timer built from the config's start time with one built from
        // 22L. That timer then governs waitForCache, the result wait and the hasElapsed check in
        // onAdLoaded.
        if(caching) {
            timer = new ElapsedTimer(22L);
        }
    }

    @Override
    protected void loadAds() {

        if(caching) {
            config.getSlotId();
        }

        // A non-caching slot-2 fetch never starts a load. With no held ad it stores nothing, so
        // execute() ends with the -97 timeout error once the timer runs out, or at once on the
        // main thread.
        if(!caching && config.getSlotId() == 2) {
            MintegralNativeModel tmp = pending.take();
            if(tmp != null) {
                beginLoad();
                List<BaseAd> adList = new ArrayList<>();
                adList.add(tmp);
                setResult(new FetchResult(new AdList(adList)));
                endLoad();
            }
        } else if(config.getSlotId() == 2 && pending.loading) {

            beginLoad();
            setResult(new FetchResult(new FetchError("already running for caching", -77)));
            endLoad();
        } else {

            Map<String, Object> properties = MtgNativeHandler.getNativeProperties(config.getPlacementKey());

            properties.put("ad_num", 1);

            handler = new MtgNativeHandler(properties, getContext());
            handler.setAdListener(this);

            if(caching && config.getSlotId() == 2) {

                // The flag is set just before load(), and onAdLoaded or onAdLoadError clears it.
                pending.setLoading(true);
            }

            handler.load();
        }
    }

    private List<BaseAd> buildAds(List<Campaign> list) {
        List<BaseAd> ads = new ArrayList<>();
        for(Campaign campaign : list) {
            ads.add(new MintegralNativeModel(new CampaignWrapper(campaign, handler), request, config));
        }
        return ads;
    }

    @Override
    public void onAdLoaded(List<Campaign> campaigns, int template) {
        beginLoad();
        if (InternalUtils.isNullOrEmpty(campaigns)) {
            setResult(new FetchResult(new FetchError("no result in success callback", -96)));
        } else {
            setResult(new FetchResult(new AdList(buildAds(campaigns))));
        }

        // Keep the ad for a later fetch when caching or when this fetch already timed out.
        if((caching || timer.hasElapsed()) && config.getSlotId() == 2) {
            if (!InternalUtils.isNullOrEmpty(campaigns)) {
                // The cast holds because buildAds wraps every campaign in a MintegralNativeModel,
                // and only the first ad is kept. The loading flag is cleared even for an empty
                // list, so a later caching fetch can try again.
                pending.setAd((MintegralNativeModel) result.getAds().getAds().get(0));
            }
            pending.setLoading(false);
        }

        endLoad();
    }

    @Override
    public void onAdLoadError(String message) {
        // Clearing the flag on failure lets the next caching fetch start a new load instead of
        // getting -77.
        if(caching && config.getSlotId() == 2) {

            pending.setLoading(false);
        }
        beginLoad();
        FetchError err = ErrorMapper.fromMessage(message);
        setResult(new FetchResult(err));
        endLoad();
    }

    public static class CampaignWrapper {
        private Campaign campaign;
        private MtgNativeHandler handler;

        /**
         * Keeps the handler that loaded the campaign next to it, and all campaigns from one load
         * share that handler.
         */
        public CampaignWrapper(Campaign campaign, MtgNativeHandler handler) {
            this.campaign = campaign;
            this.handler = handler;
        }

        public Campaign getCampaign() {
            return campaign;
        }

        public MtgNativeHandler getHandler() {
            return handler;
        }
    }


    @Override
    public void onAdClick(Campaign campaign) {

    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    @Override
    public void onLoggingImpression(int i) {

    }
}
