package ads;

/**
 * Posted when consent for ads is refused or its request fails.
 */
public class AdsDisabledEvent {
}
