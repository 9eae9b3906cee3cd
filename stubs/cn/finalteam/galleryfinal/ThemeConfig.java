// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): a small class written for
// this app, not the library itself. It keeps the drawables and colours it is given.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {

    final Drawable drawableA;
    final Drawable drawableB;
    final int colorResA;   // the picker's title text colour (a resource id)
    final int colorResB;   // the picker's title bar colour (a resource id)
    final int colorResD;
    final int colorResG;
    final int color;       // the picker's background colour

    private ThemeConfig(Builder builder) {
        drawableA = builder.drawableA;
        drawableB = builder.drawableB;
        colorResA = builder.colorResA;
        colorResB = builder.colorResB;
        colorResD = builder.colorResD;
        colorResG = builder.colorResG;
        color = builder.color;
    }

    public static class Builder {
        private Drawable drawableA;
        private Drawable drawableB;
        private int colorResA;
        private int colorResB;
        private int colorResD;
        private int colorResG;
        private int color;

        public Builder a(Drawable drawable) {
            drawableA = drawable;
            return this;
        }

        public Builder b(Drawable drawable) {
            drawableB = drawable;
            return this;
        }

        public Builder a(int colorRes) {
            colorResA = colorRes;
            return this;
        }

        public Builder b(int colorRes) {
            colorResB = colorRes;
            return this;
        }

        public Builder d(int colorRes) {
            colorResD = colorRes;
            return this;
        }

        public Builder g(int colorRes) {
            colorResG = colorRes;
            return this;
        }

        public Builder c(int color) {
            this.color = color;
            return this;
        }

        public ThemeConfig a() {
            return new ThemeConfig(this);
        }
    }
}
