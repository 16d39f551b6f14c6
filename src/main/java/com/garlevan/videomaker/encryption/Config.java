/*
 * Holds configuration strings as static fields: a package name, developer and server URLs, a
 * raw-file URL, a publisher id and ad unit ids. Each field is filled once, when the class
 * initializes, by passing its matching encrypted constant through AESHelper.decrypt. The INSTANCE
 * singleton's getters and setters read and overwrite those shared static fields. A setter stores
 * its value as given and does not encrypt it.
 */
package com.garlevan.videomaker.encryption;

public final class Config {
    /**
     * INSTANCE is created before the fields below are assigned. This is harmless because its
     * methods only touch static fields, and those are set once class initialization completes.
     */
    public static final Config INSTANCE = new Config();

    /**
     * These fields are decrypted during class initialization with whatever AESHelper's key, secret
     * and sizeData hold at that moment. Changing those later does not update them. The encrypted
     * constants declared further down are compile-time constants, so they can be read here even
     * though they appear later in the file.
     */
    public static String cryptoPackageName = AESHelper.decrypt(Config.pkgNameCrypt);
    public static String cryptoDeveloperUrl = AESHelper.decrypt(Config.devUrlCrypt);
    public static String cryptoServerApiUrl = AESHelper.decrypt(Config.serverUrlCrypt);

    public static String cryptoGithubRawUrl = AESHelper.decrypt(Config.githubRawUrlCrypt);

    public static String cryptoPublisherId = AESHelper.decrypt(Config.publisherIdCrypt);
    public static String cryptoAdCaAppPubId = AESHelper.decrypt(Config.adCaAppPubIdCrypt);
    public static String cryptoAdAppUnitId = AESHelper.decrypt(Config.adAppUnitIdCrypt);
    public static String cryptoAdViewUnitId = AESHelper.decrypt(Config.adViewUnitIdCrypt);
    public static String cryptoAdInterstitialUnitId = AESHelper.decrypt(Config.adInterstitialUnitIdCrypt);
    public static String cryptoAdRewardedUnitId = AESHelper.decrypt(Config.adRewardedUnitIdCrypt);
    public static String cryptoAdNativeAdvancedUnitId = AESHelper.decrypt(Config.adNativeAdvancedUnitIdCrypt);

    /**
     * Encrypted inputs that are read only by the initializers above.
     */
    public final static String pkgNameCrypt = "=";
    public final static String devUrlCrypt = "";
    public final static String serverUrlCrypt = "";

    public final static String githubRawUrlCrypt = "";

    public final static String publisherIdCrypt = "";
    public final static String adCaAppPubIdCrypt = "";
    public final static String adAppUnitIdCrypt = "";
    public final static String adViewUnitIdCrypt = "";
    public final static String adInterstitialUnitIdCrypt = "";
    public final static String adRewardedUnitIdCrypt = "";
    public final static String adNativeAdvancedUnitIdCrypt = "";

    /**
     * Returns the current static value. This is the decrypted constant unless a setter has
     * replaced it.
     */
    public final String getCryptoAdAppUnitId() {
        return cryptoAdAppUnitId;
    }

    public final String getCryptoAdCaAppPubId() {
        return cryptoAdCaAppPubId;
    }

    public final String getCryptoAdInterstitialUnitId() {
        return cryptoAdInterstitialUnitId;
    }

    public final String getCryptoAdNativeAdvancedUnitId() {
        return cryptoAdNativeAdvancedUnitId;
    }

    public final String getCryptoAdRewardedUnitId() {
        return cryptoAdRewardedUnitId;
    }

    public final String getCryptoAdViewUnitId() {
        return cryptoAdViewUnitId;
    }

    public final String getCryptoDeveloperUrl() {
        return cryptoDeveloperUrl;
    }

    public final String getCryptoGithubRawUrl() {
        return cryptoGithubRawUrl;
    }

    public final String getCryptoPackageName() {
        return cryptoPackageName;
    }

    public final String getCryptoPublisherId() {
        return cryptoPublisherId;
    }

    public final String getCryptoServerApiUrl() {
        return cryptoServerApiUrl;
    }

    /**
     * Writes the shared static field rather than per-instance state, so every reader of Config
     * sees the new value.
     */
    public final void setCryptoAdAppUnitId(String cryptoAdAppUnitId) {
        Config.cryptoAdAppUnitId = cryptoAdAppUnitId;
    }

    public final void setCryptoAdCaAppPubId(String cryptoAdCaAppPubId) {
        Config.cryptoAdCaAppPubId = cryptoAdCaAppPubId;
    }

    public final void setCryptoAdInterstitialUnitId(String cryptoAdInterstitialUnitId) {
        Config.cryptoAdInterstitialUnitId = cryptoAdInterstitialUnitId;
    }

    public final void setCryptoAdNativeAdvancedUnitId(String cryptoAdNativeAdvancedUnitId) {
        Config.cryptoAdNativeAdvancedUnitId = cryptoAdNativeAdvancedUnitId;
    }

    public final void setCryptoAdRewardedUnitId(String cryptoAdRewardedUnitId) {
        Config.cryptoAdRewardedUnitId = cryptoAdRewardedUnitId;
    }

    public final void setCryptoAdViewUnitId(String cryptoAdViewUnitId) {
        Config.cryptoAdViewUnitId = cryptoAdViewUnitId;
    }

    public final void setCryptoDeveloperUrl(String cryptoDeveloperUrl) {
        Config.cryptoDeveloperUrl = cryptoDeveloperUrl;
    }

    public final void setCryptoGithubRawUrl(String cryptoGithubRawUrl) {
        Config.cryptoGithubRawUrl = cryptoGithubRawUrl;
    }

    /**
     * Does not affect AESHelper.isCompatible, which decrypts its own CryptPackage constant.
     */
    public final void setCryptoPackageName(String cryptoPackageName) {
        Config.cryptoPackageName = cryptoPackageName;
    }

    public final void setCryptoPublisherId(String cryptoPublisherId) {
        Config.cryptoPublisherId = cryptoPublisherId;
    }

    public final void setCryptoServerApiUrl(String cryptoServerApiUrl) {
        Config.cryptoServerApiUrl = cryptoServerApiUrl;
    }
}
