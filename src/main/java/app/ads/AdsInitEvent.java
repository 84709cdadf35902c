package app.ads;

/**
 * Evento publicado tras obtener el consentimiento para anuncios, antes de {@link AdsEnabledEvent}.
 */
public class AdsInitEvent {
}
