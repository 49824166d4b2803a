/*
 * Checks a TLS server certificate chain in three steps. Null or empty chains are rejected, as are
 * auth types other than RSA or ECDHE_RSA. The chain is then passed to every platform default X509
 * trust manager, and the leaf certificate's Base64 public key is compared with a built-in pin,
 * with a process-wide override key as a fallback. The override lives in a static field shared by
 * all instances; it is set directly or by importEncryptedKey, which splits a "value##key" string
 * and decrypts it with AesDecryptor. Client checks accept anything and no accepted issuers are
 * reported.
 */
package com.welrabex.videoderbeta.network;

import android.util.Base64;

import com.welrabex.videoderbeta.crypto.AesDecryptor;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedCertTrustManager implements X509TrustManager {
    /**
     * Alternate pin consulted only when the built-in one does not match; null or the empty string
     * means no override.
     */
    private static String overrideKey = "";
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Null and empty chains raise IllegalArgumentException rather than CertificateException,
        // so callers catching only CertificateException will not see them.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate   is empty");
        }
        // The match ignores case, and a null auth type is rejected before any chain validation
        // runs.
        if (!(null != authType && (authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDHE_RSA")))) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }
        // Perform customary SSL/TLS checks
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore initializes the factory with the platform's default trusted CA
            // store.
            tmf.init((KeyStore) null);
            // Every default manager must accept the chain; any exception from them, including a
            // failed cast, is rethrown wrapped in a CertificateException.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        } catch (Error e) {
            // An Error is only logged, and control continues to the pin check below.
            e.printStackTrace();
        }
        // pin it!
        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        // Base64.DEFAULT inserts line breaks in long output, so they are removed next to give a
        // single-line string comparable with the pins.
        String encoded = Base64.encodeToString(pubkey.getEncoded(), Base64.DEFAULT);
        encoded = encoded.replaceAll("\n", "");
        boolean b = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5+JvmGH1OHNl6r5THDQkPSlUgzNloSSX6BYqvz48XGktzGqzTrONC+7F60aFhy8TgIrJoxvp8QahmpiQcoFRIZSs03WK39zgVbwkUyxj3XRJS3S0Qkfj6y6BVfnPAD/7fd/dmphW2OO+KJSUtgk3HK91KNAetrKpAhRRBPX1uPFTf/sKQblLss0pLmk5m+8/J6Rd2qt7nlnp7jNA7Dm5YIf31Y0LCafn4gbERbtVzKjLKXnX4rfnwayP7FhjwO11jHRmu1N2e5rRcSPx7HVjEK7METDeOeVTTX1n0oYsEh+UuWNC7A1fUkFT8u4SbNNIOcqrbtOshy9A0uACLKAbFwIDAQAB".equalsIgnoreCase(encoded);
        if (!b) {
            String overrideWithKey = overrideKey;
            // The override is tried only when set and nonempty; otherwise the built-in pin alone
            // decides.
            if (overrideWithKey != null && !overrideWithKey.equals("")) {
                b = overrideKey.equalsIgnoreCase(encoded);
            }
        }
        if (!b) {
            throw new CertificateException("checkServerTrusted: Invalid key");
        }
    }
    public static void setOverrideKey(String key) {
        overrideKey = key;
    }
    public static String getOverrideKey() {
        return overrideKey;
    }
    public static String importEncryptedKey(String rawKey) {
        // For "abc##xyz" indexOf is 3, so value is "abc" and key is "xyz"; a missing separator
        // (-1) or one at index 0 skips decryption and returns "".
        int indexOf = rawKey.indexOf("##");
        if (indexOf > 0) {
            String value = rawKey.substring(0, indexOf);
            String key = rawKey.substring(indexOf + 2, rawKey.length());
            try {
                // Decryption runs twice, once to store the override and once for the return value;
                // if the first throws, the override is unchanged and "" is returned.
                setOverrideKey(AesDecryptor.decryptAes(value, key));
                return AesDecryptor.decryptAes(value, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
