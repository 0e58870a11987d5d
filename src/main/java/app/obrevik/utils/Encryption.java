package app.obrevik.utils;

/**
 * The XOR cipher that SharedData and the server use for URLs and account values.
 */
public class Encryption {
    /**
     * XORs each character with the key, repeated as needed; applying it twice with the same key
     * gives the input back.
     */
    public static String EncryptOrDecrypt(String text, String key) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return out.toString();
    }
}
