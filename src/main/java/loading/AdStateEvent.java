package loading;

/**
 * Posted when the interstitial has loaded, shown, closed or failed: the loading dialog closes.
 */
public class AdStateEvent {
}
