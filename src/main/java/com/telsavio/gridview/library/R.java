package com.telsavio.gridview.library;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020151;
        public static final int item_divider_horizontal=0x7f02018d;
        public static final int item_divider_vertical=0x7f02018e;
        public static final int text_view_background_selector=0x7f020209;
    }
    public static final class string {
        public static final int app_name=0x7f070072;
        public static final int date=0x7f070089;
        public static final int desc=0x7f07008f;
        public static final int hello_world=0x7f070096;
        public static final int linkLabel=0x7f0700bb;
        public static final int linkText=0x7f0700bc;
        public static final int loading=0x7f0700bd;
        public static final int menu_settings=0x7f0700be;
        public static final int title=0x7f070125;
        public static final int title_activity_main=0x7f070129;
    }
    public static final class color {
        public static final int dark_red=0x7f0d0032;
        public static final int red=0x7f0d0067;
    }
}
