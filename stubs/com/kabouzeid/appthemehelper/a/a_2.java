/*
 * Stand-in for the material colour palette of the modified app-theme-helper copy
 * (com.kabouzeid.appthemehelper.a.a_2); the library is not served. Only the hues and shades the
 * app names are here, with the values of the Material Design colour palette. The hues are named
 * after the app's theme presets: h red, a_3 blue, b_2 blue grey, c_2 brown, d cyan, e green,
 * f grey, g pink.
 */
package com.kabouzeid.appthemehelper.a;

/**
 * Material palette hues, each an enum of shades.
 */
public final class a_2 {

    private a_2() {
    }

    /** Blue. */
    public enum a_3 {
        _800(0xFF1565C0);

        private final int color;

        a_3(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Blue grey. */
    public enum b_2 {
        _500(0xFF607D8B), _600(0xFF546E7A);

        private final int color;

        b_2(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Brown. */
    public enum c_2 {
        _600(0xFF6D4C41);

        private final int color;

        c_2(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Cyan. */
    public enum d {
        _700(0xFF0097A7), _900(0xFF006064);

        private final int color;

        d(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Green. */
    public enum e {
        _500(0xFF4CAF50);

        private final int color;

        e(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Grey. */
    public enum f {
        _900(0xFF212121);

        private final int color;

        f(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Pink. */
    public enum g {
        _A700(0xFFC51162);

        private final int color;

        g(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }

    /** Red. */
    public enum h {
        _900(0xFFB71C1C);

        private final int color;

        h(int color) {
            this.color = color;
        }

        public int getAsColor() {
            return color;
        }
    }
}
