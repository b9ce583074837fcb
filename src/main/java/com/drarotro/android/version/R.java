package com.drarotro.android.version;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020029;
    }
    public static final class id {
        public static final int current_size_text=0x7f090068;
        public static final int hint_text=0x7f090064;
        public static final int horizontal_line=0x7f090063;
        public static final int precent_text=0x7f090067;
        public static final int progress_bar=0x7f090065;
        public static final int progress_text_layout=0x7f090066;
        public static final int separator=0x7f090069;
        public static final int title_layout=0x7f090062;
        public static final int total_size_text=0x7f09006a;
    }
    public static final class layout {
        public static final int acti_main=0x7f03000d;
        public static final int dialog_version_update=0x7f030018;
        public static final int main=0x7f030025;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int DownloadDialog=0x7f060002;
    }
}
