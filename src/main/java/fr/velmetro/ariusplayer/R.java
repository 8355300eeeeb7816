package fr.velmetro.ariusplayer;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034690;
        public static final int purple_500 = 2131034691;
        public static final int purple_700 = 2131034692;
        public static final int red = 2131034694;
        public static final int teal_200 = 2131034707;
        public static final int teal_700 = 2131034708;
        public static final int white = 2131034714;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 2131099794;

        private dimen() {
        }
    }

    public static final class id {
        public static final int coordinator = 2131230854;
        public static final int editTextUrl = 2131230896;
        public static final int layoutSearch = 2131230961;
        public static final int web_view = 2131231203;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_settings = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131689499;
        public static final int app_name = 2131689501;
        public static final int first_fragment_label = 2131689514;
        public static final int hello_first_fragment = 2131689515;
        public static final int hello_second_fragment = 2131689516;
        public static final int next = 2131689594;
        public static final int ok = 2131689595;
        public static final int previous = 2131689601;
        public static final int second_fragment_label = 2131689603;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_AriusPlayer = 2131755534;
        public static final int Theme_AriusPlayer_AppBarOverlay = 2131755535;
        public static final int Theme_AriusPlayer_NoActionBar = 2131755536;
        public static final int Theme_AriusPlayer_PopupOverlay = 2131755537;
        public static final int Theme_WebView = 2131755617;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
