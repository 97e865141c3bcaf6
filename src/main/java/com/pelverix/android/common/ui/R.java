package com.pelverix.android.common.ui;

/**
 * 库引用的Res资源
 *
 */
public final class R {
    /**
     * 防止外部初始
     */
    private R() {
    }

    public static final class anim {
        public static final int alpha_in = 0x7f01000c;
        public static final int alpha_out = 0x7f01000d;
        public static final int num_scale = 0x7f01001c;
        public static final int pop_pull_up = 0x7f01001f;
        public static final int pull_to_refresh_slide_in_from_bottom = 0x7f010020;
        public static final int pull_to_refresh_slide_in_from_top = 0x7f010021;
        public static final int pull_to_refresh_slide_out_to_bottom = 0x7f010022;
        public static final int pull_to_refresh_slide_out_to_top = 0x7f010023;
        public static final int rotating = 0x7f010024;

        private anim() {
        }
    }

    public static final class attr {
        public static final int click_remove_id = 0x7f02004e;
        public static final int collapsed_height = 0x7f020054;
        public static final int coordinatorLayoutStyle = 0x7f02006d;
        public static final int drag_enabled = 0x7f02007a;
        public static final int drag_handle_id = 0x7f02007b;
        public static final int drag_scroll_start = 0x7f02007c;
        public static final int drag_start_mode = 0x7f02007d;
        public static final int drawable = 0x7f02007e;
        public static final int drop_animation_duration = 0x7f020082;
        public static final int fastScrollEnabled = 0x7f02008a;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f02008b;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f02008c;
        public static final int fastScrollVerticalThumbDrawable = 0x7f02008d;
        public static final int fastScrollVerticalTrackDrawable = 0x7f02008e;
        public static final int fling_handle_id = 0x7f02008f;
        public static final int float_alpha = 0x7f020090;
        public static final int float_background_color = 0x7f020091;
        public static final int font = 0x7f020092;
        public static final int fontProviderAuthority = 0x7f020094;
        public static final int fontProviderCerts = 0x7f020095;
        public static final int fontProviderFetchStrategy = 0x7f020096;
        public static final int fontProviderFetchTimeout = 0x7f020097;
        public static final int fontProviderPackage = 0x7f020098;
        public static final int fontProviderQuery = 0x7f020099;
        public static final int fontStyle = 0x7f02009a;
        public static final int fontWeight = 0x7f02009b;
        public static final int horizontalSpacing = 0x7f0200a2;
        public static final int keylines = 0x7f0200ae;
        public static final int layoutManager = 0x7f0200b0;
        public static final int layout_anchor = 0x7f0200b1;
        public static final int layout_anchorGravity = 0x7f0200b2;
        public static final int layout_behavior = 0x7f0200b3;
        public static final int layout_dodgeInsetEdges = 0x7f0200dd;
        public static final int layout_insetEdge = 0x7f0200e6;
        public static final int layout_keyline = 0x7f0200e7;
        public static final int max_drag_scroll_speed = 0x7f0200ff;
        public static final int pstsDividerColor = 0x7f020117;
        public static final int pstsDividerPadding = 0x7f020118;
        public static final int pstsIndicatorColor = 0x7f020119;
        public static final int pstsIndicatorHeight = 0x7f02011a;
        public static final int pstsScrollOffset = 0x7f02011b;
        public static final int pstsShouldExpand = 0x7f02011c;
        public static final int pstsTabBackground = 0x7f02011d;
        public static final int pstsTabPaddingLR = 0x7f02011e;
        public static final int pstsTabPaddingTB = 0x7f02011f;
        public static final int pstsTabTextSize = 0x7f020120;
        public static final int pstsUnderlineColor = 0x7f020121;
        public static final int pstsUnderlineHeight = 0x7f020122;
        public static final int ptrAdapterViewBackground = 0x7f020123;
        public static final int ptrAnimationStyle = 0x7f020124;
        public static final int ptrDrawable = 0x7f020125;
        public static final int ptrDrawableBottom = 0x7f020126;
        public static final int ptrDrawableEnd = 0x7f020127;
        public static final int ptrDrawableStart = 0x7f020128;
        public static final int ptrDrawableTop = 0x7f020129;
        public static final int ptrHeaderBackground = 0x7f02012a;
        public static final int ptrHeaderSubTextColor = 0x7f02012b;
        public static final int ptrHeaderTextAppearance = 0x7f02012c;
        public static final int ptrHeaderTextColor = 0x7f02012d;
        public static final int ptrListViewExtrasEnabled = 0x7f02012e;
        public static final int ptrMode = 0x7f02012f;
        public static final int ptrOverScroll = 0x7f020130;
        public static final int ptrRefreshableViewBackground = 0x7f020131;
        public static final int ptrRotateDrawableWhilePulling = 0x7f020132;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f020133;
        public static final int ptrShowIndicator = 0x7f020134;
        public static final int ptrSubHeaderTextAppearance = 0x7f020135;
        public static final int remove_animation_duration = 0x7f02013c;
        public static final int remove_enabled = 0x7f02013d;
        public static final int remove_mode = 0x7f02013e;
        public static final int reverseLayout = 0x7f02013f;
        public static final int slide_shuffle_speed = 0x7f02014e;
        public static final int sort_enabled = 0x7f02014f;
        public static final int spanCount = 0x7f020150;
        public static final int stackFromEnd = 0x7f02019a;
        public static final int statusBarBackground = 0x7f02019d;
        public static final int track_drag_sort = 0x7f0201d3;
        public static final int tsquare_dayBackground = 0x7f0201d4;
        public static final int tsquare_dayTextColor = 0x7f0201d5;
        public static final int tsquare_displayDayNamesHeaderRow = 0x7f0201d6;
        public static final int tsquare_displayHeader = 0x7f0201d7;
        public static final int tsquare_dividerColor = 0x7f0201d8;
        public static final int tsquare_headerTextColor = 0x7f0201d9;
        public static final int tsquare_state_current_month = 0x7f0201da;
        public static final int tsquare_state_highlighted = 0x7f0201db;
        public static final int tsquare_state_range_first = 0x7f0201dc;
        public static final int tsquare_state_range_last = 0x7f0201dd;
        public static final int tsquare_state_range_middle = 0x7f0201de;
        public static final int tsquare_state_selectable = 0x7f0201df;
        public static final int tsquare_state_today = 0x7f0201e0;
        public static final int tsquare_state_weekend = 0x7f0201e1;
        public static final int tsquare_titleTextStyle = 0x7f0201e2;
        public static final int use_default_controller = 0x7f0201e6;
        public static final int verticalSpacing = 0x7f0201e7;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;

