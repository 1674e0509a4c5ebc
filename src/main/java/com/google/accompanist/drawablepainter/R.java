package com.google.accompanist.drawablepainter;

public final class R {

    private R() {}

    public static final class color {

        public static final int vector_tint_color = 2131034134;
        public static final int vector_tint_theme_color = 2131034135;

        private color() {}
    }

    public static final class id {

        public static final int accessibility_custom_action_0 = 2131296257;
        public static final int accessibility_custom_action_1 = 2131296258;
        public static final int accessibility_custom_action_10 = 2131296259;
        public static final int accessibility_custom_action_11 = 2131296260;
        public static final int accessibility_custom_action_12 = 2131296261;
        public static final int accessibility_custom_action_13 = 2131296262;
        public static final int accessibility_custom_action_14 = 2131296263;
        public static final int accessibility_custom_action_15 = 2131296264;
        public static final int accessibility_custom_action_16 = 2131296265;
        public static final int accessibility_custom_action_17 = 2131296266;
        public static final int accessibility_custom_action_18 = 2131296267;
        public static final int accessibility_custom_action_19 = 2131296268;
        public static final int accessibility_custom_action_2 = 2131296269;
        public static final int accessibility_custom_action_20 = 2131296270;
        public static final int accessibility_custom_action_21 = 2131296271;
        public static final int accessibility_custom_action_22 = 2131296272;
        public static final int accessibility_custom_action_23 = 2131296273;
        public static final int accessibility_custom_action_24 = 2131296274;
        public static final int accessibility_custom_action_25 = 2131296275;
        public static final int accessibility_custom_action_26 = 2131296276;
        public static final int accessibility_custom_action_27 = 2131296277;
        public static final int accessibility_custom_action_28 = 2131296278;
        public static final int accessibility_custom_action_29 = 2131296279;
        public static final int accessibility_custom_action_3 = 2131296280;
        public static final int accessibility_custom_action_30 = 2131296281;
        public static final int accessibility_custom_action_31 = 2131296282;
        public static final int accessibility_custom_action_4 = 2131296283;
        public static final int accessibility_custom_action_5 = 2131296284;
        public static final int accessibility_custom_action_6 = 2131296285;
        public static final int accessibility_custom_action_7 = 2131296286;
        public static final int accessibility_custom_action_8 = 2131296287;
        public static final int accessibility_custom_action_9 = 2131296288;
        public static final int androidx_compose_ui_view_composition_context = 2131296297;
        public static final int compose_view_saveable_id_tag = 2131296305;
        public static final int consume_window_insets_tag = 2131296306;
        public static final int hide_in_inspector_tag = 2131296364;
        public static final int inspection_slot_table_set = 2131296368;
        public static final int wrapped_composition_tag = 2131296416;

        private id() {}
    }

    public static final class string {

        public static final int close_drawer = 2131689483;
        public static final int close_sheet = 2131689484;
        public static final int default_error_message = 2131689491;
        public static final int default_popup_window_title = 2131689492;
        public static final int dropdown_menu = 2131689500;
        public static final int in_progress = 2131689565;
        public static final int indeterminate = 2131689566;
        public static final int navigation_menu = 2131689568;
        public static final int not_selected = 2131689569;
        public static final int off = 2131689570;
        public static final int on = 2131689571;
        public static final int range_end = 2131689574;
        public static final int range_start = 2131689575;
        public static final int selected = 2131689580;
        public static final int tab = 2131689584;
        public static final int template_percent = 2131689585;

        private string() {}
    }

    public static final class style {

        public static final int DialogWindowTheme = 2131755008;

        private style() {}
    }
}
