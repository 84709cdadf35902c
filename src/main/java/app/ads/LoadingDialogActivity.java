/*
 * On a FirstOpenEvent from EventBus, shows a non-cancelable loading dialog whose seek bar fills
 * over three seconds. The dialog closes when the timer ends or when an AdStateEvent arrives. Both
 * handlers run on the main thread, and they fire only while the activity is registered with
 * EventBus. The dialog is skipped while the activity is paused or when RemoteConfigManager reports
 * interstitials disabled.
 */
package app.ads;

import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import loading.AdStateEvent;
import loading.FirstOpenEvent;
import loading.LoadingDialog;
import loading.R;

/**
 * Actividad base que muestra un diálogo de carga antes de un anuncio intersticial.
 */
public abstract class LoadingDialogActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;
    public CountDownTimer progressTimer;

    /**
     * Set in onPause before super and cleared after super.onResume, so the flag stays true for the
     * whole paused span.
     */
    public boolean paused;

    // ---- UI thread ---

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    // ---- Event Bus ---

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissInterstitialLoadingDialog(AdStateEvent event) {
        dismissLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowInterstitialLoadingDialog(FirstOpenEvent event) {
        try {
            // No se muestra con la actividad en pausa
            if (paused) return;

            if (!RemoteConfigManager.getInstance().isInterstitialEnabled()) return;

            // Any earlier dialog is dismissed first, so two never stack.
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(this, R.style.LoadingDialogTheme);

            loadingDialog.setCancelable(false);

            try {
                if (loadingDialog.getWindow() != null) loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } catch (Exception ignored) {
            }
            loadingDialog.show();
            // Looked up after show, since the dialog builds its views when it is first shown. A
            // missing view leaves seekBar null, and ticks then skip it.
            SeekBar seekBar = loadingDialog.findViewById(R.id.progress);
            //Manejo excepcional del temporizador...
            try {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            } catch (Exception ignored) {
            }
            // The timer runs 3000 ms in total and ticks every 80 ms. Progress equals elapsed
            // milliseconds, so with 1200 ms remaining the bar is set to 1800.
            progressTimer = new CountDownTimer(3000, 80) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if (seekBar != null) {
                            seekBar.setProgress(3000 - (int) millisUntilFinished, true);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                    // Clearing the field lets the next FirstOpenEvent skip cancelling a timer that
                    // has already finished.
                    progressTimer = null;
                }
            }.start();
        } catch (Exception ignored) {
        }
    }

    public final void dismissLoadingDialog() {
        try {
            // The field is cleared only when the dialog was showing. A dialog that is already
            // closed stays referenced until it is replaced.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ignored) {
        }
    }
}
