// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest and reversible encoding of strings.
 */
public class SecurityUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private SecurityUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for null.
     */
    public static String encodeByMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reversible encoding (Base64 of the UTF-8 bytes), undone by {@link #decodeBySelf(String)};
     * null for null.
     */
    public static String encodeBySelf(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Undoes {@link #encodeBySelf(String)}. Null for null, and null for text that is not such an
     * encoding.
     */
    public static String decodeBySelf(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
