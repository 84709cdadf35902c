package v2;

/**
 * Shows (true) or hides (false) the overlay behind the open FAB menu.
 */
public class OverlayEvent {
    /**
     * Final, so one event carries a single fixed state to every subscriber.
     */
    public final boolean state;

    public OverlayEvent(boolean state) {
        this.state = state;
    }
}
