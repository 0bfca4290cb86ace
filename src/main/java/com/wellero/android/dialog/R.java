package com.wellero.android.dialog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int elementTextBackground=0x7f010065;
        /** 
         * show text color default = #000000
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int elementTextColor=0x7f010063;
        /** 
         * show text font default = "" if value "" using config resource else if value "None" using config resource else if value "Bold" do like bold else if value "Italic" do like italic
         * <p>Must be a string value, using '\\' to escape characters.
         */
        public static final int elementTextFont=0x7f010064;
        /** 
         * show text size default = 16
         * <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         */
        public static final int elementTextSize=0x7f010062;
        public static final int titleTextBackground=0x7f010041;
        /** 
         * show text color default = #000000
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int titleTextColor=0x7f01003f;
        /** 
         * show text font default = "" if value "" using config resource else if value "None" using config resource else if value "Bold" do like bold else if value "Italic" do like italic
         * <p>Must be a string value, using '\\' to escape characters.
         */
        public static final int titleTextFont=0x7f010040;
        /** 
         * show text size default = 16
         * <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         */
        public static final int titleTextSize=0x7f01003e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090001;
        public static final int activity_vertical_margin=0x7f090002;
    }
    public static final class drawable {
        public static final int bg_popup_dark=0x7f02005d;
        public static final int bt_red=0x7f020094;
        public static final int ic_launcher=0x7f020144;
    }
    public static final class id {
        public static final int selector_layout_linearlayout_body=0x7f0f01c8;
        public static final int selector_layout_linearlayout_title=0x7f0f01c7;
        public static final int true_dialog_layout_button_negative=0x7f0f01dd;
        public static final int true_dialog_layout_button_neutral=0x7f0f01dc;
        public static final int true_dialog_layout_button_positive=0x7f0f01db;
        public static final int true_dialog_layout_linearlayout_btn_body=0x7f0f01da;
        public static final int true_dialog_layout_textview_message=0x7f0f01d9;
        public static final int true_progress_dialog_layout_textview_message=0x7f0f01df;
        public static final int true_progress_dialog_layout_textview_title=0x7f0f01de;
    }
    public static final class layout {
        public static final int selector_layout=0x7f040078;
        public static final int true_dialog_layout=0x7f040082;
        public static final int true_progress_dialog_layout=0x7f040083;
    }
    public static final class string {
        public static final int action_settings=0x7f080018;
        public static final int debug_hash_key=0x7f08002e;
        public static final int hello_world=0x7f08004f;
    }
    public static final class style {
        public static final int SimpleSelectorStyle=0x7f0b00a6;
    }
    public static final class styleable {
        /**
 **** Start List View Selecotr Adapter Style ****
         */
        public static final int[] ListViewSelectorAdapter={
            0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041
        };
        public static final int ListViewSelectorAdapter_titleTextBackground=3;
        public static final int ListViewSelectorAdapter_titleTextColor=1;
        public static final int ListViewSelectorAdapter_titleTextFont=2;
        public static final int ListViewSelectorAdapter_titleTextSize=0;
        /**
 **** Start Simple Selecotr Adapter Style ****
         */
        public static final int[] SimpleSelectorAdapter={
            0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065
        };
        public static final int SimpleSelectorAdapter_elementTextBackground=3;
        public static final int SimpleSelectorAdapter_elementTextColor=1;
        public static final int SimpleSelectorAdapter_elementTextFont=2;
        public static final int SimpleSelectorAdapter_elementTextSize=0;
    }
}
