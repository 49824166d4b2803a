/*
 * Stand-in for the material colour palette of the modified app-theme-helper copy; the library is
 * not served. Only the hues and shades the app names are here, with the values of the Material
 * Design colour palette.
 */
package com.kabouzeid.appthemehelper.color;

/**
 * Material palette hues, each an enum of shades.
 */
public final class MaterialColor {

    private MaterialColor() {
    }

    /** Blue. */
    public enum Blue {
        _800(0xFF1565C0);

        private final int color;

        Blue(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Blue grey. */
    public enum BlueGrey {
        _500(0xFF607D8B), _600(0xFF546E7A);

        private final int color;

        BlueGrey(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Brown. */
    public enum Brown {
        _600(0xFF6D4C41);

        private final int color;

        Brown(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Cyan. */
    public enum Cyan {
        _700(0xFF0097A7), _900(0xFF006064);

        private final int color;

        Cyan(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Green. */
    public enum Green {
        _500(0xFF4CAF50);

        private final int color;

        Green(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Grey. */
    public enum Grey {
        _900(0xFF212121);

        private final int color;

        Grey(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Pink. */
    public enum Pink {
        _A700(0xFFC51162);

        private final int color;

        Pink(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Red. */
    public enum Red {
        _900(0xFFB71C1C);

        private final int color;

        Red(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }
}
