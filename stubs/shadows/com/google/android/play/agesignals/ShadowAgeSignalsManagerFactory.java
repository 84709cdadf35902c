// Robolectric shadow standing in for the Play Store app behind the served age-signals client: the
// client it creates is the library's own testing.FakeAgeSignalsManager, which a test's own call may set
// up; unset, it answers every check with a failure, as a device without the Play Store would.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AgeSignalsManagerFactory.class)
public class ShadowAgeSignalsManagerFactory {
    private static FakeAgeSignalsManager manager = new FakeAgeSignalsManager();

    public static FakeAgeSignalsManager getManager() {
        return manager;
    }

    @Implementation
    protected static AgeSignalsManager create(Context context) {
        return manager;
    }

    public static void reset() {
        manager = new FakeAgeSignalsManager();
    }
}
