/*
 * On API level 35 and above, adjusts the window of the Google Mobile Ads AdActivity just before it
 * is created, according to the immersive mode read from RemoteConfigManager. The two force-insets
 * modes hide the navigation bars through the decor view's WindowInsetsController. Any exception
 * from reading the config or touching the window is swallowed, and the superclass callback still
 * runs afterwards.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdActivity;

public class AdActivityInsetsCallbacks extends ActivityLifecycleAdapter {

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        try {
            // The type check runs first, so RemoteConfigManager is only consulted for ad
            // activities. DISABLED and ENABLED match no branch and leave the window unchanged. An
            // unknown remote string makes valueOf throw, and the catch below absorbs that.
            if (activity instanceof AdActivity && Build.VERSION.SDK_INT >= 35) {
                RemoteConfigManager.ImmersiveMode mode = RemoteConfigManager.getInstance().getImmersiveMode();
                if (mode == RemoteConfigManager.ImmersiveMode.ENABLED_FORCE_INSETS) {
                    hideNavigationBars(activity);

                } else if (mode == RemoteConfigManager.ImmersiveMode.ENABLED_NO_OPT_OUT) {
                    skipInsets(activity);

                } else if (mode == RemoteConfigManager.ImmersiveMode.ENABLED_FORCE_INSETS_AND_NO_OPT_OUT) {
                    skipInsets(activity);
                    hideNavigationBars(activity);
                }
            }
        } catch (Exception ignored) {
        }
        super.onActivityPreCreated(activity, savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    public final void hideNavigationBars(@NonNull Activity activity) {
        if (activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView.getWindowInsetsController() != null) {
                decorView.getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
            }
        }
    }

    public final void skipInsets(@NonNull Activity activity) {
        // Sin efecto.
    }
}
