package minelio.norderia.com.internal.api.common;

import android.content.Context;

import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.LoginInfo;

/**
 * Passes null url, referrer and filters. Because loadLoginInfo returns null, remappable errors stay
 * unchanged while the network is up.
 */
public class SimpleApiRequest extends ApiRequest {

    public SimpleApiRequest(Context context) {
        super(context, null, null, null);
    }

    protected ExtractionResponse createResultModel() {
        return null;
    }

    @Override
    protected LoginInfo loadLoginInfo() {
        return null;
    }

    /**
     * Gives null unless createResultModel is overridden.
     */
    @Override
    protected Object compute() {
        return createResultModel();
    }
}
