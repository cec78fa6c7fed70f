/*
 * Holds integer identifiers as public static fields inside nested holder classes, one holder per
 * kind of entry, so callers read a value as ModuleResources.holder.name and never create objects.
 * The outer class and every holder have only a private constructor and no methods, so all access
 * is static field reads. The only link between holders is in styleable: its int arrays repeat, as
 * literal numbers, values that also sit in attr fields, and its index fields give positions inside
 * those arrays. No field is final, so every value is an ordinary mutable static and not a
 * compile-time constant.
 */
package com.syvavan.clip.module;

/**
 * Final and made only of static nested classes, so it cannot be subclassed to add or hide holders.
 * Because each nested holder is static, a read such as ModuleResources.color.white needs no
 * enclosing instance.
 */
public final class ModuleResources {
    /**
     * Private and empty, so no instance can be made from outside. Nothing in this class calls it,
     * so an instance of ModuleResources never exists.
     */
    private ModuleResources() {
    }

    /**
     * Two entries whose names form a show and dismiss pair. Code that starts one and later the
     * other picks each one by its own field, because the two hold different numbers.
     */
    public static final class anim {
        /**
         * Like every field in this file, this is public, static and not final. Any code may assign
         * it, and every later reader sees the new value. It also cannot serve as a switch case
         * label or an annotation value, since Java accepts only constant expressions there.
         */
        public static int bottom_dialog_dismiss = 2130771981;
        public static int bottom_dialog_show = 2130771982;

        /**
         * Same private, never-called constructor pattern as the outer class. Every holder below
         * repeats it, so no holder object can be created and its fields are only reached
         * statically.
         */
        private anim() {
        }
    }

    /**
     * Holds one entry. Code that needs the value reads array.role_color_list. The holder's name
     * does not make the field itself an array: it is a single int, unlike the int[] fields in
     * styleable.
     */
    public static final class array {
        public static int role_color_list = 2130903040;

        private array() {
        }
    }

    /**
     * The values here are repeated as plain literals inside the styleable arrays further down. For
     * example, backgroundColor's 2130968659 is element 0 of RoundedLinearLayout, and
     * cornerRadius's 2130969181 is element 1. Changing a number in this holder does not change
     * those array entries, so both places must be edited together to keep them matching.
     */
    public static final class attr {
        public static int backgroundColor = 2130968659;
        /**
         * 2130969147 is the only element of styleable.commonLibCommonLoading, read there through
         * commonLibCommonLoading_commonLibCommonLoadingHintEnable, whose index is 0.
         */
        public static int commonLibCommonLoadingHintEnable = 2130969147;
        public static int cornerRadius = 2130969181;
        /**
         * The eight cpb_ fields, from cpb_bgColor at 2130969194 to cpb_textSize at 2130969209, are
         * exactly the eight elements of styleable.CustomProgressBar, in this same ascending order.
         * The numbers are not contiguous: cpb_bgColor is 2130969194 and cpb_cornerRadius is
         * 2130969198. A position in that array therefore cannot be worked out by subtracting from
         * these values.
         */
        public static int cpb_bgColor = 2130969194;
        public static int cpb_cornerRadius = 2130969198;
        public static int cpb_fillColor = 2130969199;
        public static int cpb_max = 2130969200;
        public static int cpb_progress = 2130969203;
        public static int cpb_textColor = 2130969207;
        public static int cpb_textPadding = 2130969208;
        public static int cpb_textSize = 2130969209;
        /**
         * The four loadingIndicator fields (2130969626 to 2130969629) fill positions 0 to 3 of
         * styleable.CustomLoadingIndicator. Its position 4 holds progressType's 2130969852, which
         * lies further along in this holder.
         */
        public static int loadingIndicatorColor = 2130969626;
        public static int loadingIndicatorSize = 2130969627;
        public static int loadingIndicatorSpeed = 2130969628;
        public static int loadingIndicatorStyle = 2130969629;
        /**
         * maxProgress (2130969693) and minProgress (2130969705) open styleable.CompileProgress at
         * positions 0 and 1. progress, progressBackgroundColor, progressColor and progressWidth
         * follow at positions 2 to 5.
         */
        public static int maxProgress = 2130969693;
        public static int minProgress = 2130969705;
        public static int progress = 2130969847;
        public static int progressBackgroundColor = 2130969848;
        public static int progressColor = 2130969851;
        /**
         * Its value 2130969852 falls between progressColor (2130969851) and progressWidth
         * (2130969853). styleable.CompileProgress skips it and goes straight from 2130969851 to
         * 2130969853, while styleable.CustomLoadingIndicator includes it at position 4. Adding it
         * to CompileProgress would move progressWidth to index 6, so CompileProgress_progressWidth
         * would then need to change to match.
         */
        public static int progressType = 2130969852;
        public static int progressWidth = 2130969853;
        /**
         * 2130969866 is the only element of styleable.RoundedImageView, so RoundedImageView_radius
         * is 0.
         */
        public static int radius = 2130969866;
        /**
         * The four seekBar_ values, 2130969906 to 2130969909, make up styleable.MySeekBar in this
         * order, at indices 0 to 3.
         */
        public static int seekBar_textBackground = 2130969906;
        public static int seekBar_textColor = 2130969907;
        public static int seekBar_textOrientation = 2130969908;
        public static int seekBar_textSize = 2130969909;

        private attr() {
        }
    }

    /**
     * Each field holds an identifier number, not a color built from the hex digits in its name.
     * DEFFFFFF holds 2131099648 while color_DEFFFFFF holds 2131099764, so two fields whose names
     * share digits are still different entries and cannot be swapped for each other.
     */
    public static final class color {
        /**
         * Its name begins with a capital letter and not with color_, unlike most fields here. It
         * is still an ordinary static int field, read as color.DEFFFFFF.
         */
        public static int DEFFFFFF = 2131099648;
        public static int bg_primary = 2131099695;
        public static int bg_secondary = 2131099696;
        public static int bg_toolbar = 2131099697;
        /**
         * Fields run in character order of their names, not numeric order of their suffixes.
         * black_45 (2131099706) is followed by black_5 (2131099707) and then black_50
         * (2131099708). The value of a shade can therefore not be found from its suffix number;
         * each one has to be read from its own field.
         */
        public static int black = 2131099699;
        /**
         * Values are not always one apart. bg_toolbar is 2131099697 and black is 2131099699,
         * skipping 2131099698. Code that steps from one field's value to the next by adding 1 can
         * land on a number that no field in this holder holds.
         */
        public static int black_12 = 2131099702;
        public static int black_20 = 2131099703;
        public static int black_25 = 2131099704;
        public static int black_30 = 2131099705;
        public static int black_45 = 2131099706;
        public static int black_5 = 2131099707;
        public static int black_50 = 2131099708;
        public static int black_70 = 2131099709;
        public static int black_80 = 2131099710;
        public static int black_85 = 2131099711;
        public static int black_90 = 2131099712;
        /**
         * clolr_13171C (2131099739) and color_13171C (2131099748) are separate fields with
         * separate values, even though their names differ by a single letter. A search for one
         * spelling will not find users of the other.
         */
        public static int clolr_13171C = 2131099739;
        public static int clolr_13171C_70 = 2131099740;
        public static int color_0A0C0E = 2131099747;
        public static int color_13171C = 2131099748;
        public static int color_16191D = 2131099749;
        public static int color_1865E2 = 2131099750;
        public static int color_1DB954 = 2131099751;
        public static int color_222224 = 2131099752;
        public static int color_25C1FF = 2131099753;
        public static int color_32323E = 2131099754;
        public static int color_32373C = 2131099755;
        public static int color_333333 = 2131099756;
        public static int color_4A90E2 = 2131099757;
        public static int color_53C6FF = 2131099758;
        public static int color_666666 = 2131099759;
        /**
         * color_87white (2131099760) and whiteAlpha87 (2131100836) have names built from the same
         * parts but hold unrelated values.
         */
        public static int color_87white = 2131099760;
        public static int color_95FF61 = 2131099761;
        public static int color_979797 = 2131099762;
        public static int color_D9D9D9 = 2131099763;
        public static int color_DEFFFFFF = 2131099764;
        public static int color_FF999999 = 2131099765;
        public static int color_FF9C23 = 2131099766;
        public static int color_FFD78D = 2131099767;
        public static int color_loading = 2131099771;
        public static int color_loading_text = 2131099772;
        public static int color_srt = 2131099775;
        public static int color_step = 2131099776;
        public static int color_text_gray = 2131099777;
        /**
         * These fields come in _n and _p pairs, like text_color_all_n and text_color_all_p. Each
         * member of a pair has its own value, one apart here (2131099778 and 2131099779), and code
         * choosing between them must read both fields.
         */
        public static int color_text_special_n = 2131099778;
        public static int color_text_special_p = 2131099779;
        public static int color_transparent = 2131099780;
        public static int color_transparent_10 = 2131099781;
        /**
         * The values jump from color_transparent_10's 2131099781 to 2131100378, so the numbers in
         * this holder have large gaps. A range check over them tells nothing about which fields
         * exist.
         */
        public static int main_text_color = 2131100378;
        public static int photoed_text_normal = 2131100646;
        public static int photoed_text_selected = 2131100648;
        public static int primary = 2131100653;
        public static int primary3 = 2131100654;
        public static int primary4 = 2131100655;
        public static int primary5 = 2131100656;
        public static int primary6 = 2131100657;
        public static int primary7 = 2131100658;
        public static int purple_200 = 2131100711;
        public static int purple_500 = 2131100712;
        public static int purple_700 = 2131100713;
        public static int secondPrimary = 2131100724;
        public static int switch_bg = 2131100763;
        public static int switch_color = 2131100764;
        public static int teal_200 = 2131100773;
        public static int teal_700 = 2131100774;
        public static int text_color_all_n = 2131100775;
        public static int text_color_all_p = 2131100776;
        public static int text_color_disabled = 2131100777;
        public static int text_color_error = 2131100778;
        public static int text_color_inverse = 2131100779;
        public static int text_color_link = 2131100780;
        public static int text_color_on_dark = 2131100781;
        public static int text_color_on_light = 2131100782;
        /**
         * text_color_plot_normal and text_color_plot_select form a pair with adjacent values
         * (2131100783, 2131100784), like photoed_text_normal and photoed_text_selected. The latter
         * pair is two apart (2131100646, 2131100648), so adjacency is not a rule of these pairs.
         */
        public static int text_color_plot_normal = 2131100783;
        public static int text_color_plot_select = 2131100784;
        public static int text_color_primary = 2131100785;
        public static int text_color_secondary = 2131100786;
        public static int text_color_success = 2131100787;
        public static int text_color_tertiary = 2131100788;
        public static int text_color_warning = 2131100789;
        /**
         * white (2131100832) and whiteAlpha87 (2131100836) are four apart, with no field holding
         * the numbers between them.
         */
        public static int white = 2131100832;
        public static int whiteAlpha87 = 2131100836;

