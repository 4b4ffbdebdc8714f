package com.code.lib2DBCode;

public final class R {

    public static final class anim {
        public static final int in_lefttoright = 2130968576;
        public static final int out_righttoleft = 2130968577;
    }

    public static final class attr {
        public static final int confirm_logout = 2130771997;
        public static final int done_button_background = 2130771991;
        public static final int done_button_text = 2130771989;
        public static final int extra_fields = 2130771986;
        public static final int fetch_user_info = 2130771998;
        public static final int is_cropped = 2130772002;
        public static final int login_text = 2130771999;
        public static final int logout_text = 2130772000;
        public static final int multi_select = 2130771992;
        public static final int preset_size = 2130772001;
        public static final int radius_in_meters = 2130771993;
        public static final int results_limit = 2130771994;
        public static final int search_text = 2130771995;
        public static final int show_pictures = 2130771985;
        public static final int show_search_box = 2130771996;
        public static final int show_title_bar = 2130771987;
        public static final int title_bar_background = 2130771990;
        public static final int title_text = 2130771988;
    }

    public static final class color {
        public static final int black = 2131099691;
        public static final int com_facebook_blue = 2131099660;
        public static final int com_facebook_loginview_text_color = 2131099664;
        public static final int com_facebook_picker_search_bar_background = 2131099658;
        public static final int com_facebook_picker_search_bar_text = 2131099659;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131099662;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131099661;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131099663;
        public static final int contents_text = 2131099665;
        public static final int encode_view = 2131099666;
        public static final int green = 2131099692;
        public static final int help_button_view = 2131099667;
        public static final int help_view = 2131099668;
        public static final int orgreag = 2131099689;
        public static final int possible_result_points = 2131099669;
        public static final int result_image_border = 2131099670;
        public static final int result_minor_text = 2131099671;
        public static final int result_points = 2131099672;
        public static final int result_text = 2131099673;
        public static final int result_view = 2131099674;
        public static final int sbc_header_text = 2131099675;
        public static final int sbc_header_view = 2131099676;
        public static final int sbc_layout_view = 2131099678;
        public static final int sbc_list_item = 2131099677;
        public static final int sbc_page_number_text = 2131099679;
        public static final int sbc_snippet_text = 2131099680;
        public static final int share_text = 2131099681;
        public static final int share_view = 2131099682;
        public static final int status_text = 2131099684;
        public static final int status_view = 2131099683;
        public static final int transparent = 2131099685;
        public static final int viewfinder_frame = 2131099686;
        public static final int viewfinder_laser = 2131099687;
        public static final int viewfinder_mask = 2131099688;
        public static final int white = 2131099690;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361806;
        public static final int activity_vertical_margin = 2131361807;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131361800;
        public static final int com_facebook_loginview_padding_bottom = 2131361799;
        public static final int com_facebook_loginview_padding_left = 2131361796;
        public static final int com_facebook_loginview_padding_right = 2131361797;
        public static final int com_facebook_loginview_padding_top = 2131361798;
        public static final int com_facebook_loginview_text_size = 2131361801;
        public static final int com_facebook_picker_divider_width = 2131361793;
        public static final int com_facebook_picker_place_image_size = 2131361792;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361804;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361803;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361802;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361805;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131361795;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131361794;
    }

