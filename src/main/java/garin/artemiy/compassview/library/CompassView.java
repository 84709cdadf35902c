package garin.artemiy.compassview.library;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.pelmeza.toolkit.rooh.qibla.compass.MainActivity;

public class CompassView extends View {
    public MainActivity mainActivity;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void i(Location user, Location target, int arrowDrawable) {
    }
}
