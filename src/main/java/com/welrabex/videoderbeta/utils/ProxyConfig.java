package com.welrabex.videoderbeta.utils;

import android.webkit.WebView;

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
            webView.reload();
        }
    }
}
