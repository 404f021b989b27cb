/*
 * Declares integer IDs for drawable resources, one public static final int per drawable name. Code
 * elsewhere passes these IDs to Android lookup calls such as Resources.getDrawable or
 * ImageView.setImageResource, which return the matching image or shape at runtime. The class holds
 * no mutable state and has no behaviour, so nothing needs to be called in any order; every member
 * is read directly by name.
 */
package com.bytedance.sdk.dp.dpsdk_lite;

/**
 * Every member is a static final int set from a literal, so each is a compile-time constant. javac
 * copies its value into every class that reads it, rather than reading it from this class at
 * runtime. If an ID changes, every referencing class must be recompiled, or it keeps using the old
 * number. Because the IDs are constants, they can also appear as case labels in a switch.
 */
public final class R$drawable {
  /**
   * Values rise strictly in declaration order and no two fields share a value. For example, this
   * entry is 0x7f070008, the next is 0x7f070009, and the last field in the class is 0x7f0704f0. If
   * an ID has no matching packaged resource, Android's lookup throws Resources.NotFoundException
   * instead of returning null.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070008;

  public static final int abc_action_bar_item_background_material = 0x7f070009;

  public static final int abc_btn_borderless_material = 0x7f07000a;

  public static final int abc_btn_check_material = 0x7f07000b;

  /**
   * This field and the next one, 0x7f07000c and 0x7f07000d, are separate constants, even though
   * their names differ only in the numeric suffix. Reference each one by name rather than adding
   * an offset to the first, because the numbers carry no promise of staying adjacent.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000d;

  public static final int abc_btn_colored_material = 0x7f07000e;

  public static final int abc_btn_default_mtrl_shape = 0x7f07000f;

  public static final int abc_btn_radio_material = 0x7f070010;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;

  /**
   * The 00001 and 00012 suffixes are part of two separate names, 0x7f070013 and 0x7f070014. The
   * code does not support building these names from a counter.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;

  public static final int abc_cab_background_internal_bg = 0x7f070015;

  public static final int abc_cab_background_top_material = 0x7f070016;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;

  public static final int abc_control_background_material = 0x7f070018;

  public static final int abc_dialog_material_background = 0x7f070019;

  public static final int abc_edit_text_material = 0x7f07001a;

  public static final int abc_ic_ab_back_material = 0x7f07001b;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;

  public static final int abc_ic_clear_material = 0x7f07001d;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;

  public static final int abc_ic_go_search_api_material = 0x7f07001f;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;

  public static final int abc_ic_menu_overflow_material = 0x7f070022;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;

  public static final int abc_ic_search_api_material = 0x7f070026;

  public static final int abc_ic_star_black_16dp = 0x7f070027;

  public static final int abc_ic_star_black_36dp = 0x7f070028;

  public static final int abc_ic_star_black_48dp = 0x7f070029;

  public static final int abc_ic_star_half_black_16dp = 0x7f07002a;

  public static final int abc_ic_star_half_black_36dp = 0x7f07002b;

  public static final int abc_ic_star_half_black_48dp = 0x7f07002c;

  public static final int abc_ic_voice_search_api_material = 0x7f07002d;

  public static final int abc_item_background_holo_dark = 0x7f07002e;

  public static final int abc_item_background_holo_light = 0x7f07002f;

  public static final int abc_list_divider_material = 0x7f070030;

  public static final int abc_list_divider_mtrl_alpha = 0x7f070031;

  public static final int abc_list_focused_holo = 0x7f070032;

  public static final int abc_list_longpressed_holo = 0x7f070033;

  public static final int abc_list_pressed_holo_dark = 0x7f070034;

  public static final int abc_list_pressed_holo_light = 0x7f070035;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070039;

  public static final int abc_list_selector_holo_dark = 0x7f07003a;

  public static final int abc_list_selector_holo_light = 0x7f07003b;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;

  public static final int abc_popup_background_mtrl_mult = 0x7f07003d;

  public static final int abc_ratingbar_indicator_material = 0x7f07003e;

  public static final int abc_ratingbar_material = 0x7f07003f;

  public static final int abc_ratingbar_small_material = 0x7f070040;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;

  public static final int abc_seekbar_thumb_material = 0x7f070046;

  public static final int abc_seekbar_tick_mark_material = 0x7f070047;

  public static final int abc_seekbar_track_material = 0x7f070048;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;

  public static final int abc_spinner_textfield_background_material = 0x7f07004a;

  public static final int abc_switch_thumb_material = 0x7f07004b;

  public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;

  public static final int abc_tab_indicator_material = 0x7f07004d;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;

  public static final int abc_text_cursor_material = 0x7f07004f;

  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;

  public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;

  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;

  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;

  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;

  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;

  public static final int abc_textfield_search_material = 0x7f07005a;

  /**
   * This field, at 0x7f07005b, is the highest value in the first run of consecutive IDs that
   * starts at 0x7f070008. That run holds 84 constants, since 0x5b minus 0x08 is 83, plus one.
   */
  public static final int abc_vector_test = 0x7f07005b;

