package com.velnemex.quickrebootpro;

public final class R {
    public static final class raw {
        public static final int changelog=0x7f0f0000;
        public static final int consumer_onesignal_keep=0x7f0f0001;
        public static final int contributors=0x7f0f0002;
        public static final int license=0x7f0f0003;
    }
}
