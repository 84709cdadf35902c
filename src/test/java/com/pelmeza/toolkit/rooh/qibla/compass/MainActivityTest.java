package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qibla.SettingsStore;
import v2.Ids;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storedLocationShowsTheQiblaBearing() {
        new SettingsStore(RuntimeEnvironment.getApplication());
        Location london = new Location("");
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        SettingsStore.saveLocation(london);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("118.99\u00B0", ((TextView) activity.findViewById(Ids.j)).getText().toString());
    }
}
