package v2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * String ids of the main screen, equal to the app's R.string fields.
 */
public abstract class UiStrings {
    public static int b = R.string.share_subject;
    public static int c = R.string.searching_location;
    public static int d = R.string.cancel;
    public static int f = R.string.calibration_message;
    public static int g = R.string.tip_use_bearing;
    public static int h = R.string.open_settings;
    public static int i = R.string.ok;
    public static int j = R.string.location_off_title;
    public static int k = R.string.location_off_kept;
    public static int l = R.string.tip_no_compass;
    public static int m = R.string.permission_denied;
    public static int n = R.string.location_settings_canceled;
    public static int o = R.string.never_warn_again;
    public static int p = R.string.play_services_message;
    public static int q = R.string.loading_message;
    public static int s = R.string.open_play_store;
    public static int t = R.string.play_services_title;
    public static int u = R.string.loading_title;
    public static int v = R.string.locating;
    public static int no_internet_connection = R.string.no_internet_connection;
}