        private color() {
        }
    }

    /**
     * Two width and height pairs. key_frame_point_width and key_frame_point_height share the
     * key_frame_point prefix with mipmap.key_frame_point_icon and
     * mipmap.key_frame_point_icon_selected, but each holder keeps its own numbers.
     */
    public static final class dimen {
        public static int edit_waterMark_height = 2131166233;
        public static int edit_waterMark_width = 2131166234;
        public static int key_frame_point_height = 2131166310;
        public static int key_frame_point_width = 2131166311;

        private dimen() {
        }
    }

    /**
     * Several names here also appear in mipmap with different values. drawable.bg_button1 is
     * 2131230849 while mipmap.bg_button1 is 2131689473, and ic_color_none, ic_color_panel and
     * ic_edit repeat likewise. The holder in the reference, not the bare name, decides which value
     * a caller gets.
     */
    public static final class drawable {
        public static int app_logo_circle = 2131230842;
        public static int bg_brush_slider = 2131230847;
        public static int bg_btn_generate = 2131230848;
        public static int bg_button1 = 2131230849;
        public static int bg_button_primary = 2131230850;
        public static int bg_button_primary2 = 2131230851;
        /**
         * bg_button_primary2 and bg_button_primary2_d60 are distinct entries (2131230851 and
         * 2131230852). The suffix forms part of the name and has no meaning in code here.
         */
        public static int bg_button_primary2_d60 = 2131230852;
        public static int bg_button_primary3 = 2131230853;
        public static int bg_content_box = 2131230855;
        public static int bg_dialog_loading = 2131230857;
        public static int bg_dialog_loading_back = 2131230858;
        public static int bg_edit_text = 2131230859;
        public static int bg_mode_normal = 2131230864;
        public static int bg_mode_selected = 2131230865;
        /**
         * The bg_radius_ fields are many separate entries that share a prefix. Their values are
         * not evenly spaced: bg_radius_while_line_gray_d38 is 2131230911 and the next field,
         * bg_radius_white_line_blue_d48, is 2131230914.
         */
        public static int bg_radius_blue_cyan_gradient_stroke_d34 = 2131230869;
        public static int bg_radius_blue_d8 = 2131230870;
        public static int bg_radius_blue_to_white_gradient_d0 = 2131230871;
        public static int bg_radius_cyan_d4 = 2131230872;
        public static int bg_radius_dark_d8 = 2131230873;
        public static int bg_radius_darkbluegray_line_gray_d12 = 2131230874;
        public static int bg_radius_darkgray2_d4 = 2131230875;
        public static int bg_radius_darkgray2_d6 = 2131230876;
        public static int bg_radius_darkgray2_d8 = 2131230877;
        public static int bg_radius_darkgray3_d8 = 2131230878;
        public static int bg_radius_darkgray4_d8 = 2131230879;
        public static int bg_radius_darkgray5_d8 = 2131230880;
        public static int bg_radius_darkgray_d16 = 2131230881;
        public static int bg_radius_darkgray_d21 = 2131230882;
        public static int bg_radius_darkgray_d4 = 2131230883;
        public static int bg_radius_darkgray_line_blue_d8 = 2131230884;
        public static int bg_radius_darkgray_line_while_d12 = 2131230885;
        public static int bg_radius_darkred_alpha_d12 = 2131230886;
        public static int bg_radius_deep_amp_blue_rd8 = 2131230887;
        public static int bg_radius_deep_primary_d8 = 2131230888;
        public static int bg_radius_deepgray_d4 = 2131230889;
        public static int bg_radius_deepgray_half_bottom_d4 = 2131230890;
        public static int bg_radius_deepgray_half_top_d4 = 2131230891;
        public static int bg_radius_deepnavy_d4 = 2131230892;
        public static int bg_radius_gray_line_while_d48 = 2131230893;
        public static int bg_radius_indigo_line_blue_d8 = 2131230894;
        public static int bg_radius_lightgray2_d4 = 2131230895;
        public static int bg_radius_lightgray_d4 = 2131230896;
        public static int bg_radius_lightgray_d8 = 2131230897;
        public static int bg_radius_lightgray_line_while_d48 = 2131230898;
        public static int bg_radius_orange_white_gradient_d2 = 2131230899;
        public static int bg_radius_purple_cyan_gradient_d3 = 2131230900;
        public static int bg_radius_purple_white_stroke_d12 = 2131230901;
        public static int bg_radius_semi_darkgray_d8 = 2131230902;
        public static int bg_radius_transparency_line_blue_d48 = 2131230903;
        public static int bg_radius_transparent_line_blue_d8 = 2131230904;
        public static int bg_radius_transparent_line_primary_d4 = 2131230905;
        /**
         * bg_radius_while__half_d8 has a double underscore and is a different name from
         * bg_radius_while_half_top_d8. A reference spelled with one underscore will not compile
         * against this field.
         */
        public static int bg_radius_while__half_d8 = 2131230906;
        public static int bg_radius_while_d16 = 2131230907;
        public static int bg_radius_while_d8 = 2131230908;
        public static int bg_radius_while_half_top_d16 = 2131230909;
        public static int bg_radius_while_half_top_d8 = 2131230910;
        public static int bg_radius_while_line_gray_d38 = 2131230911;
        public static int bg_radius_white_line_blue_d48 = 2131230914;
        public static int bg_round_dark = 2131230915;
        public static int bg_round_while = 2131230916;
        public static int bg_seekbar_display = 2131230917;
        public static int bg_seekbar_display_toumin = 2131230918;
        public static int bg_seekbar_progress_drawable = 2131230919;
        public static int bg_seekbar_progress_drawable2 = 2131230920;
        public static int bg_seekbar_progress_drawable3 = 2131230921;
        public static int bg_seekbar_progress_drawable4 = 2131230922;
        public static int bg_sticker_search = 2131230923;
        public static int bg_tag_rounded = 2131230924;
        public static int btn_selector = 2131230934;
        public static int btn_selector_8 = 2131230935;
        /**
         * The twelve refresh_loading fields run from 2131230983 for 01 to 2131230994 for 12, one
         * apart and in suffix order. The two-digit suffixes keep character order and number order
         * the same. For example, 01 plus 11 gives 12's value, 2131230994. Any code that relies on
         * this spacing depends on no entry being inserted between them.
         */
        public static int commonlib_anim_loading_view = 2131230982;
        public static int commonlib_refresh_loading01 = 2131230983;
        public static int commonlib_refresh_loading02 = 2131230984;
        public static int commonlib_refresh_loading03 = 2131230985;
        public static int commonlib_refresh_loading04 = 2131230986;
        public static int commonlib_refresh_loading05 = 2131230987;
        public static int commonlib_refresh_loading06 = 2131230988;
        public static int commonlib_refresh_loading07 = 2131230989;
        public static int commonlib_refresh_loading08 = 2131230990;
        public static int commonlib_refresh_loading09 = 2131230991;
        public static int commonlib_refresh_loading10 = 2131230992;
        public static int commonlib_refresh_loading11 = 2131230993;
        public static int commonlib_refresh_loading12 = 2131230994;
        /**
         * The drawable_circle_ fields are four independent entries. drawable_circle_similarity and
         * drawable_circle_similarity2 are adjacent (2131231008 and 2131231009) but are not linked
         * in any way in code.
         */
        public static int drawable_circle_kongxin_white = 2131231006;
        public static int drawable_circle_primary = 2131231007;
        public static int drawable_circle_similarity = 2131231008;
        public static int drawable_circle_similarity2 = 2131231009;
        /**
         * ic_color_none (2131231047) here and mipmap.ic_color_none (2131689487) are separate
         * values, as are ic_color_panel and ic_edit. Swapping the holder in a reference silently
         * changes which entry is used, with no compile error.
         */
        public static int ic_close_gray = 2131231046;
        public static int ic_color_none = 2131231047;
        public static int ic_color_panel = 2131231048;
        public static int ic_edit = 2131231049;
        public static int ic_filter_all = 2131231050;
        public static int ic_filter_all_select = 2131231051;
        public static int ic_launcher_background = 2131231053;
        public static int ic_launcher_foreground = 2131231054;
        public static int icon_cover = 2131231063;
        /**
         * drawable.img is 2131231064 and ViewIds.img is 2131296704, so the same short name stands
         * for two different values depending on the holder.
         */
        public static int img = 2131231064;
        public static int indicate = 2131231067;
        public static int loading_svg = 2131231070;
        public static int progressbar_pic = 2131231150;
        public static int seekbar_progress = 2131231258;
        public static int shape_color_all_select = 2131231259;
        public static int shape_font_color_select_item = 2131231260;
        public static int shape_generate_bg = 2131231261;
        public static int shape_gray_rect = 2131231262;
        /**
         * Last drawable field. The holder's values run from 2131230842 to 2131231263 with gaps,
         * for example between icon_cover's 2131231063 and indicate's 2131231067 there is a gap of
         * four.
         */
        public static int shape_main_half_corner_bg = 2131231263;

