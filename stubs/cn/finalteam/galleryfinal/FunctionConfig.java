// Stand-in for GalleryFinal's function flags, which no registry serves: takes the eight
// boolean switches the editors set and keeps none (the picker here always picks one photo).
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {
        public Builder a(boolean value) { return this; }

        public Builder b(boolean value) { return this; }

        public Builder c(boolean value) { return this; }

        public Builder d(boolean value) { return this; }

        public Builder e(boolean value) { return this; }

        public Builder f(boolean value) { return this; }

        public Builder g(boolean value) { return this; }

        public Builder h(boolean value) { return this; }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
