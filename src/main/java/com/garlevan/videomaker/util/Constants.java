/*
 * Holds app-wide keys and settings in nested holder classes: intent action names, intent extra
 * keys, request codes, media-store column names, component folder names, file extensions and
 * preference keys. Several URLs and ad ids are computed once, when the class is initialized, from
 * getters on Config.INSTANCE, so Config must be usable before Constants is first touched. A few
 * non-final static strings can be replaced at runtime through setters on INSTANCE. The matching
 * getters read whatever value is current.
 */
package com.garlevan.videomaker.util;

import android.provider.MediaStore;

import com.garlevan.videomaker.encryption.Config;

public final class Constants
{

    /**
     * Private, so INSTANCE below is the only object of this class; its getters and setters work on
     * the shared static fields.
     */
    private Constants()
    {

    }

    /**
     * The folder prefix of this path equals the COMPONENTS.FONTS value.
     */
    public static final String DEFAULT_FONT = "fonts/HacenTunisiaLt.ttf";

    public static final Constants INSTANCE = new Constants();

    /**
     * Intent action strings; sender and receiver must use the same value, so changing one breaks
     * the match.
     */
    public static final class ACTION
    {
        public static final String MAIN_ACTION = "com.garlevan.videomaker.action.main";
        public static final String STARTFOREGROUND_ACTION = "com.garlevan.videomaker.action.startforeground";
        public static final String STOPFOREGROUND_ACTION = "com.garlevan.videomaker.action.stopforeground";
        public static final String INIT_ACTION = "com.garlevan.videomaker.action.init";

        public static final String ACTION_START_DOWNLOAD = "com.garlevan.videomaker.action.start.download";
        public static final String ACTION_DOWNLOAD_COMPLETE = "com.garlevan.videomaker.action.download.complete";

        /**
         * A package name kept beside the actions, not an action itself.
         */
        public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

        public static final String ACTION_CREATE_NEW_THEME_IMAGES = "ACTION_CREATE_NEW_THEME_IMAGES";
        public static final String ACTION_UPDATE_THEME_IMAGES = "ACTION_UPDATE_THEME_IMAGES";

        public static final ACTION INSTANCE = new ACTION();
    }

    /**
     * Keys for intent extras; the code that puts a value and the code that reads it must use the
     * same key.
     */
    public static final class EXTRA
    {
        public static final String FROM_VIDEO = "extra_from_video";
        public static final String FROM_PREVIEW = "extra_from_preview";
        public static final String SER_VIDEO_DATA = "video_data";
        public static final String VIDEO_POS = "video_position";
        public static final String SELECTED_THEME = "selected_theme";

        public static final EXTRA INSTANCE = new EXTRA();
    }

    public static final class STATUS
    {
        public static final String LOADING = "Loading";

        public static final STATUS INSTANCE = new STATUS();
    }

    /**
     * Request codes tell results apart in callbacks, so they must stay distinct from each other:
     * the PICK_* codes are 101 to 103, and STORAGE and ID_MULTIPLE_PERMISSIONS are 1 and 4.
     */
    public static final class REQUEST
    {
        public static final int PICK_AUDIO = 101;
        public static final int PICK_EDIT = 102;
        public static final int PICK_IMAGES = 103;
        public static final int STORAGE = 1;
        public static final int ID_MULTIPLE_PERMISSIONS = 4;

        public static final REQUEST INSTANCE = new REQUEST();
    }

    /**
     * MEDIA's constructor is private, but the nested VIDEO and TYPE classes can still be used on
     * their own.
     */
    public static final class MEDIA
    {
        private MEDIA()
        {

        }

        public static final class VIDEO
        {
            /**
             * Taken from MediaStore so the names match the platform provider's column names
             * exactly.
             */
            public static final String DATA = MediaStore.Video.Media.DATA;
            public static final String SIZE = MediaStore.Video.Media.SIZE;
            public static final String DURATION = MediaStore.Video.Media.DURATION;
            public static final String ARTIST = MediaStore.Video.Media.ARTIST;

            /**
             * A column name under which the MIME type is stored.
             */
            public static final String MINE_TYPE = MediaStore.Video.Media.MIME_TYPE;

            public static final VIDEO INSTANCE = new VIDEO();
        }

        public static final class TYPE
        {
            /**
             * A MIME type value, unlike the column names above.
             */
            public static final String VIDEO_MINE_TYPE = "video/mp4";

            public static final TYPE INSTANCE = new TYPE();
        }