        private drawable() {
        }
    }

    /**
     * The largest holder. It contains many near-duplicate names that are still different entries.
     * bt_cancel is 2131296405, btnCancel is 2131296409, btn_cancel is 2131296426 and cancelButton
     * is 2131296448. Picking the wrong spelling compiles fine but yields a different number.
     */
    public static final class ViewIds {
        /**
         * The name starts with an underscore, which Java allows in identifiers. It is read as
         * ViewIds._ll_temp like any other field.
         */
        public static int _ll_temp = 2131296273;
        public static int blurNameTextView = 2131296371;
        public static int blurPreviewImageView = 2131296372;
        public static int bottom = 2131296373;
        public static int btBack = 2131296404;
        public static int bt_cancel = 2131296405;
        public static int bt_confirm = 2131296406;
        public static int btnAddCharacter = 2131296408;
        public static int btnCancel = 2131296409;
        public static int btnConfirm = 2131296411;
        public static int btnGenerate = 2131296414;
        public static int btnImmediateCreate = 2131296415;
        public static int btnListen = 2131296416;
        public static int btnMainTop = 2131296417;
        public static int btnModeRedraw = 2131296418;
        public static int btnModeRemove = 2131296419;
        public static int btnRecharge = 2131296421;
        public static int btnRegenerate = 2131296422;
        public static int btnReplace = 2131296423;
        public static int btnSave = 2131296424;
        public static int btn_cancel = 2131296426;
        public static int btn_export = 2131296430;
        public static int btn_save = 2131296436;
        public static int btn_start_split = 2131296441;
        public static int cancelButton = 2131296448;
        public static int clBottom = 2131296468;
        public static int clControlArea = 2131296470;
        public static int clRedrawRoot = 2131296474;
        public static int clRemoveSubtitleRoot = 2131296475;
        public static int clRoot = 2131296476;
        public static int clSearchBox = 2131296477;
        public static int clSimilarity = 2131296478;
        public static int clStickerPreviewRoot = 2131296479;
        public static int clStickerSearchRoot = 2131296480;
        /**
         * Inside ViewIds, a simple name that could be a variable or a type resolves to the
         * variable. Code added in this holder that writes color.white would therefore treat color
         * as this int field and fail to compile. Writing ModuleResources.color.white reaches the
         * color holder.
         */
        public static int color = 2131296488;
        public static int colorView = 2131296489;
        public static int compileVideoRect = 2131296498;
        /**
         * confirm, confirmButton, bt_confirm, btnConfirm, iv_confirm, ivConfirm, text_confirm and
         * txt_confirm are all separate fields with separate values. Only the exact spelling used
         * in a reference decides which one is read.
         */
        public static int confirm = 2131296500;
        public static int confirmButton = 2131296501;
        public static int container = 2131296504;
        public static int customProgressBar = 2131296528;
        public static int cut_compile_progress = 2131296530;
        public static int cut_compile_progress_text = 2131296531;
        public static int cut_compile_source = 2131296532;
        /**
         * draw_rect (2131296565) and draw_rect2 (2131296566) are adjacent values but separate
         * entries. draw_rect_container follows at 2131296567.
         */
        public static int draggableLine = 2131296564;
        public static int draw_rect = 2131296565;
        public static int draw_rect2 = 2131296566;
        public static int draw_rect_container = 2131296567;
        public static int editText = 2131296576;
        public static int edit_input = 2131296577;
        public static int edt = 2131296580;
        public static int etNicknameInput = 2131296592;
        public static int etRedrawInput = 2131296593;
        public static int etSearchKeyword = 2131296594;
        public static int flFragment = 2131296621;
        public static int flFragmentContainer = 2131296622;
        public static int flRoot = 2131296623;
        public static int flStickerItem = 2131296624;
        public static int flThumb = 2131296625;
        public static int flToolbar = 2131296626;
        public static int flVideo = 2131296627;
        public static int flVideoContainer = 2131296628;
        public static int flVideoPlayer = 2131296629;
        public static int flVideoPreview = 2131296630;
        public static int fr_bg = 2131296658;
        public static int frame = 2131296661;
        public static int frame_close = 2131296662;
        public static int frame_container = 2131296663;
        public static int frame_str_back = 2131296664;
        public static int frame_tick = 2131296665;
        public static int frame_title_back = 2131296666;
        public static int gray_stroke = 2131296676;
        public static int headview = 2131296682;
        public static int hint = 2131296685;
        public static int icon = 2131296690;
        public static int imageViewPlay = 2131296698;
        /**
         * img, img1 and img2 run 2131296704 to 2131296706. The img_ fields that follow start at
         * 2131296707 for imgCheck, because capital and lowercase names are interleaved by
         * character order.
         */
        public static int img = 2131296704;
        public static int img1 = 2131296705;
        public static int img2 = 2131296706;
        public static int imgCheck = 2131296707;
        public static int img_cancel_next = 2131296708;
        public static int img_cancel_pre = 2131296709;
        public static int img_check = 2131296710;
        public static int img_check_bk = 2131296711;
        public static int img_color = 2131296712;
        public static int img_content = 2131296713;
        public static int img_delete = 2131296714;
        public static int img_dialog_close = 2131296715;
        public static int img_edit = 2131296716;
        public static int img_effect = 2131296717;
        public static int img_header = 2131296718;
        public static int img_loading = 2131296720;
        public static int img_merge_backward = 2131296722;
        public static int img_merge_forward = 2131296723;
        public static int img_pic_album = 2131296724;
        public static int img_preview = 2131296725;
        public static int img_refresh = 2131296726;
        public static int img_scene = 2131296727;
        public static int img_scene_left = 2131296728;
        public static int img_scene_right = 2131296729;
        public static int img_select = 2131296730;
        public static int img_set_all_select = 2131296731;
        public static int img_upload = 2131296734;
        public static int img_voice_status = 2131296735;
        public static int indicator = 2131296740;
        public static int itemRoot = 2131296746;
        public static int ivArrow = 2131296748;
        /**
         * ivBack (2131296749) and iv_back (2131296799) are separate, as are ivClose and iv_close
         * or ivPlay and iv_play. The underscore and camel-case spellings never refer to the same
         * value.
         */
        public static int ivBack = 2131296749;
        public static int ivBackButton = 2131296750;
        public static int ivBackIcon = 2131296751;
        public static int ivBlur = 2131296752;
        public static int ivBrush = 2131296754;
        public static int ivCancel = 2131296755;
        public static int ivCancelIcon = 2131296756;
        public static int ivCanvasBlur = 2131296757;
        public static int ivCanvasColor = 2131296758;
        public static int ivCanvasStyle = 2131296759;
        public static int ivClear = 2131296760;
        public static int ivClose = 2131296761;
        public static int ivConfirm = 2131296762;
        public static int ivDelete = 2131296764;
        public static int ivEditIcon = 2131296766;
        public static int ivEraser = 2131296768;
        public static int ivExpandIcon = 2131296769;
        public static int ivModeRedrawIcon = 2131296771;
        public static int ivModeRemoveIcon = 2131296772;
        public static int ivMosaic = 2131296773;
        public static int ivPlay = 2131296775;
        public static int ivPreviewFrameLayout = 2131296776;
        public static int ivRealImage = 2131296777;
        public static int ivRedrawImage = 2131296778;
        public static int ivRedrawSmear = 2131296779;
        public static int ivReplaceIcon = 2131296780;
        public static int ivSearch = 2131296781;
        public static int ivSelect = 2131296782;
        public static int ivSelectCurrentIcon = 2131296783;
        public static int ivSelectIcon = 2131296784;
        public static int ivSelectedIcon = 2131296785;
        public static int ivStickerImage = 2131296786;
        public static int ivStickerPreview = 2131296787;
        public static int ivThumbnail = 2131296790;
        public static int ivUploadIcon = 2131296791;
        public static int ivVideo = 2131296792;
        public static int ivVideoCover = 2131296793;
        public static int ivVoiceActorAvatar = 2131296794;
        public static int ivWarningIcon = 2131296795;
        public static int ivWorkIcon = 2131296796;
        public static int iv_back = 2131296799;
        public static int iv_check = 2131296800;
        public static int iv_close = 2131296802;
        public static int iv_confirm = 2131296803;
        public static int iv_edit_img = 2131296806;
        public static int iv_full = 2131296807;
        public static int iv_icon = 2131296808;
        public static int iv_play = 2131296810;
        public static int iv_share = 2131296814;
        public static int l1 = 2131296817;
        public static int l2 = 2131296818;
        public static int l3 = 2131296819;
        public static int lBottomLayout = 2131296820;
        /**
         * The l-prefixed and r-prefixed handle fields mirror each other by name (lLeftHandle
         * 2131296821, rLeftHandle 2131297107). They share no value, and the gap between the two
         * sets is not a fixed offset that code can add.
         */
        public static int lLeftHandle = 2131296821;
        public static int lLeftHandleLayout = 2131296822;
        public static int lRightHandle = 2131296823;
        public static int lRightHandleLayout = 2131296824;
        public static int lTopHandle = 2131296825;
        public static int layoutComplete = 2131296828;
        public static int layoutContentBox = 2131296829;
        public static int layoutTitle = 2131296830;
        public static int layout_add = 2131296831;
        public static int layout_bj = 2131296833;
        public static int layout_bottom = 2131296834;
        public static int layout_delete = 2131296835;
        public static int layout_export_des = 2131296836;
        public static int layout_header = 2131296837;
        public static int layout_main = 2131296838;
        public static int layout_menu = 2131296839;
        public static int layout_narrow = 2131296840;
        public static int layout_operation = 2131296841;
        public static int layout_otheroperation = 2131296842;
        public static int layout_portrait = 2131296843;
        public static int layout_switch = 2131296846;
        public static int layout_title = 2131296847;
        public static int layout_vnotice = 2131296848;
        public static int left = 2131296849;
        /**
         * leftHandle, leftHandleImage, rightHandle and rightHandleImage are a further set of
         * handle names, separate from the prefixed ones above.
         */
        public static int leftHandle = 2131296850;
        public static int leftHandleImage = 2131296851;
        public static int linearRefreshPrompt = 2131296859;
        public static int linear_img = 2131296860;
        public static int linear_srt = 2131296861;
        public static int linear_srt_btn = 2131296862;
        public static int linear_srt_edit = 2131296863;
        public static int linear_title_btn = 2131296864;
        public static int linear_title_edit = 2131296865;
        /**
         * liveWindow (2131296869) and live_window (2131296870) differ only by spelling and are two
         * distinct entries.
         */
        public static int liveWindow = 2131296869;
        public static int live_window = 2131296870;
        public static int ll1 = 2131296871;
        public static int ll2 = 2131296872;
        public static int llAlpha = 2131296873;
        public static int llBrushTools = 2131296877;
        public static int llCanvasBlur = 2131296878;
        public static int llCanvasColor = 2131296879;
        public static int llCanvasStyle = 2131296880;
        public static int llChoseRole = 2131296881;
        public static int llExpand = 2131296884;
        public static int llHint = 2131296887;
        public static int llLabels = 2131296888;
        public static int llLeft = 2131296889;
        public static int llLoading = 2131296890;
        public static int llLookFragment = 2131296891;
        public static int llModeSwitch = 2131296892;
        public static int llModifySubtitles = 2131296893;
        public static int llQuantity = 2131296894;
        public static int llReDub = 2131296895;
        public static int llRebuild = 2131296896;
        public static int llRecognizeSubtitles = 2131296897;
        public static int llRedrawImage = 2131296898;
        public static int llRedrawSmear = 2131296899;
        public static int llRemoveSubtitles = 2131296900;
        public static int llRight = 2131296901;
        public static int llRoot = 2131296902;
        public static int llSelectAll = 2131296904;
        public static int llSelectCurrent = 2131296905;
        public static int llSelectOption = 2131296906;
        public static int llTabBar = 2131296907;
        public static int llTextGenArea = 2131296910;
        public static int llTimeGroup = 2131296911;
        public static int llTitleDirection = 2131296913;
        public static int llWarning = 2131296915;
        public static int ll_biankuang = 2131296917;
        public static int ll_check = 2131296918;
        public static int ll_check_bk = 2131296919;
        public static int ll_img = 2131296920;
        public static int ll_lora_style = 2131296921;
        public static int ll_lvjin = 2131296922;
        public static int ll_miaobian = 2131296923;
        public static int ll_shipin_tiqu = 2131296929;
        public static int ll_ziti = 2131296931;
        public static int loadProgress = 2131296932;
        public static int loading = 2131296933;
        public static int loadview = 2131296934;
        public static int lvBlur = 2131296937;
        public static int lvMosaic = 2131296938;
        /**
         * The values jump from lvMosaic's 2131296938 to 2131297052. Entries in this holder are far
         * from contiguous, so nothing can loop over a numeric range to visit every field.
         */
        public static int page = 2131297052;
        public static int pager = 2131297053;
        public static int player_layout = 2131297071;
        public static int preview_image = 2131297082;
        public static int progress_bar = 2131297085;
        public static int rBottomLayout = 2131297106;
        public static int rLeftHandle = 2131297107;
        public static int rLeftHandleLayout = 2131297108;
        public static int rRightHandle = 2131297109;
        public static int rRightHandleLayout = 2131297110;
        public static int rTopHandle = 2131297111;
        /**
         * recycler and recyclerView, like root, rootView, viewRoot and view_root, are parallel
         * names. Each has its own value and none is an alias of another.
         */
        public static int recycler = 2131297117;
        public static int recyclerView = 2131297118;
        public static int recyclerViewSticker = 2131297120;
        public static int recyclerView_color_all = 2131297121;
        public static int recyclerView_color_border = 2131297122;
        public static int recyclerView_color_font = 2131297123;
        public static int recyclerView_font = 2131297124;
        public static int recyclerView_music = 2131297125;
        public static int recyclerView_type = 2131297126;
        public static int recycler_border_color = 2131297127;
        public static int recycler_color = 2131297128;
        public static int right = 2131297132;
        public static int rightHandle = 2131297133;
        public static int rightHandleImage = 2131297134;
        public static int ringBrushView = 2131297139;
        public static int rlToolbar = 2131297140;
        public static int rlTopBar = 2131297141;
        public static int root = 2131297145;
        public static int rootView = 2131297146;
        public static int rvBottomMenu = 2131297154;
        public static int rvCharacterList = 2131297155;
        public static int rvDeduplication = 2131297158;
        public static int rvList = 2131297159;
        public static int rvNickname = 2131297160;
        public static int rvPlot = 2131297161;
        public static int rvStep = 2131297162;
        public static int rvSteps = 2131297163;
        public static int rvTextList = 2131297164;
        public static int rvVoiceRoleSelection = 2131297165;
        public static int rv_audiotimeline = 2131297166;
        public static int rv_bottom_menu = 2131297167;
        public static int rv_imgtimeline = 2131297168;
        public static int rv_strtimeline = 2131297169;
        public static int rv_time = 2131297170;
        public static int rv_transitiontimeline = 2131297171;
        public static int saveButton = 2131297172;
        public static int sbQuantity = 2131297176;
        public static int sbSimilarity = 2131297177;
        public static int sbStrength = 2131297178;
        /**
         * seekBarAlpha, seekBar_alpha and seekbar are separate entries (2131297198, 2131297207 and
         * 2131297213). Java names are case-sensitive, so seekBar and seekbar prefixes never
         * collide.
         */
        public static int seekBarAlpha = 2131297198;
        public static int seekBarFeather = 2131297199;
        public static int seekBarSpeed = 2131297201;
        public static int seekBarStrength = 2131297202;
        public static int seekBarVolume = 2131297203;
        /**
         * seekBar_1 to seekBar_3 are one apart (2131297204 to 2131297206). seekbar_config_1 and
         * seekbar_config_2 follow later at 2131297214 and 2131297215.
         */
        public static int seekBar_1 = 2131297204;
        public static int seekBar_2 = 2131297205;
        public static int seekBar_3 = 2131297206;
        public static int seekBar_alpha = 2131297207;
        public static int seekBar_duration = 2131297208;
        public static int seekBar_font_size = 2131297209;
        public static int seekBar_stroke_width = 2131297210;
        public static int seekBar_volume = 2131297211;
        public static int seek_bar_border = 2131297212;
        public static int seekbar = 2131297213;
        public static int seekbar_config_1 = 2131297214;
        public static int seekbar_config_2 = 2131297215;
        public static int seekbar_srt_size = 2131297216;
        public static int seekbar_strength = 2131297217;
        public static int select = 2131297219;
        public static int stepIconImageView = 2131297272;
        public static int stepTitleTextView = 2131297273;
        public static int style1 = 2131297276;
        public static int style2 = 2131297277;
        public static int style3 = 2131297278;
        public static int stylePreviewView = 2131297279;
        public static int switch_bgm = 2131297286;
        public static int tab_layout = 2131297289;
        public static int tab_text = 2131297290;
        /**
         * text1 and text2 are adjacent values, 2131297305 and 2131297306. They are followed by
         * textAlphaMax and the text_ fields, each separate.
         */
        public static int text1 = 2131297305;
        public static int text2 = 2131297306;
        public static int textAlphaMax = 2131297307;
        public static int textCheck = 2131297308;
        public static int text_all_check = 2131297315;
        public static int text_alpha = 2131297316;
        public static int text_cancel = 2131297317;
        public static int text_check = 2131297318;
        public static int text_check_bk = 2131297319;
        public static int text_color = 2131297320;
        public static int text_config_1 = 2131297321;
        public static int text_config_2 = 2131297322;
        public static int text_config_value_1 = 2131297323;
        public static int text_config_value_2 = 2131297324;
        public static int text_confirm = 2131297325;
        public static int text_content = 2131297326;
        public static int text_draw = 2131297327;
        public static int text_font = 2131297328;
        public static int text_font_size = 2131297329;
        public static int text_key = 2131297333;
        public static int text_lora_style = 2131297334;
        public static int text_miaobian = 2131297335;
        public static int text_miaobiancx = 2131297336;
        public static int text_name = 2131297337;
        public static int text_placeholder = 2131297338;
        public static int text_srt = 2131297339;
        public static int text_status = 2131297340;
        public static int text_strength = 2131297341;
        public static int text_stroke_width = 2131297342;
        public static int text_time = 2131297343;
        public static int text_title = 2131297345;
        public static int text_volume = 2131297349;
        public static int text_ziti = 2131297350;
        public static int timeSpanShadow = 2131297358;
        public static int titleTextView = 2131297361;
        public static int title_modification = 2131297366;
        public static int toolbar = 2131297370;
        /**
         * top, along with bottom, left and right earlier, are ordinary fields in ViewIds. They
         * carry no built-in meaning in Java.
         */
        public static int top = 2131297372;
        public static int transformView = 2131297378;
        /**
         * The tv-prefixed camel-case fields end at tvWorkText's 2131297480. The tv_ underscore
         * fields start at 2131297492, so the two spelling styles occupy separate runs of values.
         */
        public static int tvAlphaStr = 2131297390;
        public static int tvBlur = 2131297391;
        public static int tvBlurTitle = 2131297392;
        public static int tvBorderName = 2131297394;
        public static int tvBorderTitle = 2131297395;
        public static int tvBrushSize = 2131297396;
        public static int tvCanvasBlur = 2131297398;
        public static int tvCanvasColor = 2131297399;
        public static int tvCanvasStyle = 2131297400;
        public static int tvChangeState = 2131297401;
        public static int tvCharacterHint = 2131297402;
        public static int tvChooseName = 2131297404;
        public static int tvClipTitle = 2131297405;
        public static int tvCollapse = 2131297406;
        public static int tvComplete = 2131297408;
        public static int tvContent = 2131297409;
        public static int tvCurrentText = 2131297412;
        public static int tvCurrentTime = 2131297413;
        public static int tvDuration = 2131297414;
        public static int tvDurationTime = 2131297415;
        public static int tvExpand = 2131297416;
        public static int tvExplanation = 2131297417;
        public static int tvFeatherValue = 2131297418;
        public static int tvFrame = 2131297422;
        public static int tvHighSimilarity = 2131297423;
        public static int tvInstructions = 2131297425;
        public static int tvInterval = 2131297426;
        public static int tvLoading = 2131297427;
        public static int tvLoadingProgress = 2131297428;
        public static int tvLowSimilarity = 2131297429;
        public static int tvModeRedrawText = 2131297430;
        public static int tvModeRemoveText = 2131297431;
        public static int tvModerateSimilarity = 2131297432;
        public static int tvModifySubtitles = 2131297433;
        public static int tvMosaic = 2131297434;
        public static int tvNickname = 2131297435;
        public static int tvOriginalText = 2131297436;
        public static int tvPermissionExplanation = 2131297437;
        public static int tvPlotSection = 2131297438;
        public static int tvPointTag = 2131297439;
        public static int tvProgressValue = 2131297440;
        public static int tvPrompt = 2131297441;
        public static int tvQuantity = 2131297442;
        public static int tvQuantityValue = 2131297443;
        public static int tvRecognizeSubtitles = 2131297444;
        public static int tvRecommendedNicknames = 2131297445;
        public static int tvRedrawImage = 2131297446;
        public static int tvRedrawSmear = 2131297447;
        public static int tvRemoveSubtitles = 2131297448;
        public static int tvReplace = 2131297449;
        public static int tvRoleName = 2131297450;
        public static int tvSelectAll = 2131297451;
        public static int tvSelectedDuration = 2131297453;
        public static int tvSetCharacter = 2131297454;
        public static int tvSetNicknamePrompt = 2131297455;
        public static int tvSetRole = 2131297456;
        public static int tvSetRoleTitle = 2131297457;
        public static int tvShare = 2131297458;
        public static int tvSpeedLabel = 2131297459;
        public static int tvStickerTitle = 2131297460;
        public static int tvStoryPart = 2131297461;
        public static int tvStrength = 2131297462;
        public static int tvStrengthValue = 2131297463;
        public static int tvTabHistory = 2131297465;
        public static int tvTabSearch = 2131297466;
        public static int tvTabUpload = 2131297467;
        public static int tvText = 2131297469;
        public static int tvTime = 2131297470;
        public static int tvTimeDivider = 2131297471;
        public static int tvTip = 2131297472;
        public static int tvTipMessage = 2131297473;
        public static int tvTitle = 2131297474;
        public static int tvTotalDuration = 2131297475;
        public static int tvVoiceActorName = 2131297476;
        public static int tvVolume = 2131297477;
        public static int tvVolumeLabel = 2131297478;
        public static int tvWarningText = 2131297479;
        public static int tvWorkText = 2131297480;
        public static int tv_current_playtime = 2131297492;
        public static int tv_des = 2131297495;
        public static int tv_duration_des = 2131297499;
        public static int tv_end = 2131297500;
        public static int tv_end_landscape = 2131297501;
        public static int tv_input_path = 2131297504;
        public static int tv_loop_effect = 2131297507;
        public static int tv_name = 2131297509;
        public static int tv_progress = 2131297516;
        public static int tv_pzh = 2131297517;
        public static int tv_result = 2131297519;
        public static int tv_single_effect = 2131297523;
        public static int tv_start = 2131297524;
        public static int tv_start_landscape = 2131297525;
        public static int tv_time = 2131297528;
        public static int tv_title = 2131297529;
        public static int tv_total_duration = 2131297530;
        /**
         * The txt_ fields are a third text-prefixed style beside tv and text_. txt_cancel
         * (2131297534) and text_cancel (2131297317) are different entries.
         */
        public static int txt = 2131297533;
        public static int txt_cancel = 2131297534;
        public static int txt_confirm = 2131297535;
        public static int txt_current_count = 2131297536;
        public static int txt_download = 2131297539;
        public static int txt_edit = 2131297540;
        public static int txt_name = 2131297545;
        public static int txt_price = 2131297546;
        public static int txt_seek_line = 2131297547;
        public static int txt_srt_size = 2131297548;
        public static int txt_tip = 2131297549;
        public static int txt_total_count = 2131297551;
        public static int vLine = 2131297560;
        public static int viewPagerNickName = 2131297565;
        public static int viewPagerSticker = 2131297566;
        public static int viewRoot = 2131297567;
        public static int viewStubBlur = 2131297568;
        public static int view_add_text = 2131297569;
        public static int view_config_1 = 2131297570;
        public static int view_config_2 = 2131297571;
        public static int view_control = 2131297572;
        public static int view_drag_root = 2131297573;
        public static int view_img_root = 2131297574;
        public static int view_load = 2131297575;
        public static int view_photo_album = 2131297578;
        public static int view_pic_choose = 2131297579;
        public static int view_placeHold = 2131297580;
        public static int view_play_view = 2131297581;
        public static int view_preview_root = 2131297582;
        public static int view_root = 2131297583;
        public static int view_scene = 2131297584;
        public static int view_select = 2131297585;
        public static int view_set_all = 2131297586;
        public static int view_status = 2131297587;
        /**
         * Last ViewIds field. Values in this holder range from 2131296273 to 2131297588.
         */
        public static int view_strength = 2131297588;

