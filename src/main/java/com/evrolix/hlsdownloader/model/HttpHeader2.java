/*
 * Holds one HTTP header name and value; the fetchers set each one on OkHttp requests through
 * Request.Builder.header.
 */
package com.evrolix.hlsdownloader.model;

public class HttpHeader2 {

    private String name;
    private String value;

    public HttpHeader2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
