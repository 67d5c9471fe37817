package com.torbedex.rcplayer;

/**
 * Wrapper class for all resource id of this application.
 *
 */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int move_down=0x7f040002;
        public static final int move_up=0x7f040003;
    }
    public static final class attr {
        public static final int confirm_logout=0x7f01000c;
        public static final int fetch_user_info=0x7f01000d;
        public static final int login_text=0x7f01000e;
        public static final int logout_text=0x7f01000f;
        public static final int preset_size=0x7f010010;
        public static final int is_cropped=0x7f010011;
        public static final int mode=0x7f010012;
        public static final int viewAbove=0x7f010013;
        public static final int viewBehind=0x7f010014;
        public static final int behindOffset=0x7f010015;
        public static final int behindWidth=0x7f010016;
        public static final int behindScrollScale=0x7f010017;
        public static final int touchModeAbove=0x7f010018;
        public static final int touchModeBehind=0x7f010019;
        public static final int shadowDrawable=0x7f01001a;
        public static final int shadowWidth=0x7f01001b;
        public static final int fadeEnabled=0x7f01001c;
        public static final int fadeDegree=0x7f01001d;

        public static final int selectorEnabled=0x7f01001e;
        public static final int selectorDrawable=0x7f01001f;
        public static final int text=0x7f010020;
        public static final int textColor=0x7f010021;
        public static final int textSize=0x7f010022;
        public static final int barColor=0x7f010023;
        public static final int rimColor=0x7f010024;
        public static final int rimWidth=0x7f010025;
        public static final int spinSpeed=0x7f010026;
        public static final int delayMillis=0x7f010027;
        public static final int circleColor=0x7f010028;
        public static final int radius=0x7f010029;
        public static final int barWidth=0x7f01002a;
        public static final int barLength=0x7f01002b;
        public static final int contourColor=0x7f01002c;
        public static final int contourSize=0x7f01002d;
        public static final int show_pictures=0x7f010000;
        public static final int extra_fields=0x7f010001;
        public static final int show_title_bar=0x7f010002;
        public static final int title_text=0x7f010003;
        public static final int done_button_text=0x7f010004;
        public static final int title_bar_background=0x7f010005;
        public static final int done_button_background=0x7f010006;
        public static final int multi_select=0x7f010007;
        public static final int radius_in_meters=0x7f010008;
        public static final int results_limit=0x7f010009;
        public static final int search_text=0x7f01000a;
        public static final int show_search_box=0x7f01000b;
    }
    public static final class color {
        public static final int com_facebook_blue=0x7f080000;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f080002;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f080001;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f080003;
        public static final int com_facebook_loginview_text_color=0x7f080004;
        public static final int device_list_background=0x7f080005;
    }
    public static final class dimen {
        public static final int FLING_MIN_DISTANCE = 0x7f090010;
        public static final int NOW_PLAYING_HEIGHT = 0x7f090011;
        public static final int activity_horizontal_margin = 0x7f090018;
        public static final int com_facebook_loginview_height=0x7f090007;
        public static final int com_facebook_loginview_padding_bottom=0x7f090005;
        public static final int com_facebook_loginview_padding_left=0x7f090002;
        public static final int com_facebook_loginview_padding_right=0x7f090003;
        public static final int com_facebook_loginview_padding_top=0x7f090004;
        public static final int com_facebook_loginview_text_size=0x7f090008;
        public static final int com_facebook_loginview_width=0x7f090006;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f09000b;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f09000a;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f090009;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f090001;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f090000;
        public static final int dialog_margin=0x7f09000f;
        public static final int intervalDistance = 0x7f090016;
        public static final int list_padding = 0x7f09000d;
        public static final int lyric_List_height = 0x7f090017;
        public static final int lyricFontSize = 0x7f090012;
        public static final int lyricMarginBottom = 0x7f090015;
        public static final int lyricSingleLineHeight = 0x7f090014;
        public static final int shadow_width = 0x7f09000e;

        public static final int slidingmenu_width = 0x7f09000c;
        public static final int subtitleFontSize= 0x7f090013;

    }
    public static final class drawable {
        public static final int background = 0x7f020000;
        public static final int com_facebook_button_check=0x7f020001;
        public static final int com_facebook_button_check_off=0x7f020002;
        public static final int com_facebook_button_check_on=0x7f020003;
        public static final int com_facebook_button_grey_focused=0x7f020004;
        public static final int com_facebook_button_grey_normal=0x7f020005;
        public static final int com_facebook_button_grey_pressed = 0x7f020006;
        public static final int com_facebook_close=0x7f020007;
        public static final int com_facebook_icon=0x7f020008;
        public static final int com_facebook_list_divider=0x7f020009;
        public static final int com_facebook_list_section_header_background=0x7f02000a;
        public static final int com_facebook_loginbutton_blue=0x7f02000b;
        public static final int com_facebook_loginbutton_blue_focused=0x7f02000c;
        public static final int com_facebook_loginbutton_blue_normal=0x7f02000d;
        public static final int com_facebook_loginbutton_blue_pressed=0x7f02000e;
        public static final int com_facebook_loginbutton_silver = 0x7f02000f;
        public static final int com_facebook_logo=0x7f020010;
        public static final int com_facebook_picker_item_background=0x7f020011;
        public static final int com_facebook_picker_list_focused = 0x7f020012;
        public static final int com_facebook_picker_list_longpressed = 0x7f020013;
        public static final int com_facebook_picker_list_pressed = 0x7f020014;
        public static final int com_facebook_picker_list_selector = 0x7f020015;
        public static final int com_facebook_picker_list_selector_background_transition = 0x7f020016;
        public static final int com_facebook_picker_list_selector_disabled = 0x7f020017;
        public static final int com_facebook_picker_top_button = 0x7f020018;
        public static final int com_facebook_place_default_icon=0x7f020019;
        public static final int com_facebook_profile_default_icon=0x7f02001a;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02001b;
        public static final int com_facebook_profile_picture_blank_square=0x7f02001c;
        public static final int com_facebook_top_background=0x7f02001d;
        public static final int com_facebook_top_button=0x7f02001e;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02001f;
        public static final int ic_accept_dark=0x7f020020;
        public static final int ic_audio_thumbnail=0x7f020021;
        public static final int ic_back=0x7f020022;
        public static final int ic_back_dark=0x7f020023;
        public static final int ic_button_ok=0x7f020024;
        public static final int ic_category_background = 0x7f020025;
        public static final int ic_close=0x7f020026;
        public static final int ic_dlna=0x7f020027;
        public static final int ic_dmc_opened=0x7f020028;
        public static final int ic_dropbox=0x7f020029;
        public static final int ic_dropbox_color=0x7f02002a;
        public static final int ic_dropbox_folder_spinner=0x7f02002b;
        public static final int ic_dropbox_new_folder=0x7f02002c;
        public static final int ic_error=0x7f02002d;
        public static final int ic_expand=0x7f02002e;
        public static final int ic_expand_dark=0x7f02002f;
        public static final int ic_facebook=0x7f020030;
        public static final int ic_facebook_color = 0x7f020031;
        public static final int ic_facebook_login = 0x7f020032;
        public static final int ic_facebook_profile = 0x7f020033;
        public static final int ic_favorite=0x7f020034;
        public static final int ic_folder_thumbnail=0x7f020035;
        public static final int ic_image_thumbnail=0x7f020036;
        public static final int ic_launcher=0x7f020037;
        public static final int ic_list_dark = 0x7f020038;
        public static final int ic_local_player=0x7f020039;
        public static final int ic_logout=0x7f02003a;
        public static final int ic_music_thumbnail=0x7f02003b;
        public static final int ic_play_to=0x7f02003c;
        public static final int ic_player_download = 0x7f02003d;
        public static final int ic_player_next = 0x7f02003e;
        public static final int ic_player_pause = 0x7f02003f;
        public static final int ic_player_pause_light = 0x7f020040;
        public static final int ic_player_play = 0x7f020041;
        public static final int ic_player_play_light = 0x7f020042;
        public static final int ic_player_previous = 0x7f020043;
        public static final int ic_player_repeat = 0x7f020044;
        public static final int ic_player_repeat_on = 0x7f020045;
        public static final int ic_player_repeat_one = 0x7f020046;
        public static final int ic_player_shuffle = 0x7f020047;
        public static final int ic_player_stop = 0x7f020048;
        public static final int ic_player_tools = 0x7f020049;
        public static final int ic_refresh = 0x7f02004a;
        public static final int ic_renderer_setting = 0x7f02004b;
        public static final int ic_samba=0x7f02004c;
        public static final int ic_sdcard=0x7f02004d;
        public static final int ic_search=0x7f02004e;
        public static final int ic_search_lyric=0x7f02004f;
        public static final int ic_setting_file_list = 0x7f020050;
        public static final int ic_setting_general = 0x7f020051;
        public static final int ic_share=0x7f020052;
        public static final int ic_singer=0x7f020053;
        public static final int ic_switch_user=0x7f020054;
        public static final int ic_upload=0x7f020055;
        public static final int ic_video_thumbnail=0x7f020056;
        public static final int ic_volume=0x7f020057;
        public static final int ic_volume_muted=0x7f020058;
        public static final int note_play_to = 0x7f020059;
        public static final int note_swipe_left = 0x7f02005a;
        public static final int note_swipe_right = 0x7f02005b;
        public static final int nowplaying_background = 0x7f02005c;
        public static final int shadow = 0x7f02005d;
        public static final int shadowright = 0x7f02005e;
        public static final int volume_style = 0x7f02005f;


    }

    public static final class id {
        public static final int about_text = 0x7f060025;
        public static final int action_about = 0x7f0600b1;
        public static final int action_bar_layout = 0x7f060008;
        public static final int action_exit = 0x7f0600b2;
        public static final int action_settings = 0x7f0600b0;
        public static final int browser_cancel_loading = 0x7f06005f;
        public static final int com_facebook_login_activity_progress_bar = 0x7f06000b;
        public static final int com_facebook_picker_activity_circle=0x7f06000a;
        public static final int com_facebook_picker_checkbox = 0x7f06000d;
        public static final int com_facebook_picker_checkbox_stub = 0x7f060011;
        public static final int com_facebook_picker_divider=0x7f060015;
        public static final int com_facebook_picker_done_button = 0x7f060014;
        public static final int com_facebook_picker_image = 0x7f06000e;
        public static final int com_facebook_picker_list_section_header = 0x7f060012;
        public static final int com_facebook_picker_list_view = 0x7f060009;
        public static final int com_facebook_picker_profile_pic_stub = 0x7f06000f;
        public static final int com_facebook_picker_row_activity_circle = 0x7f06000c;
        public static final int com_facebook_picker_title = 0x7f060010;
        public static final int com_facebook_picker_title_bar = 0x7f060017;
        public static final int com_facebook_picker_title_bar_stub = 0x7f060016;
        public static final int com_facebook_picker_top_bar = 0x7f060013;
        public static final int com_facebook_placepickerfragment_search_box_stub = 0x7f060018;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f06001d;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f06001b;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f06001c;
        public static final int device_item_funtion_button = 0x7f060024;
        public static final int device_item_icon = 0x7f060021;
        public static final int device_item_name=0x7f060023;
        public static final int device_list_cate_image = 0x7f06001f;
        public static final int device_list_cate_name = 0x7f06001e;
        public static final int device_list_cate_progress = 0x7f060020;
        public static final int device_opened = 0x7f060022;
        public static final int dmrlist_layout = 0x7f060073;
        public static final int download_layout = 0x7f0600a3;
        public static final int download_path = 0x7f0600a6;
        public static final int file_browser = 0x7f06005d;
        public static final int file_browser_back = 0x7f060059;
        public static final int file_browser_item_image = 0x7f060055;
        public static final int file_browser_item_layout = 0x7f060054;
        public static final int file_browser_item_name = 0x7f060056;
        public static final int file_browser_path = 0x7f06005b;
        public static final int file_browser_path_scrollview = 0x7f06005a;
        public static final int file_browser_path_view = 0x7f06005c;
        public static final int folder_browser_back = 0x7f0600a4;
        public static final int folder_browser_icon = 0x7f0600ab;
        public static final int folder_browser_item_view = 0x7f0600aa;
        public static final int folder_browser_name = 0x7f0600ac;
        public static final int folder_browser_path_scrollview = 0x7f0600a5;
        public static final int folder_browser_radio = 0x7f0600a9;
        public static final int folder_browser_set_folder = 0x7f0600a7;
        public static final int fullscreen = 0x7f060006;
        public static final int iconlist_item_icon = 0x7f06004e;
        public static final int iconlist_item_text = 0x7f06004f;
        public static final int image_pager_loading_progress = 0x7f060085;
        public static final int image_pager_photoview = 0x7f060084;
        public static final int interval_seekbar = 0x7f0600ad;
        public static final int large = 0x7f060002;
        public static final int left = 0x7f060003;
        public static final int loading_progress_bar_view = 0x7f06005e;
        public static final int local_player_title_bar_layout = 0x7f060091;
        public static final int local_player_view = 0x7f060075;
        public static final int lyric_search_list = 0x7f060026;
        public static final int lyric_search_list_text = 0x7f060057;
        public static final int lyric_search_message = 0x7f060027;
        public static final int lyric_search_progress = 0x7f060028;
        public static final int main_layout=0x7f060058;
        public static final int margin = 0x7f060005;
        /** View ids for the notification player */
        public static final int music_notification_albuim = 0x7f06006e;
        public static final int music_notification_artist = 0x7f06006d;
        public static final int music_notification_close = 0x7f06006f;
        public static final int music_notification_layout=0x7f06006a;
        public static final int music_notification_next=0x7f060072;
        public static final int music_notification_play=0x7f060071;
        public static final int music_notification_prev=0x7f060070;
        public static final int music_notification_thumbnail=0x7f06006b;
        public static final int music_notification_title=0x7f06006c;
        public static final int normal = 0x7f060001;
        public static final int note_layout = 0x7f060066;
        public static final int note_step1_layout = 0x7f060067;
        public static final int note_step2_layout = 0x7f060068;
        public static final int note_step3_layout = 0x7f060069;
        public static final int now_playing_layout=0x7f060060;
        public static final int now_playing_music_artist=0x7f060063;
        public static final int now_playing_music_title=0x7f060062;
        public static final int now_playing_play_button=0x7f060064;
        public static final int now_playing_thumbnail=0x7f060061;
        public static final int path_view_list = 0x7f060074;
        public static final int picker_subtitle = 0x7f06001a;
        public static final int play_list_item_name = 0x7f060076;
        public static final int player_back_main = 0x7f060092;
        public static final int player_btn_next = 0x7f060082;
        public static final int player_btn_pause = 0x7f06007f;
        public static final int player_btn_play = 0x7f060080;
        public static final int player_btn_previous=0x7f06007e;
        public static final int player_btn_repeat=0x7f06007d;
        public static final int player_btn_tools=0x7f060083;
        public static final int player_control_bar_layout=0x7f060077;
        public static final int player_current_time=0x7f060079;
        public static final int player_duration=0x7f06007b;
        public static final int player_general_settings=0x7f0600ae;
        public static final int player_image_view=0x7f060086;
        public static final int player_layout=0x7f060065;
        public static final int player_loading=0x7f060081;
        public static final int player_music_albuim = 0x7f06008f;
        public static final int player_music_artist = 0x7f06008d;
        public static final int player_music_info_layout = 0x7f06008c;
        public static final int player_music_layout = 0x7f060088;
        public static final int player_music_lyric_loading = 0x7f06008a;
        public static final int player_music_lyric_view = 0x7f06008b;
        public static final int player_music_thumbnail = 0x7f060089;
        public static final int player_music_title = 0x7f06008e;
        public static final int player_music_touch_area = 0x7f060090;
        public static final int player_play_list = 0x7f060093;
        public static final int player_playto=0x7f060094;
        public static final int player_progress_view=0x7f060087;
        public static final int player_seek_layout=0x7f060078;
        public static final int player_seekbar=0x7f06007a;
        public static final int player_tools_layout=0x7f060095;
        public static final int player_tools_search_lyric=0x7f060097;
        public static final int player_tools_share=0x7f060096;
        public static final int player_video_layout=0x7f060098;
        public static final int player_video_progress = 0x7f06009c;
        public static final int player_video_subtitle = 0x7f06009b;
        public static final int player_video_thumbnail = 0x7f06009d;
        public static final int player_video_title = 0x7f06009e;
        public static final int player_video_touch_area = 0x7f06009f;
        public static final int player_video_view=0x7f06009a;
        public static final int player_video_view_layout = 0x7f060099;
        public static final int player_volume_button=0x7f06007c;
        public static final int player_volume_layout=0x7f0600a0;
        public static final int player_volume_seekbar = 0x7f0600a2;
        public static final int player_volume_text=0x7f0600a1;
        public static final int pref_sdcard_browse = 0x7f0600a8;
        public static final int right = 0x7f060004;
        public static final int samba_logon=0x7f060029;
        public static final int samba_logon_account=0x7f06002e;
        public static final int samba_logon_account_layout = 0x7f06002d;
        public static final int samba_logon_account_value=0x7f06002f;
        public static final int samba_logon_anonymous_layout=0x7f06002a;
        public static final int samba_logon_anonymous_text=0x7f06002c;
        public static final int samba_logon_anonymous_value=0x7f06002b;
        public static final int samba_logon_password=0x7f060031;
        public static final int samba_logon_password_layout = 0x7f060030;
        public static final int samba_logon_password_value=0x7f060032;
        public static final int search_box = 0x7f060019;
        public static final int selected_view = 0x7f060007;
        public static final int small = 0x7f060000;
        public static final int share_button_back = 0x7f060052;
        public static final int share_button_next = 0x7f060053;
        public static final int share_to_account_name = 0x7f060051;
        public static final int share_to_account_picture = 0x7f060050;
        public static final int share_to_dropbox_folder_list = 0x7f06003d;
        public static final int share_to_dropbox_folder_path_layout = 0x7f060036;
        public static final int share_to_dropbox_folder_progress = 0x7f06003e;
        public static final int share_to_dropbox_folder_spinner = 0x7f060037;
        public static final int share_to_dropbox_layout = 0x7f060034;
        public static final int share_to_dropbox_new_folder_button = 0x7f060035;
        public static final int share_to_dropbox_new_folder_layout = 0x7f060039;
        public static final int share_to_dropbox_new_folder_name = 0x7f06003a;
        public static final int share_to_dropbox_new_folder_ok = 0x7f06003b;
        public static final int share_to_dropbox_path = 0x7f060038;
        public static final int share_to_facebook_description = 0x7f060041;
        public static final int share_to_facebook_folder_description = 0x7f060048;
        public static final int share_to_facebook_folder_list = 0x7f06004a;
        public static final int share_to_facebook_folder_list_layout = 0x7f060049;
        public static final int share_to_facebook_folder_message = 0x7f06004c;
        public static final int share_to_facebook_folder_name = 0x7f060046;
        public static final int share_to_facebook_folder_progress = 0x7f06004b;
        public static final int share_to_facebook_folder_refresh = 0x7f06004d;
        public static final int share_to_facebook_layout = 0x7f06003f;
        public static final int share_to_facebook_new_folder_description_layout = 0x7f060047;
        public static final int share_to_facebook_new_folder_layout = 0x7f060045;
        public static final int share_to_facebook_step1 = 0x7f060040;
        public static final int share_to_facebook_step2 = 0x7f060042;
        public static final int share_to_facebook_tab_exist_folder = 0x7f060043;
        public static final int share_to_facebook_tab_new_folder = 0x7f060044;
        public static final int share_to_folder_list_layout = 0x7f06003c;
        public static final int share_to_grid_view = 0x7f060033;
        public static final int slidingmenumain = 0x7f0600af;
    }
    public static final class integer {
        public static final int num_cols = 0x7f0b0000;
    }
    public static final class layout {
        public static final int action_bar = 0x7f030000;
        public static final int com_facebook_friendpickerfragment = 0x7f030001;
        public static final int com_facebook_login_activity_layout = 0x7f030002;
        public static final int com_facebook_picker_activity_circle_row = 0x7f030003;
        public static final int com_facebook_picker_checkbox = 0x7f030004;
        public static final int com_facebook_picker_image = 0x7f030005;
        public static final int com_facebook_picker_list_row = 0x7f030006;
        public static final int com_facebook_picker_list_section_header = 0x7f030007;
        public static final int com_facebook_picker_search_box = 0x7f030008;
        public static final int com_facebook_picker_title_bar = 0x7f030009;
        public static final int com_facebook_picker_title_bar_stub = 0x7f03000a;
        public static final int com_facebook_placepickerfragment = 0x7f03000b;
        public static final int com_facebook_placepickerfragment_list_row = 0x7f03000c;
        public static final int com_facebook_usersettingsfragment = 0x7f03000d;
        public static final int device_cate = 0x7f03000e;
        public static final int device_item = 0x7f03000f;
        public static final int dialog_about=0x7f030010;
        public static final int dialog_lyric_search = 0x7f030011;
        public static final int dialog_samba_logon = 0x7f030012;
        public static final int dialog_share_to = 0x7f030013;
        public static final int dialog_share_to_dropbox=0x7f030014;
        public static final int dialog_share_to_facebook = 0x7f030015;
        public static final int dialog_share_to_folder_item = 0x7f030016;
        public static final int dialog_share_to_item=0x7f030017;
        public static final int dialog_share_to_layout = 0x7f030018;
        public static final int file_browse_adapter = 0x7f030019;
        public static final int general_preferences = 0x7f03001a;
        public static final int lyric_search_adapter = 0x7f03001b;
        public static final int main=0x7f03001c;
        public static final int main_note = 0x7f03001d;
        public static final int media_renderer_preferences=0x7f03001e;
        public static final int music_notification_big=0x7f03001f;
        public static final int music_notification_small=0x7f030020;
        public static final int path_view = 0x7f030021;
        public static final int path_view_list_item = 0x7f030022;
        public static final int play_list_image_item = 0x7f030023;
        public static final int play_list_item=0x7f030024;
        public static final int player_control_bar=0x7f030025;
        public static final int player_image_pager_item=0x7f030026;
        public static final int player_layout=0x7f030027;
        public static final int player_music = 0x7f030028;
        public static final int player_title_bar = 0x7f030029;
        public static final int player_tool_bar=0x7f03002a;
        public static final int player_video = 0x7f03002b;
        public static final int player_volume = 0x7f03002c;
        public static final int pref_folder_browser=0x7f03002d;
        public static final int pref_folder_browser_item_list=0x7f03002e;
        public static final int pref_interval=0x7f03002f;
        public static final int preference_header_item=0x7f030030;
        public static final int preference_headers_licensed=0x7f030031;
        public static final int slidingmenumain=0x7f030032;
    }
    public static final class menu {
        public static final int rcplayer = 0x7f0c0000;
    }
    public static final class raw {
        public static final int dirlisting=0x7f050000;
        public static final int nodirlisting     =0x7f050001;
        public static final int notfound        =0x7f050002;
    }
    public static final class string {
        public static final int KEY_Device_Name = 0x7f07003e;
        public static final int KEY_Download_Path = 0x7f070040;
        public static final int KEY_First_Open = 0x7f070044;
        public static final int KEY_Image_Switch_Interval = 0x7f07003d;
        public static final int KEY_Media_Renderer_Direct_Play = 0x7f070043;
        public static final int KEY_Media_Renderer_Enable = 0x7f070042;
        public static final int KEY_Save_Setting = 0x7f07003f;
        public static final int KEY_Show_Hidden_File = 0x7f070041;
        public static final int action_about = 0x7f070024;
        public static final int action_exit = 0x7f070025;
        public static final int action_settings = 0x7f070023;
        public static final int app_close = 0x7f07001a;
        public static final int app_name = 0x7f070019;
        public static final int browse_fail = 0x7f07002f;
        public static final int browse_fail_500 = 0x7f07002e;
        public static final int com_facebook_choose_friends = 0x7f07000f;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f070000;
        public static final int com_facebook_internet_permission_error_message = 0x7f070013;
        public static final int com_facebook_internet_permission_error_title = 0x7f070012;
        public static final int com_facebook_loading=0x7f070011;
        public static final int com_facebook_loginview_cancel_action = 0x7f070006;
        public static final int com_facebook_loginview_log_in_button=0x7f070002;
        public static final int com_facebook_loginview_log_out_action=0x7f070005;
        public static final int com_facebook_loginview_log_out_button=0x7f070001;
        public static final int com_facebook_loginview_logged_in_as=0x7f070003;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f070004;
        public static final int com_facebook_logo_content_description = 0x7f070007;
        public static final int com_facebook_nearby = 0x7f070010;
        public static final int com_facebook_picker_done_button_text = 0x7f07000e;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f07000c;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f07000b;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f07000d;
        public static final int com_facebook_requesterror_password_changed = 0x7f070016;
        public static final int com_facebook_requesterror_permissions = 0x7f070018;
        public static final int com_facebook_requesterror_reconnect = 0x7f070017;
        public static final int com_facebook_requesterror_relogin = 0x7f070015;
        public static final int com_facebook_requesterror_web_login = 0x7f070014;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f070008;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f070009;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f07000a;
        public static final int dialog_btn_back = 0x7f070020;
        public static final int dialog_btn_cancel = 0x7f07001b;
        public static final int dialog_btn_login = 0x7f07001d;
        public static final int dialog_btn_next = 0x7f07001f;
        public static final int dialog_btn_ok = 0x7f07001c;
        public static final int dialog_btn_refresh = 0x7f070021;
        public static final int dialog_retry = 0x7f070022;
        public static final int dialog_title_error = 0x7f07001e;
        public static final int dms_cloud_drive = 0x7f070027;
        public static final int dms_internal_storage = 0x7f07002d;
        public static final int dms_local_device = 0x7f070026;
        public static final int dms_media_server = 0x7f070029;
        public static final int dms_samba = 0x7f070028;
        public static final int facebook_app_id = 0x7f07005a;
        public static final int first_note_step1 = 0x7f070073;
        public static final int first_note_step2 = 0x7f070074;
        public static final int first_note_step3 = 0x7f070075;
        public static final int image_player_loading = 0x7f070072;
        public static final int lryic_search_result_title = 0x7f070046;
        public static final int lyric_downloading = 0x7f070047;
        public static final int lyric_search_error_no_network = 0x7f07004a;
        public static final int lyric_search_error_timeout = 0x7f07004b;
        public static final int lyric_search_error_unknown = 0x7f07004c;
        public static final int lyric_search_no_result = 0x7f070049;
        public static final int lyric_search_title=0x7f070048;
        public static final int output_device_cat_local = 0x7f07002b;
        public static final int output_device_cat_renderer=0x7f07002a;
        public static final int path_view_title = 0x7f07002c;
        public static final int player_default_time_text = 0x7f070045;
        public static final int pref_cat_controller_bar = 0x7f070032;
        public static final int pref_cat_file_list = 0x7f070031;
        public static final int pref_cat_general = 0x7f070030;
        public static final int pref_cat_media_renderer = 0x7f07003a;
        public static final int pref_download_path_title = 0x7f070037;
        public static final int pref_folder_browser_note = 0x7f070038;
        public static final int pref_general_device_name = 0x7f070034;
        public static final int pref_interval_second_string = 0x7f070035;
        public static final int pref_interval_title=0x7f070033;
        public static final int pref_media_renderer_direct_play = 0x7f07003c;
        public static final int pref_media_renderer_enable = 0x7f07003b;
        public static final int pref_save_setting_title=0x7f070036;
        public static final int pref_show_hidden_file = 0x7f070039;
        public static final int samba_account = 0x7f070054;
        public static final int samba_account_value = 0x7f070055;
        public static final int samba_anonymous = 0x7f070058;
        public static final int samba_change_user = 0x7f070059;
        public static final int samba_error_connection_failed = 0x7f07004e;
        public static final int samba_error_folders_does_not_exist = 0x7f070050;
        public static final int samba_error_logon_failure = 0x7f07004f;
        public static final int samba_error_network_is_not_connected = 0x7f070053;
        public static final int samba_error_remote_folder_access_denied = 0x7f070051;
        public static final int samba_error_timeout_waiting_for_response = 0x7f070052;
        public static final int samba_password = 0x7f070056;
        public static final int samba_password_value = 0x7f070057;
        public static final int share_account = 0x7f07005b;
        public static final int share_button = 0x7f07005f;
        public static final int share_description = 0x7f07005c;
        public static final int share_description_value = 0x7f07005d;
        public static final int share_file_add_folder_fail = 0x7f070067;
        public static final int share_file_start = 0x7f070066;
        public static final int share_file_upload_file_complete = 0x7f070068;
        public static final int share_file_upload_file_fail = 0x7f070069;
        public static final int share_file_uploading = 0x7f070065;
        public static final int share_folder = 0x7f07005e;
        public static final int share_folder_description = 0x7f070062;
        public static final int share_folder_description_value = 0x7f070063;
        public static final int share_folder_name = 0x7f070060;
        public static final int share_folder_name_value = 0x7f070061;
        public static final int share_list_dialog_title = 0x7f070064;
        public static final int share_to_btn = 0x7f070070;
        public static final int share_to_choose_folder = 0x7f07006f;
        public static final int share_to_dropbox_title = 0x7f07006d;
        public static final int share_to_facebook_title = 0x7f07006c;
        public static final int share_to_foldr_name_empty = 0x7f070071;
        public static final int share_to_new_folder = 0x7f07006e;
        public static final int share_type_dropbox = 0x7f07006b;
        public static final int share_type_facebook = 0x7f07006a;
        public static final int unknown_error = 0x7f07004d;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0002;
        public static final int AppTheme = 0x7f0a0003;
        public static final int CustomPreference = 0x7f0a0007;
        public static final int DeviceListCategory = 0x7f0a0004;
        public static final int DeviceListItem = 0x7f0a0005;
        public static final int DeviceListItemSelected = 0x7f0a0006;
        public static final int SpinnerDropDownStyle = 0x7f0a0008;
        public static final int com_facebook_loginview_default_style=0x7f0a0000;
        public static final int com_facebook_loginview_silver_style=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] ProgressWheel={
                0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025,
                0x7f010026, 0x7f010027, 0x7f010028,
                0x7f010029, 0x7f01002a, 0x7f01002b,
                0x7f01002c, 0x7f01002d
        };
        public static final int ProgressWheel_barLength=0x0000000b;
        public static final int ProgressWheel_barWidth=0x0000000a;
        public static final int ProgressWheel_barColor=0x00000003;
        public static final int ProgressWheel_text=0x00000000;
        public static final int ProgressWheel_textColor=0x00000001;
        public static final int ProgressWheel_textSize=0x00000002;
        public static final int ProgressWheel_contourColor=0x0000000c;
        public static final int ProgressWheel_contourSize=0x0000000d;
        public static final int ProgressWheel_circleColor=0x00000008;
        public static final int ProgressWheel_radius=0x00000009;
        public static final int ProgressWheel_rimColor=0x00000004;
        public static final int ProgressWheel_rimWidth=0x00000005;
        public static final int ProgressWheel_spinSpeed=0x00000006;
        public static final int ProgressWheel_delayMillis=0x00000007;

        public static final int[] SlidingMenu = {
                0x7f010012, 0x7f010013, 0x7f010014,
                0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d,
                0x7f01001e, 0x7f01001f
        };
        public static final int SlidingMenu_viewAbove=1;
        public static final int SlidingMenu_viewBehind=2;
        public static final int SlidingMenu_behindOffset=3;
        public static final int SlidingMenu_behindWidth=4;
        public static final int SlidingMenu_behindScrollScale=5;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_mode=0;
        public static final int SlidingMenu_touchModeAbove=6;

        public static final int SlidingMenu_touchModeBehind=7;

        public static final int SlidingMenu_shadowWidth=9;

        public static final int SlidingMenu_fadeEnabled=10;

        public static final int SlidingMenu_fadeDegree=11;

        public static final int SlidingMenu_selectorEnabled=12;

        public static final int SlidingMenu_selectorDrawable=13;
        public static final int[] com_facebook_friend_picker_fragment = {
                0x7f010007
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_login_view = {
                0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f
        };
        public static final int com_facebook_login_view_confirm_logout=0;
        public static final int com_facebook_login_view_fetch_user_info=1;
        public static final int com_facebook_login_view_login_text=2;
        public static final int com_facebook_login_view_logout_text=3;
        public static final int[] com_facebook_picker_fragment = {
                0x7f010000, 0x7f010001, 0x7f010002,
                0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006
        };
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int com_facebook_place_picker_fragment[] = {
                0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int[] com_facebook_profile_picture_view={
                0x7f010010, 0x7f010011
        };
        public static final int com_facebook_profile_picture_view_preset_size=0;
        public static final int com_facebook_profile_picture_view_is_cropped=1;
    }
}
