package dev.aura.auradroid;

public final class R {

    private R() { }

    public static final class color {

        private color() { }

        public static int aura_cream = 2130968578;
        public static int aura_forest = 2130968579;
        public static int aura_gold = 2130968580;
        public static int aura_gold_deep = 2130968581;
        public static int ic_launcher_background = 2130968584;

    }

    public static final class drawable {

        private drawable() { }

        public static int ic_launcher_foreground = 2131099656;
        public static int ic_memo = 2131099657;
        public static int splash_bg = 2131099672;
    }

    public static final class font {

        private font() { }

        public static int geist_medium = 2131165184;
        public static int geist_mono_medium = 2131165185;
        public static int geist_mono_regular = 2131165186;
        public static int geist_regular = 2131165187;
        public static int geist_semibold = 2131165188;
    }

    public static final class mipmap {

        private mipmap() { }

        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;

    }

    public static final class string {

        private string() { }

        public static int api_key = 2131492865;
        public static int app_name = 2131492866;
        public static int architect_mode = 2131492867;
        public static int attach_file = 2131492868;
        public static int aura_thinking = 2131492869;
        public static int auto_approve = 2131492870;
        public static int base_url = 2131492871;
        public static int build = 2131492872;
        public static int cancel = 2131492880;
        public static int coder_mode = 2131492883;
        public static int confirm = 2131492884;
        public static int delete = 2131492887;
        public static int delete_confirmation = 2131492888;
        public static int empty_state_hint = 2131492890;
        public static int gazelle_mode = 2131492891;
        public static int max_turns = 2131492951;
        public static int message_placeholder = 2131492952;
        public static int model = 2131492953;
        public static int more_options = 2131492954;
        public static int new_chat = 2131492956;
        public static int pin = 2131492958;
        public static int provider = 2131492959;
        public static int send = 2131492963;
        public static int sessions = 2131492964;
        public static int settings = 2131492965;
        public static int start_conversation = 2131492966;
        public static int unpin = 2131492976;
        public static int version = 2131492977;
    }

    public static final class style {

        private style() { }

        public static int Theme_AuraDroid = 2131558417;
        public static int Theme_AuraDroid_Splash = 2131558418;

    }

    public static final class xml {

        private xml() { }

        public static int data_extraction_rules = 2131689472;
        public static int file_paths = 2131689473;
        public static int network_security_config = 2131689474;

    }

}
