/*
 * Callback interface the host supplies for logging, running a script function and sending HTTP
 * requests.
 */
package velrilix.norderia.com;

import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;

public interface Communicator {

    void log(String tag, String message);

    void logException(Throwable throwable);

    void log(Throwable throwable, String extraInfo, Object... args);

    Object runRhinoScript(String script, String functionName, Object[] args, Class<?> returnType)
            throws Exception;

    HttpResponse request(HttpRequest httpRequest, boolean secure);

    HttpResponse makeApiCall(HttpRequest request);

}
