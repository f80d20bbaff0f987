/*
 * Static string helpers: random alphanumeric strings, SHA-1 hex digests, joining items with a
 * separator, and UTF-8 encoding. sha1 hashes the bytes produced by toUtf8Bytes, while the other
 * methods stand alone.
 */
package com.xiaomi.channel.commonutils.string;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class StringUtils {
    /**
     * Picks each character uniformly from 62 letters and digits; a length of zero or less gives an
     * empty string.
     */
    public static String randomString(int length) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        String keyWord = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int range = keyWord.length();
        for (int i = 0; i < length; i++) {
            sb.append(keyWord.charAt(rand.nextInt(range)));
        }

        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes of str with SHA-1 and returns the digest as upper-case hex.
     * Returns str unchanged if SHA-1 is not available.
     */
    public static String sha1(String str) {
        String sha1 = str;
        try {
            if (str != null) {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(toUtf8Bytes(str));
                // Signum 1 reads the digest as a non-negative number, and %032X writes it in
                // upper-case hex, left-padded with zeros to at least 32 digits.
                sha1 = String.format("%1$032X",
                        new BigInteger(1, digest.digest()));
            }

        } catch (NoSuchAlgorithmException e) {
        }
        return sha1;
    }

    public static String join(Collection<?> collection, String separator) {
        return collection == null ? null : join(collection.iterator(), separator);
    }

    /**
     * Null items and a null separator add nothing, so items a, null, c with separator , give a,,c.
     * A single item is returned directly without building a buffer.
     */
    public static String join(Iterator<?> iterator, String separator) {
        if (iterator == null)
            return null;

        if (!iterator.hasNext())
            return "";

        Object first = iterator.next();
        if (!iterator.hasNext())
            return first == null ? "" : first.toString();

        StringBuffer buf = new StringBuffer(256);
        if (first != null)
            buf.append(first);
        while (iterator.hasNext()) {
            if (separator != null)
                buf.append(separator);
            Object obj = iterator.next();
            if (obj != null)
                buf.append(obj);
        }

        return buf.toString();
    }

    public static byte[] toUtf8Bytes(String str) {
        byte[] bytes;
        try {
            // str must not be null; if UTF-8 is unsupported, the platform default charset is used
            // instead.
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        return bytes;
    }
}