        private bool() {
        }
    }

    public static final class color {
        public static final int backgroud = 0x7f04001b;
        public static final int black = 0x7f040021;
        public static final int blue = 0x7f040025;
        public static final int calendar_active_month_bg = 0x7f04002e;
        public static final int calendar_bg = 0x7f04002f;
        public static final int calendar_divider = 0x7f040030;
        public static final int calendar_highlighted_day_bg = 0x7f040031;
        public static final int calendar_inactive_month_bg = 0x7f040032;
        public static final int calendar_selected_day_bg = 0x7f040033;
        public static final int calendar_selected_range_bg = 0x7f040034;
        public static final int calendar_text_active = 0x7f040035;
        public static final int calendar_text_highlighted = 0x7f040036;
        public static final int calendar_text_inactive = 0x7f040037;
        public static final int calendar_text_selected = 0x7f040038;
        public static final int calendar_text_unselectable = 0x7f040039;
        public static final int color_2F74D6 = 0x7f04003f;
        public static final int color_323232 = 0x7f040040;
        public static final int color_333333 = 0x7f040041;
        public static final int color_3685ff = 0x7f040042;
        public static final int color_38B7DF = 0x7f040043;
        public static final int color_3ac572 = 0x7f040044;
        public static final int color_444444 = 0x7f040045;
        public static final int color_494d55 = 0x7f040046;
        public static final int color_499DE4 = 0x7f040047;
        public static final int color_4a4a4a = 0x7f040048;
        public static final int color_4a4c5b = 0x7f040049;
        public static final int color_666666 = 0x7f04004b;
        public static final int color_6f7987 = 0x7f04004c;
        public static final int color_808080 = 0x7f04004d;
        public static final int color_816074 = 0x7f04004e;
        public static final int color_89bf64 = 0x7f04004f;
        public static final int color_999999 = 0x7f040050;
        public static final int color_AB5415 = 0x7f040051;
        public static final int color_C6000A = 0x7f040052;
        public static final int color_CCCCCC = 0x7f040053;
        public static final int color_D62F35 = 0x7f040054;
        public static final int color_DBDBDB = 0x7f040055;
        public static final int color_E7091D = 0x7f040056;
        public static final int color_FFDF9B = 0x7f040057;
        public static final int color_FFF1E5 = 0x7f040058;
        public static final int color_a9a9a9 = 0x7f040059;
        public static final int color_b2b2b2 = 0x7f04005a;
        public static final int color_bbbbbb = 0x7f04005b;
        public static final int color_bfbfbf = 0x7f04005c;
        public static final int color_cfcfcf = 0x7f04005d;
        public static final int color_d2e9fc = 0x7f04005e;
        public static final int color_d8d8d8 = 0x7f040060;
        public static final int color_d9d9d9 = 0x7f040061;
        public static final int color_e2e4e7 = 0x7f040063;
        public static final int color_e6e6e6 = 0x7f040064;
        public static final int color_e6e7ed = 0x7f040065;
        public static final int color_e7091d = 0x7f040066;
        public static final int color_e84515 = 0x7f040067;
        public static final int color_e8e8e8 = 0x7f040068;
        public static final int color_ececec = 0x7f040069;
        public static final int color_ecedee = 0x7f04006a;
        public static final int color_ed4553 = 0x7f04006b;
        public static final int color_ed8800 = 0x7f04006c;
        public static final int color_ededed = 0x7f04006d;
        public static final int color_edf7ff = 0x7f04006e;
        public static final int color_ee900e = 0x7f04006f;
        public static final int color_eeeeee = 0x7f040070;
        public static final int color_eef1f3 = 0x7f040071;
        public static final int color_efeff1 = 0x7f040072;
        public static final int color_f0b207 = 0x7f040073;
        public static final int color_f0f0f0 = 0x7f040074;
        public static final int color_f49307 = 0x7f040076;
        public static final int color_f4f4f4 = 0x7f040077;
        public static final int color_f4f5f7 = 0x7f040078;
        public static final int color_f5f5f5 = 0x7f040079;
        public static final int color_f6f6f6 = 0x7f04007a;
        public static final int color_f7f7f7 = 0x7f04007b;
        public static final int color_fafafa = 0x7f04007c;
        public static final int color_fc4747 = 0x7f04007d;
        public static final int color_fd7a1f = 0x7f04007e;
        public static final int color_fdf7c8 = 0x7f04007f;
        public static final int color_fe970d = 0x7f040080;
        public static final int color_fec7b4 = 0x7f040081;
        public static final int color_fef8c2 = 0x7f040082;
        public static final int color_ff425d = 0x7f040083;
        public static final int color_ff5726 = 0x7f040085;
        public static final int color_ff6060 = 0x7f040086;
        public static final int color_ff7211 = 0x7f040087;
        public static final int color_ff7d19 = 0x7f040088;
        public static final int color_ffa326 = 0x7f040089;
        public static final int color_ffa8b4 = 0x7f04008a;
        public static final int color_ffc0c9 = 0x7f04008b;
        public static final int color_ffd1d8 = 0x7f04008c;
        public static final int color_ffeaed = 0x7f04008d;
        public static final int color_ffeef0 = 0x7f04008e;
        public static final int color_fff3f5 = 0x7f04008f;
        public static final int color_fffbde = 0x7f040090;
        public static final int color_ffffff = 0x7f040091;
        public static final int com_list_selector_blue = 0x7f040092;
        public static final int dark_red = 0x7f040093;
        public static final int datepicker_text_selector = 0x7f040094;
        public static final int dialog_single_choice_confirm_color = 0x7f040096;
        public static final int dot_text_color = 0x7f04009b;
        public static final int empty_text = 0x7f04009c;
        public static final int fetch_blue = 0x7f04009e;
        public static final int fetch_blue_light = 0x7f04009f;
        public static final int fetch_blue_light_press = 0x7f0400a0;
        public static final int fetch_blue_press = 0x7f0400a1;
        public static final int gray = 0x7f0400a4;
        public static final int gray_666666 = 0x7f0400a5;
        public static final int green = 0x7f0400ab;
        public static final int green_64b93c = 0x7f0400ac;
        public static final int inner_line = 0x7f0400b3;
        public static final int item_pressed = 0x7f0400b8;
        public static final int item_pressed_40 = 0x7f0400b9;
        public static final int mb_blue = 0x7f0400fa;
        public static final int mb_blue_dark = 0x7f0400fb;
        public static final int mb_gray = 0x7f0400fc;
        public static final int notification_action_color_filter = 0x7f0400fd;
        public static final int notification_icon_bg_color = 0x7f0400fe;
        public static final int notification_material_background_media_default_color = 0x7f0400ff;
        public static final int orange = 0x7f040100;
        public static final int orange_light = 0x7f040102;
        public static final int outter_line = 0x7f040103;
        public static final int pager_tab_pressed = 0x7f040104;
        public static final int primary_text_default_material_dark = 0x7f040109;
        public static final int realblack = 0x7f04010d;
        public static final int red = 0x7f04010e;
        public static final int red_light = 0x7f040111;
        public static final int red_light_press = 0x7f040112;
        public static final int red_press = 0x7f040113;
        public static final int ripple_material_light = 0x7f040115;
        public static final int secondary_text_default_material_dark = 0x7f040116;
        public static final int secondary_text_default_material_light = 0x7f040117;
        public static final int stroke = 0x7f04011c;
        public static final int text_black = 0x7f040123;
        public static final int title_background = 0x7f040124;
        public static final int title_pressed = 0x7f040125;
        public static final int toastTextColor = 0x7f040126;
        public static final int trans_black = 0x7f040129;
        public static final int trans_black30 = 0x7f04012a;
        public static final int trans_black40 = 0x7f04012b;
        public static final int trans_black50 = 0x7f04012c;
        public static final int trans_black60 = 0x7f04012d;
        public static final int trans_black80 = 0x7f04012e;
        public static final int trans_black_toast = 0x7f04012f;
        public static final int transparent = 0x7f040131;
        public static final int white = 0x7f040137;
        public static final int white_40 = 0x7f040138;
        public static final int white_50 = 0x7f040139;
        public static final int white_80 = 0x7f04013a;
        public static final int white_90 = 0x7f04013b;
        public static final int yellow_point = 0x7f04013e;

