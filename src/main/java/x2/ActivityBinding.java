package x2;

import android.view.LayoutInflater;
import android.view.View;

import com.pelmeza.toolkit.rooh.qibla.compass.R;

/**
 * Binding of the main layout.
 */
public class ActivityBinding {
    public final View root;

    public ActivityBinding(View root) {
        this.root = root;
    }

    /**
     * Inflates the main layout.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        // Null parent with attachToRoot false: the root gets no parent layout params until the
        // caller attaches it.
        return new ActivityBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    /**
     * The root view.
     */
    public View getRoot() {
        return root;
    }
}
