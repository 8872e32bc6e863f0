// Stand-in for GalleryFinal's theme, which no registry serves: keeps the drawables and colours
// the editors give it (the picker here does not use them).
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {

    private final Drawable drawableA, drawableB;
    private final int colorA, colorB, colorC, colorD, colorG;

    private ThemeConfig(Builder b) {
        drawableA = b.drawableA;
        drawableB = b.drawableB;
        colorA = b.colorA;
        colorB = b.colorB;
        colorC = b.colorC;
        colorD = b.colorD;
        colorG = b.colorG;
    }

    public static class Builder {
        private Drawable drawableA, drawableB;
        private int colorA, colorB, colorC, colorD, colorG;

        public Builder a(Drawable value) { drawableA = value; return this; }

        public Builder b(Drawable value) { drawableB = value; return this; }

        public Builder a(int value) { colorA = value; return this; }

        public Builder b(int value) { colorB = value; return this; }

        public Builder c(int value) { colorC = value; return this; }

        public Builder d(int value) { colorD = value; return this; }

        public Builder g(int value) { colorG = value; return this; }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
