package loading;

/**
 * Posted on the first open of a fresh interstitial manager: the loading dialog shows.
 */
public class FirstOpenEvent {
}
