/*
 * Provides one process-wide key pair: a random secret, its public value generator^secret mod
 * modulus sent as Base64 text, and decodeValue to combine a received public value with the secret.
 */
package com.welrabex.videoderbeta.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;

// Diffie-Hellman style key exchange over a fixed modulus and generator.
public class KeyExchange {
    public static KeyExchange getInstance() {
        // Double-checked locking on the volatile field builds the pair once, so every caller
        // shares one secret for the process lifetime.
        if (instance == null) {
            synchronized (KeyExchange.class) {
                if (instance == null) {
                    instance = new KeyExchange();
                }
            }
        }
        return instance;
    }

    private static BigInteger modulus = new BigInteger("987643213611231301");
    private static BigInteger generator = new BigInteger("2");
    private BigInteger secret;
    private BigInteger publicKey;
     private static volatile KeyExchange instance = null;

    private KeyExchange() {
        // A random number of modulus.bitLength()-1 bits plus 2, so the secret is never 0 or 1.
        BigInteger bigInt = new BigInteger(modulus.bitLength() - 1, new SecureRandom()).add(BigInteger.valueOf(2));
        secret = bigInt;
        publicKey = generator.modPow(bigInt, modulus);
    }

    public String getPublicKeyString() {
        byte[] bytes = publicKey.toString().getBytes();
        // Encodes the decimal text of the public value; DEFAULT Base64 inserts line breaks, which
        // are stripped to give one line.
        return Base64.encodeToString(bytes, 0).replaceAll("\n", "");
    }

    public String decodeValue(String value) {
        String response;
        try {
            byte[] decoded = Base64.decode(value, 0);
            String decodedStr = new String(decoded, "UTF-8");
            BigInteger one = new BigInteger(decodedStr);
            // For a peer value g^b mod p this gives g^(ab) mod p, matching what the peer derives
            // from this side's public key; text that is not a decimal number throws
            // NumberFormatException to the caller.
            response = one.modPow(secret, modulus).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }
}
