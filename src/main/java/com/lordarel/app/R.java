package com.lordarel.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int study_steady_icon_background = 0x7f020006;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f040006;
        public static int ic_launcher_monochrome = 0x7f040007;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }

    public static final class plurals {
        private plurals() {}
        public static int minutes_format = 0x7f090000;
        public static int seconds_format = 0x7f090001;
    }

    public static final class string {
        private string() {}
        public static int alarm_sound_note = 0x7f0a0000;
        public static int alarm_sound_picker_unavailable = 0x7f0a0001;
        public static int alarm_sound_setting = 0x7f0a0002;
        public static int app_hidden_body = 0x7f0a0006;
        public static int app_hidden_title = 0x7f0a0007;
        public static int app_name = 0x7f0a0008;
        public static int ask_for_support = 0x7f0a0009;
        public static int attribution = 0x7f0a000a;
        public static int back = 0x7f0a000b;
        public static int cancel = 0x7f0a0013;
        public static int check_in_intro = 0x7f0a0014;
        public static int check_in_title = 0x7f0a0015;
        public static int choose_alarm_sound = 0x7f0a0016;
        public static int choose_custom_duration = 0x7f0a0017;
        public static int choose_focus_time = 0x7f0a0018;
        public static int clear = 0x7f0a0019;
        public static int clear_preferences = 0x7f0a001a;
        public static int clear_preferences_confirm_body = 0x7f0a001b;
        public static int clear_preferences_confirm_title = 0x7f0a001c;
        public static int clear_preferences_description = 0x7f0a001d;
        public static int continue_for_timer_alerts = 0x7f0a0020;
        public static int continue_label = 0x7f0a0021;
        public static int continue_one_step = 0x7f0a0022;
        public static int continue_without_task = 0x7f0a0023;
        public static int custom_duration = 0x7f0a0024;
        public static int custom_duration_body = 0x7f0a0025;
        public static int custom_duration_hint = 0x7f0a0026;
        public static int custom_duration_invalid = 0x7f0a0027;
        public static int custom_duration_limits = 0x7f0a0028;
        public static int custom_duration_summary = 0x7f0a0029;
        public static int custom_duration_title = 0x7f0a002a;
        public static int custom_task_character_limit = 0x7f0a002b;
        public static int custom_task_hint = 0x7f0a002c;
        public static int custom_task_label = 0x7f0a002d;
        public static int default_alarm_sound = 0x7f0a002e;
        public static int dismiss_alarm = 0x7f0a0031;
        public static int done = 0x7f0a0032;
        public static int duration_intro = 0x7f0a0034;
        public static int english_only = 0x7f0a0035;
        public static int english_only_note = 0x7f0a0036;
        public static int focus_background_alert_enabled = 0x7f0a0037;
        public static int focus_background_alert_unavailable = 0x7f0a0038;
        public static int invite_chooser_title = 0x7f0a003b;
        public static int invite_description = 0x7f0a003c;
        public static int invite_message = 0x7f0a003d;
        public static int invite_someone = 0x7f0a003e;
        public static int invite_subject = 0x7f0a003f;
        public static int language_setting = 0x7f0a0040;
        public static int next_step_intro = 0x7f0a0084;
        public static int next_step_title = 0x7f0a0085;
        public static int pause = 0x7f0a0087;
        public static int pause_for_now = 0x7f0a0088;
        public static int preferred_duration = 0x7f0a0089;
        public static int pressure_a_little = 0x7f0a008a;
        public static int pressure_a_lot = 0x7f0a008b;
        public static int pressure_not_sure = 0x7f0a008c;
        public static int pressure_some = 0x7f0a008d;
        public static int privacy_device_body = 0x7f0a008e;
        public static int privacy_device_title = 0x7f0a008f;
        public static int privacy_link = 0x7f0a0090;
        public static int privacy_not_monitored_body = 0x7f0a0091;
        public static int privacy_not_monitored_title = 0x7f0a0092;
        public static int privacy_safety = 0x7f0a0093;
        public static int privacy_saved_body = 0x7f0a0094;
        public static int privacy_saved_title = 0x7f0a0095;
        public static int privacy_sent_body = 0x7f0a0096;
        public static int privacy_sent_title = 0x7f0a0097;
        public static int privacy_support_body = 0x7f0a0098;
        public static int privacy_title = 0x7f0a0099;
        public static int resume = 0x7f0a009c;
        public static int selected_alarm_sound = 0x7f0a009e;
        public static int settings = 0x7f0a009f;
        public static int settings_title = 0x7f0a00a0;
        public static int skip_check_in = 0x7f0a00a1;
        public static int start_one_small_task = 0x7f0a00a3;
        public static int start_timer = 0x7f0a00a4;
        public static int start_without_background_alerts = 0x7f0a00a5;
        public static int stop = 0x7f0a00aa;
        public static int support_immediate_danger = 0x7f0a00ab;
        public static int support_not_monitored = 0x7f0a00ac;
        public static int support_people = 0x7f0a00ad;
        public static int support_resources_not_reviewed = 0x7f0a00ae;
        public static int support_script = 0x7f0a00af;
        public static int support_script_label = 0x7f0a00b0;
        public static int support_title = 0x7f0a00b1;
        public static int task_intro = 0x7f0a00b4;
        public static int task_or_choose_starter = 0x7f0a00b5;
        public static int task_read_one_page = 0x7f0a00b6;
        public static int task_review_one_idea = 0x7f0a00b7;
        public static int task_title = 0x7f0a00b8;
        public static int task_try_one_question = 0x7f0a00b9;
        public static int task_write_first_sentence = 0x7f0a00ba;
        public static int timer_accessibility = 0x7f0a00bc;
        public static int timer_alert_permission_body = 0x7f0a00bd;
        public static int timer_alert_permission_title = 0x7f0a00be;
        public static int timer_display = 0x7f0a00bf;
        public static int timer_notification_body = 0x7f0a00c0;
        public static int timer_notification_channel_description = 0x7f0a00c1;
        public static int timer_notification_channel_name = 0x7f0a00c2;
        public static int timer_notification_fallback_body = 0x7f0a00c3;
        public static int timer_notification_title = 0x7f0a00c4;
        public static int timer_paused = 0x7f0a00c5;
        public static int timer_running = 0x7f0a00c6;
        public static int welcome_body = 0x7f0a00c9;
        public static int welcome_privacy_note = 0x7f0a00ca;
        public static int welcome_title = 0x7f0a00cb;
    }

    public static final class style {
        private style() {}
        public static int Theme_LordaRel = 0x7f0b0009;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
        public static int locales_config = 0x7f0d0002;
    }
}
