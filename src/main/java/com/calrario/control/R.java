package com.calrario.control;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;

        private drawable() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f0c0000;

        private xml() {
        }
    }

    public static final class string {
        public static int accessibility_desc = 0x7f090000;
        public static int app_name = 0x7f090004;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_RallaZo = 0x7f0a0009;

        private style() {
        }
    }
}
