/*
 * Sends one HttpRequest and returns its response, or throws IOException.
 */
package velrilix.norderia.com.net;

import java.io.IOException;

public interface HttpExecutor {
    HttpResponse request(HttpRequest httpRequest) throws IOException;
}
