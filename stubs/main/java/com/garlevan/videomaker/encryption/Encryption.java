package com.garlevan.videomaker.encryption;

/**
 * Stand-in for the app's encryption helper, whose code is not part of this project. It decodes and
 * encodes nothing: the hidden settings stay hidden, so decryptOrNull and encryptOrNull answer null.
 */
public final class Encryption {
    private Encryption() {
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption();
    }

    public String decryptOrNull(String data) {
        return null;
    }

    public String encryptOrNull(String data) {
        return null;
    }
}
