package app.ads;

import java.util.Set;

/**
 * Evento con las claves actualizadas de Remote Config ({@code null} tras un fetch completo).
 */
public class ConfigUpdatedEvent {
    /**
     * Null after a full fetch; otherwise the keys updated in real time.
     */
    public final Set<String> keys;

    public ConfigUpdatedEvent(Set<String> keys) {
        this.keys = keys;
    }
}
