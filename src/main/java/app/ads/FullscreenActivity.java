/*
 * Base activity that turns on edge-to-edge drawing before the window is built and locks portrait
 * orientation after creation. It reapplies system bar colors and inset padding every time content
 * is set. onCreate also seeds ContextHolder from this activity. Each setContentView overload ends
 * with applySystemBarColors, so the padding listener lands on the content container after the new
 * layout is installed.
 */
package app.ads;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import common.R;

/**
 * Actividad base en orientación vertical con la ventana en modo edge-to-edge.
 */
public abstract class FullscreenActivity extends LoadingDialogActivity {

    public final void setPortraitOrientation() {
        try {
            // Passing false asks for light bar icons, suited to a dark background. Any failure is
            // ignored, so creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Window window = getWindow();
            // Get the WindowInsetsControllerCompat instance for window.
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightNavigationBars(false);
            windowInsetsController.setAppearanceLightStatusBars(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            if (getWindow() != null) {
                // Calling getDecorView makes the window build its decor before edge-to-edge setup;
                // the returned view is not used.
                getWindow().getDecorView();
            }
        } catch (Exception ignored) {
        }

        // Inicializa el ContextHolder con el Context de la Activity.
        ContextHolder.initSafely(this);

        // 1. Configura la ventana a edge-to-edge antes de llamar a super.onCreate()
        SystemBarsHelper.applyEdgeToEdge(this);

        super.onCreate(savedInstanceState);

        // Orientation and bar icon appearance are set after super.onCreate, once the AppCompat
        // delegate and window exist.
        setPortraitOrientation();
    }

    /**
     * Both colors come from R.color.background. SystemBarsHelper paints the content view and
     * installs the listener that pads it by the system bar and cutout insets.
     */
    public final void applySystemBarColors() {
        SystemBarsHelper.create(this)
                .setBackgroundColor(R.color.background)
                .setInsetsColor(R.color.background)
                .apply();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applySystemBarColors();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applySystemBarColors();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applySystemBarColors();
    }
}
