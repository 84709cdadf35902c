package z2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * String ids, equal to the app's R.string fields.
 */
public abstract class StringIds {
    public static int e = R.string.share_via;
}
