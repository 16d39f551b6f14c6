/*
 * Builds an Encryption from the shared static key, secret and 16-byte array to turn strings into
 * and out of their encrypted form. It also checks whether the running app's package name matches a
 * stored encrypted value.
 */
package com.garlevan.videomaker.encryption;

import android.app.Activity;

public final class AESHelper {
    public static String key = "";
    public static String secret = "";

    /**
     * The same 16-byte array is passed to every Encryption built here.
     */
    public static byte[] sizeData = new byte[16];
    public static String encrypted;
    public static String decrypted;

    public final static String CryptPackage = "";
    public final static String CryptKey = "";
    public final static String CryptSecret = "";

    /**
     * String.equals returns false when the decrypted value is null, so a failed decryption makes
     * this check fail.
     */
    public static boolean isCompatible(Activity activity) {
        return activity.getPackageName().equals(decrypt(CryptPackage));
    }

    /**
     * A new Encryption is built on each call, so changes to key, secret or sizeData take effect on
     * the next call.
     */
    public static String decrypt(String value) {
        Encryption encryption = Encryption.getDefault(key, secret, sizeData);
        decrypted = encryption.decryptOrNull(value);
        return decrypted;
    }

    public static String encrypt(String value) {
        Encryption encryption = Encryption.getDefault(key, secret, sizeData);
        encrypted = encryption.encryptOrNull(value);
        return encrypted;
    }
}
