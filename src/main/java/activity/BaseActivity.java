package activity;

import app.ads.FullscreenActivity;

/**
 * Base of the app's screens: portrait, edge to edge, with the interstitial loading dialog.
 */
public abstract class BaseActivity extends FullscreenActivity {
}
