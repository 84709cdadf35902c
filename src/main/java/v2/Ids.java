package v2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * View ids of the main screen and its dialogs, equal to the app's R.id fields.
 */
public abstract class Ids {
    public static int b = R.id.ad_container;
    public static int c = R.id.overlay;
    public static int d = R.id.compass_view;
    public static int e = R.id.heading_text;
    public static int f = R.id.tip_view;
    public static int g = R.id.tip_image;
    public static int j = R.id.heading_value;
    public static int k = R.id.heading_label;
    public static int m = R.id.fab_help;
    public static int q = R.id.fab_menu;
    public static int s = R.id.message_text;
    public static int t = R.id.content_view;
    public static int v = R.id.refresh_layout;
    public static int w = R.id.fab_locate;
    public static int y = R.id.fab_share;
    public static int B = R.id.fab_theme;
    public static int E = R.id.header_bar;
    public static int F = R.id.bottom_bar;
    public static int G = R.id.toolbar;
    public static int H = R.id.city_name;
    public static int I = R.id.location_icon;
    public static int L = R.id.calibration_web;
}