        /**
         * The same private constructor pattern as the other holders. The different naming style of
         * this holder does not change how its fields are read.
         */
        private ViewIds() {
        }
    }

    /**
     * Entries share prefixes such as act_, activity_, dialog_, frag_, fragment_, item_, layout_,
     * pop_ and popup_. Two spellings of a prefix stay separate, such as frag_redraw (2131493015)
     * and fragment_dub (2131493020).
     */
    public static final class layout {
        public static int act_fullscreenpreview = 2131492909;
        public static int act_redraw = 2131492910;
        public static int act_settingcover = 2131492911;
        public static int act_videoediting = 2131492912;
        public static int activity_base_video_editing_v2 = 2131492913;
        public static int activity_cut_out_video = 2131492914;
        public static int activity_dubchange_caption = 2131492915;
        public static int activity_emoji_preview = 2131492916;
        public static int activity_partial_redraw = 2131492917;
        public static int activity_picture = 2131492919;
        public static int activity_split_video_test = 2131492920;
        public static int activity_subtitle_removal = 2131492921;
        public static int activity_video_second_ration = 2131492922;
        public static int adapter_bottommenu = 2131492924;
        public static int adapter_timeline = 2131492925;
        public static int adapter_timeline_placeholder = 2131492926;
        /**
         * commonlib_common_loading here is a different entry from
         * drawable.commonlib_anim_loading_view and from the styleable commonLibCommonLoading
         * array, despite the shared wording.
         */
        public static int commonlib_common_loading = 2131492939;
        public static int dialog_add_emoji = 2131492960;
        public static int dialog_background_setting = 2131492961;
        public static int dialog_blur_setting = 2131492962;
        public static int dialog_border_setting = 2131492963;
        public static int dialog_canvas = 2131492964;
        public static int dialog_character_voice_setting = 2131492965;
        public static int dialog_clip = 2131492966;
        public static int dialog_color_all = 2131492967;
        public static int dialog_confirm = 2131492968;
        public static int dialog_confirm_cancel = 2131492969;
        public static int dialog_confirmation = 2131492970;
        public static int dialog_deduplication_bottom = 2131492972;
        public static int dialog_frame_draw = 2131492973;
        public static int dialog_image_save = 2131492975;
        public static int dialog_insufficient_points = 2131492976;
        public static int dialog_loading = 2131492978;
        public static int dialog_loading_task = 2131492979;
        public static int dialog_music_set = 2131492980;
        public static int dialog_redraw_input = 2131492981;
        public static int dialog_redraw_selection = 2131492982;
        public static int dialog_regenerate_commentary = 2131492983;
        public static int dialog_return_prompt = 2131492984;
        public static int dialog_role_nickname = 2131492985;
        public static int dialog_role_nickname_modify = 2131492986;
        public static int dialog_set_role = 2131492990;
        public static int dialog_subtitle_adjustment = 2131492995;
        public static int dialog_text_water_mark_srt_style = 2131492996;
        public static int dialog_tip = 2131492997;
        public static int dialog_title_modification = 2131492998;
        public static int dialog_video_volume_adjustment = 2131492999;
        public static int frag_alpha = 2131493012;
        public static int frag_font = 2131493013;
        public static int frag_font_size = 2131493014;
        public static int frag_redraw = 2131493015;
        public static int frag_text_water_mark_color_new = 2131493016;
        public static int fragment_create_immediate_video = 2131493018;
        public static int fragment_debuplication_edit = 2131493019;
        public static int fragment_dub = 2131493020;
        public static int fragment_elimination = 2131493021;
        public static int fragment_narrate_second_ration = 2131493023;
        public static int fragment_nickname_list = 2131493024;
        public static int fragment_role = 2131493025;
        public static int fragment_sticker_history = 2131493026;
        public static int fragment_sticker_search = 2131493027;
        public static int fragment_sticker_upload = 2131493028;
        public static int fragment_subtitle_remove = 2131493030;
        public static int item_border_style = 2131493034;
        public static int item_canvas_blur = 2131493039;
        public static int item_canvas_color = 2131493040;
        public static int item_canvas_style = 2131493041;
        public static int item_character = 2131493042;
        public static int item_character_selection = 2131493043;
        public static int item_creation_immediate_video = 2131493046;
        public static int item_creation_step = 2131493047;
        public static int item_deduplication_footer = 2131493048;
        public static int item_edit_text = 2131493049;
        public static int item_edit_text2 = 2131493050;
        public static int item_effect = 2131493051;
        public static int item_filter = 2131493052;
        public static int item_font_style = 2131493054;
        public static int item_nickname = 2131493057;
        /**
         * item_nickname (2131493057) and item_nickname2 (2131493058) are adjacent values but
         * independent entries. item_plot_rebuild and item_plot_rebuild2 behave the same way.
         */
        public static int item_nickname2 = 2131493058;
        public static int item_plot_elimination = 2131493059;
        public static int item_plot_elimination_parent = 2131493060;
        public static int item_plot_explanation = 2131493061;
        public static int item_plot_explanation_parent = 2131493062;
        public static int item_plot_explanation_parent2 = 2131493063;
        public static int item_plot_rebuild = 2131493064;
        public static int item_plot_rebuild2 = 2131493065;
        public static int item_plot_rebuild_parent = 2131493066;
        public static int item_role = 2131493067;
        public static int item_scene = 2131493068;
        public static int item_sticker_grid = 2131493072;
        public static int item_timeline_audio = 2131493073;
        public static int item_timeline_img = 2131493074;
        public static int item_timeline_item = 2131493075;
        public static int item_timeline_placeholder = 2131493076;
        public static int item_timeline_srt = 2131493077;
        public static int item_timeline_srt_item = 2131493078;
        public static int item_timeline_srt_placeholder = 2131493079;
        public static int item_timeline_transition = 2131493080;
        public static int item_title_modification = 2131493081;
        public static int item_voice_selection = 2131493082;
        public static int layout_color_all_item = 2131493083;
        public static int layout_color_font_item = 2131493084;
        public static int layout_font_view_item = 2131493085;
        public static int layout_music_list_item = 2131493086;
        public static int layout_music_list_new_item = 2131493087;
        public static int layout_music_type_item = 2131493088;
        public static int layout_music_upload_item = 2131493089;
        /**
         * pop_center_loading_gif and the popup_ fields are sorted together by character order,
         * which is why pop_ comes first at 2131493163.
         */
        public static int pop_center_loading_gif = 2131493163;
        public static int popup_alter = 2131493164;
        public static int popup_choserole = 2131493165;
        public static int popup_color_all_picker = 2131493166;
        public static int popup_confirm = 2131493167;
        public static int popup_effect_new = 2131493168;
        public static int popup_merge = 2131493169;
        public static int popup_music = 2131493170;
        public static int popup_scene_new = 2131493171;
        public static int popup_srt_edit = 2131493172;
        public static int popup_srt_style_new = 2131493173;
        public static int popup_video_filter_new = 2131493174;
        public static int popup_videoadjustment = 2131493175;
        public static int tab_item = 2131493225;
        public static int timespan = 2131493226;
        public static int timespanext = 2131493227;
        public static int view_color = 2131493236;
        public static int view_detail_color = 2131493237;
        public static int view_font_content = 2131493238;
        public static int view_font_dark = 2131493239;
        public static int view_style = 2131493240;
        public static int view_style_picker = 2131493241;

