/*
 * Turns a prefixed, Base64-wrapped AES ciphertext back into plain text for a given passphrase.
 */
package com.welrabex.videoderbeta.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decryptAes(String input, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

        // The first 16 bytes of the input are the IV, the rest is the Base64-encoded ciphertext.
        byte[] encoded = Arrays.copyOfRange(input.getBytes(), 16, input.getBytes().length);
        // Inputs shorter than 16 bytes fail in copyOfRange above; the decoded length must be a
        // multiple of 16 for CBC, e.g. 44 Base64 chars with one '=' give 32 bytes.
        byte[] inBytes = Base64.decode(encoded, 0);
        byte[] iv = Arrays.copyOf(input.getBytes(), 16);

        // The AES key is the MD5 digest of the given key.
        SecretKeySpec skey;
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(key.getBytes());
        // MD5 always yields 16 bytes, so the cipher runs as AES-128.
        byte[] kr = md.digest();

        skey = new SecretKeySpec(kr, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
        byte[] doFinal = cipher.doFinal(inBytes);
        // getBytes and this constructor use the platform default charset; trim strips leading and
        // trailing whitespace and control characters.
        String decryptedString = new String(doFinal);
        return decryptedString.trim();
    }
}
