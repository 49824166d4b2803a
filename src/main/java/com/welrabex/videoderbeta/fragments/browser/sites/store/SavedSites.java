/*
 * Keeps the site catalogue and the user's ordered list of saved sites, built from the remote
 * extractor config and a cached list of site ids. reload rebuilds every list under one lock and
 * drops stored ids that no longer match a displayable site. It writes the id list back to the
 * cache and then asks SiteObservers to notify its observers. Each mutator edits savedSites under
 * the lock, stores the ids through persistSaved and calls reload, so the lists are always rebuilt
 * from the cached ids. Getters return newly built SiteConfig objects, not the ones held here.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.store;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import minelio.norderia.com.internal.AppUtils.StringUtils;

public class SavedSites {
    private static SavedSites instance;
    private final Object lock = new Object();
    /**
     * Displayable subset of allSites; getAllSites returns it, and saved ids are checked against
     * it.
     */
    private ArrayList<SiteConfig> defaultSites;
    /**
     * Saved sites in user order, resolved from the cached id list on each reload.
     */
    private ArrayList<SiteConfig> savedSites;
    /**
     * Sites cached under the new-site key; null when nothing is cached.
     */
    private ArrayList<SiteConfig> newSites;
    private ArrayList<SiteConfig> allSites;

    private SavedSites() {
        reload();
    }


    public static SavedSites getInstance() {
        if (instance == null) {
            instance = new SavedSites();
        }
        return instance;
    }

    /**
     * Rebuilds all four lists from scratch; the observer notification is posted only after the
     * lock is released.
     */
    public void reload() {
        synchronized (lock) {
            allSites = new ArrayList<>();
            defaultSites = new ArrayList<>();
            savedSites = new ArrayList<>();
            newSites = new ArrayList<>();
            RemoteConfig config = RemoteConfig.getInstance();
            // Any missing link in the config chain leaves allSites empty, and so every list built
            // from it.
            if (config != null && config.getExtractorConfig() != null && config.getExtractorConfig().getSupportedSites() != null) {
                allSites.addAll(config.getExtractorConfig().getSupportedSites());
            }

            for (SiteConfig allSite : allSites) {
                if (allSite.isDisplayable()) {
                    defaultSites.add(allSite);
                }
            }

            CopyOnWriteArrayList<String> savedSitesList = (CopyOnWriteArrayList<String>) CacheHelper.get(true, "saved_sites", new TypeToken<CopyOnWriteArrayList<String>>() {
            }.getType());
            // With nothing cached, the saved list starts with the displayable sites marked visible
            // by default.
            if (savedSitesList == null) {
                savedSitesList = new CopyOnWriteArrayList<>();
                for (SiteConfig defaultSite : defaultSites) {
                    if (defaultSite.isVisibleByDefault()) {
                        savedSitesList.add(defaultSite.getId());
                    }
                }
            } else if (savedSitesList.size() > 0) {
                // Works on a copy, then refills the cached list, dropping ids with no displayable
                // match. For example, cached ids a, b, c where only a and c are displayable leave
                // a, c.
                ArrayList<String> copy = new ArrayList<>();
                copy.addAll(savedSitesList);
                Iterator<String> iterator = copy.iterator();
                while (iterator.hasNext()) {
                    String savedSite = iterator.next();
                    boolean exists = false;
                    for (SiteConfig defaultSite : defaultSites) {
                        if (defaultSite.getId().equals(savedSite)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        iterator.remove();
                    }
                }
                savedSitesList.clear();
                savedSitesList.addAll(copy);
            }
            // Written back even when unchanged, so the pruned or default list becomes the stored
            // one.
            CacheHelper.putForever(true, "saved_sites", savedSitesList, new TypeToken<CopyOnWriteArrayList<String>>() {
            }.getType());


            // Order follows the id list, not the catalogue.
            for (String siteId : savedSitesList) {
                for (SiteConfig site : allSites) {
                    if (site.getId().equals(siteId)) {
                        savedSites.add(site);
                    }
                }
            }

            newSites = (ArrayList<SiteConfig>) CacheHelper.get(true, "new_site_cache_key", new TypeToken<ArrayList<SiteConfig>>() {
            }.getType());
            // Once the new-sites event count reaches 3, cached new sites are dropped on every
            // reload.
            if (newSites != null && !isNewUser()) {
                clearNewSites();
            }
        }
        SiteObservers.getInstance().notifyObservers();
    }

    private boolean isNewUser() {
        return AppPreferences.getNewSitesEventCount() < 3;
    }

    public int getSavedCount() {
        return savedSites.size();
    }

    public ArrayList<SiteConfig> getSavedSites() {
        synchronized (lock) {
            return copySites(savedSites);
        }
    }

    /**
     * Only displayable sites; getAllSitesCopy returns the full catalogue.
     */
    public ArrayList<SiteConfig> getAllSites() {
        synchronized (lock) {
            return copySites(defaultSites);
        }
    }

    public ArrayList<SiteConfig> getNewSites() {
        synchronized (lock) {
            return copySites(newSites);
        }
    }

    public ArrayList<SiteConfig> getAllSitesCopy() {
        synchronized (lock) {
            return copySites(allSites);
        }
    }

    /**
     * A null list gives an empty result.
     */
    private ArrayList<SiteConfig> copySites(List<SiteConfig> list) {
        ArrayList<SiteConfig> sites = new ArrayList<>();
        if (list != null) {
            for (SiteConfig siteConfig : list) {
                sites.add(new SiteConfig(siteConfig));
            }
        }
        return sites;
    }

    /**
     * Serialises the id, execution order, media patterns and host pattern of every catalogue site.
     * A site that throws JSONException is left out and the rest are kept.
     */
    public JSONArray toJson() {
        ArrayList<SiteConfig> sites = getAllSitesCopy();
        if (sites == null) {
            return null;
        } else {
            JSONArray array = new JSONArray();
            for (SiteConfig site : sites) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", site.getId());
                    JSONArray orderOfExecution = new JSONArray();
                    for (String s : site.getOrderOfExecution()) {
                        orderOfExecution.put(s);
                    }
                    object.put("orderOfExecution", orderOfExecution);
                    JSONArray mediaPatterns = new JSONArray();
                    for (String s : site.getMediaPatterns()) {
                        mediaPatterns.put(s);
                    }
                    object.put("mediaPatterns", mediaPatterns);
                    object.put("hostPattern", site.getHostPattern());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return array;
        }
    }

    /**
     * With the cached ids gone, reload falls back to the visible-by-default sites.
     */
    public void clearSaved() {
        CacheHelper.remove(true, "saved_sites");
        reload();
    }

    /**
     * Searches the full catalogue, so the site need not be displayable or saved. The result is a
     * copy, so editing it does not change the store.
     */
    public SiteConfig findSite(String id) {
        if (!StringUtils.isBlankOrInvalid(new String[]{id})) {
            ArrayList<SiteConfig> sites = getAllSitesCopy();
            if (!VideoderUtils.isNullOrEmpty((Collection) sites)) {
                for (SiteConfig site : sites) {
                    if (site.getId().equals(id)) {
                        return site;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cached before reload, which then keeps them only while the user still counts as new.
     */
    public void setNewSites(ArrayList<SiteConfig> newSites) {
        synchronized (lock) {
            this.newSites = newSites;
            CacheHelper.putForever(true, "new_site_cache_key", this.newSites, new TypeToken<ArrayList<SiteConfig>>() {
            }.getType());
        }
        reload();
    }

    /**
     * Indices are into savedSites, and destIndex applies to the list after removal. For example,
     * moving 0 to 2 in a, b, c, d gives b, c, a, d.
     */
    public void moveSite(int srcIndex, int destIndex) {
        synchronized (lock) {
            SiteConfig move = savedSites.remove(srcIndex);
            savedSites.add(destIndex, move);
            persistSaved();
        }
        reload();
    }

    /**
     * Only the first match is removed. An unknown id leaves the cache untouched and skips reload.
     */
    public void removeSite(String siteId) {
        boolean found = false;
        synchronized (lock) {
            for (int i = 0; i < savedSites.size(); i++) {
                if (savedSites.get(i).getId().equals(siteId)) {
                    savedSites.remove(i);
                    found = true;
                    break;
                }
            }
            if (found) {
                persistSaved();
            }
        }
        if (found) {
            reload();
        }
    }

    /**
     * Drops saved sites with an age limit of 18 or more, then stores the ids and reloads even if
     * none matched.
     */
    public void removeOldSites() {
        synchronized (lock) {
            Iterator<SiteConfig> iterator = savedSites.iterator();
            while (iterator.hasNext()) {
                SiteConfig next = iterator.next();
                if (next.getAgeLimit() >= 18) {
                    iterator.remove();
                }
            }
            persistSaved();
        }
        reload();
    }

    /**
     * Callers hold the lock; stores only the ids, in current savedSites order.
     */
    private void persistSaved() {
        CopyOnWriteArrayList<String> savedSitesList = new CopyOnWriteArrayList<>();
        for (SiteConfig site : savedSites) {
            savedSitesList.add(site.getId());
        }
        CacheHelper.putForever(true, "saved_sites", savedSitesList, new TypeToken<CopyOnWriteArrayList<String>>() {
        }.getType());
    }

    public boolean containsSite(String siteId) {
        synchronized (lock) {
            for (SiteConfig savedSite : savedSites) {
                if (savedSite.getId().equals(siteId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * sites and positions are parallel lists, and sites already saved are skipped. Positions are
     * 1-based: position 1 inserts at index 0, position 3 at index 2, and a position past the list
     * size appends. Each insertion shifts later indices, so earlier entries change where later
     * ones land.
     */
    public void insertSites(List<SiteConfig> sites, List<Integer> positions) {
        boolean add = false;
        synchronized (lock) {
            for (int i = 0; i < sites.size(); i++) {
                SiteConfig siteConfig = sites.get(i);
                int position = positions.get(i);
                if (!containsSite(siteConfig.getId())) {
                    if (position > savedSites.size()) {
                        savedSites.add(siteConfig);
                    } else {
                        // Positions of 0 or below clamp to index 0.
                        savedSites.add(Math.max(0, position - 1), siteConfig);
                    }
                    add = true;
                }
            }
            if (add) {
                persistSaved();
            }
        }
        if (add) {
            reload();
        }
    }


    /**
     * A duplicate id returns without storing or reloading. containsSite takes the same lock again,
     * which Java monitors allow.
     */
    public void addSite(SiteConfig savedSite) {
        synchronized (lock) {
            if (containsSite(savedSite.getId())) {
                return;
            }
            savedSites.add(savedSite);
            persistSaved();
        }
        reload();
    }

    /**
     * Read without the lock.
     */
    public boolean hasNewSites() {
        return newSites != null && newSites.size() > 0;
    }

    /**
     * Unlike the other mutators, this neither reloads nor notifies observers.
     */
    public void clearNewSites() {
        synchronized (lock) {
            CacheHelper.remove(true, "new_site_cache_key");
            newSites = new ArrayList<>();
        }
    }

    /**
     * Adds the first displayable site when nothing is saved; an empty catalogue leaves the list
     * empty.
     */
    public void ensureSavedSite() {
        if (getSavedCount() == 0) {
            List<SiteConfig> allSites = getAllSites();
            if (!VideoderUtils.isNullOrEmpty((Collection) allSites)) {
                addSite(allSites.get(0));
            }
        }
    }

}
