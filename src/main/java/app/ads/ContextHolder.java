package app.ads;

import android.content.Context;

public abstract class ContextHolder {

    /**
     * Almacena el ApplicationContext globalmente.
     * Marcado como volatile para que todos los hilos lean su valor actualizado de memoria principal
     * e commitee sus escrituras a memoria principal.
     */
    public static volatile Context appContext;

    /**
     * Inicializa el ContextHolder con un Context.
     * Solo se asigna si aún no ha sido inicializado.
     * @param context Un Context (se recomienda Application o ApplicationContext).
     */
    public static void init(Context context) {
        // Only the first non-null context is stored; later calls have no effect.
        if (appContext == null) { // Comprobación inicial sin bloqueo.
            synchronized (ContextHolder.class) { // Se sincroniza solo si la variable es null.
                if (appContext == null) { // Segunda comprobación dentro del bloqueo.
                    // A null context throws only while nothing is stored yet; after that a null is
                    // ignored.
                    if (context == null) {
                        throw new IllegalArgumentException("Context cannot be null.");
                    }
                    // Convierte a ApplicationContext para evitar memory leaks si se pasa una Activity.
                    appContext = context.getApplicationContext();
                }
            }

        }
    }

    /**
     * Inicializa el ContextHolder con un Context, de forma segura (silencia excepciones).
     * @param context Un Context.
     */
    public static void initSafely(Context context) {
        // Swallows the null-context error, so callers must not count on the holder being set
        // afterwards.
        try {
            init(context);
        } catch (Exception ignored) {
            // Silencia la excepción
        }
    }

    /**
     * Proporciona acceso global al ApplicationContext.
     * @return La instancia del ApplicationContext.
     * @throws IllegalStateException si init() o initSafely() no fueron llamados previamente.
     */
    public static Context getContext() {
        if (appContext == null) { // Lectura sin bloqueo. Gracias a 'volatile', se garantiza la visibilidad del valor más reciente.
            throw new IllegalStateException("ContextHolder is not initialized.");
        }
        return appContext;
    }
}
