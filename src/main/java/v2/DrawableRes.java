package v2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * Drawable ids of the main screen, equal to the app's R.drawable fields.
 */
public abstract class DrawableRes {
    public static int a = R.drawable.bg_dark;
    public static int c = R.drawable.overlay_dark;
    public static int d = R.drawable.overlay_light;
    public static int e = R.drawable.qibla_arrow;
    public static int f = R.drawable.toolbar_light;
    public static int g = R.drawable.ic_warning;
}
