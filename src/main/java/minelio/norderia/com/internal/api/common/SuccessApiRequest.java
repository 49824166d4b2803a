/*
 * Account source whose getLoginInfo builds a new LoginInfo from null and true on every call.
 */
package minelio.norderia.com.internal.api.common;

import minelio.norderia.com.internal.model.AccountSource;
import minelio.norderia.com.internal.model.LoginInfo;

public class SuccessApiRequest extends AccountSource {

    @Override
    public LoginInfo getLoginInfo() {
        return new LoginInfo(null, true);
    }


}
