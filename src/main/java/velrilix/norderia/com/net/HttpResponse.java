/*
 * Mutable holder of an HTTP response: status code, header list and body text.
 */
package velrilix.norderia.com.net;

import java.util.ArrayList;
import java.util.List;

public class HttpResponse {
    private List<HttpHeader> headers;
    private int statusCode;
    /**
     * Stays null until setStringContent is called.
     */
    private String stringContent;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
        this.headers = new ArrayList<>();
    }

    public void addAllHeaders(List<HttpHeader> httpHeaders) {
        headers.addAll(httpHeaders);
    }

    /**
     * Matches names without regard to case and returns the first match's value, or null if the
     * name is null or no header matches.
     */
    public String getHeaderValue(String name) {
        if (name != null && headers != null) {
            for (HttpHeader header : headers) {
                if (header.getName().equalsIgnoreCase(name))
                    return header.getValue();
            }
        }
        return null;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStringContent() {
        return stringContent;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStringContent(String stringContent) {
        this.stringContent = stringContent;
    }

    public boolean isSuccessful() {
        // Only 2xx codes count: 204 is true, while 199 and 300 are false.
        return statusCode >= 200 && statusCode < 300;
    }
}
