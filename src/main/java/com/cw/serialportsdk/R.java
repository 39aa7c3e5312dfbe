package com.cw.serialportsdk;

public final class R {

    public static final class string {
        private string() {
        }

        public static final int about_msg = 2131820571;
        public static final int error_configuration = 2131820653;
        public static final int error_security = 2131820662;
        public static final int error_unknown = 2131820665;
        public static final int fp_jra_usb_error = 2131820675;
    }
}