  /**
   * The value jumps from 0x7f07005b above to 0x7f070345 here, a difference of 0x2ea, or 746. The
   * 745 integers in between have no field in this class, so a loop over a numeric range of IDs
   * would hit values that nothing here names.
   */
  public static final int notification_action_background = 0x7f070345;

  public static final int notification_bg = 0x7f070346;

  public static final int notification_bg_low = 0x7f070347;

  public static final int notification_bg_low_normal = 0x7f070348;

  public static final int notification_bg_low_pressed = 0x7f070349;

  public static final int notification_bg_normal = 0x7f07034a;

  public static final int notification_bg_normal_pressed = 0x7f07034b;

  public static final int notification_icon_background = 0x7f07034c;

  public static final int notification_template_icon_bg = 0x7f07034d;

  public static final int notification_template_icon_low_bg = 0x7f07034e;

  public static final int notification_tile_bg = 0x7f07034f;

  /**
   * This field ends the run that starts at 0x7f070345. The run holds twelve consecutive values,
   * ending at 0x7f070350.
   */
  public static final int notify_panel_notification_icon_bg = 0x7f070350;

  /**
   * The value jumps again, from 0x7f070350 to 0x7f07041d, a difference of 205. These two tooltip
   * entries form a run of only two, at 0x7f07041d and 0x7f07041e.
   */
  public static final int tooltip_frame_dark = 0x7f07041d;

  public static final int tooltip_frame_light = 0x7f07041e;

  /**
   * The ttdp_ entries start here at 0x7f070432, which is 20 above the preceding 0x7f07041e. They
   * then run consecutively up to 0x7f0704ba.
   */
  public static final int ttdp_ad_close = 0x7f070432;

  public static final int ttdp_ad_logo = 0x7f070433;

  public static final int ttdp_ad_play = 0x7f070434;

  public static final int ttdp_author_draw_mix_enter_icon = 0x7f070435;

  public static final int ttdp_author_header_bg = 0x7f070436;

  public static final int ttdp_author_like = 0x7f070437;

  public static final int ttdp_avatar_live_pendant = 0x7f070438;

  public static final int ttdp_back = 0x7f070439;

  /**
   * ttdp_back1 (0x7f07043a) and ttdp_back (0x7f070439) are separate IDs. The 1 suffix is part of
   * the name and must be written exactly as declared. ttdp_close1 works the same way.
   */
  public static final int ttdp_back1 = 0x7f07043a;

  public static final int ttdp_back_author = 0x7f07043b;

  public static final int ttdp_back_author_pack = 0x7f07043c;

  public static final int ttdp_background_author_draw_mix_item = 0x7f07043d;

  public static final int ttdp_background_banner_title = 0x7f07043e;

  public static final int ttdp_background_bubble = 0x7f07043f;

  public static final int ttdp_background_comment_count = 0x7f070440;

  public static final int ttdp_background_comment_view = 0x7f070441;

  public static final int ttdp_background_empty_card = 0x7f070442;

  public static final int ttdp_background_enter_live_btn = 0x7f070443;

  public static final int ttdp_background_enter_live_btn_inner = 0x7f070444;

  public static final int ttdp_background_expand_text = 0x7f070445;

  public static final int ttdp_background_grid_card = 0x7f070446;

  public static final int ttdp_background_privacy_dialog = 0x7f070447;

  public static final int ttdp_background_push = 0x7f070448;

  public static final int ttdp_background_search = 0x7f070449;

  public static final int ttdp_background_search_word = 0x7f07044a;

  public static final int ttdp_background_tab = 0x7f07044b;

  public static final int ttdp_banner_default_indicator = 0x7f07044c;

