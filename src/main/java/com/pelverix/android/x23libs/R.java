package com.pelverix.android.x23libs;

public final class R {
    private R() {
    }

    public static final class string {
            public static final int app_name = 2131492895;

        private string() {
            }
    }

        public static final class xml {
                public static final int network_security_config = 2131689475;

        private xml() {
            }
    }
}
