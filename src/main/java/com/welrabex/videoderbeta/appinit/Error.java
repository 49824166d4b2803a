/*
 * Carries a setup job's numeric failure code and turns it into a dialog title and description from
 * string resources.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;
import android.text.TextUtils;

import com.welrabex.videoderbeta.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Error {
    private int code;
    private String message;

    public Error(int code) {
        this.code = code;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CODE {
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage(Context context) {
        int res = -1;
        // Codes 1 to 3 get their own title. Any other code, such as 4 from AdIdTask or 6, falls
        // back to the generic launch-error text.
        switch (code) {
            case 1:
                res = R.string.no_internet_connection;
                break;
            case 2:
                res = R.string.server_error;
                break;
            case 3:
                res = R.string.connection_timed_out;
                break;
        }
        return res != -1 ? context.getString(res) : context.getString(R.string.app_launch_error_cto_des);
    }

    public String getErrorDescription(Context context) {
        // A non-empty message takes priority over the code. Example: Error(2) gives the
        // server-error description, while Error(1) and Error(3) share the same text.
        if (!TextUtils.isEmpty(message)) return message;

        int res = -1;
        switch (code) {
            case 1:
                res = R.string.app_launch_error_cto_des;
                break;
            case 2:
                res = R.string.app_launch_error_server_error_des;
                break;
            case 3:
                res = R.string.app_launch_error_cto_des;
                break;
        }
        return res != -1 ? context.getString(res) : context.getString(R.string.app_launch_error_cto_des);
    }
}
