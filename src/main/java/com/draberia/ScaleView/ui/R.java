package com.draberia.ScaleView.ui;

public final class R {

    public static final class attr {
        public static final int borderRadius = 2130771968;
        public static final int src = 2130771970;
        public static final int type = 2130771969;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837602;
    }

    public static final class id {
        public static final int circle = 2131296263;
        public static final int round = 2131296264;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class styleable {
        public static final int CustomImageView_borderRadius = 0;
        public static final int CustomImageView_src = 2;
        public static final int CustomImageView_type = 1;
        public static final int[] CustomImageView = {2130771968, 2130771969, 2130771970};
    }
}