  public static final int ttdp_banner_select_indicator = 0x7f07044d;

  public static final int ttdp_block_author = 0x7f07044e;

  public static final int ttdp_block_icon_white = 0x7f07044f;

  public static final int ttdp_browser_progress_style = 0x7f070450;

  public static final int ttdp_close = 0x7f070451;

  public static final int ttdp_close1 = 0x7f070452;

  public static final int ttdp_comment = 0x7f070453;

  public static final int ttdp_comment_icon = 0x7f070454;

  public static final int ttdp_comment_input_icon = 0x7f070455;

  public static final int ttdp_default_follow_item_avatar = 0x7f070456;

  public static final int ttdp_delete_comment_layout_bg = 0x7f070457;

  public static final int ttdp_detail_video_ad_text_bg = 0x7f070458;

  public static final int ttdp_dialog_close = 0x7f070459;

  public static final int ttdp_dislike_arrow_down_popup = 0x7f07045a;

  public static final int ttdp_dislike_arrow_up_popup = 0x7f07045b;

  public static final int ttdp_dislike_dialog_bg = 0x7f07045c;

  public static final int ttdp_dislike_item_icon = 0x7f07045d;

  public static final int ttdp_dislike_label_bg = 0x7f07045e;

  public static final int ttdp_down = 0x7f07045f;

  public static final int ttdp_draw_ad_coupon_bg = 0x7f070460;

  public static final int ttdp_draw_ad_coupon_divider = 0x7f070461;

  public static final int ttdp_draw_ad_coupon_rmb = 0x7f070462;

  public static final int ttdp_draw_follow_succ = 0x7f070463;

  public static final int ttdp_draw_follow_succ_arrow = 0x7f070464;

  public static final int ttdp_draw_item_ringtone_title_bg = 0x7f070465;

  public static final int ttdp_draw_item_video_ad_big_card_bg = 0x7f070466;

  public static final int ttdp_draw_item_video_ad_btn_bg = 0x7f070467;

  public static final int ttdp_draw_item_video_ad_btn_bg_blue = 0x7f070468;

  public static final int ttdp_draw_item_video_ad_small_card_bg = 0x7f070469;

  public static final int ttdp_draw_mix_dialog_bg = 0x7f07046a;

  public static final int ttdp_draw_mix_enter_icon = 0x7f07046b;

  public static final int ttdp_draw_mix_expand_icon = 0x7f07046c;

  public static final int ttdp_draw_mix_icon = 0x7f07046d;

  public static final int ttdp_draw_mix_inner_layout_bg = 0x7f07046e;

  public static final int ttdp_draw_progress = 0x7f07046f;

  public static final int ttdp_draw_progress_blue = 0x7f070470;

  public static final int ttdp_draw_progress_drag = 0x7f070471;

  public static final int ttdp_draw_progress_drag_blue = 0x7f070472;

  public static final int ttdp_draw_share_layout_bg = 0x7f070473;

  public static final int ttdp_draw_thumb_dragged = 0x7f070474;

  public static final int ttdp_draw_thumb_normal = 0x7f070475;

  public static final int ttdp_edit_cursor = 0x7f070476;

  /**
   * The emoji entries are not in numeric order of their suffixes. ttdp_emoji_106 comes before
   * ttdp_emoji_28 because the fields are sorted by name as text, and the IDs follow that order:
   * 0x7f070477 through 0x7f07047b.
   */
  public static final int ttdp_emoji_106 = 0x7f070477;

  public static final int ttdp_emoji_28 = 0x7f070478;

  public static final int ttdp_emoji_52 = 0x7f070479;

  public static final int ttdp_emoji_65 = 0x7f07047a;

  public static final int ttdp_emoji_96 = 0x7f07047b;

  public static final int ttdp_enter_live = 0x7f07047c;

  public static final int ttdp_fav_invalid_layout_bg = 0x7f07047d;

  public static final int ttdp_feed_bg_follow_sky_live_tag = 0x7f07047e;

  public static final int ttdp_follow_no = 0x7f07047f;

  public static final int ttdp_follow_nodata_arrow1 = 0x7f070480;

  public static final int ttdp_follow_nodata_arrow2 = 0x7f070481;

  public static final int ttdp_follow_yes = 0x7f070482;

  /**
   * Callers must use this field name exactly as spelled here. Any other spelling does not compile,
   * because no field by that name exists.
   */
  public static final int ttdp_gird_divider = 0x7f070483;

