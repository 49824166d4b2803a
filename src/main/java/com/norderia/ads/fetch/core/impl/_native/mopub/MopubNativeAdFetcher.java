/*
 * Fetches one native ad through the MoPub SDK and turns it into this library's ad model. loadAds
 * starts an asynchronous request, and the SDK answers through the listener methods onNativeFail or
 * onNativeLoad. Each listener method wraps its setResult call between beginLoad and endLoad. A
 * loaded ad is kept in a MopubAdHolder, which reads its fields from either a StaticNativeAd or a
 * DummyNativeAd. Each holder is then wrapped in a MopubNativeModel, and the models are put into an
 * AdList.
 */
package com.norderia.ads.fetch.core.impl._native.mopub;

import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.impl._native.mopub.dummy.DummyAdRenderer;
import com.norderia.ads.fetch.core.impl._native.mopub.dummy.DummyNativeAd;
import com.norderia.ads.fetch.core.impl._native.mopub.dummy.MediaLayout;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ImageAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.TextAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.nativead.MopubNativeModel;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Acts as its own MoPubNativeNetworkListener, so the instance that starts the request is also the
 * one that receives its outcome.
 */
public class MopubNativeAdFetcher extends BaseAdFetch implements MoPubNative.MoPubNativeNetworkListener {


    /***************************************************************************
     * CTOR
     **************************************************************************/
    public MopubNativeAdFetcher(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected void loadAds() {
        // Uses the placement key from config, and passes this object as the listener for the
        // result.
        MoPubNative moPubNative = new MoPubNative(getContext(), this.config.getPlacementKey(), this);
        // DummyAdRenderer draws nothing: its createAdView returns null and its render methods are
        // empty. Its supports method accepts only StaticNativeAd instances.
        moPubNative.registerAdRenderer(new DummyAdRenderer());

        // Asks for the five fields that MopubAdHolder later reads: title, text, call to action,
        // main image URL and icon URL.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE);
        RequestParameters rp = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
        // Returns at once; the outcome arrives later through onNativeFail or onNativeLoad.
        moPubNative.makeRequest(rp);
    }

    /***************************************************************************
     * WRAPPER
     **************************************************************************/
    private List<BaseAd> wrapAds(List<MopubAdHolder> adList) {
        // Builds one MopubNativeModel per holder, in input order, each sharing this fetch's
        // request and config; an empty input gives an empty list.
        List<BaseAd> result = new ArrayList<>();

        for (MopubAdHolder item: adList) {
            result.add(new MopubNativeModel(item, request, config));
        }

        return result;
    }

    /***************************************************************************
     * LISTENER
     **************************************************************************/
    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        beginLoad();
        // Turns the SDK's error code into this library's FetchError through ErrorMapper.
        FetchError error = ErrorMapper.fromNativeError(errorCode);
        setResult(new FetchResult(error));
        endLoad();

    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        beginLoad();
        // Accepts only the two base ad types that MopubAdHolder's getters can read. A null
        // nativeAd, or any other base type, becomes error -96.
        if (nativeAd!=null && (nativeAd.getBaseNativeAd() instanceof StaticNativeAd || nativeAd.getBaseNativeAd() instanceof DummyNativeAd)) {
            // Keeps the base ad for reading fields and the NativeAd wrapper for destroy.
            MopubAdHolder holder = new MopubAdHolder(nativeAd.getBaseNativeAd(), nativeAd);
            // A request yields at most one ad, so the AdList always holds a single model on
            // success.
            List<BaseAd> baseAdList = wrapAds(Collections.singletonList(holder));
            AdList adList = new AdList(baseAdList);
            setResult(new FetchResult(adList));
        } else {
            FetchError error = new FetchError("no result in success callback", -96);
            setResult(new FetchResult(error));
        }
        endLoad();
    }

    /**
     * Gives a single view over a MoPub ad. Each getter checks the concrete type of baseNativeAd
     * and returns null for any type other than StaticNativeAd or DummyNativeAd.
     */
    public static class MopubAdHolder {

        private BaseNativeAd baseNativeAd;

        private NativeAd nativeAd;


        public MopubAdHolder(BaseNativeAd baseNativeAd, NativeAd nativeAd) {
            this.baseNativeAd = baseNativeAd;
            this.nativeAd = nativeAd;
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }

        /**
         * Any Exception thrown here is printed and swallowed, including one caused by a null
         * nativeAd, so callers can destroy without guarding.
         */
        public void destroy() {
            try {
                nativeAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getTitle() {
            if (baseNativeAd instanceof StaticNativeAd) {
                return ((StaticNativeAd)baseNativeAd).getTitle();
            }

            if (baseNativeAd instanceof DummyNativeAd) {
                return ((DummyNativeAd)baseNativeAd).getTitle();
            }

            return null;

        }

        public String getIconImageUrl() {

            if (baseNativeAd instanceof StaticNativeAd) {
                return ((StaticNativeAd)baseNativeAd).getIconImageUrl();
            }

            if (baseNativeAd instanceof DummyNativeAd) {
                return ((DummyNativeAd)baseNativeAd).getIconImageUrl();
            }

            return null;

        }

        /**
         * A DummyNativeAd yields null here; its media comes from createMedia as a view instead of
         * a URL.
         */
        public String getMainImageUrl() {

            if (baseNativeAd instanceof StaticNativeAd) {
                return ((StaticNativeAd)baseNativeAd).getMainImageUrl();
            }

            if (baseNativeAd instanceof DummyNativeAd) {
                return null;
            }

            return null;

        }

        public String getText() {

            if (baseNativeAd instanceof StaticNativeAd) {
                return ((StaticNativeAd)baseNativeAd).getText();
            }

            if (baseNativeAd instanceof DummyNativeAd) {
                return ((DummyNativeAd)baseNativeAd).getText();
            }

            return null;

        }

        public String getCallToAction() {

            if (baseNativeAd instanceof StaticNativeAd) {
                return  ((StaticNativeAd)baseNativeAd).getCallToAction();
            }

            if (baseNativeAd instanceof DummyNativeAd) {
                return ((DummyNativeAd)baseNativeAd).getCallToAction();
            }

            return null;
        }

        /**
         * Chooses the privacy icon and its click target. If the ad's click-through URL fails
         * InternalUtils.isInvalidString, targetPriorityUrl is used instead. If the icon URL fails
         * the same check, the theme's image asset source is used. Example: a StaticNativeAd with
         * an icon URL but an empty click-through gives ImageAsset(iconUrl, targetPriorityUrl).
         */
        public Asset buildPrivacyInfo(String targetPriorityUrl) {
            String privacyIconImageUrl = null;
            String privacyIconClickThroughUrl = null;

            if (baseNativeAd instanceof StaticNativeAd) {
                privacyIconImageUrl = ((StaticNativeAd) baseNativeAd).getPrivacyInformationIconImageUrl();
                privacyIconClickThroughUrl = ((StaticNativeAd) baseNativeAd).getPrivacyInformationIconClickThroughUrl();
            } else if (baseNativeAd instanceof DummyNativeAd) {
                privacyIconImageUrl = ((DummyNativeAd) baseNativeAd).getPrivacyIconImageUrl();
                privacyIconClickThroughUrl = ((DummyNativeAd) baseNativeAd).getPrivacyIconClickUrl();
            }

            String finalUrl = !InternalUtils.isInvalidString(privacyIconClickThroughUrl) ? privacyIconClickThroughUrl : targetPriorityUrl;

            if (!InternalUtils.isInvalidString(privacyIconImageUrl)) {
                return new ImageAsset(privacyIconImageUrl, finalUrl);
            } else {
                return new ImageAsset(DependencyProvider.getInstance().getTheme().getImageAssetSource(), finalUrl);
            }

        }

        /**
         * A StaticNativeAd gives a TextAsset carrying its main image URL. A DummyNativeAd gives a
         * new muted MediaLayout inside a ViewComponent. Any other type gives null.
         */
        public Component createMedia() {
            if (baseNativeAd instanceof StaticNativeAd) {
                String url = ((StaticNativeAd) baseNativeAd).getMainImageUrl();
                return new TextAsset(url);
            } else if (baseNativeAd instanceof DummyNativeAd) {
                MediaLayout mediaLayout = new MediaLayout(DependencyProvider.getInstance().getProviderContext(8));
                mediaLayout.setMuteState(MediaLayout.MuteState.MUTED);
                return new ViewComponent(mediaLayout);
            }
            return null;
        }

        /**
         * Only a DummyNativeAd receives the layout; for other base types this call does nothing.
         */
        public void bindMediaLayout(MediaLayout mediaLayout) {
            if (baseNativeAd instanceof DummyNativeAd) {
                ((DummyNativeAd) baseNativeAd).setMediaLayout(mediaLayout);
            }
        }
    }

}