    public static final class drawable {
        public static final int author_back = 2130837504;
        public static final int b = 2130837505;
        public static final int back = 2130837506;
        public static final int back_ = 2130837507;
        public static final int back_style = 2130837508;
        public static final int backg = 2130837509;
        public static final int bookbackg = 2130837510;
        public static final int build = 2130837511;
        public static final int close = 2130837512;
        public static final int close_ = 2130837513;
        public static final int close_style = 2130837514;
        public static final int code = 2130837515;
        public static final int code_ = 2130837516;
        public static final int code_style = 2130837517;
        public static final int codebackground = 2130837518;
        public static final int com_facebook_button_blue = 2130837519;
        public static final int com_facebook_button_blue_focused = 2130837520;
        public static final int com_facebook_button_blue_normal = 2130837521;
        public static final int com_facebook_button_blue_pressed = 2130837522;
        public static final int com_facebook_button_check = 2130837523;
        public static final int com_facebook_button_check_off = 2130837524;
        public static final int com_facebook_button_check_on = 2130837525;
        public static final int com_facebook_button_grey_focused = 2130837526;
        public static final int com_facebook_button_grey_normal = 2130837527;
        public static final int com_facebook_button_grey_pressed = 2130837528;
        public static final int com_facebook_close = 2130837529;
        public static final int com_facebook_inverse_icon = 2130837530;
        public static final int com_facebook_list_divider = 2130837531;
        public static final int com_facebook_list_section_header_background = 2130837532;
        public static final int com_facebook_loginbutton_silver = 2130837533;
        public static final int com_facebook_logo = 2130837534;
        public static final int com_facebook_picker_default_separator_color = 2130837627;
        public static final int com_facebook_picker_item_background = 2130837535;
        public static final int com_facebook_picker_list_focused = 2130837536;
        public static final int com_facebook_picker_list_longpressed = 2130837537;
        public static final int com_facebook_picker_list_pressed = 2130837538;
        public static final int com_facebook_picker_list_selector = 2130837539;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837540;
        public static final int com_facebook_picker_list_selector_disabled = 2130837541;
        public static final int com_facebook_picker_magnifier = 2130837542;
        public static final int com_facebook_picker_top_button = 2130837543;
        public static final int com_facebook_place_default_icon = 2130837544;
        public static final int com_facebook_profile_default_icon = 2130837545;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837546;
        public static final int com_facebook_profile_picture_blank_square = 2130837547;
        public static final int com_facebook_tooltip_black_background = 2130837548;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837549;
        public static final int com_facebook_tooltip_black_topnub = 2130837550;
        public static final int com_facebook_tooltip_black_xout = 2130837551;
        public static final int com_facebook_tooltip_blue_background = 2130837552;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837553;
        public static final int com_facebook_tooltip_blue_topnub = 2130837554;
        public static final int com_facebook_tooltip_blue_xout = 2130837555;
        public static final int com_facebook_top_background = 2130837556;
        public static final int com_facebook_top_button = 2130837557;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837558;
        public static final int erweima = 2130837583;
        public static final int ic_launcher = 2130837590;
        public static final int left = 2130837597;
        public static final int line = 2130837598;
        public static final int list_item_color_bg = 2130837599;
        public static final int messageback = 2130837600;
        public static final int next = 2130837601;
        public static final int nilss = 2130837602;
        public static final int photo = 2130837603;
        public static final int photo_ = 2130837604;
        public static final int photo_item = 2130837605;
        public static final int photo_style = 2130837606;
        public static final int pic_dir = 2130837607;
        public static final int picture_unselected = 2130837608;
        public static final int pictures_no = 2130837609;
        public static final int pictures_selected = 2130837610;
        public static final int pop = 2130837611;
        public static final int right = 2130837612;
        public static final int scan = 2130837613;
        public static final int tatle = 2130837619;
        public static final int tbackg = 2130837620;
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131165251;
        public static final int abcount = 2131165312;
        public static final int abimageView = 2131165310;
        public static final int abname = 2131165311;
        public static final int action_settings = 2131165317;
        public static final int albumlist = 2131165280;
        public static final int author_ = 2131165229;
        public static final int author_info = 2131165238;
        public static final int auto_focus = 2131165191;
        public static final int backB = 2131165205;
        public static final int backButton = 2131165220;
        public static final int bookimage = 2131165227;
        public static final int ceButton = 2131165243;
        public static final int center = 2131165225;
        public static final int choseimage = 2131165313;
        public static final int closeButton = 2131165215;
        public static final int codebulid = 2131165207;
        public static final int codeview = 2131165208;
        public static final int com_facebook_body_frame = 2131165271;
        public static final int com_facebook_button_xout = 2131165273;
        public static final int com_facebook_login_activity_progress_bar = 2131165255;
        public static final int com_facebook_picker_activity_circle = 2131165254;
        public static final int com_facebook_picker_checkbox = 2131165257;
        public static final int com_facebook_picker_checkbox_stub = 2131165261;
        public static final int com_facebook_picker_divider = 2131165265;
        public static final int com_facebook_picker_done_button = 2131165264;
        public static final int com_facebook_picker_image = 2131165258;
        public static final int com_facebook_picker_list_section_header = 2131165262;
        public static final int com_facebook_picker_list_view = 2131165253;
        public static final int com_facebook_picker_profile_pic_stub = 2131165259;
        public static final int com_facebook_picker_row_activity_circle = 2131165256;
        public static final int com_facebook_picker_search_text = 2131165270;
        public static final int com_facebook_picker_title = 2131165260;
        public static final int com_facebook_picker_title_bar = 2131165267;
        public static final int com_facebook_picker_title_bar_stub = 2131165266;
        public static final int com_facebook_picker_top_bar = 2131165263;
        public static final int com_facebook_search_bar_view = 2131165269;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131165275;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131165274;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131165272;
        public static final int com_facebook_usersettingsfragment_login_button = 2131165278;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131165276;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131165277;
        public static final int cut_pic = 2131165212;
        public static final int decode = 2131165192;
        public static final int decode_failed = 2131165193;
        public static final int decode_succeeded = 2131165194;
        public static final int dirButton = 2131165242;
        public static final int dirtext = 2131165241;
        public static final int editmessage = 2131165206;
        public static final int encode_failed = 2131165195;
        public static final int encode_succeeded = 2131165196;
        public static final int filedcode = 2131165223;
        public static final int id_item_image = 2131165293;
        public static final int imageButton1 = 2131165246;
        public static final int imageButton2 = 2131165248;
        public static final int imageView1 = 2131165247;
        public static final int imageView2 = 2131165250;
        public static final int imagegridview = 2131165245;
        public static final int imagelayout = 2131165239;
        public static final int large = 2131165190;
        public static final int launch_product_query = 2131165197;
        public static final int leftimageBu = 2131165279;
        public static final int load_pic = 2131165211;
        public static final int message = 2131165218;
        public static final int normal = 2131165185;
        public static final int photoButton = 2131165216;
        public static final int picker_subtitle = 2131165268;
        public static final int preview_view = 2131165210;
        public static final int price = 2131165235;
        public static final int progressBar1 = 2131165281;
        public static final int publisher = 2131165233;
        public static final int quit = 2131165198;
        public static final int relativeLayout1 = 2131165219;
        public static final int relativeLayout11 = 2131165203;
        public static final int relativeLayout2 = 2131165221;
        public static final int relativeLayout3 = 2131165224;
        public static final int relativeLayout4 = 2131165236;
        public static final int restart_preview = 2131165199;
        public static final int return_scan_result = 2131165200;
        public static final int rrr1 = 2131165240;
        public static final int scan_btn = 2131165217;
        public static final int scrollView1 = 2131165237;
        public static final int search_book_contents_failed = 2131165201;
        public static final int search_book_contents_succeeded = 2131165202;
        public static final int small = 2131165189;
        public static final int text2 = 2131165244;
        public static final int textView1 = 2131165214;
        public static final int textView2 = 2131165249;
        public static final int textView4 = 2131165228;
        public static final int textView5 = 2131165230;
        public static final int textView6 = 2131165232;
        public static final int textView7 = 2131165234;
        public static final int texter = 2131165209;
        public static final int textmmm = 2131165222;
        public static final int titles = 2131165226;
        public static final int titletext = 2131165204;
        public static final int translator = 2131165231;
        public static final int viewfinder_view = 2131165213;
    }

