// Stand-in for GalleryFinal's theme, which no registry serves: takes the drawables and colours
// the editors give it and keeps none (the picker here does not use them).
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {

    public static class Builder {
        public Builder a(Drawable value) { return this; }

        public Builder b(Drawable value) { return this; }

        public Builder a(int value) { return this; }

        public Builder b(int value) { return this; }

        public Builder c(int value) { return this; }

        public Builder d(int value) { return this; }

        public Builder g(int value) { return this; }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
