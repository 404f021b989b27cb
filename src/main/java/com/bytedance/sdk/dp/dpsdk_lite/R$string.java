/*
 * Maps each named string resource to the int identifier Android uses to look it up, as a set of
 * public static final int constants with no behavior. Each value is the kind of resource
 * identifier that APIs such as Context.getString(int) take. Every field is a compile-time
 * constant, so the Java compiler copies each value into any class that reads it. A caller compiled
 * against one set of numbers therefore keeps those numbers even if this class later changes, and
 * the values only work if they agree with the resource table packaged with them. The class is
 * final with a private constructor, so it serves only as a namespace for the constants.
 */
package com.bytedance.sdk.dp.dpsdk_lite;

/**
 * Field names sort alphabetically and their values rise in the same order, so across all 200
 * fields no two share a number. Renaming a field breaks source that refers to it, while
 * already-compiled callers keep the inlined number and are unaffected.
 */
public final class R$string {
    /**
     * The first 39 constants, from here through abc_toolbar_collapse_description, run without a
     * gap: 2131623974 − 2131623936 = 38, one step per entry.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    public static final int abc_menu_alt_shortcut_label = 2131623956;
    public static final int abc_menu_ctrl_shortcut_label = 2131623957;
    public static final int abc_menu_delete_shortcut_label = 2131623958;
    public static final int abc_menu_enter_shortcut_label = 2131623959;
    public static final int abc_menu_function_shortcut_label = 2131623960;
    public static final int abc_menu_meta_shortcut_label = 2131623961;
    public static final int abc_menu_shift_shortcut_label = 2131623962;
    public static final int abc_menu_space_shortcut_label = 2131623963;
    public static final int abc_menu_sym_shortcut_label = 2131623964;
    public static final int abc_prepend_shortcut_label = 2131623965;
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    /**
     * Values stop being consecutive from here. app_name is 2131624058, which is 84 above the
     * previous 2131623974, and the next five are spaced unevenly (2131624095, 2131624101,
     * 2131624144, 2131624224, 2131624236). One identifier can never be derived from another by
     * adding an offset, so code must refer to each constant by name.
     */
    public static final int app_name = 2131624058;
    public static final int hours_ago = 2131624095;
    public static final int just_now = 2131624101;
    public static final int minutes_ago = 2131624144;
    public static final int search_menu_title = 2131624224;
    public static final int status_bar_notification_info_overflow = 2131624236;
    /**
     * From ttdp_author_desc_more through ttdp_video_card_text the 154 constants are consecutive
     * again: 2131624439 − 2131624286 = 153.
     */
    public static final int ttdp_author_desc_more = 2131624286;
    public static final int ttdp_author_loadmore_no = 2131624287;
    public static final int ttdp_author_loadmore_yes = 2131624288;
    public static final int ttdp_author_works_count = 2131624289;
    public static final int ttdp_back_tip = 2131624290;
    public static final int ttdp_block_author = 2131624291;
    /**
     * The dialog hint and its numbered variants hint1, hint2 and hint3 are four separate
     * identifiers (2131624292 to 2131624295), not one resource with indexes. Choosing among them
     * means choosing the constant, not adding 1, 2 or 3 to a base value.
     */
    public static final int ttdp_block_author_dialog_hint = 2131624292;
    public static final int ttdp_block_author_dialog_hint1 = 2131624293;
    public static final int ttdp_block_author_dialog_hint2 = 2131624294;
    public static final int ttdp_block_author_dialog_hint3 = 2131624295;
    public static final int ttdp_block_author_failed = 2131624296;
    public static final int ttdp_block_author_hint1 = 2131624297;
    public static final int ttdp_block_author_hint2 = 2131624298;
    public static final int ttdp_block_author_success = 2131624299;
    public static final int ttdp_comment_add_fail = 2131624300;
    public static final int ttdp_comment_base_msg = 2131624301;
    public static final int ttdp_comment_base_msg2 = 2131624302;
    /**
     * ttdp_comment_cancel (2131624303) and ttdp_str_cancel (2131624397) are distinct identifiers
     * despite their similar names. Swapping one for the other loads a different resource.
     */
    public static final int ttdp_comment_cancel = 2131624303;
    public static final int ttdp_comment_delete = 2131624304;
    public static final int ttdp_comment_delete_fail = 2131624305;
    public static final int ttdp_comment_delete_success = 2131624306;
    /**
     * ttdp_comment_delete_v2 has its own value, 2131624307, three above ttdp_comment_delete at
     * 2131624304, so it is not an alias. Switching a caller between the two changes which resource
     * is loaded.
     */
    public static final int ttdp_comment_delete_v2 = 2131624307;
    public static final int ttdp_complete = 2131624308;
    public static final int ttdp_contract_text = 2131624309;
    public static final int ttdp_dislike_index_dislike_hint = 2131624310;
    public static final int ttdp_dislike_index_dislike_text = 2131624311;
    public static final int ttdp_dislike_toast = 2131624312;
    public static final int ttdp_dislike_video = 2131624313;
    public static final int ttdp_double_lick_to_like = 2131624314;
    public static final int ttdp_draw_ad_coupon_click_txt = 2131624315;
    public static final int ttdp_draw_ad_coupon_tips = 2131624316;
    public static final int ttdp_draw_ad_coupon_title = 2131624317;
    public static final int ttdp_draw_follow_no_body = 2131624318;
    public static final int ttdp_draw_follow_no_body_btn = 2131624319;
    public static final int ttdp_draw_follow_succ = 2131624320;
    public static final int ttdp_draw_item_native_ad_avatar_pendent = 2131624321;
    public static final int ttdp_draw_item_native_ad_click_retry_text = 2131624322;
    public static final int ttdp_draw_item_native_ad_enter_live_room = 2131624323;
    public static final int ttdp_draw_item_native_ad_enter_live_tv = 2131624324;
    public static final int ttdp_dynamic_skip = 2131624325;
    public static final int ttdp_empty_favorite_video_hint1 = 2131624326;
    public static final int ttdp_empty_favorite_video_hint2 = 2131624327;
    public static final int ttdp_empty_focus_hint1 = 2131624328;
    public static final int ttdp_empty_focus_hint2 = 2131624329;
    public static final int ttdp_expand_text = 2131624330;
    public static final int ttdp_follow_blocked_author_hint = 2131624331;
    public static final int ttdp_follow_failed_tips = 2131624332;
    public static final int ttdp_follow_hint = 2131624333;
    public static final int ttdp_follow_hint_title = 2131624334;
    public static final int ttdp_follow_part = 2131624335;
    public static final int ttdp_follow_part_hint = 2131624336;
    public static final int ttdp_follow_when_author_blocked = 2131624337;
    public static final int ttdp_go_to_watch_video = 2131624338;
    public static final int ttdp_got_it = 2131624339;
    public static final int ttdp_guest = 2131624340;
    public static final int ttdp_guide_for_follow_step1_content_1 = 2131624341;
    public static final int ttdp_guide_for_follow_step1_content_2 = 2131624342;
    public static final int ttdp_guide_for_follow_step1_title = 2131624343;
    public static final int ttdp_home_page_focus_text = 2131624344;
    public static final int ttdp_home_page_focused_text = 2131624345;
    public static final int ttdp_home_page_my_favorite_video_count = 2131624346;
    public static final int ttdp_home_page_my_focus_count = 2131624347;
    public static final int ttdp_invalid_video_hint = 2131624348;
    public static final int ttdp_network_error_hint = 2131624349;
    public static final int ttdp_news_draw_video_text = 2131624350;
    public static final int ttdp_news_error_toast_text = 2131624351;
    public static final int ttdp_news_favor_cancel_text = 2131624352;
    public static final int ttdp_news_favor_success_text = 2131624353;
    public static final int ttdp_news_favor_text = 2131624354;
    public static final int ttdp_news_has_favor_text = 2131624355;
    public static final int ttdp_news_has_like_text = 2131624356;
    public static final int ttdp_news_like_text = 2131624357;
    public static final int ttdp_news_loading_text = 2131624358;
    public static final int ttdp_news_no_data = 2131624359;
    public static final int ttdp_news_no_network_tip = 2131624360;
    public static final int ttdp_news_no_update_toast_text = 2131624361;
    public static final int ttdp_news_share_text = 2131624362;
    public static final int ttdp_news_stick_text = 2131624363;
    public static final int ttdp_news_update_toast_text = 2131624364;
    public static final int ttdp_news_update_toast_text_for_recommendation = 2131624365;
    public static final int ttdp_next_step = 2131624366;
    public static final int ttdp_no_more_data_tip = 2131624367;
    public static final int ttdp_no_more_follow_hint1 = 2131624368;
    public static final int ttdp_no_more_follow_hint2 = 2131624369;
    public static final int ttdp_no_more_mix_data_tip = 2131624370;
    public static final int ttdp_no_more_video_hint1 = 2131624371;
    public static final int ttdp_no_more_video_hint2 = 2131624372;
    public static final int ttdp_open_live_from_micro_video_failed_hint = 2131624373;
    public static final int ttdp_privacy_desc = 2131624374;
    public static final int ttdp_red_first_tip = 2131624375;
    public static final int ttdp_report_commit = 2131624376;
    public static final int ttdp_report_fail_tip = 2131624377;
    public static final int ttdp_report_item_select_tip = 2131624378;
    public static final int ttdp_report_link_guide_known = 2131624379;
    public static final int ttdp_report_link_guide_tip = 2131624380;
    public static final int ttdp_report_link_guide_title = 2131624381;
    public static final int ttdp_report_mail = 2131624382;
    public static final int ttdp_report_no_network_tip = 2131624383;
    public static final int ttdp_report_original_correct_link_tip = 2131624384;
    public static final int ttdp_report_original_link_tip = 2131624385;
    public static final int ttdp_report_phone = 2131624386;
    public static final int ttdp_report_please_input = 2131624387;
    public static final int ttdp_report_real_name = 2131624388;
    public static final int ttdp_report_reporter_profile = 2131624389;
    public static final int ttdp_report_success_tip = 2131624390;
    public static final int ttdp_request_fail_tip = 2131624391;
    public static final int ttdp_search_related = 2131624392;
    public static final int ttdp_skip = 2131624393;
    public static final int ttdp_small_video = 2131624394;
    public static final int ttdp_str_author_page_error = 2131624395;
    public static final int ttdp_str_back = 2131624396;
    public static final int ttdp_str_cancel = 2131624397;
    public static final int ttdp_str_choose = 2131624398;
    public static final int ttdp_str_clear = 2131624399;
    /**
     * The count constants and their "2" variants are adjacent but separate entries, 2131624400 and
     * 2131624401. The same holds for ttdp_comment_base_msg and ttdp_comment_base_msg2 at
     * 2131624301 and 2131624302.
     */
    public static final int ttdp_str_comment_count = 2131624400;
    public static final int ttdp_str_comment_count2 = 2131624401;
    public static final int ttdp_str_comment_tag1 = 2131624402;
    public static final int ttdp_str_comment_tag2 = 2131624403;
    public static final int ttdp_str_copy_success = 2131624404;
    public static final int ttdp_str_copylink = 2131624405;
    public static final int ttdp_str_draw_comment_error = 2131624406;
    public static final int ttdp_str_draw_guide = 2131624407;
    public static final int ttdp_str_draw_more = 2131624408;
    public static final int ttdp_str_draw_ringtone = 2131624409;
    public static final int ttdp_str_error_tip1 = 2131624410;
    public static final int ttdp_str_fav_invalid_clear_msg = 2131624411;
    public static final int ttdp_str_fav_invalid_clear_title = 2131624412;
    public static final int ttdp_str_follow = 2131624413;
    public static final int ttdp_str_follow_no = 2131624414;
    public static final int ttdp_str_live_error = 2131624415;
    public static final int ttdp_str_look_more = 2131624416;
    public static final int ttdp_str_mine = 2131624417;
    public static final int ttdp_str_network_error = 2131624418;
    public static final int ttdp_str_network_error_retry = 2131624419;
    public static final int ttdp_str_no_comment_tip = 2131624420;
    public static final int ttdp_str_no_network_tip = 2131624421;
    public static final int ttdp_str_no_wifi_tip = 2131624422;
    public static final int ttdp_str_privacy_setting = 2131624423;
    public static final int ttdp_str_refresh_error_retry = 2131624424;
    public static final int ttdp_str_report = 2131624425;
    public static final int ttdp_str_retry = 2131624426;
    public static final int ttdp_str_seek_net_tip = 2131624427;
    public static final int ttdp_str_settle = 2131624428;
    public static final int ttdp_str_share_tag1 = 2131624429;
    public static final int ttdp_str_video_error = 2131624430;
    public static final int ttdp_str_video_replay = 2131624431;
    public static final int ttdp_title_personalized_recommendation = 2131624432;
    public static final int ttdp_today_hot = 2131624433;
    public static final int ttdp_unblock_author = 2131624434;
    public static final int ttdp_unblock_author_failed = 2131624435;
    public static final int ttdp_unblock_author_success = 2131624436;
    public static final int ttdp_video_card_load_text = 2131624437;
    public static final int ttdp_video_card_refresh_text = 2131624438;
    public static final int ttdp_video_card_text = 2131624439;
    /**
     * The last constant is 2131624441, two above ttdp_video_card_text's 2131624439 rather than
     * one. It keeps the rising order, so uniqueness still holds.
     */
    public static final int zeus_plugin_test_report = 2131624441;

    /**
     * The private constructor, together with the final class, prevents instances and subclasses.
     * Only the static constants are ever used, so an instance would have nothing to carry.
     */
    private R$string() {
    }
}
