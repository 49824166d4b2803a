package com.welrabex.videoderbeta.fragments.browser.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.appinit.config.remote.HostsFileConfig;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

public class AdBlocker {
    private AsyncOperation<Void, Void> hostsTask;
    private Context context;
    /**
     * Volatile because the background read replaces the whole reference, so callers on other
     * threads see either the old set or the new complete one.
     */
    private volatile Set<String> blockedHosts = new HashSet<>();
    private AdHostsManager.HostsListener listener = new AdHostsManager.HostsListener() {
        @Override
        public void onHostsChanged() {

        }

        @Override
        public void onHostsLoaded() {
            if (BrowserSettings.getInstance().isAdBlockerEnabled()) {
                loadHosts(context);
            }
        }
    };

    public AdBlocker(Context context) {
        this.context = context;
        AdHostsManager.getInstance().addListener(listener);
        if (blockedHosts.isEmpty() && BrowserSettings.getInstance().isAdBlockerEnabled()) {
            loadHosts(context);
        }
    }

    public boolean isAd(@Nullable String url) {
        BrowserSettings settings = BrowserSettings.getInstance();
        if (!settings.isAdBlockerEnabled() || url == null) {
            return false;
        }

        String host;
        try {
            host = extractHost(url);
        } catch (URISyntaxException ex){
            AppUtils.ExtractorLog.logWithTag("AdBlocker", "URL '" + url + "' is invalid " + ex.getMessage());
            return false;
        }

        boolean match = blockedHosts.contains(host);
        if(match){
            AppUtils.ExtractorLog.logWithTag("AdBlocker", "URL '" + url + "' is an ad");
        }
        return match;
    }

    @NonNull
    private String extractHost(@NonNull String url) throws URISyntaxException{
        int index = url.indexOf('/', 8); // -> http(s):// -> 8

        if(index != -1){
            url = url.substring(0, index);
        }

        URI uri = new URI(url);
        String domain = uri.getHost();

        // A string with no scheme, such as "example.com" cut from "example.com/x", parses with no
        // host, so the cut string itself is compared.
        if (domain == null) {
            return url;
        }

        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    private void loadHosts(final Context context) {
        // The read starts only when a hosts file exists and no earlier read is still running. The
        // fetch below runs in either case, so a missing or outdated file can still be downloaded.
        if (HostsFileConfig.getHostsFile(context).exists()) {
            if ((hostsTask == null || !hostsTask.isRunning())) {
                hostsTask = new AsyncOperation<Void, Void>(context, null) {

                    @Override
                    protected Void runInBackground() {
                        return readHosts();
                    }

                    protected Void readHosts() {
                        BufferedReader reader = null;
                        try {
                            // A new set is filled while reading and assigned once complete, so
                            // lookups during the read see the previous set.
                            Set<String> hosts = new HashSet<>();
                            reader = new BufferedReader(new InputStreamReader(HostsFileConfig.getHostsFile(context).openInputStream()));
                            String line;

                            while ((line = reader.readLine()) != null) {
                                if (!line.isEmpty() && !line.startsWith("#")) {
                                    // Remove the host file formatting leaving just the hostname
                                    line = line.replace("127.0.0.1", "");
                                    line = line.replace("0.0.0.0", "");
                                    line = line.replace("::1", "");
                                    line = line.replace("\t", "");
                                    int commentStart = line.indexOf("#");
                                    if (commentStart >= 0) {
                                        line = line.substring(0, commentStart);
                                    }
                                    line = line.trim();

                                    if (!line.isEmpty() && !line.equals("localhost")) {
                                        while (line.contains(" ")) {
                                            String host = line.substring(0, line.indexOf(" "));
                                            hosts.add(host.trim());
                                            line = line.substring(line.indexOf(" "), line.length()).trim();
                                        }
                                        hosts.add(line.trim());
                                    }
                                }
                            }
                            // The set is swapped in only after the whole file is read, so an
                            // exception partway through keeps the previous set.
                            blockedHosts = hosts;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return arg;
                    }
                };
                hostsTask.execute();
            }
        }
        AdHostsManager.getInstance().fetch();
    }

    public void release() {
        AdHostsManager.getInstance().removeListener(listener);

        if (blockedHosts != null) {
            blockedHosts.clear();
        }
        blockedHosts = null;
    }
}
