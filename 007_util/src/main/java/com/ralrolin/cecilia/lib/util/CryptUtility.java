package com.ralrolin.cecilia.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data encoding of stored texts (the licence rows, the user passwords). A text is encrypted with
 * AES under a key derived (SHA-256) from a word, then written in Base64. The same text and word
 * always give the same encoding, and {@link #decryptData(String, String)} gives back the text of
 * {@link #cryptData(String, String)}. This encoding checks nothing itself.
 */
public class CryptUtility {

    private static final Logger _LOG = Logger.getLogger(CryptUtility.class.getName());

    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private CryptUtility() {
        // static only
    }

    private static SecretKeySpec makeSpec(String word) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A null word is hashed as an empty word, so both give the same key.
        byte[] hash = digest.digest(((word == null) ? "" : word).getBytes(StandardCharsets.UTF_8));
        // Only the first 16 bytes of the SHA-256 hash are kept, so the key is a 128-bit AES key
        // whatever the length of the word.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /**
     * Encode a text without a word, as for the passwords. "" stays "".
     *
     * @param data the text
     * @return the encoded text, null for null
     */
    public static String cryptData(String data) {
        return cryptData(data, "");
    }

    /**
     * Encode a text under a word. "" stays "".
     *
     * @param data the text
     * @param word the word the encoding depends on (for a licence row, its company)
     * @return the encoded text, null for null
     */
    public static String cryptData(String data, String word) {
        if (data == null) {
            return null;
        }
        // An empty text is returned as it is and never enciphered, so decoding gives "" back
        // without using the cipher.
        if (data.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, makeSpec(word));
            byte[] crypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(crypted);
        } catch (GeneralSecurityException e) {
            // A missing cipher or hash algorithm comes from the platform, not the data, so it is
            // rethrown unchecked.
            throw new IllegalStateException("Encoding not available", e);
        }
    }

    /**
     * Decode a text encoded by {@link #cryptData(String, String)} under the same word.
     *
     * @param data the encoded text
     * @param word the word used to encode it
     * @return the text, null for null, "" when the text cannot be decoded with this word
     */
    public static String decryptData(String data, String word) {
        if (data == null) {
            return null;
        }
        if (data.length() == 0) {
            return "";
        }
        try {
            // Leading and trailing white space, such as a line end read along with the stored
            // text, is dropped before decoding.
            byte[] crypted = Base64.getDecoder().decode(data.trim());
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, makeSpec(word));
            return new String(cipher.doFinal(crypted), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            _LOG.log(Level.FINE, "decryptData: data cannot be decoded", e);
            return "";
        }
    }
}
