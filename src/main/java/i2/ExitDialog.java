package i2;

import activity.BaseActivity;

public class ExitDialog {
    public final BaseActivity activity;

    public ExitDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void k(BaseActivity activity, int exitAnim) {
        activity.finish();
    }
}