  public static final int ttdp_go_to_watch_video_background = 0x7f070484;

  public static final int ttdp_goto_watch_arrow_left = 0x7f070485;

  public static final int ttdp_goto_watch_arrow_right = 0x7f070486;

  public static final int ttdp_grid_dislike = 0x7f070487;

  public static final int ttdp_grid_item_bg = 0x7f070488;

  public static final int ttdp_guide_arrow = 0x7f070489;

  public static final int ttdp_guide_function_demo = 0x7f07048a;

  public static final int ttdp_guide_hand = 0x7f07048b;

  public static final int ttdp_head = 0x7f07048c;

  public static final int ttdp_icon_empty_favourite_video = 0x7f07048d;

  public static final int ttdp_icon_empty_follow_list = 0x7f07048e;

  public static final int ttdp_icon_enter_live_room_arrow_right = 0x7f07048f;

  public static final int ttdp_icon_enter_live_room_btn = 0x7f070490;

  public static final int ttdp_icon_like = 0x7f070491;

  public static final int ttdp_layer_bottom_progress = 0x7f070492;

  public static final int ttdp_like = 0x7f070493;

  public static final int ttdp_like_big = 0x7f070494;

  public static final int ttdp_like_finger = 0x7f070495;

  public static final int ttdp_like_gesture = 0x7f070496;

  public static final int ttdp_like_yes = 0x7f070497;

  public static final int ttdp_link_anchor_1 = 0x7f070498;

  public static final int ttdp_link_anchor_2 = 0x7f070499;

  public static final int ttdp_link_anchor_3 = 0x7f07049a;

  public static final int ttdp_live_sale_tag = 0x7f07049b;

  public static final int ttdp_loading_light = 0x7f07049c;

  public static final int ttdp_logo_pangle = 0x7f07049d;

  public static final int ttdp_menu_author = 0x7f07049e;

  public static final int ttdp_menu_author_pack = 0x7f07049f;

  public static final int ttdp_mix_like = 0x7f0704a0;

  public static final int ttdp_more_left = 0x7f0704a1;

  public static final int ttdp_music_avatar_default = 0x7f0704a2;

  public static final int ttdp_music_bk = 0x7f0704a3;

  public static final int ttdp_music_note1 = 0x7f0704a4;

  public static final int ttdp_music_note2 = 0x7f0704a5;

  public static final int ttdp_music_note3 = 0x7f0704a6;

  public static final int ttdp_news_detail_ic_more = 0x7f0704a7;

  public static final int ttdp_news_detail_video_ic_more = 0x7f0704a8;

  public static final int ttdp_news_dislike = 0x7f0704a9;

  public static final int ttdp_news_dislike_close_icon = 0x7f0704aa;

  public static final int ttdp_news_error_image = 0x7f0704ab;

  public static final int ttdp_news_favor = 0x7f0704ac;

  public static final int ttdp_news_item_bg = 0x7f0704ad;

  public static final int ttdp_news_like = 0x7f0704ae;

  public static final int ttdp_news_list_video_play = 0x7f0704af;

  public static final int ttdp_news_related_video_duration_bg = 0x7f0704b0;

  public static final int ttdp_news_share = 0x7f0704b1;

  public static final int ttdp_news_toast_bg = 0x7f0704b2;

  public static final int ttdp_news_unfavor = 0x7f0704b3;

  public static final int ttdp_news_unlike = 0x7f0704b4;

  public static final int ttdp_news_video_duration_bg = 0x7f0704b5;

  public static final int ttdp_news_video_pause = 0x7f0704b6;

  public static final int ttdp_news_video_play = 0x7f0704b7;

  public static final int ttdp_note = 0x7f0704b8;

  public static final int ttdp_play = 0x7f0704b9;

  /**
   * ttdp_progress is 0x7f0704ba and the next field is 0x7f0704bc. The value 0x7f0704bb has no
   * constant in this class, so treat the entries after this point as individually numbered rather
   * than as a continuation of one range.
   */
  public static final int ttdp_progress = 0x7f0704ba;

  /**
   * The run from here to the end is consecutive again, from 0x7f0704bc to 0x7f0704f0. That is 53
   * values, since 0x34 plus one is 53.
   */
  public static final int ttdp_report_btn_background_selector = 0x7f0704bc;

  public static final int ttdp_report_item_radio_btn = 0x7f0704bd;

