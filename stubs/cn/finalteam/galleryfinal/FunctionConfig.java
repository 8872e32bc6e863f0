// Stand-in for GalleryFinal's function flags, which no registry serves: keeps the eight
// boolean switches the editors set (the picker here always picks one photo).
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final boolean flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH;

    private FunctionConfig(Builder b) {
        flagA = b.flagA;
        flagB = b.flagB;
        flagC = b.flagC;
        flagD = b.flagD;
        flagE = b.flagE;
        flagF = b.flagF;
        flagG = b.flagG;
        flagH = b.flagH;
    }

    public static class Builder {
        private boolean flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH;

        public Builder a(boolean value) { flagA = value; return this; }

        public Builder b(boolean value) { flagB = value; return this; }

        public Builder c(boolean value) { flagC = value; return this; }

        public Builder d(boolean value) { flagD = value; return this; }

        public Builder e(boolean value) { flagE = value; return this; }

        public Builder f(boolean value) { flagF = value; return this; }

        public Builder g(boolean value) { flagG = value; return this; }

        public Builder h(boolean value) { flagH = value; return this; }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
