package loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog shown while an interstitial loads; its seek bar R.id.progress shows the time waited.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        // The caller picks the theme; this class sets only the layout.
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the seek bar R.id.progress that callers look up.
        setContentView(R.layout.loading_dialog);
    }
}
