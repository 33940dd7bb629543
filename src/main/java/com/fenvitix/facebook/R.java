package com.fenvitix.facebook;

public final class R {

    public static final class xml {
        public static int reels_share_paths = 2131951627;

        private xml() {}
    }

    private R() {}
}