    public static final class layout {
        public static final int activity_build = 2130903040;
        public static final int activity_capture = 2130903041;
        public static final int activity_codemessage = 2130903042;
        public static final int activity_imagecheck = 2130903043;
        public static final int activity_main = 2130903044;
        public static final int com_facebook_friendpickerfragment = 2130903047;
        public static final int com_facebook_login_activity_layout = 2130903048;
        public static final int com_facebook_picker_activity_circle_row = 2130903049;
        public static final int com_facebook_picker_checkbox = 2130903050;
        public static final int com_facebook_picker_image = 2130903051;
        public static final int com_facebook_picker_list_row = 2130903052;
        public static final int com_facebook_picker_list_section_header = 2130903053;
        public static final int com_facebook_picker_search_box = 2130903054;
        public static final int com_facebook_picker_title_bar = 2130903055;
        public static final int com_facebook_picker_title_bar_stub = 2130903056;
        public static final int com_facebook_placepickerfragment = 2130903057;
        public static final int com_facebook_placepickerfragment_list_row = 2130903058;
        public static final int com_facebook_search_bar_layout = 2130903059;
        public static final int com_facebook_tooltip_bubble = 2130903060;
        public static final int com_facebook_usersettingsfragment = 2130903061;
        public static final int dialod_album = 2130903062;
        public static final int dialog_pup = 2130903063;
        public static final int grid_item = 2130903066;
        public static final int photo_item = 2130903071;
    }

