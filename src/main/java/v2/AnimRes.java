package v2;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * Animation ids, equal to the app's R.anim fields.
 */
public abstract class AnimRes {
    public static int a = R.anim.exit_fade;
}
