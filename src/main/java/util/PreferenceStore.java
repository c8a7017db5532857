package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the stored passwords and the security question: the UTF-8 bytes of the text XORed with
 * the bytes of the key, written as Base64. The same text and key always give the same code, and an
 * empty text gives an empty code.
 */
public class PreferenceStore {

    public static String encode(String key, String text) {
        return Base64.encodeToString(xor(key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decode(String key, String text) {
        return new String(xor(key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return data;
    }
}
