package com.telberen.app;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int widget_in = 0x7f010000;
        public static int widget_out = 0x7f010001;
    }

    public static final class color {
        private color() {}

        public static int brand = 0x7f040002;
        public static int hairline = 0x7f040014;
        public static int ink = 0x7f040015;
        public static int muted = 0x7f040016;
        public static int navy = 0x7f040017;
        public static int paper = 0x7f04001a;
        public static int surface = 0x7f04001b;
        public static int w_bg = 0x7f04001e;
        public static int w_ink = 0x7f04001f;
        public static int w_mute = 0x7f040020;
        public static int w_red = 0x7f040021;
    }

    public static final class drawable {
        private drawable() {}

        public static int ad_badge_bg = 0x7f060000;
        public static int ad_cta_bg = 0x7f060001;
        public static int ad_glass_bg = 0x7f060002;
        public static int ad_media_bg = 0x7f060003;
        public static int bg_dunya = 0x7f060007;
        public static int bg_ekonomi = 0x7f060008;
        public static int bg_gundem = 0x7f060009;
        public static int bg_kultur_sanat = 0x7f06000a;
        public static int bg_magazin = 0x7f06000b;
        public static int bg_saglik = 0x7f06000c;
        public static int bg_spor = 0x7f06000d;
        public static int bg_teknoloji = 0x7f06000e;
        public static int ic_brand_mark = 0x7f060024;
        public static int ic_launcher = 0x7f06002b;
        public static int ic_news_welcome = 0x7f06002d;
        public static int ic_notification = 0x7f06002c;
        public static int widget_bg = 0x7f06003c;
    }

    public static final class id {
        private id() {}

        public static int ad_advertiser = 0x7f070026;
        public static int ad_badge = 0x7f070027;
        public static int ad_body = 0x7f070028;
        public static int ad_cta = 0x7f070029;
        public static int ad_headline = 0x7f07002a;
        public static int ad_icon = 0x7f07002b;
        public static int ad_media = 0x7f07002c;
        public static int ad_media_frame = 0x7f07002d;
        public static int ad_view = 0x7f07002e;
        public static int item_cat = 0x7f07004b;
        public static int item_meta = 0x7f07004c;
        public static int item_root = 0x7f07004d;
        public static int item_title = 0x7f07004e;
        public static int stack = 0x7f07005f;
        public static int widget_empty = 0x7f070077;
        public static int widget_header = 0x7f070078;
        public static int widget_root = 0x7f070079;
    }

    public static final class layout {
        private layout() {}

        public static int native_ad_glass = 0x7f090006;
        public static int widget_news = 0x7f09000e;
        public static int widget_news_compact = 0x7f09000f;
        public static int widget_news_compact_preview = 0x7f090010;
        public static int widget_news_item = 0x7f090011;
        public static int widget_news_item_compact = 0x7f090012;
        public static int widget_news_preview = 0x7f090013;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 0x7f0a0003;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0b0001;
        public static int channel_name = 0x7f0b0009;
        public static int gcm_defaultSenderId = 0x7f0b0026;
        public static int google_api_key = 0x7f0b0027;
        public static int google_app_id = 0x7f0b0028;
        public static int google_crash_reporting_api_key = 0x7f0b0029;
        public static int google_storage_bucket = 0x7f0b002a;
        public static int project_id = 0x7f0b0076;
        public static int widget_desc = 0x7f0b008b;
        public static int widget_desc_compact = 0x7f0b008c;
    }

    public static final class style {
        private style() {}

        public static int Theme_Haber = 0x7f0c000a;
    }

    public static final class xml {
        private xml() {}

        public static int news_widget_compact_info = 0x7f0e0003;
        public static int news_widget_info = 0x7f0e0004;
    }
}
