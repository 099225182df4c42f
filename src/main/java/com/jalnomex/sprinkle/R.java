package com.jalnomex.sprinkle;

public final class R {
	
    public static final class drawable {
        public static final int icon = 0x7f020000;
		public static final int icon170 = 0x7f020001;
    }
    
    public static final class string {
        public static final int app_name = 0x7f030000;
        public static final int unlicensed_dialog_title = 0x7f030001;
        public static final int unlicensed_dialog_body = 0x7f030002;
        public static final int quit_dialog_title = 0x7f030003;
        public static final int quit_dialog_body = 0x7f030004;
        public static final int buy_button = 0x7f030005;
        public static final int quit_button = 0x7f030006;
        public static final int cancel_button = 0x7f030007;
        public static final int xperiaplayoptimized_content = 0x7f030008;
    }
    
    public static final class attr {
    }

}