    public static final class menu {
        public static final int main = 2131558402;
    }

    public static final class raw {
        public static final int beep = 2131034112;
        public static final int realm_properties = 2131034118;
    }

    public static final class string {
        public static final int action_settings = 2131230773;
        public static final int app_name = 2131230772;
        public static final int com_facebook_choose_friends = 2131230761;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131230746;
        public static final int com_facebook_internet_permission_error_message = 2131230765;
        public static final int com_facebook_internet_permission_error_title = 2131230764;
        public static final int com_facebook_loading = 2131230763;
        public static final int com_facebook_loginview_cancel_action = 2131230752;
        public static final int com_facebook_loginview_log_in_button = 2131230748;
        public static final int com_facebook_loginview_log_out_action = 2131230751;
        public static final int com_facebook_loginview_log_out_button = 2131230747;
        public static final int com_facebook_loginview_logged_in_as = 2131230749;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131230750;
        public static final int com_facebook_logo_content_description = 2131230753;
        public static final int com_facebook_nearby = 2131230762;
        public static final int com_facebook_picker_done_button_text = 2131230760;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131230758;
        public static final int com_facebook_placepicker_subtitle_format = 2131230757;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131230759;
        public static final int com_facebook_requesterror_password_changed = 2131230768;
        public static final int com_facebook_requesterror_permissions = 2131230770;
        public static final int com_facebook_requesterror_reconnect = 2131230769;
        public static final int com_facebook_requesterror_relogin = 2131230767;
        public static final int com_facebook_requesterror_web_login = 2131230766;
        public static final int com_facebook_tooltip_default = 2131230771;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131230754;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131230755;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131230756;
        public static final int hello_world = 2131230776;
        public static final int scan_text = 2131230774;
        public static final int title_activity_build = 2131230778;
        public static final int title_activity_codemessage = 2131230775;
        public static final int title_activity_imagecheck = 2131230777;
    }

    public static final class style {
        public static final int AnimationFade = 2131427333;
        public static final int AppBaseTheme = 2131427331;
        public static final int AppTheme = 2131427332;
        public static final int com_facebook_loginview_default_style = 2131427328;
        public static final int com_facebook_loginview_silver_style = 2131427329;
        public static final int tooltip_bubble_text = 2131427330;
    }

    public static final class styleable {
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int[] com_facebook_friend_picker_fragment = {R.attr.multi_select};
        public static final int[] com_facebook_login_view = {R.attr.confirm_logout, R.attr.fetch_user_info, R.attr.login_text, R.attr.logout_text};
        public static final int[] com_facebook_picker_fragment = {R.attr.show_pictures, R.attr.extra_fields, R.attr.show_title_bar, R.attr.title_text, R.attr.done_button_text, R.attr.title_bar_background, R.attr.done_button_background};
        public static final int[] com_facebook_place_picker_fragment = {R.attr.radius_in_meters, R.attr.results_limit, R.attr.search_text, R.attr.show_search_box};
        public static final int[] com_facebook_profile_picture_view = {R.attr.preset_size, R.attr.is_cropped};
    }
}
