/*
 * Mutable holder of one HTTP request: URL, method, headers, optional post data, redirect flag and
 * body size limit.
 */
package velrilix.norderia.com.net;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_POST = "POST";
    /**
     * Defaults: redirects are followed, the method is GET and the limit is 1024 * 1024 = 1,048,576
     * bytes.
     */
    private boolean followRedirection = true;
    private List<HttpHeader> headers = new ArrayList<>();
    private int maxBodySizeInBytes = 1024 * 1024;
    private String method = METHOD_GET;
    private String url;
    /**
     * Stays null until setData is called, so callers must allow for missing post data.
     */
    private ArrayList<PostData> postdataList;

    public void addAllHeaders(List<HttpHeader> httpHeaders) {
        // Appends to the current list; after setHeaders, this adds to the list the caller passed
        // in.
        this.headers.addAll(httpHeaders);
    }

    public ArrayList<PostData> getData() {
        return postdataList;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public int getMaxBodySizeInBytes() {
        return maxBodySizeInBytes;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFollowRedirection() {
        return followRedirection;
    }

    public void setData(ArrayList<PostData> postdataList) {
        this.postdataList = postdataList;
    }

    public void setFollowRedirection(boolean followRedirection) {
        this.followRedirection = followRedirection;
    }

    public void setHeaders(List<HttpHeader> headers) {
        // Replaces the list instead of copying it, and a null here makes a later addAllHeaders
        // throw.
        this.headers = headers;
    }

    public void setMaxBodySizeInBytes(int maxBodySizeInBytes) {
        this.maxBodySizeInBytes = maxBodySizeInBytes;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
