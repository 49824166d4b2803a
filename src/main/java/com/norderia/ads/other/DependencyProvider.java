/*
 * A single process-wide holder for the ad system's shared collaborators. init builds the instance
 * once from a context, theme, fetch listener, app id and ad loaders, and getInstance returns it
 * afterwards. The constructor creates the loader group, preferences (which clear the legacy
 * preference files), request thread, DAO, next-ad holder and a main-looper Handler, and configures
 * the global image loader. Callers later set the current context, activity and theme, and register
 * activity/view-group pairs held through weak references.
 */
package com.norderia.ads.other;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norderia.ads.loader.AdLoader;
import com.norderia.ads.loader.AdLoaderGroup;
import com.norderia.ads.fetch.AdFetchListener;
import com.norderia.ads.fetch.AdRequestThread;
import com.norderia.ads.fetch.NextAdHolder;
import com.norderia.ads.fetch.core.db.AdDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DependencyProvider {

    public final NextAdHolder fetchHelper;
    public final AdDao fetchStore;
    public final AdFetchListener fetchCallback;
    public final AdRequestThread fetchManager;
    public final Handler mainHandler;
    @NonNull
    public final AdLoaderGroup providerRegistry;
    public final AdsPreferences preferences;
    public final String appId;
    @NonNull
    private Context context;
    private @Nullable Activity currentActivity;
    public ThemeColors theme;
    /**
     * Holds activities and view groups only weakly, so registering them does not keep them from
     * being garbage collected.
     */
    @Nullable List<Pair<WeakReference<Activity>, WeakReference<ViewGroup>>> activityViewGroups = new ArrayList<>();

    private static DependencyProvider instance;

    public static DependencyProvider getInstance() {
        if (instance != null) {
            return instance;
        }
        // Calling getInstance before init always throws.
        throw new IllegalStateException("SingletonDependencyProvider must be init before calling getInstance");
    }

    public static void init(Context context, ThemeColors themeColors, AdFetchListener fetchCallback, String appId, AdLoader... providers) {
        // Only the first init builds the instance. Later calls are ignored, even when they pass
        // different arguments.
        if (instance == null) {
            instance = new DependencyProvider(context, themeColors, fetchCallback, appId, providers);
        }
    }


    /**
     * The constructor is public, so an instance created directly is separate from the one that
     * getInstance returns.
     */
    public DependencyProvider(@NonNull Context context, ThemeColors themeColors, AdFetchListener fetchCallback, String appId, AdLoader... providers) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        providerRegistry = new AdLoaderGroup(providers);
        preferences = new AdsPreferences(context);
        fetchManager = new AdRequestThread();
        theme = themeColors;
        fetchStore =  new AdDao(context);
        fetchHelper = new NextAdHolder();
        this.fetchCallback = fetchCallback;
        this.appId = appId;
        // Caps the disk cache at 100 files and the memory cache at 5 * 1024 * 1024 = 5,242,880
        // bytes, and uses 10 loading threads.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileCount(100)
                .memoryCacheSize(5 * 1024 * 1024)
                .threadPoolSize(10)
                .build();

        // ImageLoader is a global singleton, so this configuration applies to the whole app, not
        // only to this provider.
        ImageLoader.getInstance().init(imageLoaderConfiguration);

    }

    public void setContext(@NonNull Context context) {
        this.context = context;
        // Also passes the new context to the loader group, so the loaders do not keep using the
        // old one.
        providerRegistry.attachContext(this.context);
    }

    public void setCurrentActivity(@Nullable Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setTheme(ThemeColors theme) {
        this.theme = theme;
    }

    public ThemeColors getTheme() {
        return theme;
    }

    @NonNull
    public Context getProviderContext(int key) {
        // Returns the context held by the loader registered under key, not this provider's own
        // context.
        return providerRegistry.getLoader(key).getContext();
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public @Nullable Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Keeps at most one entry per activity. It first drops pairs whose references have been
     * cleared, then removes any existing entry for this activity, and then appends the new pair.
     * Passing a null viewGroup therefore unregisters the activity.
     */
    public void registerViewGroup(@NonNull Activity activity, @Nullable ViewGroup viewGroup) {
        if(activityViewGroups == null) {
            activityViewGroups = new ArrayList<>();
        }
        Iterator<Pair<WeakReference<Activity>, WeakReference<ViewGroup>>> iterator = activityViewGroups.iterator();
        while(iterator.hasNext()){
            Pair<WeakReference<Activity>, WeakReference<ViewGroup>> item = iterator.next();
            // Drops entries whose activity or view has been collected; otherwise the list would
            // grow with dead pairs.
            if(item == null || item.first == null || item.second == null || item.first.get() == null
                            || item.second.get() == null){
                iterator.remove();
                continue;
            }
            if(item.first.get().equals(activity)){
                iterator.remove();
            }
        }
        if(viewGroup != null){
            activityViewGroups.add(new Pair<>(new WeakReference<>(activity), new WeakReference<>(viewGroup)));
        }
    }

    /**
     * Returns the first view group that is still alive, in registration order, and not necessarily
     * the current activity's. For example, if activity A registers and then B, this returns A's
     * group for as long as A's group is alive.
     */
    public @Nullable ViewGroup getActiveViewGroup(){
        if(!InternalUtils.isNullOrEmpty(activityViewGroups)){
            for (Pair<WeakReference<Activity>, WeakReference<ViewGroup>> item : activityViewGroups) {
                if (item != null && item.second != null) {
                    ViewGroup viewGroup = item.second.get();
                    if (viewGroup != null) {
                        return viewGroup;
                    }
                }
            }
        }
        return null;
    }

}