        private color() {
        }
    }

    public static final class dimen {
        public static final int calendar_day_headers_paddingbottom = 0x7f05004d;
        public static final int calendar_month_title_bottommargin = 0x7f05004e;
        public static final int calendar_month_topmargin = 0x7f05004f;
        public static final int calendar_text_medium = 0x7f050050;
        public static final int calendar_text_small = 0x7f050051;
        public static final int calendar_title_height = 0x7f050052;
        public static final int calendar_week_height = 0x7f050053;
        public static final int compat_button_inset_horizontal_material = 0x7f050059;
        public static final int compat_button_inset_vertical_material = 0x7f05005a;
        public static final int compat_button_padding_horizontal_material = 0x7f05005b;
        public static final int compat_button_padding_vertical_material = 0x7f05005c;
        public static final int compat_control_corner_material = 0x7f05005d;
        public static final int fastscroll_default_thickness = 0x7f050060;
        public static final int fastscroll_margin = 0x7f050061;
        public static final int fastscroll_minimum_range = 0x7f050062;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f05006a;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f05006b;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f05006c;
        public static final int mb_corner_radius_2 = 0x7f05006d;
        public static final int notification_action_icon_size = 0x7f05006e;
        public static final int notification_action_text_size = 0x7f05006f;
        public static final int notification_big_circle_margin = 0x7f050070;
        public static final int notification_content_margin_start = 0x7f050071;
        public static final int notification_large_icon_height = 0x7f050072;
        public static final int notification_large_icon_width = 0x7f050073;
        public static final int notification_main_column_padding_top = 0x7f050074;
        public static final int notification_media_narrow_margin = 0x7f050075;
        public static final int notification_right_icon_size = 0x7f050076;
        public static final int notification_right_side_padding_top = 0x7f050077;
        public static final int notification_small_icon_background_padding = 0x7f050078;
        public static final int notification_small_icon_size_as_large = 0x7f050079;
        public static final int notification_subtext_size = 0x7f05007a;
        public static final int notification_top_pad = 0x7f05007b;
        public static final int notification_top_pad_large_text = 0x7f05007c;
        public static final int pull_to_refresh_indicator_corner_radius = 0x7f05007d;
        public static final int pull_to_refresh_indicator_internal_padding = 0x7f05007e;
        public static final int pull_to_refresh_indicator_right_padding = 0x7f05007f;
        public static final int pull_to_refresh_left_right_padding = 0x7f050080;
        public static final int pull_to_refresh_top_bottom_padding = 0x7f050081;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int anim_bear_small_loading = 0x7f060055;
        public static final int arrow_history_time = 0x7f06005d;
        public static final int bear_progress = 0x7f06007e;
        public static final int bg_common_toast = 0x7f06007f;
        public static final int calendar_arrow_left = 0x7f060096;
        public static final int calendar_arrow_right = 0x7f060097;
        public static final int calendar_grid_item_default = 0x7f060098;
        public static final int calendar_grid_item_normal_selector = 0x7f060099;
        public static final int calendar_grid_item_selected = 0x7f06009a;
        public static final int common_dialog_bg = 0x7f06009d;
        public static final int common_dialog_black_bg = 0x7f06009e;
        public static final int common_dialog_bottom_btn = 0x7f06009f;
        public static final int common_dialog_left_btn = 0x7f0600a0;
        public static final int common_dialog_right_btn = 0x7f0600a1;
        public static final int common_empty = 0x7f0600a2;
        public static final int common_empty2 = 0x7f0600a3;
        public static final int common_error = 0x7f0600a4;
        public static final int common_net_error = 0x7f0600a5;
        public static final int common_st_list_item = 0x7f0600a6;
        public static final int common_st_list_item_blue = 0x7f0600a7;
        public static final int common_st_list_item_red = 0x7f0600a8;
        public static final int common_st_title_left_arrow = 0x7f0600a9;
        public static final int datepicker_bg_selector = 0x7f0600aa;
        public static final int dot_red_big = 0x7f0600ac;
        public static final int dot_red_small = 0x7f0600ad;
        public static final int icon_empty = 0x7f0600e1;
        public static final int icon_neterror = 0x7f06010a;
        public static final int icon_order_card_subscribe = 0x7f06010c;
        public static final int icon_sf_loading = 0x7f06011a;
        public static final int icon_title_left = 0x7f060124;
        public static final int loading_rotate = 0x7f060168;
        public static final int loading_rotate_circle = 0x7f060169;
        public static final int loading_sf_rotate = 0x7f06016a;
        public static final int loadingsmall01 = 0x7f06016c;
        public static final int loadingsmall02 = 0x7f06016d;
        public static final int loadingsmall03 = 0x7f06016e;
        public static final int loadingsmall04 = 0x7f06016f;
        public static final int loadingsmall05 = 0x7f060170;
        public static final int navbar_icon_order = 0x7f060177;
        public static final int nothing = 0x7f06017b;
        public static final int notification_action_background = 0x7f06017c;
        public static final int notification_bg = 0x7f06017d;
        public static final int notification_bg_low = 0x7f06017e;
        public static final int notification_bg_low_normal = 0x7f06017f;
        public static final int notification_bg_low_pressed = 0x7f060180;
        public static final int notification_bg_normal = 0x7f060181;
        public static final int notification_bg_normal_pressed = 0x7f060182;
        public static final int notification_icon_background = 0x7f060183;
        public static final int notification_template_icon_bg = 0x7f060184;
        public static final int notification_template_icon_low_bg = 0x7f060185;
        public static final int notification_tile_bg = 0x7f060186;
        public static final int notify_panel_notification_icon_bg = 0x7f060187;
        public static final int pop_bg = 0x7f060196;
        public static final int pop_selector_n = 0x7f060197;
        public static final int pop_selector_p = 0x7f060198;
        public static final int progress_bear_style = 0x7f060199;
        public static final int pull_to_refresh_default_ptr_flip = 0x7f06019a;
        public static final int pull_to_refresh_default_ptr_rotate = 0x7f06019b;
        public static final int pull_to_refresh_indicator_arrow = 0x7f06019c;
        public static final int pull_to_refresh_indicator_bg_bottom = 0x7f06019d;
        public static final int pull_to_refresh_indicator_bg_top = 0x7f06019e;
        public static final int quick_del_edit = 0x7f06019f;
        public static final int quick_del_edit_press = 0x7f0601a0;
        public static final int quick_del_edit_selector = 0x7f0601a1;
        public static final int shape_gray_frame = 0x7f0601d1;
        public static final int shape_white_frame = 0x7f0601ef;
        public static final int sidebar_background = 0x7f0601f3;
        public static final int st_list_item_white = 0x7f0601f4;
        public static final int st_white_btn = 0x7f0601f5;
        public static final int store_retry_btn_bg = 0x7f0601f6;
        public static final int wheel_selected_end_shape = 0x7f060210;
        public static final int wheel_selected_start_shape = 0x7f060211;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f070010;
        public static final int action_container = 0x7f070018;
        public static final int action_divider = 0x7f07001a;
        public static final int action_image = 0x7f07001b;
        public static final int action_text = 0x7f070021;
        public static final int actions = 0x7f07002a;
        public static final int async = 0x7f07003e;
        public static final int bg = 0x7f070055;
        public static final int blocking = 0x7f07005c;
        public static final int bottom = 0x7f07005e;
        public static final int btn_retry = 0x7f070087;
        public static final int calendar_grid = 0x7f07008b;
        public static final int calendar_grid_item_tv = 0x7f07008c;
        public static final int calendar_grid_item_tv_count = 0x7f07008d;
        public static final int calendar_pop_bg = 0x7f07008e;
        public static final int calendar_pop_calendar = 0x7f07008f;
        public static final int calendar_title_clear = 0x7f070090;
        public static final int calendar_title_left_arrow_img = 0x7f070091;
        public static final int calendar_title_left_tv = 0x7f070092;
        public static final int calendar_title_left_wrapper = 0x7f070093;
        public static final int calendar_title_mid = 0x7f070094;
        public static final int calendar_title_optional = 0x7f070095;
        public static final int calendar_title_right_arrow_img = 0x7f070096;
        public static final int calendar_title_right_tv = 0x7f070097;
        public static final int calendar_title_right_wrapper = 0x7f070098;
        public static final int cancel = 0x7f07009d;
        public static final int cancel_action = 0x7f07009f;
        public static final int cancel_update = 0x7f0700a1;
        public static final int catalog = 0x7f0700a8;
        public static final int chronometer = 0x7f0700c7;
        public static final int clickRemove = 0x7f0700d4;
        public static final int click_bg = 0x7f0700d5;
        public static final int common_dialog_single_choice_cancle_text = 0x7f0700dc;
        public static final int common_dialog_single_choice_center_view = 0x7f0700dd;
        public static final int common_dialog_single_choice_ok_text = 0x7f0700de;
        public static final int common_dialog_single_choice_title_text = 0x7f0700df;
        public static final int common_dialog_single_recycler_view = 0x7f0700e0;
        public static final int content = 0x7f0700ec;
        public static final int count = 0x7f0700f4;
        public static final int count_wrapper = 0x7f0700f5;
        public static final int custom_view = 0x7f0700ff;
        public static final int datepicker_divider_line = 0x7f070102;
        public static final int datepicker_divider_space = 0x7f070103;
        public static final int day_names_header_row = 0x7f070104;
        public static final int day_view_adapter_class = 0x7f070105;
        public static final int dialog_line = 0x7f070121;
        public static final int dialog_view = 0x7f070122;
        public static final int divider = 0x7f070129;
        public static final int dot = 0x7f07012a;
        public static final int downloadProgress = 0x7f07012b;
        public static final int download_size = 0x7f07012c;
        public static final int end = 0x7f070135;
        public static final int end_padder = 0x7f070136;
        public static final int error_iv = 0x7f07013c;
        public static final int error_retry_btn = 0x7f07013d;
        public static final int fl_inner = 0x7f070155;
        public static final int flingRemove = 0x7f070156;
        public static final int forever = 0x7f070158;
        public static final int icon = 0x7f070169;
        public static final int icon_group = 0x7f070180;
        public static final int info = 0x7f07018c;
        public static final int italic = 0x7f07019c;
        public static final int iv_empty_error_icon = 0x7f0701c5;
        public static final int iv_photoview = 0x7f0701cc;
        public static final int iv_toast_icon = 0x7f0701d0;
        public static final int item_touch_helper_previous_elevation = 0x7f0701a1;
        public static final int left = 0x7f0701d6;
        public static final int line1 = 0x7f0701e8;
        public static final int line3 = 0x7f0701e9;
        public static final int ll_empty_error_container = 0x7f070209;
        public static final int ll_item_calendar = 0x7f07020e;
        public static final int ll_view = 0x7f070213;
        public static final int loading_icon = 0x7f070214;
        public static final int loading_view = 0x7f070215;
        public static final int media_actions = 0x7f070237;
        public static final int mid = 0x7f07023c;
        public static final int net_state_view = 0x7f07024a;
        public static final int none = 0x7f07024e;
        public static final int normal = 0x7f07024f;
        public static final int notification_background = 0x7f070250;
        public static final int notification_main_column = 0x7f070251;
        public static final int notification_main_column_container = 0x7f070252;
        public static final int ok = 0x7f070257;
        public static final int onDown = 0x7f07025a;
        public static final int onLongPress = 0x7f07025b;
        public static final int onMove = 0x7f07025c;
        public static final int pager = 0x7f07026c;
        public static final int pager_tab = 0x7f07026d;
        public static final int pager_view = 0x7f07026e;
        public static final int progress = 0x7f070284;
        public static final int progressTxt = 0x7f070286;
        public static final int pull_to_refresh_gridview = 0x7f07028f;
        public static final int pull_to_refresh_header = 0x7f070290;
        public static final int pull_to_refresh_header_sub = 0x7f070291;
        public static final int pull_to_refresh_image = 0x7f070292;
        public static final int pull_to_refresh_scrollview = 0x7f070293;
        public static final int pull_to_refresh_webview = 0x7f070294;
        public static final int pullable_recycler_view = 0x7f070295;
        public static final int recycler_view = 0x7f0702b0;
        public static final int recyclerview_footer = 0x7f0702b1;
        public static final int recyclerview_header = 0x7f0702b2;
        public static final int refreshing_icon = 0x7f0702b3;
        public static final int right = 0x7f0702bb;
        public static final int rightSecond = 0x7f0702bd;
        public static final int right_icon = 0x7f0702bf;
        public static final int right_side = 0x7f0702c0;
        public static final int rl_empty_error_root = 0x7f0702c5;
        public static final int rl_empty_view = 0x7f0702c6;
        public static final int start = 0x7f07030c;
        public static final int status_bar_latest_event_content = 0x7f070312;
        public static final int suggestion_et = 0x7f07031a;
        public static final int tag_transition_group = 0x7f07032b;
        public static final int text = 0x7f07032f;
        public static final int text2 = 0x7f070330;
        public static final int text_wrapper = 0x7f070333;
        public static final int time = 0x7f070336;
        public static final int title = 0x7f070346;
        public static final int title_line = 0x7f07034f;
        public static final int top = 0x7f070355;
        public static final int tv_back = 0x7f0703a3;
        public static final int tv_calendar_range_ok = 0x7f0703a4;
        public static final int tv_camera = 0x7f0703a5;
        public static final int tv_content = 0x7f0703a8;
        public static final int tv_deletephoto = 0x7f0703b2;
        public static final int tv_downloaded = 0x7f0703b7;
        public static final int tv_empty = 0x7f0703b8;
        public static final int tv_empty_error_retry_btn = 0x7f0703b9;
        public static final int tv_empty_error_text = 0x7f0703ba;
        public static final int tv_month_title = 0x7f0703c4;
        public static final int tv_month_title_float = 0x7f0703c5;
        public static final int tv_name = 0x7f0703c6;
        public static final int tv_pic_choose_camera = 0x7f0703cd;
        public static final int tv_pic_choose_photo = 0x7f0703ce;
        public static final int tv_text = 0x7f0703d3;
        public static final int tv_title = 0x7f0703d4;
        public static final int tv_toast_msg = 0x7f0703d5;
        public static final int tv_total = 0x7f0703d6;
        public static final int v_bottom_line = 0x7f0703f4;
        public static final int v_top_line = 0x7f0703f5;
        public static final int view_bottom_line = 0x7f07041b;
        public static final int view_date_picker = 0x7f07041c;
        public static final int view_wheel_titleline = 0x7f070421;
        public static final int wrapper = 0x7f07042c;
        public static final int wv_one = 0x7f07042f;
        public static final int wv_three = 0x7f070430;
        public static final int wv_two = 0x7f070431;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f080002;
        public static final int status_bar_notification_info_maxnum = 0x7f080004;

