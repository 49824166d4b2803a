/*
 * Static helpers: a SHA-256 hex digest, a helper that turns null into an empty string, checks of
 * the active network against a numeric network type, and a blocking GET that returns a response
 * body as bytes through the shared HTTP client.
 */
package com.evrolix.hlsdownloader.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrolix.hlsdownloader.model.HttpHeader2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public final class Utils {

    public static class StringUtils {
        public static String sha256Hex(String input) {

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA-256");
                // Encodes with the platform's default charset, and a null input throws
                // NullPointerException here.
                md.update(input.getBytes());

                StringBuffer sb = new StringBuffer();

                byte byteData[] = md.digest();

                //convert the byte to hex format
                for (int i = 0; i < byteData.length; i++) {
                    String hex=Integer.toHexString(0xff & byteData[i]);
                    // Pads single-digit values so that each byte takes two characters; for
                    // example, 0x0a becomes "0a" rather than "a", giving 64 hex characters for the
                    // 32-byte digest.
                    if(hex.length()==1) sb.append('0');
                    sb.append(hex);
                }

                return sb.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Reached only when SHA-256 is unavailable, in which case the input itself is
            // returned.
            return input;
        }
        public static String emptyIfBlank(String input) {
            // TextUtils.isEmpty is true for null and for zero length, so null becomes an empty
            // string. Whitespace-only text is returned unchanged.
            return TextUtils.isEmpty(input) ? "" : input;
        }
    }

    public static class NetworkUtils {

        private static final Pattern URL_PATTERN = Pattern.compile("^(?:(\\w+):/)?/?([^/]*?([\\w-]+\\.?[\\w-]+))(/.*|$)");

        public static boolean isNetworkAvailable(Context context) {
            // Type 1 accepts any connected network.
            return NetworkUtils.isNetworkAllowed(context, 1);
        }

        public static boolean isNetworkAllowed(Context context, @NetworkUtils.NetworkType  int networkTypeNeeded) {
            if(context == null) {
                return false;
            } else {
                boolean canConnect = false;
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as connected.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if(!isConnected) {
                    return canConnect;
                } else {
                    // 2 means mobile or mobile DUN, 3 to 5 are compared against getNetworkClass, 6
                    // means Wi-Fi and 7 means WiMAX. Any other value returns false. For example, 4
                    // on an HSPA connection returns true.
                    switch (networkTypeNeeded) {
                        case 1:
                            return true;
                        case 2:
                            return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN;
                        case 3:
                            return NetworkUtils.getNetworkClass(context) == 3;
                        case 4:
                            return NetworkUtils.getNetworkClass(context) == 4;
                        case 5:
                            return NetworkUtils.getNetworkClass(context) == 5;
                        case 6:
                            return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                        case 7:
                            return activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX;
                    }
                    return false;
                }
            }
        }

        /**
         * Maps the telephony network type to 3 for LTE and to 4 for the UMTS, HSPA, EVDO and eHRPD
         * types. It maps to 5 for GPRS, EDGE, CDMA, 1xRTT, iDEN and any type not listed. It reads
         * the cellular type even when the active network is Wi-Fi.
         */
        public static int getNetworkClass(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch(networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 5;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 4;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 3;
            }

            return 5;
        }

        public static byte[] fetchBytes(final String url, List<HttpHeader2> headers) {
            Response response = null;
            try {
                Request.Builder requestBuilder = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noStore().build())
                        .url(url)
                        .get();


                // header replaces any earlier value with the same name, so for a repeated name
                // only the last value is sent.
                if (headers != null && headers.size() > 0) {
                    for (int i = 0; i < headers.size(); i++) {
                        requestBuilder.header(headers.get(i).getName(), headers.get(i).getValue());
                    }
                }

                response = HttpClientManager.execute(requestBuilder.build());

                // A non-2xx response and any exception both end in a null return, so callers see
                // either the body bytes or null.
                if (response != null && response.isSuccessful()) {
                    return response.body().bytes();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the connection after the body has been read and also
                // after an error.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        /**
         * Has source retention, so the annotation is dropped at compile time and has no effect at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetworkType {
        }
    }


}
