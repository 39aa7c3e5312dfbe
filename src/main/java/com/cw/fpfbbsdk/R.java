package com.cw.fpfbbsdk;

public final class R {

    public static final class string {

        private string() {}
        public static final int app_name = 0x7f110027;
        public static final int fp_jra_usb_error = 0x7f110083;
    }
}
