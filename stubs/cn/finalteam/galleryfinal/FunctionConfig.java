// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): a small class written for
// this app, not the library itself. It keeps the eight switches it is given; the picker here always
// returns one photo.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final boolean[] switches;

    private FunctionConfig(boolean[] switches) {
        this.switches = switches;
    }

    public static class Builder {
        private final boolean[] switches = new boolean[8];

        private Builder set(int index, boolean value) {
            switches[index] = value;
            return this;
        }

        public Builder a(boolean value) { return set(0, value); }

        public Builder b(boolean value) { return set(1, value); }

        public Builder c(boolean value) { return set(2, value); }

        public Builder d(boolean value) { return set(3, value); }

        public Builder e(boolean value) { return set(4, value); }

        public Builder f(boolean value) { return set(5, value); }

        public Builder g(boolean value) { return set(6, value); }

        public Builder h(boolean value) { return set(7, value); }

        public FunctionConfig a() {
            return new FunctionConfig(switches.clone());
        }
    }
}
