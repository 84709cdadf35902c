package strings;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * String ids of the banner ads, equal to the app's R.string fields.
 */
public abstract class StringIds {
    public static int adUnitId = R.string.banner_ad_unit_id;
}
