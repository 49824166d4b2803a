package velrilix.norderia.com.net;

/**
 * One field of a form body of an HTTP request: a name and a value, as a header holds them.
 */
public class PostData extends HttpHeader {

    public PostData(String name, String value) {
        super(name, value);
    }
}
