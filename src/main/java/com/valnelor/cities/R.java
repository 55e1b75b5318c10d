package com.valnelor.cities;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int indicator_animator = 0x7f020009;

        private animator() {
        }
    }

    public static final class color {
        public static int colorAccent = 0x7f050033;

        public static int colorBackground = 0x7f050034;

        public static int colorCallBtn = 0x7f050035;

        public static int colorDescription = 0x7f050036;

        public static int colorDivider = 0x7f050037;

        public static int colorDrawerSelectedItem = 0x7f050038;

        public static int colorLightGrayBtn = 0x7f050039;

        public static int colorMenuIcon = 0x7f05003a;

        public static int colorPrimary = 0x7f05003b;

        public static int colorPrimaryDark = 0x7f05003c;

        public static int colorPrimaryDarkNew = 0x7f05003d;

        public static int colorPrimaryLight = 0x7f05003e;

        public static int ic_launcher_background = 0x7f05008b;

        public static int starColor = 0x7f05032b;

        public static int textColorInfo = 0x7f050332;

        public static int textColorMain = 0x7f050333;

        public static int textColorMenuItems = 0x7f050334;

        public static int textColorPrimary = 0x7f050335;

        public static int tint_color = 0x7f050336;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;

        public static int activity_vertical_margin = 0x7f060052;

        public static int call_icon_height = 0x7f060056;

        public static int circle_ind_height = 0x7f06005a;

        public static int common_margin_big = 0x7f06006c;

        public static int common_margin_huge = 0x7f06006d;

        public static int common_margin_medium = 0x7f06006e;

        public static int common_margin_small = 0x7f06006f;

        public static int common_margin_tiny = 0x7f060070;

        public static int fab_margin = 0x7f0600ab;

        public static int grid_margin = 0x7f0600af;

        public static int image_vp_height = 0x7f0600b7;

        public static int main_text_size = 0x7f06023f;

        public static int message_bottom_bar_height = 0x7f060265;

        public static int nav_header_height = 0x7f06032c;

        public static int nav_header_vertical_spacing = 0x7f06032d;

        public static int news_text_left_margin = 0x7f06032e;

        public static int news_thumbnail_height = 0x7f06032f;

        public static int small_icon_height = 0x7f06033f;

        public static int small_rating_bar_width = 0x7f060340;

        public static int tab_height = 0x7f060345;

        public static int widget_radius = 0x7f06034e;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int address_black = 0x7f070077;

        public static int address_blue = 0x7f070078;

        public static int address_grey = 0x7f070079;

        public static int bg_launcher_item = 0x7f07007c;

        public static int bg_oval_blue = 0x7f07007d;

        public static int bg_oval_white = 0x7f07007e;

        public static int bg_social_button = 0x7f07007f;

        public static int blurred_background = 0x7f070080;

        public static int bottom_selector = 0x7f070081;

        public static int categories_black = 0x7f07008a;

        public static int categories_blue = 0x7f07008b;

        public static int circle_ind_selected = 0x7f07008c;

        public static int circle_ind_unselected = 0x7f07008d;

        public static int cursor_color = 0x7f0700b9;

        public static int damn = 0x7f0700ba;

        public static int fr_organization_list_img = 0x7f0700c0;

        public static int home_black = 0x7f0700c3;

        public static int home_black_new = 0x7f0700c4;

        public static int home_blue = 0x7f0700c5;

        public static int home_blue_new = 0x7f0700c6;

        public static int home_grey = 0x7f0700c7;

        public static int ic_add = 0x7f0700c8;

        public static int ic_announcement = 0x7f0700c9;

        public static int ic_arrow_back_black_24dp = 0x7f0700cb;

        public static int ic_book = 0x7f0700cc;

        public static int ic_bookmark = 0x7f0700cd;

        public static int ic_bottom_guide = 0x7f0700ce;

        public static int ic_bottom_guide_black = 0x7f0700cf;

        public static int ic_bottom_home = 0x7f0700d0;

        public static int ic_bottom_news = 0x7f0700d1;

        public static int ic_brightness_1_black_24dp = 0x7f0700d2;

        public static int ic_call = 0x7f0700d3;

        public static int ic_call_dis = 0x7f0700da;

        public static int ic_call_small = 0x7f0700db;

        public static int ic_chat = 0x7f0700dc;

        public static int ic_check = 0x7f0700dd;

        public static int ic_classifields = 0x7f0700de;

        public static int ic_clock = 0x7f0700e0;

        public static int ic_close_24 = 0x7f0700e2;

        public static int ic_comment = 0x7f0700e3;

        public static int ic_delete = 0x7f0700e4;

        public static int ic_enter = 0x7f0700e5;

        public static int ic_exit = 0x7f0700e6;

        public static int ic_facebook = 0x7f0700e7;

        public static int ic_facebook_details = 0x7f0700e8;

        public static int ic_forum = 0x7f0700e9;

        public static int ic_geolocation = 0x7f0700ea;

        public static int ic_google_plus = 0x7f0700eb;

        public static int ic_help = 0x7f0700ec;

        public static int ic_home = 0x7f0700ed;

        public static int ic_hot_coffee = 0x7f0700ee;

        public static int ic_information_outline = 0x7f0700ef;

        public static int ic_instagram_details = 0x7f0700f0;

        public static int ic_launcher_foreground = 0x7f0700f2;

        public static int ic_launcher_new = 0x7f0700f3;

        public static int ic_line_chart = 0x7f0700f4;

        public static int ic_mail_ru = 0x7f0700f8;

        public static int ic_menu_camera = 0x7f0700f9;

        public static int ic_menu_gallery = 0x7f0700fa;

        public static int ic_menu_manage = 0x7f0700fb;

        public static int ic_menu_send = 0x7f0700fc;

        public static int ic_menu_share = 0x7f0700fd;

        public static int ic_menu_slideshow = 0x7f0700fe;

        public static int ic_nav_cities = 0x7f070103;

        public static int ic_nav_commercial = 0x7f070104;

        public static int ic_navigation = 0x7f070105;

        public static int ic_newspaper = 0x7f070106;

        public static int ic_odnoklassniki = 0x7f070107;

        public static int ic_okru_details = 0x7f070108;

        public static int ic_paperclip = 0x7f070109;

        public static int ic_pen_on_paper = 0x7f07010a;

        public static int ic_pencil = 0x7f07010b;

        public static int ic_poster = 0x7f07010c;

        public static int ic_ruble = 0x7f07010d;

        public static int ic_search = 0x7f07010e;

        public static int ic_send = 0x7f070110;

        public static int ic_star = 0x7f070111;

        public static int ic_star_drawer = 0x7f070112;

        public static int ic_star_empty = 0x7f070113;

        public static int ic_star_new = 0x7f070114;

        public static int ic_tag = 0x7f070115;

        public static int ic_telegram = 0x7f070116;

        public static int ic_telephone = 0x7f070117;

        public static int ic_url_default = 0x7f070118;

        public static int ic_vk = 0x7f070119;

        public static int ic_vk_details = 0x7f07011a;

        public static int ic_whatsapp_details = 0x7f07011b;

        public static int ic_yandex = 0x7f07011c;

        public static int layout_round_corners_bg = 0x7f07011e;

        public static int logo = 0x7f07011f;

        public static int logo_splash = 0x7f070120;

        public static int map = 0x7f07012c;

        public static int map_marker = 0x7f07012d;

        public static int map_marker1 = 0x7f07012e;

        public static int menu_black = 0x7f070139;

        public static int menu_black_new = 0x7f07013a;

        public static int menu_blue = 0x7f07013b;

        public static int menu_blue_new = 0x7f07013c;

        public static int menu_grey = 0x7f07013d;

        public static int more = 0x7f07013e;

        public static int newsfeed_black = 0x7f070167;

        public static int newsfeed_blue = 0x7f070168;

        public static int newsfeed_grey = 0x7f070169;

        public static int newspaper_black = 0x7f07016a;

        public static int newspaper_blue = 0x7f07016b;

        public static int no_photo = 0x7f07016c;

        public static int offer = 0x7f07017a;

        public static int offer_1 = 0x7f07017b;

        public static int phone_call = 0x7f07017c;

        public static int pizza = 0x7f07017d;

        public static int side_nav_bar = 0x7f07017e;

        public static int snow = 0x7f07017f;

        public static int street = 0x7f070180;

        public static int supermarket_black = 0x7f070181;

        public static int supermarket_blue = 0x7f070182;

        public static int supermarket_grey = 0x7f070183;

        public static int tab_color_selector = 0x7f070184;

        public static int tag_black = 0x7f070185;

        public static int tag_blue = 0x7f070186;

        public static int video_thumbnail = 0x7f07018a;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_call = 0x7f08003b;

        public static int action_favorites = 0x7f08003f;

        public static int action_search = 0x7f080046;

        public static int action_star = 0x7f080047;

        public static int address = 0x7f08004c;

        public static int agree = 0x7f08004f;

        public static int announcements = 0x7f080057;

        public static int announcements_title = 0x7f080058;

        public static int app_bar = 0x7f08005b;

        public static int bottom_tab_layout = 0x7f08006c;

        public static int button = 0x7f080078;

        public static int button_back = 0x7f08007a;

        public static int button_login_odnoklassniki = 0x7f08007b;

        public static int button_login_vk = 0x7f08007c;

        public static int call_layout = 0x7f08007f;

        public static int call_title = 0x7f080080;

        public static int cities = 0x7f080090;

        public static int cities_layout = 0x7f080091;

        public static int cities_list = 0x7f080092;

        public static int cities_title = 0x7f080093;

        public static int city_name = 0x7f080094;

        public static int classifieds = 0x7f080095;

        public static int classifieds_title = 0x7f080096;

        public static int clickable_view = 0x7f080098;

        public static int clock_icon = 0x7f08009b;

        public static int commercial = 0x7f0800a9;

        public static int commercial_title = 0x7f0800aa;

        public static int content_area = 0x7f0800b2;

        public static int continue_btn = 0x7f0800b4;

        public static int description = 0x7f0800c7;

        public static int empty_text_view = 0x7f0800e9;

        public static int empty_view = 0x7f0800ea;

        public static int exit = 0x7f0800f1;

        public static int exit_title = 0x7f0800f3;

        public static int favorites = 0x7f0800f7;

        public static int favorites_title = 0x7f0800f8;

        public static int filter_name = 0x7f0800fd;

        public static int forum = 0x7f080109;

        public static int forum_title = 0x7f08010a;

        public static int fr_add_news = 0x7f08010b;

        public static int fr_add_news_gl1 = 0x7f08010c;

        public static int fr_add_news_gl2 = 0x7f08010d;

        public static int fr_add_news_header = 0x7f08010e;

        public static int fr_add_news_lbl1 = 0x7f08010f;

        public static int fr_add_news_lbl2 = 0x7f080110;

        public static int fr_add_news_lbl3 = 0x7f080111;

        public static int fr_add_news_lbl4 = 0x7f080112;

        public static int fr_add_news_lbl5 = 0x7f080113;

        public static int fr_add_news_lbl6 = 0x7f080114;

        public static int fr_add_news_link_edt = 0x7f080115;

        public static int fr_add_news_source_edt = 0x7f080116;

        public static int fr_add_news_text_edt = 0x7f080117;

        public static int fr_add_news_title_edt = 0x7f080118;

        public static int fr_add_news_upload_btn = 0x7f080119;

        public static int fr_add_org = 0x7f08011a;

        public static int fr_add_org_email_edt = 0x7f08011b;

        public static int fr_add_org_name_edt = 0x7f08011c;

        public static int fr_add_org_phone_edt = 0x7f08011d;

        public static int fr_add_org_title_edt = 0x7f08011e;

        public static int fr_add_organization_gl1 = 0x7f08011f;

        public static int fr_add_organization_gl2 = 0x7f080120;

        public static int fr_add_organization_lbl1 = 0x7f080121;

        public static int fr_add_organization_lbl2 = 0x7f080122;

        public static int fr_add_organization_lbl3 = 0x7f080123;

        public static int fr_add_organization_lbl4 = 0x7f080124;

        public static int fr_add_organization_lbl5 = 0x7f080125;

        public static int fr_add_review = 0x7f080126;

        public static int fr_add_review_lbl1 = 0x7f080127;

        public static int fr_add_review_lbl2 = 0x7f080128;

        public static int fr_add_review_lbl3 = 0x7f080129;

        public static int fr_add_review_send_btn = 0x7f08012a;

        public static int fr_add_review_text_edt = 0x7f08012b;

        public static int fr_add_review_upload_btn = 0x7f08012c;

        public static int fr_announcement_list = 0x7f08012d;

        public static int fr_announcements = 0x7f08012e;

        public static int fr_announcements_exp = 0x7f08012f;

        public static int fr_announcements_filter = 0x7f080130;

        public static int fr_commercial_email_edt = 0x7f080131;

        public static int fr_commercial_email_send_btn = 0x7f080132;

        public static int fr_commercial_name_edt = 0x7f080133;

        public static int fr_commercial_phone_edt = 0x7f080134;

        public static int fr_commercial_text = 0x7f080135;

        public static int fr_edit_profile = 0x7f080136;

        public static int fr_edit_profile_guideline = 0x7f080137;

        public static int fr_edit_profile_lbl = 0x7f080138;

        public static int fr_edit_profile_name_edt = 0x7f080139;

        public static int fr_edit_profile_photo_btn = 0x7f08013a;

        public static int fr_edit_profile_photo_lbl = 0x7f08013b;

        public static int fr_edit_profile_save_btn = 0x7f08013c;

        public static int fr_edit_profile_surname_edt = 0x7f08013d;

        public static int fr_favorites_list = 0x7f08013e;

        public static int fr_forgot_password = 0x7f08013f;

        public static int fr_forum_list = 0x7f080140;

        public static int fr_guide_categories = 0x7f080141;

        public static int fr_guide_categories_list = 0x7f080142;

        public static int fr_help_email_edt = 0x7f080143;

        public static int fr_help_lbl1 = 0x7f080144;

        public static int fr_help_lbl2 = 0x7f080145;

        public static int fr_help_lbl3 = 0x7f080146;

        public static int fr_help_lbl4 = 0x7f080147;

        public static int fr_help_name_edt = 0x7f080148;

        public static int fr_help_phone_edt = 0x7f080149;

        public static int fr_help_question_edt = 0x7f08014a;

        public static int fr_help_send_btn = 0x7f08014b;

        public static int fr_help_text = 0x7f08014c;

        public static int fr_help_youtube_err = 0x7f08014d;

        public static int fr_launcher_container = 0x7f08014e;

        public static int fr_launcher_grid = 0x7f08014f;

        public static int fr_main_buttons = 0x7f080150;

        public static int fr_main_gd = 0x7f080151;

        public static int fr_main_launcher_ind = 0x7f080152;

        public static int fr_main_launcher_vp = 0x7f080153;

        public static int fr_main_offer_ind = 0x7f080154;

        public static int fr_main_offer_vp = 0x7f080155;

        public static int fr_news_details_comments_list = 0x7f080156;

        public static int fr_news_details_date = 0x7f080157;

        public static int fr_news_details_dv1 = 0x7f080158;

        public static int fr_news_details_header_bg = 0x7f080159;

        public static int fr_news_details_lbl1 = 0x7f08015a;

        public static int fr_news_details_lbl2 = 0x7f08015b;

        public static int fr_news_details_source = 0x7f08015c;

        public static int fr_news_details_text = 0x7f08015d;

        public static int fr_news_details_title = 0x7f08015e;

        public static int fr_news_details_vp = 0x7f08015f;

        public static int fr_news_details_vp_ind = 0x7f080160;

        public static int fr_news_list = 0x7f080161;

        public static int fr_offer_details = 0x7f080162;

        public static int fr_offer_details_address = 0x7f080163;

        public static int fr_offer_details_date = 0x7f080164;

        public static int fr_offer_details_phone = 0x7f080165;

        public static int fr_offer_details_price = 0x7f080166;

        public static int fr_offer_details_sep1 = 0x7f080167;

        public static int fr_offer_details_sep2 = 0x7f080168;

        public static int fr_offer_details_sep3 = 0x7f080169;

        public static int fr_offer_details_sep4 = 0x7f08016a;

        public static int fr_offer_details_site = 0x7f08016b;

        public static int fr_offer_details_text = 0x7f08016c;

        public static int fr_offer_details_title = 0x7f08016d;

        public static int fr_organization_address_rv = 0x7f08016e;

        public static int fr_organization_details_frame = 0x7f08016f;

        public static int fr_organization_details_image = 0x7f080170;

        public static int fr_organization_details_pager = 0x7f080171;

        public static int fr_organization_details_tabs = 0x7f080172;

        public static int fr_organization_exp = 0x7f080173;

        public static int fr_organization_filter = 0x7f080174;

        public static int fr_organization_info_text = 0x7f080175;

        public static int fr_organization_list = 0x7f080176;

        public static int fr_organization_list_image = 0x7f080177;

        public static int fr_organization_list_imageinfo = 0x7f080178;

        public static int fr_organization_reviews_list = 0x7f080179;

        public static int fr_organization_tell_rv = 0x7f08017a;

        public static int fr_organization_url_rv = 0x7f08017b;

        public static int fr_post_details_comments = 0x7f08017c;

        public static int fr_post_details_date = 0x7f08017d;

        public static int fr_post_details_delete = 0x7f08017e;

        public static int fr_post_details_edit = 0x7f08017f;

        public static int fr_post_details_gl1 = 0x7f080180;

        public static int fr_post_details_gl2 = 0x7f080181;

        public static int fr_post_details_image = 0x7f080182;

        public static int fr_post_details_lbl1 = 0x7f080183;

        public static int fr_post_details_text = 0x7f080184;

        public static int fr_post_details_username = 0x7f080185;

        public static int fr_post_details_userpic = 0x7f080186;

        public static int fr_restore_password_btn = 0x7f080187;

        public static int fr_restore_password_email_edt = 0x7f080188;

        public static int fr_restore_password_enter_btn = 0x7f080189;

        public static int fr_restore_password_gd = 0x7f08018a;

        public static int fr_restore_password_info = 0x7f08018b;

        public static int fr_restore_password_lbl = 0x7f08018c;

        public static int fr_search_list = 0x7f08018d;

        public static int fr_sign_in = 0x7f08018e;

        public static int fr_sign_in_email_edt = 0x7f08018f;

        public static int fr_sign_in_enter_btn = 0x7f080190;

        public static int fr_sign_in_forgot_btn = 0x7f080191;

        public static int fr_sign_in_labe2 = 0x7f080192;

        public static int fr_sign_in_label = 0x7f080193;

        public static int fr_sign_in_one_click = 0x7f080194;

        public static int fr_sign_in_pass_edt = 0x7f080195;

        public static int fr_sign_in_sign_up_btn = 0x7f080196;

        public static int fr_sign_up = 0x7f080197;

        public static int fr_sign_up_already_lbl = 0x7f080198;

        public static int fr_sign_up_email_edt = 0x7f080199;

        public static int fr_sign_up_enter_btn = 0x7f08019a;

        public static int fr_sign_up_guideline = 0x7f08019b;

        public static int fr_sign_up_lbl = 0x7f08019c;

        public static int fr_sign_up_name_edt = 0x7f08019d;

        public static int fr_sign_up_next_btn = 0x7f08019e;

        public static int fr_sign_up_pass_edt = 0x7f08019f;

        public static int fr_sign_up_photo_btn = 0x7f0801a0;

        public static int fr_sign_up_photo_lbl = 0x7f0801a1;

        public static int fr_sign_up_skip_btn = 0x7f0801a2;

        public static int fr_sign_up_surname_edt = 0x7f0801a3;

        public static int fr_splash_progress_bar = 0x7f0801a4;

        public static int fr_splash_screen_container = 0x7f0801a5;

        public static int fr_splash_screen_guideline = 0x7f0801a6;

        public static int frame_fragment = 0x7f0801a8;

        public static int geo_icon = 0x7f0801ab;

        public static int header_title = 0x7f0801b5;

        public static int help = 0x7f0801b6;

        public static int help_title = 0x7f0801b7;

        public static int ic_address = 0x7f0801bf;

        public static int image = 0x7f0801c6;

        public static int imageView2 = 0x7f0801c7;

        public static int image_close = 0x7f0801c8;

        public static int item_catalogue_icon = 0x7f0801d1;

        public static int item_catalogue_title = 0x7f0801d2;

        public static int item_comment_date = 0x7f0801d3;

        public static int item_comment_delete = 0x7f0801d4;

        public static int item_comment_edit = 0x7f0801d5;

        public static int item_comment_image = 0x7f0801d6;

        public static int item_comment_text = 0x7f0801d7;

        public static int item_comment_username = 0x7f0801d8;

        public static int item_comment_userpic = 0x7f0801d9;

        public static int item_news_open = 0x7f0801da;

        public static int item_news_thumbnail = 0x7f0801db;

        public static int item_news_title = 0x7f0801dc;

        public static int item_offer_end_date = 0x7f0801dd;

        public static int item_offer_poster = 0x7f0801de;

        public static int item_offer_title = 0x7f0801df;

        public static int item_offer_vp_image = 0x7f0801e0;

        public static int item_organization_address = 0x7f0801e1;

        public static int item_organization_call_btn = 0x7f0801e2;

        public static int item_organization_comments = 0x7f0801e3;

        public static int item_organization_distance = 0x7f0801e4;

        public static int item_organization_gl = 0x7f0801e5;

        public static int item_organization_schedule = 0x7f0801e6;

        public static int item_organization_title = 0x7f0801e7;

        public static int item_post_comments_link = 0x7f0801e8;

        public static int item_post_date = 0x7f0801e9;

        public static int item_post_delete = 0x7f0801ea;

        public static int item_post_edit = 0x7f0801eb;

        public static int item_post_image = 0x7f0801ec;

        public static int item_post_text = 0x7f0801ed;

        public static int item_post_username = 0x7f0801ee;

        public static int item_post_userpic = 0x7f0801ef;

        public static int item_review_rating = 0x7f0801f0;

        public static int item_search_description = 0x7f0801f1;

        public static int item_shortcut_container = 0x7f0801f2;

        public static int item_shortcut_gd = 0x7f0801f3;

        public static int item_shortcut_icon = 0x7f0801f4;

        public static int item_shortcut_title = 0x7f0801f5;

        public static int layout_address = 0x7f0801fc;

        public static int layout_contacts = 0x7f0801fd;

        public static int layout_list_of_buttons = 0x7f0801fe;

        public static int layout_work_time = 0x7f0801ff;

        public static int loading_layout = 0x7f08020a;

        public static int login_text_view = 0x7f08020b;

        public static int main = 0x7f08020d;

        public static int main_btn_layout = 0x7f08020e;

        public static int main_layout = 0x7f08020f;

        public static int main_logo = 0x7f080210;

        public static int message = 0x7f08022b;

        public static int message_bottom_bar_edt = 0x7f08022c;

        public static int message_bottom_bar_outline = 0x7f08022d;

        public static int message_bottom_bar_send = 0x7f08022e;

        public static int message_bottom_bar_text_view = 0x7f08022f;

        public static int message_bottom_bar_upload = 0x7f080230;

        public static int message_bottom_bar_upload_added = 0x7f080231;

        public static int message_view = 0x7f080232;

        public static int more_btn = 0x7f08023b;

        public static int name = 0x7f080255;

        public static int nav_announcements = 0x7f080256;

        public static int nav_cities = 0x7f080257;

        public static int nav_classifieds = 0x7f080258;

        public static int nav_commercial = 0x7f080259;

        public static int nav_exit = 0x7f08025a;

        public static int nav_favorites = 0x7f08025b;

        public static int nav_forum = 0x7f08025c;

        public static int nav_header_edit_btn = 0x7f08025d;

        public static int nav_header_login_btn = 0x7f08025e;

        public static int nav_header_userpic = 0x7f08025f;

        public static int nav_help = 0x7f080260;

        public static int news_date = 0x7f08026c;

        public static int ok_layout = 0x7f080276;

        public static int organisation_view = 0x7f08028a;

        public static int parent_layout = 0x7f080295;

        public static int pic = 0x7f08029c;

        public static int pic2 = 0x7f08029d;

        public static int progressBar = 0x7f0802a3;

        public static int progress_bar = 0x7f0802a4;

        public static int region_name = 0x7f0802ab;

        public static int scrollView2 = 0x7f0802c0;

        public static int shares = 0x7f0802d1;

        public static int shares_text = 0x7f0802d2;

        public static int splash_screen_logo = 0x7f0802e3;

        public static int swipe_refresh_layout = 0x7f0802fa;

        public static int tab_icon = 0x7f0802fc;

        public static int tell = 0x7f08030a;

        public static int textView = 0x7f080312;

        public static int textView2 = 0x7f080313;

        public static int text_name = 0x7f080318;

        public static int time = 0x7f08031f;

        public static int toolbar = 0x7f080324;

        public static int top_layout = 0x7f080327;

        public static int tos_text = 0x7f080329;

        public static int uesr = 0x7f080336;

        public static int url = 0x7f08033c;

        public static int urlImage = 0x7f08033d;

        public static int url_icon = 0x7f08033e;

        public static int user_name_surname = 0x7f080340;

        public static int vk_layout = 0x7f08034b;

        public static int web_view = 0x7f08034d;

        public static int youtube_frame = 0x7f080359;

        public static int youtube_fullscreen = 0x7f08035a;

        private id() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 0x7f090005;

        private integer() {
        }
    }

    public static final class layout {
        public static int act_shares_entity = 0x7f0b001c;

        public static int activity_base = 0x7f0b001d;

        public static int activity_choose_city = 0x7f0b001e;

        public static int activity_main = 0x7f0b001f;

        public static int activity_notification = 0x7f0b0020;

        public static int activity_tos = 0x7f0b0021;

        public static int activity_web_view = 0x7f0b0022;

        public static int custom_view = 0x7f0b002b;

        public static int empty_view = 0x7f0b003b;

        public static int fr_add_news = 0x7f0b003c;

        public static int fr_add_organization = 0x7f0b003d;

        public static int fr_add_review = 0x7f0b003e;

        public static int fr_announcements = 0x7f0b003f;

        public static int fr_commercial = 0x7f0b0040;

        public static int fr_edit_profile = 0x7f0b0041;

        public static int fr_favorites = 0x7f0b0042;

        public static int fr_forum = 0x7f0b0043;

        public static int fr_guide_categories = 0x7f0b0044;

        public static int fr_help = 0x7f0b0045;

        public static int fr_launcher = 0x7f0b0046;

        public static int fr_main = 0x7f0b0047;

        public static int fr_menu = 0x7f0b0048;

        public static int fr_news = 0x7f0b0049;

        public static int fr_news_details = 0x7f0b004a;

        public static int fr_no_connection = 0x7f0b004b;

        public static int fr_offer_details = 0x7f0b004c;

        public static int fr_organization_category = 0x7f0b004d;

        public static int fr_organization_details = 0x7f0b004e;

        public static int fr_post_details = 0x7f0b004f;

        public static int fr_restore_password = 0x7f0b0050;

        public static int fr_search = 0x7f0b0051;

        public static int fr_sign_in = 0x7f0b0052;

        public static int fr_sign_up = 0x7f0b0053;

        public static int fr_splash_screen = 0x7f0b0054;

        public static int item_category = 0x7f0b0058;

        public static int item_city = 0x7f0b0059;

        public static int item_comment = 0x7f0b005a;

        public static int item_filter = 0x7f0b005b;

        public static int item_header = 0x7f0b005c;

        public static int item_news = 0x7f0b005d;

        public static int item_news_adv = 0x7f0b005e;

        public static int item_news_button = 0x7f0b005f;

        public static int item_news_date = 0x7f0b0060;

        public static int item_offer = 0x7f0b0061;

        public static int item_offer_vp = 0x7f0b0062;

        public static int item_org_address = 0x7f0b0063;

        public static int item_org_tel = 0x7f0b0064;

        public static int item_org_url = 0x7f0b0065;

        public static int item_org_vp = 0x7f0b0066;

        public static int item_organization = 0x7f0b0067;

        public static int item_post = 0x7f0b0068;

        public static int item_post_org = 0x7f0b0069;

        public static int item_review = 0x7f0b006a;

        public static int item_search_result = 0x7f0b006b;

        public static int item_shortcut = 0x7f0b006c;

        public static int message_bottom_bar = 0x7f0b0080;

        public static int nav_header_main = 0x7f0b00a1;

        public static int one_click_sign_in = 0x7f0b00b5;

        public static int tab_item_bottom = 0x7f0b00ba;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 0x7f0d0000;

        public static int menu_organization = 0x7f0d0001;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_valnelor = 0x7f0e0000;

        public static int ic_launcher = 0x7f0e0001;

        public static int ic_launcher_5 = 0x7f0e0002;

        public static int ic_launcher_6 = 0x7f0e0003;

        public static int ic_launcher_7 = 0x7f0e0004;

        public static int ic_launcher_foreground = 0x7f0e0005;

        public static int ic_launcher_new = 0x7f0e0006;

        public static int ic_launcher_new_2 = 0x7f0e0007;

        public static int ic_launcher_new_3 = 0x7f0e0008;

        public static int ic_launcher_new_3_round = 0x7f0e0009;

        public static int ic_launcher_new_4 = 0x7f0e000a;

        public static int ic_launcher_new_8 = 0x7f0e000b;

        public static int ic_launcher_new_new = 0x7f0e000c;

        public static int ic_launcher_new_new_round = 0x7f0e000d;

        public static int new_icon = 0x7f0e000e;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int _okaygorod = 0x7f100000;

        private raw() {
        }
    }

    public static final class string {
        public static int accepted = 0x7f11001b;

        public static int action_settings = 0x7f11001c;

        public static int add = 0x7f11001d;

        public static int add_news = 0x7f11001e;

        public static int add_organization = 0x7f11001f;

        public static int add_photo = 0x7f110020;

        public static int add_to_favorites = 0x7f110021;

        public static int add_video_link = 0x7f110022;

        public static int address = 0x7f110023;

        public static int ads = 0x7f110024;

        public static int allow = 0x7f110025;

        public static int alphabet_city = 0x7f110026;

        public static int already_signed_up = 0x7f110027;

        public static int announcements = 0x7f110029;

        public static int app_name = 0x7f11002b;

        public static int ask_question = 0x7f11002d;

        public static int business_title = 0x7f110035;

        public static int by_distance = 0x7f110036;

        public static int by_rating = 0x7f110037;

        public static int by_reviews = 0x7f110038;

        public static int call = 0x7f110039;

        public static int change_photo = 0x7f110042;

        public static int choose_city = 0x7f110046;

        public static int cities = 0x7f110047;

        public static int classifieds = 0x7f110048;

        public static int comment_body = 0x7f110061;

        public static int comments = 0x7f110062;

        public static int company_added = 0x7f110075;

        public static int company_removed = 0x7f110076;

        public static int contacts = 0x7f110077;

        public static int details = 0x7f110078;

        public static int edit_profile = 0x7f110079;

        public static int email = 0x7f11007a;

        public static int empty_announcements = 0x7f11007b;

        public static int empty_shares = 0x7f11007c;

        public static int enter = 0x7f11007d;

        public static int enter_email = 0x7f11007e;

        public static int enter_password = 0x7f11007f;

        public static int entry = 0x7f110080;

        public static int exit = 0x7f11008d;

        public static int facebook_app_id = 0x7f110091;

        public static int favorites = 0x7f110092;

        public static int fb_login_protocol_scheme = 0x7f110093;

        public static int filter = 0x7f110094;

        public static int forgot_password = 0x7f110095;

        public static int forum = 0x7f110096;

        public static int google_android_map_api_key = 0x7f110098;

        public static int guide = 0x7f110099;

        public static int hello_blank_fragment = 0x7f11009a;

        public static int help = 0x7f11009b;

        public static int home = 0x7f11009d;

        public static int info = 0x7f11009f;

        public static int job_offers = 0x7f1100a2;

        public static int leave_review = 0x7f1100a3;

        public static int location_info = 0x7f1100a4;

        public static int login_to_see = 0x7f1100a5;

        public static int login_to_write = 0x7f1100a6;

        public static int login_to_write_post = 0x7f1100a7;

        public static int max_number_of_pictures = 0x7f1100ce;

        public static int name = 0x7f11010d;

        public static int navigation_drawer_close = 0x7f11010e;

        public static int navigation_drawer_open = 0x7f11010f;

        public static int near_city = 0x7f110110;

        public static int news = 0x7f110111;

        public static int next = 0x7f110112;

        public static int no = 0x7f110113;

        public static int no_comments = 0x7f110115;

        public static int no_connection = 0x7f110116;

        public static int no_location_detected = 0x7f110117;

        public static int notifications_info = 0x7f11011a;

        public static int ok_app_id = 0x7f11011b;

        public static int ok_app_key = 0x7f11011c;

        public static int one_click_sign_in = 0x7f11011d;

        public static int organisations = 0x7f11011e;

        public static int organization_name = 0x7f11011f;

        public static int permission_denied_explanation = 0x7f110125;

        public static int permission_rationale = 0x7f110126;

        public static int phone = 0x7f110127;

        public static int refresh = 0x7f110129;

        public static int reg_info = 0x7f11012a;

        public static int remember_password = 0x7f11012b;

        public static int reset = 0x7f11012c;

        public static int restore = 0x7f11012d;

        public static int restore_password_info = 0x7f11012e;

        public static int reviews = 0x7f110130;

        public static int save = 0x7f110131;

        public static int search = 0x7f110132;

        public static int send = 0x7f110137;

        public static int settings = 0x7f110138;

        public static int sign_in = 0x7f11013b;

        public static int sign_in2 = 0x7f11013c;

        public static int sign_up = 0x7f11013d;

        public static int skip = 0x7f11013e;

        public static int social_networks = 0x7f11013f;

        public static int source = 0x7f110140;

        public static int source_author = 0x7f110141;

        public static int special_offers = 0x7f110142;

        public static int temp_mail = 0x7f110145;

        public static int temp_pass = 0x7f110146;

        public static int text = 0x7f110147;

        public static int title = 0x7f110148;

        public static int title_activity_main = 0x7f110149;

        public static int title_activity_main2 = 0x7f11014a;

        public static int top_title = 0x7f11014b;

        public static int upload = 0x7f11014c;

        public static int upload_file = 0x7f11014d;

        public static int upload_photo = 0x7f11014e;

        public static int upload_picture = 0x7f11014f;

        public static int welcome = 0x7f110154;

        public static int working_time = 0x7f110155;

        public static int yandex_api_key = 0x7f110159;

        public static int your_city = 0x7f11015a;

        public static int your_email = 0x7f11015b;

        public static int your_message = 0x7f11015c;

        public static int your_name = 0x7f11015d;

        public static int your_surname = 0x7f11015e;

        public static int youtube_player_missing_err = 0x7f11015f;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f12000b;

        public static int AppTheme_AppBarOverlay = 0x7f12000c;

        public static int AppTheme_NoActionBar = 0x7f12000d;

        public static int AppTheme_NoActionBar_Splash = 0x7f12000e;

        public static int AppTheme_NoActionBar_WebView = 0x7f12000f;

        public static int AppTheme_PopupOverlay = 0x7f120010;

        public static int AppTheme_Transparent = 0x7f120011;

        public static int BlueBubble = 0x7f120126;

        public static int BlueStripe = 0x7f120127;

        public static int BorderlessButton = 0x7f120128;

        public static int BorderlessButton_Blue = 0x7f120129;

        public static int BorderlessButton_Small = 0x7f12012a;

        public static int BottomTabLayout = 0x7f12012b;

        public static int Button = 0x7f12012c;

        public static int Button_Blue = 0x7f12012d;

        public static int CircleIndicator = 0x7f120131;

        public static int EditText = 0x7f120132;

        public static int EditText_Big = 0x7f120133;

        public static int HeaderText = 0x7f120134;

        public static int MySearchViewStyle = 0x7f120149;

        public static int OrganisationButton = 0x7f12014a;

        public static int RatingBar = 0x7f120159;

        public static int TabLayout = 0x7f1201aa;

        public static int Text = 0x7f1201ab;

        public static int Text_Big = 0x7f1201ac;

        public static int Text_Blue = 0x7f1201ad;

        public static int Text_Blue2 = 0x7f1201b1;

        public static int Text_Blue_Big = 0x7f1201ae;

        public static int Text_Blue_Bold = 0x7f1201af;

        public static int Text_Blue_Medium = 0x7f1201b0;

        public static int Text_Gray = 0x7f1201b2;

        public static int Text_Gray_Small = 0x7f1201b3;

        public static int Text_Tiny = 0x7f1201b4;

        public static int Text_White = 0x7f1201b5;

        public static int Text_White_Huge = 0x7f1201b6;

        public static int cursorColor = 0x7f12049c;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f140000;

        private xml() {
        }
    }

}
