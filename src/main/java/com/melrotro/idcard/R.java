package com.melrotro.idcard;

public final class R {
    public static final class attr {
        private attr() {}

        public static final int asv_circle_radius          = 0x7f030038;
        public static final int asv_circle_text_size       = 0x7f030039;
        public static final int asv_current_select_color   = 0x7f03003a;
        public static final int asv_current_select_step    = 0x7f03003b;
        public static final int asv_default_select_color   = 0x7f03003c;
        public static final int asv_height                 = 0x7f03003d;
        public static final int asv_text_color             = 0x7f03003e;
        public static final int asv_text_margin_left       = 0x7f03003f;
        public static final int asv_title_size             = 0x7f030040;
        public static final int asv_triangle_width         = 0x7f030041;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f110027;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ArrowStepView = {
                0x7f030038, // asv_circle_radius
                0x7f030039, // asv_circle_text_size
                0x7f03003a, // asv_current_select_color
                0x7f03003b, // asv_current_select_step
                0x7f03003c, // asv_default_select_color
                0x7f03003d, // asv_height
                0x7f03003e, // asv_text_color
                0x7f03003f, // asv_text_margin_left
                0x7f030040, // asv_title_size
                0x7f030041  // asv_triangle_width
        };
        /**
         * <p><code>attr name=asv_circle_radius</code></p>
         */
        public static final int ArrowStepView_asv_circle_radius        = 0;
        /**
         * <p><code>attr name=asv_circle_text_size</code></p>
         */
        public static final int ArrowStepView_asv_circle_text_size     = 1;
        /**
         * <p><code>attr name=asv_current_select_color</code></p>
         */
        public static final int ArrowStepView_asv_current_select_color= 2;
        /**
         * <p><code>attr name=asv_current_select_step</code></p>
         */
        public static final int ArrowStepView_asv_current_select_step = 3;
        /**
         * <p><code>attr name=asv_default_select_color</code></p>
         */
        public static final int ArrowStepView_asv_default_select_color= 4;
        /**
         * <p><code>attr name=asv_height</code></p>
         */
        public static final int ArrowStepView_asv_height              = 5;
        /**
         * <p><code>attr name=asv_text_color</code></p>
         */
        public static final int ArrowStepView_asv_text_color          = 6;
        /**
         * <p><code>attr name=asv_text_margin_left</code></p>
         */
        public static final int ArrowStepView_asv_text_margin_left    = 7;
        /**
         * <p><code>attr name=asv_title_size</code></p>
         */
        public static final int ArrowStepView_asv_title_size          = 8;
        /**
         * <p><code>attr name=asv_triangle_width</code></p>
         */
        public static final int ArrowStepView_asv_triangle_width      = 9;
    }
}
