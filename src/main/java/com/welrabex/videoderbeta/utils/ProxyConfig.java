package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * An HTTP proxy (host and port) for the in-app browser.
 */
public class ProxyConfig {

    private final String host;
    private final int port;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Points the process-wide HTTP and HTTPS proxy properties, which the WebView network stack
     * reads, at the given proxy, or clears them when it is null. The application class name is
     * where the WebView's proxy change is announced from; the properties are process wide.
     */
    public static void applyProxy(WebView webView, ProxyConfig proxy, String applicationClassName) {
        if (proxy == null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            System.setProperty("http.proxyHost", proxy.host);
            System.setProperty("http.proxyPort", String.valueOf(proxy.port));
            System.setProperty("https.proxyHost", proxy.host);
            System.setProperty("https.proxyPort", String.valueOf(proxy.port));
        }
        if (webView != null) {
            announceProxyChange(webView, applicationClassName);
            webView.reload();
        }
    }

    private static void announceProxyChange(WebView webView, String applicationClassName) {
        Context appContext = webView.getContext().getApplicationContext();
        try {
            Field loadedApkField = Class.forName(applicationClassName).getField("mLoadedApk");
            Object loadedApk = loadedApkField.get(appContext);
            Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Map<?, ?> receivers = (Map<?, ?>) receiversField.get(loadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((Map<?, ?>) receiverMap).keySet()) {
                    Class<?> receiverClass = receiver.getClass();
                    if (receiverClass.getName().contains("ProxyChangeListener")) {
                        Method onReceive = receiverClass.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        onReceive.invoke(receiver, appContext, new Intent(Proxy.PROXY_CHANGE_ACTION));
                    }
                }
            }
        } catch (Exception e) {
            // The proxy properties stay set even when the change cannot be announced.
        }
    }
}