        private integer() {
        }
    }

    public static final class layout {
        public static final int calendar_grid_item = 0x7f09004f;
        public static final int common_calendar_popup = 0x7f090051;
        public static final int common_calendar_range_popup = 0x7f090052;
        public static final int common_date_picker = 0x7f090053;
        public static final int common_dialog_default_edit = 0x7f090054;
        public static final int common_dialog_photoview = 0x7f090055;
        public static final int common_dialog_photoview_activitylike = 0x7f090056;
        public static final int common_dialog_pic_source_choose = 0x7f090057;
        public static final int common_dialog_progress = 0x7f090058;
        public static final int common_dialog_single_choice_layout = 0x7f090059;
        public static final int common_dialog_tip_custom = 0x7f09005a;
        public static final int common_dot_textview = 0x7f09005b;
        public static final int common_empty = 0x7f09005c;
        public static final int common_error = 0x7f09005d;
        public static final int common_icon_toast = 0x7f09005e;
        public static final int common_num_textview = 0x7f09005f;
        public static final int common_title_view = 0x7f090060;
        public static final int common_toast = 0x7f090061;
        public static final int common_upgrade_dialog = 0x7f090062;
        public static final int common_view_calendar = 0x7f090063;
        public static final int common_view_calendar_range = 0x7f090064;
        public static final int date_picker_month = 0x7f090065;
        public static final int date_picker_week = 0x7f090066;
        public static final int dialog_common = 0x7f090068;
        public static final int dialog_loading_small = 0x7f09006d;
        public static final int dialog_no_title_common = 0x7f09006f;
        public static final int item_dialog_list = 0x7f090089;
        public static final int item_pinyin_list = 0x7f09008c;
        public static final int item_wheel = 0x7f09008e;
        public static final int layout_empty_page = 0x7f090096;
        public static final int layout_three_wheel = 0x7f09009c;
        public static final int load_more_2 = 0x7f0900ab;
        public static final int notification_action = 0x7f0900ad;
        public static final int notification_action_tombstone = 0x7f0900ae;
        public static final int notification_media_action = 0x7f0900af;
        public static final int notification_media_cancel_action = 0x7f0900b0;
        public static final int notification_template_big_media = 0x7f0900b1;
        public static final int notification_template_big_media_custom = 0x7f0900b2;
        public static final int notification_template_big_media_narrow = 0x7f0900b3;
        public static final int notification_template_big_media_narrow_custom = 0x7f0900b4;
        public static final int notification_template_custom_big = 0x7f0900b5;
        public static final int notification_template_icon_group = 0x7f0900b6;
        public static final int notification_template_lines_media = 0x7f0900b7;
        public static final int notification_template_media = 0x7f0900b8;
        public static final int notification_template_media_custom = 0x7f0900b9;
        public static final int notification_template_part_chronometer = 0x7f0900ba;
        public static final int notification_template_part_time = 0x7f0900bb;
        public static final int pager_calendar_view = 0x7f0900bc;
        public static final int pop_item_str_array = 0x7f0900be;
        public static final int pop_loading = 0x7f0900bf;
        public static final int pull_to_refresh_footer = 0x7f0900c2;
        public static final int pull_to_refresh_header = 0x7f0900c3;
        public static final int pull_to_refresh_recyclerview = 0x7f0900c4;
        public static final int refresh_head = 0x7f0900c6;
        public static final int view_common_empty_error = 0x7f0900d5;
        public static final int widge_sf_progress_bar = 0x7f0900fb;
        public static final int widget_recycler_netable_view = 0x7f0900fc;