        private layout() {
        }
    }

    /**
     * Several names repeat those in drawable with other values. bg_button1 is 2131689473 here but
     * 2131230849 in drawable, so the holder in a reference decides which entry is used.
     */
    public static final class mipmap {
        public static int bendiyinyue = 2131689472;
        public static int bg_button1 = 2131689473;
        public static int bg_position_insufficient = 2131689474;
        public static int fade = 2131689475;
        public static int gou_white_icon = 2131689476;
        /**
         * ic_back (2131689477) and icon_back (2131689527) are two separate entries, as are ic_edit
         * and icon_tx_edit.
         */
        public static int ic_back = 2131689477;
        public static int ic_bgm_delete2 = 2131689478;
        public static int ic_bgm_pause_green = 2131689479;
        public static int ic_bgm_play_green = 2131689480;
        public static int ic_brush = 2131689481;
        public static int ic_brush_n = 2131689482;
        public static int ic_cancel = 2131689483;
        public static int ic_cancel_while = 2131689484;
        public static int ic_canvas_blur = 2131689485;
        public static int ic_color_none = 2131689487;
        public static int ic_color_panel = 2131689488;
        public static int ic_confirm = 2131689489;
        public static int ic_edit = 2131689490;
        public static int ic_edit2 = 2131689491;
        public static int ic_edit_p = 2131689492;
        public static int ic_eraser = 2131689503;
        public static int ic_eraser_p = 2131689504;
        public static int ic_filter_none = 2131689505;
        public static int ic_launcher = 2131689506;
        public static int ic_redraw = 2131689507;
        public static int ic_redraw_image = 2131689508;
        public static int ic_redraw_n = 2131689509;
        public static int ic_redraw_smear = 2131689510;
        public static int ic_remove = 2131689511;
        public static int ic_remove_p = 2131689512;
        public static int ic_replace = 2131689513;
        public static int ic_replace2 = 2131689514;
        public static int ic_replace_while = 2131689515;
        public static int ic_search = 2131689516;
        public static int ic_search_n = 2131689517;
        public static int ic_select_down = 2131689518;
        public static int ic_span = 2131689519;
        public static int ic_upload_image = 2131689520;
        public static int ic_video_pause = 2131689521;
        public static int ic_video_play = 2131689522;
        public static int icon_add = 2131689523;
        public static int icon_arrow_right = 2131689524;
        public static int icon_arrows_down = 2131689525;
        public static int icon_audio_left = 2131689526;
        public static int icon_back = 2131689527;
        public static int icon_background = 2131689528;
        public static int icon_bm_filters = 2131689529;
        public static int icon_bm_keyframe = 2131689530;
        public static int icon_bm_merge = 2131689531;
        public static int icon_bm_music = 2131689532;
        public static int icon_bm_repaint = 2131689533;
        public static int icon_bm_specialeffects = 2131689534;
        public static int icon_bm_subtitle = 2131689535;
        public static int icon_bm_title = 2131689536;
        public static int icon_bm_transition = 2131689537;
        public static int icon_bm_variablespeed = 2131689538;
        public static int icon_border = 2131689539;
        public static int icon_bottom_back_y = 2131689540;
        public static int icon_cancel_next_1 = 2131689541;
        public static int icon_cancel_next_2 = 2131689542;
        public static int icon_cancel_pre_1 = 2131689543;
        public static int icon_cancel_pre_2 = 2131689544;
        public static int icon_canvas_color = 2131689545;
        public static int icon_canvas_style = 2131689546;
        public static int icon_change_caption = 2131689547;
        public static int icon_chose_image = 2131689548;
        public static int icon_clear = 2131689549;
        public static int icon_clear_small = 2131689550;
        public static int icon_close = 2131689551;
        public static int icon_close_w = 2131689552;
        public static int icon_cover_edit = 2131689553;
        public static int icon_cover_t = 2131689554;
        public static int icon_creation_back = 2131689555;
        public static int icon_delete_caption = 2131689556;
        public static int icon_discern_caption = 2131689557;
        public static int icon_dub = 2131689558;
        public static int icon_elimination = 2131689559;
        public static int icon_emoji_delete_n = 2131689560;
        public static int icon_emoji_select_n = 2131689561;
        public static int icon_emoji_select_p = 2131689562;
        public static int icon_film_editing = 2131689563;
        public static int icon_fram = 2131689564;
        public static int icon_frame_extraction = 2131689565;
        public static int icon_full = 2131689566;
        public static int icon_indistinct = 2131689567;
        public static int icon_indistinct_n = 2131689568;
        public static int icon_indistinct_p = 2131689569;
        public static int icon_masking = 2131689570;
        public static int icon_merge_left = 2131689571;
        public static int icon_merge_right = 2131689572;
        public static int icon_mirror = 2131689573;
        public static int icon_mosaic_n = 2131689574;
        public static int icon_mosaic_p = 2131689575;
        public static int icon_music_add2 = 2131689576;
        public static int icon_music_delete1 = 2131689577;
        public static int icon_music_delete2 = 2131689578;
        public static int icon_music_switch1 = 2131689579;
        public static int icon_music_switch2 = 2131689580;
        public static int icon_music_vnotice1 = 2131689581;
        public static int icon_music_vnotice2 = 2131689582;
        public static int icon_pause = 2131689583;
        public static int icon_play = 2131689584;
        public static int icon_play_new = 2131689585;
        public static int icon_rebuild = 2131689586;
        public static int icon_recharge = 2131689587;
        public static int icon_replace = 2131689588;
        public static int icon_right = 2131689589;
        public static int icon_right1 = 2131689590;
        /**
         * Character ordering puts icon_scene_10 to icon_scene_14 right after icon_scene_1. So
         * icon_scene_1 is 2131689591, icon_scene_10 is 2131689592 and icon_scene_2 is 2131689597.
         * The value for scene n cannot be found as icon_scene_1 plus n minus 1. Code choosing a
         * scene by number needs its own mapping to these fields.
         */
        public static int icon_scene_1 = 2131689591;
        public static int icon_scene_10 = 2131689592;
        public static int icon_scene_11 = 2131689593;
        public static int icon_scene_12 = 2131689594;
        public static int icon_scene_13 = 2131689595;
        public static int icon_scene_14 = 2131689596;
        public static int icon_scene_2 = 2131689597;
        public static int icon_scene_3 = 2131689598;
        public static int icon_scene_4 = 2131689599;
        public static int icon_scene_5 = 2131689600;
        public static int icon_scene_6 = 2131689601;
        public static int icon_scene_7 = 2131689602;
        public static int icon_scene_8 = 2131689603;
        public static int icon_scene_9 = 2131689604;
        /**
         * icon_scene_none and icon_scene_select are not part of the numbered run. They sit at
         * 2131689605 and 2131689606, after icon_scene_9.
         */
        public static int icon_scene_none = 2131689605;
        public static int icon_scene_select = 2131689606;
        public static int icon_select = 2131689607;
        public static int icon_set_expand = 2131689608;
        public static int icon_share = 2131689609;
        public static int icon_srt_close = 2131689610;
        public static int icon_srt_left = 2131689611;
        public static int icon_srt_open = 2131689612;
        public static int icon_stepiconimageview_n = 2131689613;
        public static int icon_stepiconimageview_p = 2131689614;
        public static int icon_thumb = 2131689615;
        public static int icon_tips = 2131689616;
        public static int icon_transition_left = 2131689617;
        public static int icon_tx_close = 2131689618;
        public static int icon_tx_copy = 2131689619;
        public static int icon_tx_edit = 2131689620;
        public static int icon_tx_enlarge = 2131689621;
        public static int icon_unchose = 2131689622;
        public static int icon_video_narrow = 2131689623;
        public static int icon_voice = 2131689624;
        public static int icon_voice_setting_listener = 2131689625;
        public static int icon_voice_setting_pause = 2131689626;
        public static int icon_wipeoff_caption = 2131689627;
        public static int img_circle_check_selector = 2131689628;
        public static int img_circle_white_check = 2131689629;
        public static int key_frame_point_icon = 2131689638;
        public static int key_frame_point_icon_selected = 2131689639;
        public static int shipin_tiqu = 2131689640;
        public static int thunder_image_loader_image_loading = 2131689641;
        public static int triangle_right = 2131689642;
        /**
         * trimline and its four variants run 2131689643 to 2131689647. The default and select
         * pairs are adjacent, so left and right of each pair differ by one.
         */
        public static int trimline = 2131689643;
        public static int trimline_default_left = 2131689644;
        public static int trimline_default_right = 2131689645;
        public static int trimline_select_left = 2131689646;
        public static int trimline_select_right = 2131689647;

