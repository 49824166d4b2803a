/*
 * Wraps an HLS segment's input stream so that it is decrypted as it is read. openDecryptedStream
 * returns the stream unchanged for unencrypted segments. Otherwise it gets the AES key from
 * fetchKey, builds the 16-byte IV with parseIv, and wraps the stream in a CBC-mode decrypting
 * CipherInputStream. fetchKey keeps the last key URI and its bytes on the DownloadItem, so later
 * segments that use the same URI skip the download. Every failure surfaces as an unchecked
 * RuntimeException.
 */
package com.evrolix.hlsdownloader.crypto;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.evrolix.hlsdownloader.main.Utils;
import com.evrolix.hlsdownloader.model.DownloadItem;
import com.evrolix.hlsdownloader.model.from_exo.HlsMediaPlaylist;
import com.evrolix.hlsdownloader.model.from_exo.SegmentLoader;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StreamDecryptor {

    // Reuses the key cached on the task when the key URI matches, otherwise downloads it
    private static byte[] fetchKey(HlsMediaPlaylist playlist, DownloadItem task, HlsMediaPlaylist.EncryptionKeyInfo encryptionKeyInfo) {
        // When the URI matches the cached one, the stored bytes are reused. Otherwise the URI is
        // resolved against the playlist's base URI and fetched with the task's headers, and
        // fetchBytes yields null on any failure.
        byte[] key = encryptionKeyInfo.encryptionKeyUri.equals(task.getKeyInfo() == null ? "" : task.getKeyInfo().first) ?
                task.getKeyInfo().second :
                Utils.NetworkUtils.fetchBytes(SegmentLoader.resolve(playlist.baseUri, encryptionKeyInfo.encryptionKeyUri).toString(), task.getHeaders());
        if (key == null) {
            throw new RuntimeException("Unable to fetch key");
        }
        // This is stored on every call, so the task always holds the key of the most recent
        // encrypted segment.
        task.setKeyInfo(new Pair(encryptionKeyInfo.encryptionKeyUri, key));
        return key;
    }

    // Parses the hex IV into a right-aligned 16 byte array
    private static byte[] parseIv(HlsMediaPlaylist.EncryptionKeyInfo encryptionKeyInfo) {
        // Without an IV attribute, a freshly allocated 16-byte array is returned.
        if (encryptionKeyInfo.encryptionIv == null) {
            return new byte[16];
        } else {
            byte[] ivData = new byte[16];
            String hexadecimalIv = encryptionKeyInfo.encryptionIv.toLowerCase(Locale.getDefault()).startsWith("0x") ? encryptionKeyInfo.encryptionIv.substring(2) : encryptionKeyInfo.encryptionIv;
            // BigInteger drops leading zero bytes and may add a sign byte, so the length varies.
            // For example, "0x1" gives the single byte 0x01, which is copied to index 15 with
            // zeros in front of it.
            byte[] bytes = (new BigInteger(hexadecimalIv, 16)).toByteArray();
            // A value with its top bit set yields 17 bytes that begin with a zero sign byte, so
            // offset 1 skips that byte and the remaining 16 fill the array. For longer input, only
            // the lowest 16 bytes are kept.
            int offset = bytes.length > 16 ? bytes.length - 16 : 0;
            System.arraycopy(bytes, offset, ivData, ivData.length - bytes.length + offset, bytes.length - offset);
            return ivData;
        }
    }

    public static InputStream openDecryptedStream(@NonNull InputStream inputStream, HlsMediaPlaylist.EncryptionKeyInfo encryptionKeyInfo, DownloadItem task, HlsMediaPlaylist playlist) {
        if (encryptionKeyInfo.isEncrypted) {
            byte[] key = fetchKey(playlist, task, encryptionKeyInfo);
            byte[] iv = parseIv(encryptionKeyInfo);
            if (key != null && iv != null) {
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchPaddingException e) {
                    throw new RuntimeException(e);
                }

                SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
                IvParameterSpec aesIv = new IvParameterSpec(iv);

                try {
                    // Mode 2 is Cipher.DECRYPT_MODE. Checked exceptions are rethrown unchecked so
                    // that callers deal with a single failure type.
                    cipher.init(2, aesKey, aesIv);
                } catch (InvalidKeyException e) {
                    throw new RuntimeException(e);
                } catch (InvalidAlgorithmParameterException e) {
                    throw new RuntimeException(e);
                }

                // Decryption happens lazily as the caller reads, and the padding is removed at the
                // end of the stream. Closing this stream also closes the wrapped one.
                return new CipherInputStream(inputStream, cipher);
            } else {
                throw new RuntimeException("unable to fetchKey and or Iv");
            }
        } else {
            return inputStream;
        }
    }
}
