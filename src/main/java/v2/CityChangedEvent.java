package v2;

/**
 * The stored city name, posted after each lookup; null or empty when unknown.
 */
public class CityChangedEvent {
    /**
     * Check for both null and empty before showing it.
     */
    public final String cityName;

    public CityChangedEvent(String cityName) {
        this.cityName = cityName;
    }
}
