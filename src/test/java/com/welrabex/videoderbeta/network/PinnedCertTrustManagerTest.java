/*
 * Generates a throwaway RSA key pair with the JDK's keytool and makes its keystore the JVM's
 * default trust store through system properties. It then feeds the one-certificate chain to
 * PinnedCertTrustManager in a fixed order: a non-RSA auth type, then RSA with an unpinned key,
 * then the same key set as the override. The system properties and the override are process-wide,
 * so the finally block overwrites the override and clears the properties for any later test in the
 * same JVM.
 */
package com.welrabex.videoderbeta.network;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A self-made certificate that the platform trusts (it is the trust store) still fails the pin,
 * and passes only once its own key is the override.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PinnedCertTrustManagerTest {

    /**
     * Builds a fresh manager for each check and passes only when checkServerTrusted throws a
     * CertificateException whose message equals the expected text exactly.
     */
    private static void assertRefused(X509Certificate[] chain, String authType, String message) {
        try {
            new PinnedCertTrustManager().checkServerTrusted(chain, authType);
            fail("accepted");
        } catch (CertificateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void keyOtherThanThePinIsRefused() throws Exception {
        File store = new File(Files.createTempDirectory("pin").toFile(), "self.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "self", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret12", "-keypass", "secret12")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret12".toCharArray());
        }
        X509Certificate[] chain = {(X509Certificate) keys.getCertificate("self")};
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret12");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            assertRefused(chain, "DSA", "checkServerTrusted: AuthType is not RSA");
            assertRefused(chain, "RSA", "checkServerTrusted: Invalid key");
            // The override is the Base64 of the certificate's X.509-encoded public key, without
            // line breaks, so it matches the key in the chain byte for byte.
            PinnedCertTrustManager.setOverrideKey(Base64.encodeToString(chain[0].getPublicKey().getEncoded(), Base64.NO_WRAP));
            // Passes only by not throwing. An auth type other than the bare RSA string is accepted
            // here once the key matches.
            new PinnedCertTrustManager().checkServerTrusted(chain, "ECDHE_RSA");
        } finally {
            PinnedCertTrustManager.setOverrideKey("");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
