package app.ads;

/**
 * Evento publicado tras obtener el consentimiento para anuncios.
 */
public class AdsEnabledEvent {
}