        private mipmap() {
        }
    }

    /**
     * The bottom-menu strings follow character order. tx_bottommenu_10 (2131886729) sits between
     * tx_bottommenu_1 (2131886728) and tx_bottommenu_2 (2131886730). The string for item n is not
     * the value of item 1 plus n minus 1, and the ten entries have to be listed by name.
     */
    public static final class string {
        public static int app_name = 2131886113;
        public static int color_role_default = 2131886132;
        public static int tx_bottommenu_1 = 2131886728;
        public static int tx_bottommenu_10 = 2131886729;
        public static int tx_bottommenu_2 = 2131886730;
        public static int tx_bottommenu_3 = 2131886731;
        public static int tx_bottommenu_4 = 2131886732;
        public static int tx_bottommenu_5 = 2131886733;
        public static int tx_bottommenu_6 = 2131886734;
        public static int tx_bottommenu_7 = 2131886735;
        public static int tx_bottommenu_8 = 2131886736;
        public static int tx_bottommenu_9 = 2131886737;

        private string() {
        }
    }

    /**
     * Field order here is not value order. BaseDialogStyle (2131951907) is listed before
     * Base_Theme_MyApplication (2131951737), which is smaller. Nothing should assume the values in
     * a holder rise from one field to the next.
     */
    public static final class style {
        public static int BaseDialogStyle = 2131951907;
        /**
         * Base_Theme_MyApplication and Theme_MyApplication are two separate entries with unrelated
         * values (2131951737 and 2131952312).
         */
        public static int Base_Theme_MyApplication = 2131951737;
        public static int Font = 2131951919;
        public static int Font_12 = 2131951920;
        public static int Font_12_87white = 2131951921;
        public static int Font_12_white = 2131951922;
        public static int Font_14 = 2131951923;
        public static int StickerTabStyle = 2131952081;
        public static int Theme_MyApplication = 2131952312;
        public static int black_night_sp12 = 2131952816;
        public static int blue_sp16 = 2131952817;
        public static int bottom_dialog_anim_style = 2131952819;

