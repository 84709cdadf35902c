/*
 * Checks that a location stored before launch is shown at start as the qibla bearing, 118.99° for
 * London, with no locating step needed.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storedLocationShowsTheQiblaBearing() {
        TestApp.storeLocation(51.5074, -0.1278);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("118.99\u00B0", ((TextView) activity.findViewById(R.id.heading_value)).getText().toString());
    }
}
