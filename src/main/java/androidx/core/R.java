package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderSystemFontFamily = evrovex.com.smartwatchbs.R.styleable.FontFamily_fontProviderSystemFontFamily;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, R.attr.alpha};
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755288;
        public static final int TextAppearance_Compat_Notification_Info = 2131755289;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755291;
        public static final int TextAppearance_Compat_Notification_Time = 2131755294;
        public static final int TextAppearance_Compat_Notification_Title = 2131755296;
        public static final int Widget_Compat_NotificationActionContainer = 2131755463;
        public static final int Widget_Compat_NotificationActionText = 2131755464;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689597;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427397;
        public static final int notification_action_tombstone = 2131427398;
        public static final int notification_template_custom_big = 2131427405;
        public static final int notification_template_icon_group = 2131427406;
        public static final int notification_template_part_chronometer = 2131427410;
        public static final int notification_template_part_time = 2131427411;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296271;

        private integer() {
        }
    }

    public static final class id {
        // read by androidx.core 1.6.0 and missing above: the ids aapt gives them in this app
        public static final int accessibility_action_clickable_span = evrovex.com.smartwatchbs.R.id.accessibility_action_clickable_span;
        public static final int accessibility_custom_action_0 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_0;
        public static final int accessibility_custom_action_1 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_1;
        public static final int accessibility_custom_action_2 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_2;
        public static final int accessibility_custom_action_3 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_3;
        public static final int accessibility_custom_action_4 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_4;
        public static final int accessibility_custom_action_5 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_5;
        public static final int accessibility_custom_action_6 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_6;
        public static final int accessibility_custom_action_7 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_7;
        public static final int accessibility_custom_action_8 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_8;
        public static final int accessibility_custom_action_9 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_9;
        public static final int accessibility_custom_action_10 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_10;
        public static final int accessibility_custom_action_11 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_11;
        public static final int accessibility_custom_action_12 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_12;
        public static final int accessibility_custom_action_13 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_13;
        public static final int accessibility_custom_action_14 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_14;
        public static final int accessibility_custom_action_15 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_15;
        public static final int accessibility_custom_action_16 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_16;
        public static final int accessibility_custom_action_17 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_17;
        public static final int accessibility_custom_action_18 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_18;
        public static final int accessibility_custom_action_19 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_19;
        public static final int accessibility_custom_action_20 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_20;
        public static final int accessibility_custom_action_21 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_21;
        public static final int accessibility_custom_action_22 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_22;
        public static final int accessibility_custom_action_23 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_23;
        public static final int accessibility_custom_action_24 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_24;
        public static final int accessibility_custom_action_25 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_25;
        public static final int accessibility_custom_action_26 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_26;
        public static final int accessibility_custom_action_27 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_27;
        public static final int accessibility_custom_action_28 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_28;
        public static final int accessibility_custom_action_29 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_29;
        public static final int accessibility_custom_action_30 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_30;
        public static final int accessibility_custom_action_31 = evrovex.com.smartwatchbs.R.id.accessibility_custom_action_31;
        public static final int tag_accessibility_actions = evrovex.com.smartwatchbs.R.id.tag_accessibility_actions;
        public static final int tag_accessibility_clickable_spans = evrovex.com.smartwatchbs.R.id.tag_accessibility_clickable_spans;
        public static final int tag_accessibility_heading = evrovex.com.smartwatchbs.R.id.tag_accessibility_heading;
        public static final int tag_accessibility_pane_title = evrovex.com.smartwatchbs.R.id.tag_accessibility_pane_title;
        public static final int tag_on_apply_window_listener = evrovex.com.smartwatchbs.R.id.tag_on_apply_window_listener;
        public static final int tag_on_receive_content_listener = evrovex.com.smartwatchbs.R.id.tag_on_receive_content_listener;
        public static final int tag_on_receive_content_mime_types = evrovex.com.smartwatchbs.R.id.tag_on_receive_content_mime_types;
        public static final int tag_screen_reader_focusable = evrovex.com.smartwatchbs.R.id.tag_screen_reader_focusable;
        public static final int tag_state_description = evrovex.com.smartwatchbs.R.id.tag_state_description;
        public static final int tag_window_insets_animation_callback = evrovex.com.smartwatchbs.R.id.tag_window_insets_animation_callback;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230760;
        public static final int blocking = 2131230764;
        public static final int chronometer = 2131230773;
        public static final int forever = 2131230900;
        public static final int icon = 2131230907;
        public static final int icon_group = 2131230908;
        public static final int info = 2131230912;
        public static final int italic = 2131230915;
        public static final int line1 = 2131230921;
        public static final int line3 = 2131230922;
        public static final int normal = 2131230958;
        public static final int notification_background = 2131230983;
        public static final int notification_main_column = 2131230984;
        public static final int notification_main_column_container = 2131230985;
        public static final int right_icon = 2131231028;
        public static final int right_side = 2131231029;
        public static final int tag_transition_group = 2131231074;
        public static final int tag_unhandled_key_event_manager = 2131231075;
        public static final int tag_unhandled_key_listeners = 2131231076;
        public static final int text = 2131231077;
        public static final int text2 = 2131231078;
        public static final int time = 2131231087;
        public static final int title = 2131231088;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165346;
        public static final int notification_bg = 2131165347;
        public static final int notification_bg_low = 2131165348;
        public static final int notification_bg_low_normal = 2131165349;
        public static final int notification_bg_low_pressed = 2131165350;
        public static final int notification_bg_normal = 2131165351;
        public static final int notification_bg_normal_pressed = 2131165352;
        public static final int notification_icon_background = 2131165353;
        public static final int notification_template_icon_bg = 2131165354;
        public static final int notification_template_icon_low_bg = 2131165355;
        public static final int notification_tile_bg = 2131165356;
        public static final int notify_panel_notification_icon_bg = 2131165357;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099726;
        public static final int compat_button_inset_vertical_material = 2131099727;
        public static final int compat_button_padding_horizontal_material = 2131099728;
        public static final int compat_button_padding_vertical_material = 2131099729;
        public static final int compat_control_corner_material = 2131099730;
        public static final int compat_notification_large_icon_max_height = 2131099731;
        public static final int compat_notification_large_icon_max_width = 2131099732;
        public static final int notification_action_icon_size = 2131099840;
        public static final int notification_action_text_size = 2131099841;
        public static final int notification_big_circle_margin = 2131099842;
        public static final int notification_content_margin_start = 2131099843;
        public static final int notification_large_icon_height = 2131099844;
        public static final int notification_large_icon_width = 2131099845;
        public static final int notification_main_column_padding_top = 2131099846;
        public static final int notification_media_narrow_margin = 2131099847;
        public static final int notification_right_icon_size = 2131099848;
        public static final int notification_right_side_padding_top = 2131099849;
        public static final int notification_small_icon_background_padding = 2131099850;
        public static final int notification_small_icon_size_as_large = 2131099851;
        public static final int notification_subtext_size = 2131099852;
        public static final int notification_top_pad = 2131099853;
        public static final int notification_top_pad_large_text = 2131099854;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034238;
        public static final int notification_icon_bg_color = 2131034239;
        public static final int ripple_material_light = 2131034251;
        public static final int secondary_text_default_material_light = 2131034254;

        private color() {
        }
    }

    public static final class attr {
        public static final int nestedScrollViewStyle = evrovex.com.smartwatchbs.R.attr.nestedScrollViewStyle;
        public static final int alpha = 2130903079;
        public static final int font = 2130903258;
        public static final int fontProviderAuthority = 2130903260;
        public static final int fontProviderCerts = 2130903261;
        public static final int fontProviderFetchStrategy = 2130903262;
        public static final int fontProviderFetchTimeout = 2130903263;
        public static final int fontProviderPackage = 2130903264;
        public static final int fontProviderQuery = 2130903265;
        public static final int fontStyle = 2130903266;
        public static final int fontVariationSettings = 2130903267;
        public static final int fontWeight = 2130903268;
        public static final int ttcIndex = 2130903580;

        private attr() {
        }
    }
}
