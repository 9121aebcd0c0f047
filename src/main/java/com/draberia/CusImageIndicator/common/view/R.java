package com.draberia.CusImageIndicator.common.view;

public final class R {

    public static final class drawable {
        public static final int icon_default = 2130837639;
        public static final int image_indicator = 2130837765;
        public static final int image_indicator_focus = 2130837766;
    }

    public static final class id {
        public static final int indicater_layout = 2131296577;
        public static final int view_pager = 2131296574;
    }

    public static final class layout {
        public static final int image_indicator_layout = 2130903106;
    }
}
