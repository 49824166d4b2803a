/*
 * Groups static helpers for checking the device's network connection and for handling strings.
 * NetworkUtils checks whether an active connection exists and matches a numeric type code, using
 * TelephonyManager to place cellular connections into 2G, 3G or 4G classes. StringUtils hashes
 * text to lowercase hex SHA-256 and turns null into an empty string.
 */
package com.telvatec.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public final class Utils {

    public static class NetworkUtils {

        /**
         * Type code 1 matches any connected or connecting network.
         */
        public static boolean isNetworkAvailable(Context context) {
            return isNetworkOfType(context, 1);
        }

        /**
         * Codes: 1 any, 2 mobile, 3 4G, 4 3G, 5 2G, 6 Wi-Fi, 7 WiMAX. Any other code, a null
         * context or no connected or connecting network gives false. Codes 3 to 5 compare with
         * getNetworkClass, which reads the telephony network type even when the active network is
         * Wi-Fi.
         */
        public static boolean isNetworkOfType(Context context, @NetworkType int networkType) {
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean available = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!available) {
                return false;
            }
            switch (networkType) {
                case 1: // any connection
                    return true;
                case 2: // mobile
                    return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN;
                case 3: // 4G
                    return getNetworkClass(context) == 3;
                case 4: // 3G
                    return getNetworkClass(context) == 4;
                case 5: // 2G
                    return getNetworkClass(context) == 5;
                case 6: // Wi-Fi
                    return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                case 7: // WiMAX
                    return networkInfo.getType() == ConnectivityManager.TYPE_WIMAX;
            }
            return false;
        }

        /**
         * Returns the same codes isNetworkOfType uses: LTE gives 3, the listed UMTS, EVDO, HSPA
         * and eHRPD types give 4, and everything else, including unknown types, gives 5. For
         * example, NETWORK_TYPE_HSPAP yields 4, so isNetworkOfType(context, 4) is true while a
         * network is connected.
         */
        public static int getNetworkClass(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 5;// 2g
                case TelephonyManager.NETWORK_TYPE_UMTS:        //3G
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_LTE:         //4G
                    return 3;
                default:
                    return 5;
            }
        }

        private static final Pattern URL_PATTERN = Pattern.compile("^(?:(\\w+):/)?/?([^/]*?([\\w-]+\\.?[\\w-]+))(/.*|$)");

        /**
         * Source-only marker for the type codes. It lists no allowed values, so it does not limit
         * what callers pass.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetworkType {
        }
    }

    public static class StringUtils {

        /**
         * Hashes the bytes of text in the platform default charset. If SHA-256 is unavailable, the
         * input is returned unhashed. A null text throws NullPointerException, which is not
         * caught.
         */
        public static String sha256Hex(String text) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(text.getBytes());
                byte byteData[] = md.digest();
                StringBuffer sb = new StringBuffer();
                for (byte byteDatum : byteData) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                    // giving two digits per byte. For example, 0x0A becomes 266, then "10a", then
                    // "0a"; byte -1 masks to 255, becomes 511, then "1ff", then "ff".
                    sb.append(Integer.toString((byteDatum & 0xff) + 0x100, 16).substring(1));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                Logger.logException(e);
                return text;
            }
        }

        /**
         * Returns "" for both null and empty input, and otherwise the text itself.
         */
        public static String orEmpty(String text) {
            return TextUtils.isEmpty(text) ? "" : text;
        }
    }
}
