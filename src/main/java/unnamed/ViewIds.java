/*
 * Named integer constants, each a compile-time constant. The Java compiler copies such values into
 * every class that reads them, so a changed value takes effect only after the classes using it are
 * recompiled. From the first field through wrap_content, the fields are listed in ascending value
 * order, which also roughly follows name order. The last three fields fall outside that order.
 */
package unnamed;

public final class ViewIds {
    /**
     * Its value is the smallest in the ascending run that begins here.
     */
    public static final int ImageView_image = 2131296263;
    /**
     * The action_* fields that start here form a run of consecutive names with values rising
     * alongside them.
     */
    public static final int action_bar = 2131296309;
    public static final int action_bar_activity_content = 2131296310;
    public static final int action_bar_container = 2131296311;
    public static final int action_bar_root = 2131296312;
    public static final int action_bar_spinner = 2131296313;
    public static final int action_bar_subtitle = 2131296314;
    public static final int action_bar_title = 2131296315;
    public static final int action_container = 2131296316;
    public static final int action_context_bar = 2131296317;
    public static final int action_divider = 2131296319;
    public static final int action_image = 2131296321;
    public static final int action_menu_divider = 2131296322;
    public static final int action_menu_presenter = 2131296323;
    public static final int action_mode_bar = 2131296324;
    public static final int action_mode_bar_stub = 2131296325;
    public static final int action_mode_close_button = 2131296326;
    public static final int action_text = 2131296330;
    public static final int actions = 2131296332;
    public static final int activity_chooser_view_content = 2131296334;
    public static final int add = 2131296356;
    public static final int alertTitle = 2131296357;
    public static final int async = 2131296376;
    public static final int blocking = 2131296383;
    public static final int bottom = 2131296390;
    public static final int buttonPanel = 2131296416;
    public static final int center = 2131296422;
    public static final int centerCrop = 2131296423;
    public static final int centerInside = 2131296424;
    public static final int checkbox = 2131296431;
    public static final int chronometer = 2131296435;
    public static final int content = 2131296446;
    public static final int contentPanel = 2131296447;
    /**
     * The crop_image_menu_* fields form one contiguous group, and their values rise in steps of
     * one.
     */
    public static final int crop_image_menu_crop = 2131296460;
    public static final int crop_image_menu_flip = 2131296461;
    public static final int crop_image_menu_flip_horizontally = 2131296462;
    public static final int crop_image_menu_flip_vertically = 2131296463;
    public static final int crop_image_menu_rotate_left = 2131296464;
    public static final int crop_image_menu_rotate_right = 2131296465;
    public static final int custom = 2131296467;
    public static final int customPanel = 2131296468;
    public static final int decor_content_parent = 2131296471;
    public static final int default_activity_button = 2131296473;
    public static final int edit_query = 2131296507;
    public static final int end = 2131296511;
    public static final int expand_activities_button = 2131296530;
    public static final int expanded_menu = 2131296532;
    public static final int fitCenter = 2131296542;
    public static final int forever = 2131296547;
    public static final int group_divider = 2131296558;
    public static final int home = 2131296563;
    public static final int icon = 2131296566;
    public static final int icon_group = 2131296568;
    public static final int image = 2131296571;
    public static final int info = 2131296585;
    public static final int italic = 2131296587;
    public static final int left = 2131296637;
    public static final int line1 = 2131296649;
    public static final int line3 = 2131296650;
    public static final int listMode = 2131296653;
    public static final int list_item = 2131296654;
    public static final int message = 2131296700;
    public static final int multiply = 2131296728;
    public static final int none = 2131296742;
    public static final int normal = 2131296743;
    /**
     * The notification_* fields take three consecutive values.
     */
    public static final int notification_background = 2131296744;
    public static final int notification_main_column = 2131296745;
    public static final int notification_main_column_container = 2131296746;
    public static final int off = 2131296748;
    public static final int on = 2131296749;
    public static final int onTouch = 2131296750;
    public static final int oval = 2131296754;
    public static final int parentPanel = 2131296759;
    public static final int progress_circular = 2131296775;
    public static final int progress_horizontal = 2131296776;
    public static final int radio = 2131296789;
    public static final int rectangle = 2131296800;
    public static final int right = 2131296819;
    public static final int right_icon = 2131296820;
    public static final int right_side = 2131296821;
    public static final int screen = 2131296857;
    public static final int scrollIndicatorDown = 2131296859;
    public static final int scrollIndicatorUp = 2131296860;
    public static final int scrollView = 2131296861;
    /**
     * The search_* fields run from here to search_voice_btn with nearly consecutive values.
     */
    public static final int search_badge = 2131296863;
    public static final int search_bar = 2131296864;
    public static final int search_button = 2131296865;
    public static final int search_close_btn = 2131296866;
    public static final int search_edit_frame = 2131296867;
    public static final int search_go_btn = 2131296868;
    public static final int search_mag_icon = 2131296869;
    public static final int search_plate = 2131296870;
    public static final int search_src_text = 2131296871;
    public static final int search_voice_btn = 2131296872;
    public static final int select_dialog_listview = 2131296876;
    public static final int shortcut = 2131296881;
    public static final int spacer = 2131296895;
    public static final int split_action_bar = 2131296897;
    public static final int src_atop = 2131296900;
    public static final int src_in = 2131296901;
    public static final int src_over = 2131296902;
    public static final int start = 2131296904;
    public static final int submenuarrow = 2131296910;
    public static final int submit_area = 2131296911;
    public static final int tabMode = 2131296912;
    public static final int tag_transition_group = 2131296918;
    public static final int tag_unhandled_key_event_manager = 2131296919;
    public static final int tag_unhandled_key_listeners = 2131296920;
    public static final int text = 2131296923;
    public static final int text2 = 2131296924;
    public static final int textSpacerNoButtons = 2131296927;
    public static final int textSpacerNoTitle = 2131296928;
    public static final int time = 2131296939;
    public static final int title = 2131296941;
    public static final int titleDividerNoCustom = 2131296942;
    public static final int title_template = 2131296944;
    public static final int top = 2131296950;
    public static final int topPanel = 2131296951;
    public static final int uniform = 2131296991;
    public static final int up = 2131296994;
    /**
     * Largest value in the table, and the end of the ascending run.
     */
    public static final int wrap_content = 2131297016;
    /**
     * From here on the values break the ascending order, so a scan that relies on sorted values
     * would miss these three fields.
     */
    public static final int cropImageView = 2131296459;
    /**
     * Its value is lower than any other in the table.
     */
    public static final int CropOverlayView = 2131296260;
    public static final int CropProgressBar = 2131296261;
}
