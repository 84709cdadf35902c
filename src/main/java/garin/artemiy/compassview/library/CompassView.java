package garin.artemiy.compassview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.pelmeza.toolkit.rooh.qibla.compass.MainActivity;
import com.pelmeza.toolkit.rooh.qibla.compass.R;

import qibla.SettingsStore;

/**
 * A compass rose turned by the device heading, worked out from the accelerometer and the magnetic
 * field sensor while the view is attached and visible, with an arrow at the bearing to a target.
 */
public class CompassView extends View implements SensorEventListener {
    public MainActivity mainActivity;
    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * A 3x3 rotation matrix as nine floats, filled by getRotationMatrix.
     */
    private final float[] rotation = new float[9];
    /**
     * getOrientation puts the azimuth in radians at index 0.
     */
    private final float[] orientation = new float[3];
    private final Paint rosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable arrow;
    private float bearing;
    private float azimuth;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        float density = getResources().getDisplayMetrics().density;
        rosePaint.setStyle(Paint.Style.STROKE);
        // Scaled by density: at density 2 the rose stroke is 6 px and the north mark 12 px.
        rosePaint.setStrokeWidth(3 * density);
        rosePaint.setColor(Color.GRAY);
        northPaint.setStrokeWidth(6 * density);
        northPaint.setColor(Color.parseColor("#E91E63"));
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Points the arrow at the initial bearing from user to target; a null user location is the
     * no-location state, the rose without an arrow.
     */
    public void initializeCompass(Location user, Location target, int arrowDrawable) {
        // Cleared first, so a null user location also removes any earlier arrow.
        arrow = null;
        if (user != null) {
            // Degrees east of true north, in -180 to 180.
            bearing = user.bearingTo(target);
            arrow = getContext().getDrawable(arrowDrawable);
        }
        invalidate();
    }

    /** The arrow's angle on screen, clockwise from the top: the bearing less the heading. */
    public float getArrowAngle() {
        // Example: bearing 120 and heading 30 give 90, so the arrow points to the right edge.
        return bearing - azimuth;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        } else {
            // One call removes the listener from both sensors.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only these two sensors are registered, so anything else is the magnetic field.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied, because the event and its values array may be reused after this call
            // returns.
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // Fails until both sensors have reported.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // Radians in -π to π become -180 to 180 degrees; π/2 gives 90, facing east.
            azimuth = (float) Math.toDegrees(orientation[0]);
            invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // An unreliable magnetic sensor asks for the warning form, a low accuracy for the standard text.
        boolean unreliable = accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE;
        // Only the magnetic sensor at low or unreliable accuracy asks, and only while warnings are
        // on, no dialog is open, and the activity is resumed and not busy.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
                && (unreliable || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
                && SettingsStore.shouldWarn() && mainActivity != null && mainActivity.calibrationDialog == null
                && MainActivity.resumed && !mainActivity.isBusy()) {
            mainActivity.showCalibrationDialog(unreliable ? getContext().getString(R.string.calibration_warning) : null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves room for the north stroke: a 400x600 view at density 2 gives 200 - 12 = 188.
        float r = Math.min(cx, cy) - northPaint.getStrokeWidth();
        canvas.save();
        // Turning by minus the heading keeps north fixed: at heading 90 the north mark is drawn on
        // the left.
        canvas.rotate(-azimuth, cx, cy);
        canvas.drawCircle(cx, cy, r, rosePaint);
        // The north mark runs from the rim inward, over a fifth of the radius.
        canvas.drawLine(cx, cy - r, cx, cy - r * 0.8f, northPaint);
        // Restored before the arrow, so its rotation is absolute rather than added to minus the
        // heading.
        canvas.restore();
        if (arrow != null) {
            canvas.rotate(getArrowAngle(), cx, cy);
            // Half the radius wide, from the centre up to 0.8 of the radius; r = 188 gives 94 px
            // by 150 px.
            arrow.setBounds((int) (cx - r / 4), (int) (cy - r * 0.8f), (int) (cx + r / 4), (int) cy);
            arrow.draw(canvas);
        }
    }
}