        private style() {
        }
    }

    /**
     * Holds two kinds of field. The int[] fields list attribute values, and the int fields are
     * indices into those arrays, named array name, underscore, attribute name. An index is only
     * valid for its own array: CompileProgress_progressWidth is 5, but CustomLoadingIndicator has
     * only five elements, so 5 would be out of bounds there.
     */
    public static final class styleable {
        /**
         * Both index fields are 0 but point into different one-element arrays,
         * CommonLibFlowLayout_Layout and CommonLibFlowLayout. Each must be used with the array
         * whose name it starts with.
         */
        public static int CommonLibFlowLayout_Layout_android_layout_gravity = 0;
        public static int CommonLibFlowLayout_android_gravity = 0;
        /**
         * CompileProgress indices 0 to 5 match the six elements of the CompileProgress array. For
         * example, CompileProgress_progress is 2, and element 2 is 2130969847, the value of
         * attr.progress.
         */
        public static int CompileProgress_maxProgress = 0;
        public static int CompileProgress_minProgress = 1;
        public static int CompileProgress_progress = 2;
        public static int CompileProgress_progressBackgroundColor = 3;
        public static int CompileProgress_progressColor = 4;
        public static int CompileProgress_progressWidth = 5;
        /**
         * Index 4, CustomLoadingIndicator_progressType, picks element 2130969852 from the
         * CustomLoadingIndicator array, the same value as attr.progressType. Indices 0 to 3 pick
         * the four loadingIndicator values.
         */
        public static int CustomLoadingIndicator_loadingIndicatorColor = 0;
        public static int CustomLoadingIndicator_loadingIndicatorSize = 1;
        public static int CustomLoadingIndicator_loadingIndicatorSpeed = 2;
        public static int CustomLoadingIndicator_loadingIndicatorStyle = 3;
        public static int CustomLoadingIndicator_progressType = 4;
        /**
         * CustomProgressBar indices 0 to 7 cover its eight elements. For example,
         * CustomProgressBar_cpb_max is 3, and element 3 is 2130969200, matching attr.cpb_max.
         */
        public static int CustomProgressBar_cpb_bgColor = 0;
        public static int CustomProgressBar_cpb_cornerRadius = 1;
        public static int CustomProgressBar_cpb_fillColor = 2;
        public static int CustomProgressBar_cpb_max = 3;
        public static int CustomProgressBar_cpb_progress = 4;
        public static int CustomProgressBar_cpb_textColor = 5;
        public static int CustomProgressBar_cpb_textPadding = 6;
        public static int CustomProgressBar_cpb_textSize = 7;
        /**
         * MySeekBar indices 0 to 3 follow the array's ascending order.
         * MySeekBar_seekBar_textOrientation is 2, and element 2 is 2130969908, matching
         * attr.seekBar_textOrientation.
         */
        public static int MySeekBar_seekBar_textBackground = 0;
        public static int MySeekBar_seekBar_textColor = 1;
        public static int MySeekBar_seekBar_textOrientation = 2;
        public static int MySeekBar_seekBar_textSize = 3;
        public static int RoundedImageView_radius = 0;
        /**
         * RoundedLinearLayout_backgroundColor is 0, giving 2130968659 (attr.backgroundColor), and
         * RoundedLinearLayout_cornerRadius is 1, giving 2130969181 (attr.cornerRadius).
         */
        public static int RoundedLinearLayout_backgroundColor = 0;
        public static int RoundedLinearLayout_cornerRadius = 1;
        public static int commonLibCommonLoading_commonLibCommonLoadingHintEnable = 0;
        /**
         * The arrays are mutable and shared. Writing an element changes it for every reader, and
         * assigning a new array to the non-final field replaces it for all later readers. The
         * single element here matches no attr field in this file.
         */
        public static int[] CommonLibFlowLayout = new int[]{16842927};
        public static int[] CommonLibFlowLayout_Layout = new int[]{16842931};
        /**
         * Elements are the attr values in ascending order, written as literals. If an element is
         * added, removed or reordered, the CompileProgress_ index fields must be renumbered to
         * keep each index matching the attribute its name gives.
         */
        public static int[] CompileProgress = new int[]{2130969693, 2130969705, 2130969847, 2130969848, 2130969851, 2130969853};
        /**
         * Five elements, the four loadingIndicator values and then progressType's 2130969852. That
         * last value is larger than the four before it, so the ascending order holds.
         */
        public static int[] CustomLoadingIndicator = new int[]{2130969626, 2130969627, 2130969628, 2130969629, 2130969852};
        /**
         * Eight elements matching the eight cpb_ attr fields in ascending order. Length 8 is one
         * more than the largest index, CustomProgressBar_cpb_textSize = 7.
         */
        public static int[] CustomProgressBar = new int[]{2130969194, 2130969198, 2130969199, 2130969200, 2130969203, 2130969207, 2130969208, 2130969209};
        /**
         * Four consecutive values, 2130969906 to 2130969909, indexed 0 to 3 by the MySeekBar_
         * fields.
         */
        public static int[] MySeekBar = new int[]{2130969906, 2130969907, 2130969908, 2130969909};
        public static int[] RoundedImageView = new int[]{2130969866};
        /**
         * Two elements, 2130968659 then 2130969181, indexed by RoundedLinearLayout_backgroundColor
         * = 0 and RoundedLinearLayout_cornerRadius = 1.
         */
        public static int[] RoundedLinearLayout = new int[]{2130968659, 2130969181};
        /**
         * One element, 2130969147, read through
         * commonLibCommonLoading_commonLibCommonLoadingHintEnable = 0. The lowercase first letter
         * of the array's name does not change how it is accessed.
         */
        public static int[] commonLibCommonLoading = new int[]{2130969147};

        private styleable() {
        }
    }

    /**
     * Two entries, file_path (2132082689) and network_request (2132082694). Their values are five
     * apart and have no field between them.
     */
    public static final class xml {
        public static int file_path = 2132082689;
        public static int network_request = 2132082694;

        private xml() {
        }
    }
}