  public static final int ttdp_report_link_guide_bg = 0x7f0704be;

  public static final int ttdp_report_link_guide_icons = 0x7f0704bf;

  public static final int ttdp_report_radio = 0x7f0704c0;

  public static final int ttdp_report_radio_select = 0x7f0704c1;

  public static final int ttdp_ringtone = 0x7f0704c2;

  public static final int ttdp_ringtone_shop = 0x7f0704c3;

  public static final int ttdp_search = 0x7f0704c4;

  public static final int ttdp_search2 = 0x7f0704c5;

  public static final int ttdp_shape_author2_follow = 0x7f0704c6;

  public static final int ttdp_shape_author2_follow_yes = 0x7f0704c7;

  public static final int ttdp_shape_author2_item_bottom_bg = 0x7f0704c8;

  public static final int ttdp_shape_author2_item_video_bg = 0x7f0704c9;

  public static final int ttdp_shape_draw_bottom_bg = 0x7f0704ca;

  public static final int ttdp_shape_draw_box_tab_bg = 0x7f0704cb;

  public static final int ttdp_shape_draw_comment_bg = 0x7f0704cc;

  public static final int ttdp_shape_draw_error_btn = 0x7f0704cd;

  public static final int ttdp_shape_draw_error_btn_white_bg = 0x7f0704ce;

  public static final int ttdp_shape_enter_live_room_btn = 0x7f0704cf;

  public static final int ttdp_shape_follow_nodata_btn1 = 0x7f0704d0;

  public static final int ttdp_shape_follow_nodata_btn2 = 0x7f0704d1;

  public static final int ttdp_shape_guide_step = 0x7f0704d2;

  public static final int ttdp_shape_item_follow_no = 0x7f0704d3;

  public static final int ttdp_shape_item_follow_yes = 0x7f0704d4;

  public static final int ttdp_shape_layer_bottom_bg = 0x7f0704d5;

  public static final int ttdp_shape_layer_error_bg = 0x7f0704d6;

  public static final int ttdp_shape_meiyou_bg = 0x7f0704d7;

  /**
   * Use this name exactly as it stands. The class records no meaning for its suffix, only the ID
   * 0x7f0704d8.
   */
  public static final int ttdp_shape_radius_4_solid_80000000 = 0x7f0704d8;

  public static final int ttdp_shape_ringtone_shop = 0x7f0704d9;

  public static final int ttdp_shape_toast = 0x7f0704da;

  public static final int ttdp_shape_toast_draw = 0x7f0704db;

  public static final int ttdp_shape_video_card_bottom_bg = 0x7f0704dc;

  public static final int ttdp_share = 0x7f0704dd;

  public static final int ttdp_share_copylink = 0x7f0704de;

  public static final int ttdp_share_dislike = 0x7f0704df;

  public static final int ttdp_share_mine = 0x7f0704e0;

  public static final int ttdp_share_privacy_setting = 0x7f0704e1;

  public static final int ttdp_share_report = 0x7f0704e2;

  public static final int ttdp_share_to_others = 0x7f0704e3;

  public static final int ttdp_swipe_shadow_bottom = 0x7f0704e4;

  public static final int ttdp_swipe_shadow_left = 0x7f0704e5;

  public static final int ttdp_swipe_shadow_right = 0x7f0704e6;

  public static final int ttdp_text_chain_hot = 0x7f0704e7;

  public static final int ttdp_user_avatar = 0x7f0704e8;

  public static final int ttdp_video_card_empty = 0x7f0704e9;

  public static final int ttdp_video_card_item_ad_bg = 0x7f0704ea;

  public static final int ttdp_video_fullscreen = 0x7f0704eb;

  public static final int ttdp_video_fullscreen_no = 0x7f0704ec;

  public static final int ttdp_video_progress = 0x7f0704ed;

  public static final int ttdp_video_replay = 0x7f0704ee;

  public static final int ttdp_watch_video_icon = 0x7f0704ef;

  /**
   * This is the last and highest constant, 0x7f0704f0. Values range from 0x7f070008 up to this
   * one, but the range has gaps.
   */
  public static final int ttdp_write_icon = 0x7f0704f0;

  /**
   * The private no-argument constructor, together with the final modifier, stops code outside the
   * class from creating an instance or a subclass. That leaves the static constants as the only
   * way to use the class.
   */
  private R$drawable() {
  }
}
