package ir.selratra.mediaplayer;

public final class R {
    private R() { }

    public static final class drawable {
        public static int app_logo = 2131034112;

        private drawable() { }
    }

    public static final class layout {
        public static int native_player = 2131296275;

        private layout() { }
    }

    public static final class string {
        public static int app_name = 2131427328;
        public static int item_count = 2131427399;

        private string() { }
    }

    public static final class style {
        public static int AppTheme = 2131492864;

        private style() { }
    }
}