        private layout() {
        }
    }

    public static final class string {
        public static final int calendar_five = 0x7f0c0026;
        public static final int calendar_four = 0x7f0c0027;
        public static final int calendar_month = 0x7f0c0028;
        public static final int calendar_one = 0x7f0c0029;
        public static final int calendar_ri = 0x7f0c002a;
        public static final int calendar_six = 0x7f0c002b;
        public static final int calendar_three = 0x7f0c002c;
        public static final int calendar_two = 0x7f0c002d;
        public static final int calendar_year = 0x7f0c002e;
        public static final int commonlib_empty = 0x7f0c0049;
        public static final int commonlib_net_error = 0x7f0c004a;
        public static final int day_name_format = 0x7f0c004c;
        public static final int invalid_date = 0x7f0c0082;
        public static final int month_name_format = 0x7f0c0093;
        public static final int pop_cancel = 0x7f0c00a4;
        public static final int pop_ok = 0x7f0c00a5;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0c00a6;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0c00a7;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0c00a8;
        public static final int pull_to_refresh_pull_label = 0x7f0c00a9;
        public static final int pull_to_refresh_refreshing_label = 0x7f0c00aa;
        public static final int pull_to_refresh_release_label = 0x7f0c00ab;
        public static final int status_bar_notification_info_overflow = 0x7f0c00d1;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0007;
        public static final int AppTheme = 0x7f0d0008;
        public static final int CalendarCell = 0x7f0d00a6;
        public static final int CalendarCell_CalendarDate = 0x7f0d00a7;
        public static final int CalendarCell_DayHeader = 0x7f0d00a8;
        public static final int CalendarTitle = 0x7f0d00a9;
        public static final int CustomDialog = 0x7f0d00aa;
        public static final int CustomProgressDialog = 0x7f0d00ab;
        public static final int Dialog = 0x7f0d00ad;
        public static final int LoadingDialog = 0x7f0d00b1;
        public static final int NormalProgressStyle = 0x7f0d00b4;
        public static final int PopupWindowAnimation = 0x7f0d00bf;
        public static final int PulltorefreshProgressStyle = 0x7f0d00c0;
        public static final int SFNormalProgressStyle = 0x7f0d00cf;
        public static final int TextAppearance_Compat_Notification = 0x7f0d0106;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0107;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0d0108;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d0109;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0d010a;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0d010b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d010c;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0d010d;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d010e;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0d010f;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d0179;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d017a;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0d017b;
        public static final int common_horizontal_line = 0x7f0d017d;
        public static final int imageview_dialog = 0x7f0d017f;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AutoLineFeedLayout = { 0x7f0200a2, 0x7f0201e7 };
        public static final int AutoLineFeedLayout_horizontalSpacing = 0;
        public static final int AutoLineFeedLayout_verticalSpacing = 1;
        public static final int[] CalendarPickerView = { android.R.attr.background, 0x7f0201d4, 0x7f0201d5, 0x7f0201d6, 0x7f0201d7, 0x7f0201d8, 0x7f0201d9, 0x7f0201e2 };
        public static final int CalendarPickerView_android_background = 0;
        public static final int CalendarPickerView_tsquare_dayBackground = 1;
        public static final int CalendarPickerView_tsquare_dayTextColor = 2;
        public static final int CalendarPickerView_tsquare_displayDayNamesHeaderRow = 3;
        public static final int CalendarPickerView_tsquare_displayHeader = 4;
        public static final int CalendarPickerView_tsquare_dividerColor = 5;
        public static final int CalendarPickerView_tsquare_headerTextColor = 6;
        public static final int CalendarPickerView_tsquare_titleTextStyle = 7;
        public static final int[] CoordinatorLayout = { 0x7f0200ae, 0x7f02019d };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = { android.R.attr.layout_gravity, 0x7f0200b1, 0x7f0200b2, 0x7f0200b3, 0x7f0200dd, 0x7f0200e6, 0x7f0200e7 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] DragSortListView = { 0x7f02004e, 0x7f020054, 0x7f02007a, 0x7f02007b, 0x7f02007c, 0x7f02007d, 0x7f020082, 0x7f02008f, 0x7f020090, 0x7f020091, 0x7f0200ff, 0x7f02013c, 0x7f02013d, 0x7f02013e, 0x7f02014e, 0x7f02014f, 0x7f0201d3, 0x7f0201e6 };
        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        public static final int DragSortListView_float_background_color = 9;
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] FontFamily = { 0x7f020094, 0x7f020095, 0x7f020096, 0x7f020097, 0x7f020098, 0x7f020099 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, 0x7f020092, 0x7f02009a, 0x7f02009b };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] LoadingProgressView = { 0x7f02004f, 0x7f02007e };
        public static final int LoadingProgressView_clockwise = 0;
        public static final int LoadingProgressView_drawable = 1;
        public static final int[] PagerSlidingTabStrip = { 0x7f020117, 0x7f020118, 0x7f020119, 0x7f02011a, 0x7f02011b, 0x7f02011c, 0x7f02011d, 0x7f02011e, 0x7f02011f, 0x7f020120, 0x7f020121, 0x7f020122 };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLR = 7;
        public static final int PagerSlidingTabStrip_pstsTabPaddingTB = 8;
        public static final int PagerSlidingTabStrip_pstsTabTextSize = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 11;
        public static final int[] PullToRefresh = { 0x7f020123, 0x7f020124, 0x7f020125, 0x7f020126, 0x7f020127, 0x7f020128, 0x7f020129, 0x7f02012a, 0x7f02012b, 0x7f02012c, 0x7f02012d, 0x7f02012e, 0x7f02012f, 0x7f020130, 0x7f020131, 0x7f020132, 0x7f020133, 0x7f020134, 0x7f020135 };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] RecyclerView = { android.R.attr.orientation, android.R.attr.descendantFocusability, 0x7f02008a, 0x7f02008b, 0x7f02008c, 0x7f02008d, 0x7f02008e, 0x7f0200b0, 0x7f02013f, 0x7f020150, 0x7f02019a };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] calendar_cell = { 0x7f0201da, 0x7f0201db, 0x7f0201dc, 0x7f0201dd, 0x7f0201de, 0x7f0201df, 0x7f0201e0, 0x7f0201e1 };
        public static final int calendar_cell_tsquare_state_current_month = 0;
        public static final int calendar_cell_tsquare_state_highlighted = 1;
        public static final int calendar_cell_tsquare_state_range_first = 2;
        public static final int calendar_cell_tsquare_state_range_last = 3;
        public static final int calendar_cell_tsquare_state_range_middle = 4;
        public static final int calendar_cell_tsquare_state_selectable = 5;
        public static final int calendar_cell_tsquare_state_today = 6;
        public static final int calendar_cell_tsquare_state_weekend = 7;

        private styleable() {
        }
    }
}
