/*
 * Caches an extraction result as JSON in a CacheStore under a key built from one item id, and
 * serves it back asynchronously. save and load share one validity rule: a non-null media plus a
 * non-empty extraction list. So load only reports what save would have stored, and anything else
 * found under the key is deleted and reported as a miss. saveWithMedia goes through load, so it
 * only rewrites an entry that already exists and passes that rule.
 */
package com.welrabex.videoderbeta.fragments.media_detail.a.a.a;

import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.libs.cacher.CachedItem;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;

public class MediaDetailCache {

    private String itemId;

    public MediaDetailCache(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Removes every entry whose key starts with the shared prefix, across all item ids. Failures
     * are logged, not thrown.
     */
    public static void clearAll() {
        try {
            CacheStore cacheStore = new CacheStore(false);
            cacheStore.removeByKeyPattern("MEDIA_DETAIL_INFO_ITEM_");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private String cacheKey(){
        return "MEDIA_DETAIL_INFO_ITEM_" + itemId;
    }

    /**
     * A blank or invalid id reports a miss at once without touching the store; otherwise the
     * answer comes from the store's asynchronous callback.
     */
    public void load(@NonNull final LoadCallback callback){
        if(AppUtils.StringUtils.isBlankOrInvalid(itemId)){
            callback.onMiss();
            return;
        }

        CacheStore cacheStore = new CacheStore(false);
        cacheStore.getItemAsync(cacheKey(), new AsyncOperation.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                CachedItem item = (CachedItem) response;
                onCached(item);
            }

            public void onCached(CachedItem item) {
                // handled is set only after onFound returns. An exception from the JSON parse or
                // from onFound itself therefore falls through to the removal and the onMiss below.
                boolean handled = false;
                if(item != null) {
                    try{
                        String value = item.getBlobAsString();
                        if (!AppUtils.StringUtils.isBlankOrInvalid(value)) {
                            IEResult result = new IEResult(new JSONObject(value));
                            if (result.getMedia() != null && !VideoderUtils.isNullOrEmpty(result.getExtractions())) {
                                callback.onFound(result);
                                handled = true;
                            }
                        }
                    }catch (Exception e){
                        //swallow
                    }
                }

                if(!handled){
                    try{
                        // If the removal throws, the exception is swallowed and onMiss is not
                        // called either.
                        CacheStore store = new CacheStore(false);
                        store.remove(cacheKey());
                        callback.onMiss();
                    }catch (Exception ex){}
                }
            }
        });
    }

    public void save(IEResult result){
        try{
            if(result == null
                    || result.getMedia() == null
                    || VideoderUtils.isNullOrEmpty(result.getExtractions()))
                return;

            CacheStore store = new CacheStore(false);
            JSONObject jsonObject = new JSONObject();
            result.toJson(jsonObject);
            store.insert(new CachedItem(cacheKey(), jsonObject.toString(), 10 * 60 * 1000));
        }catch (Exception e){
            //swallow
        }
    }

    public void remove(){
        try{
            CacheStore store = new CacheStore(false);
            store.remove(cacheKey());
        }catch (Exception e){
            //swallow
        }
    }

    /**
     * On a miss nothing is written, so updating media never creates a cache entry. On a hit the
     * cached result takes the new media and is saved again.
     */
    public void saveWithMedia(final Media media){
        load(new LoadCallback() {
            @Override
            public void onMiss() {

            }

            @Override
            public void onFound(IEResult result) {
                result.setMedia(media);
                save(result);
            }
        });
    }

    public interface LoadCallback{
        void onMiss();
        void onFound(IEResult result);
    }
}
