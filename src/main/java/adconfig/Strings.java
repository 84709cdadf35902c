package adconfig;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * String ids of the interstitial ads, equal to the app's R.string fields.
 */
public abstract class Strings {
    public static int interstitial_ad_unit_id = R.string.interstitial_ad_unit_id;
}
