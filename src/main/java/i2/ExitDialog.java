package i2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorreno.BannerAdDialogManager;
import com.pelmeza.toolkit.rooh.qibla.compass.R;

import activity.BaseActivity;

/**
 * Asks whether to leave the app, with a medium-rectangle banner; confirming finishes the activity
 * with the given exit animation, cancelling only dismisses the dialog.
 */
public class ExitDialog {
    public final BannerAdDialogManager bannerManager;

    public ExitDialog(BaseActivity activity) {
        // Created once per ExitDialog and reused on every show.
        this.bannerManager = new BannerAdDialogManager(activity, true);
    }

    public void show(BaseActivity activity, int exitAnim) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.exit_title)
                .customView(R.layout.dialog_exit, false)
                .positiveText(R.string.exit_confirm)
                .negativeText(R.string.cancel)
                .onPositive((dlg, which) -> {
                    activity.finish();
                    // 0 means no enter animation for the screen revealed beneath; exitAnim plays
                    // on the closing one.
                    activity.overridePendingTransition(0, exitAnim);
                })
                .build();
        // Attached before show so the banner is in place when the dialog first draws.
        bannerManager.attachAd(dialog.getCustomView().findViewById(R.id.exit_banner));
        dialog.show();
    }
}
