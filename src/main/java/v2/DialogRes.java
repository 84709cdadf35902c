package v2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * Custom view layouts of the main screen's dialogs, equal to the app's R.layout fields.
 */
public abstract class DialogRes {
    public static int d = R.layout.dialog_location_off;
    public static int f = R.layout.dialog_calibration;
}