        public static final MEDIA INSTANCE = new MEDIA();
    }

    /**
     * Folder names; some differ from their constant names, such as MUSIC mapping to "sounds" and
     * THUMB_PATTERN to "thumbs".
     */
    public static final class COMPONENTS
    {
        public static final String THEMES = "themes";
        public static final String FRAMES = "frames";
        public static final String MUSIC = "sounds";
        public static final String FONTS = "fonts";
        public static final String PATTERN = "patterns";
        public static final String THUMB_PATTERN = "thumbs";
        public static final String STICKERS = "stickers";

        public static final COMPONENTS INSTANCE = new COMPONENTS();
    }

    /**
     * Extensions are stored without a leading dot.
     */
    public static final class EXTENSION
    {
        public static final String TTF = "ttf";
        public static final String OTF = "otf";

        public static final String PNG = "png";

        public static final String JPG = "jpg";

        public static final String MP3 = "mp3";

        public static final EXTENSION INSTANCE = new EXTENSION();
    }

    /**
     * Each pack has separate downloaded and verified flags, so a pack can be recorded as
     * downloaded before it is verified.
     */
    public static final class PREFERENCES
    {
        public static final String FFMPEG_DOWNLOADED = "ffmpeg_pack_downloaded";
        public static final String FFMPEG_VERIFIED = "ffmpeg_pack_verified";

        public static final String COMPONENTS_DOWNLOADED = "components_pack_downloaded";
        public static final String COMPONENTS_VERIFIED = "components_pack_verified";

        public static final PREFERENCES INSTANCE = new PREFERENCES();
    }

    public final static String WEB_VIEW_URL_KEY = "fast_web_view_url";
    public final static String WEB_VIEW_TITLE_KEY = "fast_web_view_title";

    public final static String APP_EXIT_NEVER_ASK_AGAIN = "APP_EXIT_NEVER_ASK_AGAIN";


    public static final String DIRECTORY = "components";
    public static final String DIR_NAME = "ImagesToVideo";

    /**
     * Runs during static initialization; if the Config call throws, Constants itself fails to
     * initialize with ExceptionInInitializerError.
     */
    public static final String DEVELOPER_WEBSITE = Config.INSTANCE.getCryptoDeveloperUrl();

    /**
     * Not final, so setOUR_WEBSITE can replace it at runtime.
     */
    public static String OUR_WEBSITE = Config.INSTANCE.getCryptoServerApiUrl();
    public static final String EMAIL = "contact@mail.example";

    public static final String DEVELOPER_EMAIL="contact@mail.example";
    public static final String DEVELOPER_JOB_NAME="appmaker";

    /**
     * Joined once at class initialization with no separator, so the path is well formed only if
     * OUR_WEBSITE ends with a slash. A later setOUR_WEBSITE does not update this field;
     * setPRIVACY_POLICY_URL must be called as well.
     */
    public static String PRIVACY_POLICY_URL = OUR_WEBSITE+ "images2video/privacy?hl=en";

    public static String GITHUB_KEYS_URL = Config.INSTANCE.getCryptoGithubRawUrl();

    /**
     * Remote paths beginning with a slash; each can be replaced through its setter.
     */
    public static String DROP_BOX_FFMPEG_X86_FILE = "/components/jniLibs/ffmpeg/x86.zip";
    public static String DROP_BOX_FFMPEG_ARMV7_FILE = "/components/jniLibs/ffmpeg/armeabi-v7a.zip";
    public static String DROP_BOX_ASSETS_FILE = "/components/pack.zip";
    /**
     * Can be replaced at runtime through setDROP_BOX_TOKEN.
     */
    public static String DROP_BOX_TOKEN = "";


    public static final String GOOGLE_PUBLISHER_ID = Config.INSTANCE.getCryptoPublisherId();

    /**
     * Shared prefix for every ad id below; it must stay declared above them, because static
     * initializers run top to bottom and a forward read of it will not compile.
     */
    public static final String GOOGLE_CA_APP_PUB_ID = Config.INSTANCE.getCryptoAdCaAppPubId();

