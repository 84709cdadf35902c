package ads;

import android.view.View;

public abstract class AdsViews {

    /**
     * Hides an ad container so it takes no room.
     */
    public static void hide(View view) {
        // GONE rather than INVISIBLE, so the layout closes the gap the ad would leave.
        view.setVisibility(View.GONE);
    }
}
