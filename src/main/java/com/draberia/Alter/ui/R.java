package com.draberia.Alter.ui;

public final class R {

    public static final class dimen {
        public static final int padding_large = 2131099652;
        public static final int padding_medium = 2131099651;
        public static final int padding_small = 2131099650;
    }

    public static final class drawable {
        public static final int dialog_bg = 2130837548;
        public static final int dialog_body = 2130837549;
        public static final int dialog_footer = 2130837551;
        public static final int dialog_title = 2130837552;
        public static final int huz_bg_blue = 2130837580;
        public static final int huz_bg_white = 2130837581;
        public static final int huz_btn_bg = 2130837582;
        public static final int huz_btn_check = 2130837583;
        public static final int huz_btn_check_buttonless_off = 2130837584;
        public static final int huz_btn_check_buttonless_on = 2130837585;
        public static final int huz_btn_check_label_background = 2130837586;
        public static final int huz_btn_check_off = 2130837587;
        public static final int huz_btn_check_off_disable = 2130837588;
        public static final int huz_btn_check_off_disable_focused = 2130837589;
        public static final int huz_btn_check_off_pressed = 2130837590;
        public static final int huz_btn_check_off_selected = 2130837591;
        public static final int huz_btn_check_on = 2130837592;
        public static final int huz_btn_check_on_disable = 2130837593;
        public static final int huz_btn_check_on_disable_focused = 2130837594;
        public static final int huz_btn_check_on_pressed = 2130837595;
        public static final int huz_btn_check_on_selected = 2130837596;
        public static final int huz_popup_bottom = 2130837597;
        public static final int huz_popup_center = 2130837598;
        public static final int huz_popup_full = 2130837599;
        public static final int huz_popup_top = 2130837600;
        public static final int ic_action_search = 2130837601;
        public static final int ic_launcher = 2130837602;
    }

    public static final class id {
        public static final int alertTitle;
        public static final int button1;
        public static final int button2;
        public static final int button3;
        public static final int button4;
        public static final int button5;
        public static final int button6;
        public static final int button7;
        public static final int button8;
        public static final int button9;
        public static final int buttonPanel;
        public static final int contentPanel;
        public static final int custom;
        public static final int customPanel;
        public static final int icon;
        public static final int leftSpacer;
        public static final int menu_settings = 2131296903;
        public static final int message;
        public static final int my_select_dialog_listview = 2131296573;
        public static final int parentPanel = 2131296558;
        public static final int pcenterPanel = 2131296559;
        public static final int radio0;
        public static final int radio1;
        public static final int radio2 = 2131296362;
        public static final int radioGroup1 = 2131296359;
        public static final int rightSpacer;
        public static final int scrollView;
        public static final int textView1 = 2131296350;
        public static final int titleDivider = 2131296564;
        public static final int title_template;
        public static final int topPanel;

        static {
            title_template = 2131296561;
            topPanel = 2131296560;
            icon = 2131296562;
            alertTitle = 2131296563;
            message = 2131296567;
            button1 = 2131296349;
            button2 = 2131296352;
            button3 = 2131296351;
            button4 = 2131296355;
            button5 = 2131296354;
            button6 = 2131296353;
            button7 = 2131296356;
            button8 = 2131296357;
            button9 = 2131296358;
            contentPanel = 2131296565;
            scrollView = 2131296566;
            custom = 2131296569;
            customPanel = 2131296568;
            buttonPanel = 2131296570;
            leftSpacer = 2131296571;
            rightSpacer = 2131296572;
            radio0 = 2131296360;
            radio1 = 2131296361;
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903045;
        public static final int huz_alert_dialog = 2130903101;
        public static final int huz_select_dialog = 2130903102;
        public static final int huz_select_dialog_item = 2130903103;
        public static final int huz_select_dialog_multichoice = 2130903104;
        public static final int huz_select_dialog_singlechoice = 2130903105;
    }

    public static final class menu {
        public static final int activity_main = 2131427328;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int menu_settings = 2131165187;
        public static final int title_activity_main = 2131165188;
    }

    public static final class style {
        public static final int DialogWindowTitle = 2131230723;
        public static final int My_Theme_Dialog_Alert;
        public static final int MyTheme;
        public static final int base = 2131230724;
        public static final int body = 2131230726;
        public static final int dialog = 2131230727;
        public static final int title = 2131230725;

        static {
            MyTheme = 2131230728;
            My_Theme_Dialog_Alert = 2131230722;
        }
    }
}