    /**
     * Each id is the shared prefix followed by a unit id from Config.
     */
    public static final String GOOGLE_AD_APP_ID = GOOGLE_CA_APP_PUB_ID + Config.INSTANCE.getCryptoAdAppUnitId();
    public static final String GOOGLE_AD_VIEW_ID = GOOGLE_CA_APP_PUB_ID + Config.INSTANCE.getCryptoAdViewUnitId();
    public static final String GOOGLE_AD_INTERSTISIAL_ID = GOOGLE_CA_APP_PUB_ID + Config.INSTANCE.getCryptoAdInterstitialUnitId();
    public static final String GOOGLE_AD_REWARDED_ID = GOOGLE_CA_APP_PUB_ID + Config.INSTANCE.getCryptoAdRewardedUnitId();
    public static final String GOOGLE_AD_NATIVE_ADVANCED_ID = GOOGLE_CA_APP_PUB_ID + Config.INSTANCE.getCryptoAdNativeAdvancedUnitId();

    public static final  String CONTACT_EMAIL = "contact@mail.example";

    public static final String PLAY_STORE_DEVELOPER_NAME = "SampleDeveloper";
    public static final String PLAY_STORE_DEVELOPER_ID = "0000000000000000000";
    /**
     * Built from the developer id, while the market scheme below is built from the developer name
     * instead.
     */
    public static final String PLAY_STORE_DEVELOPER_URL = "https://play.google.com/store/apps/dev?id=" + PLAY_STORE_DEVELOPER_ID;
    public static final String PLAY_STORE_DEVELOPER_SCHEMA = "market://search?q=pub:" + PLAY_STORE_DEVELOPER_NAME;

    /**
     * A prefix; the caller appends a package name to complete it.
     */
    public static final String PLAY_STORE_DETAIL_URL = "https://play.google.com/store/apps/details?id=";

    public static final String PLAY_STORE_DETAIL_SCHEMA = "market://details?id=";

    /**
     * These getters read the static field on each call, so for non-final fields they reflect any
     * earlier setter call.
     */
    public final String getDEVELOPER_WEBSITE() {
        return DEVELOPER_WEBSITE;
    }

    public final String getOUR_WEBSITE() {
        return OUR_WEBSITE;
    }

    public final String getPRIVACY_POLICY_URL() {
        return PRIVACY_POLICY_URL;
    }

    public final String getGITHUB_KEYS_URL() {
        return GITHUB_KEYS_URL;
    }

    public final String getDROP_BOX_FFMPEG_X86_FILE() {
        return DROP_BOX_FFMPEG_X86_FILE;
    }

    public final String getDROP_BOX_FFMPEG_ARMV7_FILE() {
        return DROP_BOX_FFMPEG_ARMV7_FILE;
    }

    public final String getDROP_BOX_ASSETS_FILE() {
        return DROP_BOX_ASSETS_FILE;
    }

    public final String getDROP_BOX_TOKEN() {
        return DROP_BOX_TOKEN;
    }

    public final String getGOOGLE_PUBLISHER_ID() {
        return GOOGLE_PUBLISHER_ID;
    }

    public final String getGOOGLE_AD_APP_ID() {
        return GOOGLE_AD_APP_ID;
    }

    public final String getGOOGLE_AD_VIEW_ID() {
        return GOOGLE_AD_VIEW_ID;
    }

    public final String getGOOGLE_AD_INTERSTISIAL_ID() {
        return GOOGLE_AD_INTERSTISIAL_ID;
    }

    public final String getGOOGLE_AD_REWARDED_ID() {
        return GOOGLE_AD_REWARDED_ID;
    }

    public final String getGOOGLE_AD_NATIVE_ADVANCED_ID() {
        return GOOGLE_AD_NATIVE_ADVANCED_ID;
    }

    /**
     * Each setter overwrites a static field shared by every reader in the process. Values derived
     * from the old value are not recomputed.
     */
    public final void setOUR_WEBSITE(String value) {
        OUR_WEBSITE = value;
    }

    public final void setPRIVACY_POLICY_URL(String value) {
        PRIVACY_POLICY_URL = value;
    }

    public final void setGITHUB_KEYS_URL( String value) {
        GITHUB_KEYS_URL = value;
    }

    public final void setDROP_BOX_FFMPEG_X86_FILE(String value) {
        DROP_BOX_FFMPEG_X86_FILE = value;
    }

    public final void setDROP_BOX_FFMPEG_ARMV7_FILE(String value) {
        DROP_BOX_FFMPEG_ARMV7_FILE = value;
    }

    public final void setDROP_BOX_ASSETS_FILE(String value) {
        DROP_BOX_ASSETS_FILE = value;
    }

    public final void setDROP_BOX_TOKEN(String value) {
        DROP_BOX_TOKEN = value;
    }

}
