package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Configura las barras del sistema y el padding de la vista de contenido según los insets.
 */
public class SystemBarsHelper {
    public final Activity activity;
    public final ViewGroup contentView;
    public int backgroundColor = Color.TRANSPARENT;
    public int insetsColor = Color.TRANSPARENT;

    public SystemBarsHelper(Activity activity) {
        this.activity = activity;
        // Looked up at construction, so the content frame must already exist; FullscreenActivity
        // creates this helper only after setContentView.
        this.contentView = activity.findViewById(android.R.id.content);
    }

    /**
     * Método factory para crear una instancia de SystemBarsHelper
     *
     * @param activity Actividad donde se aplica la configuración
     * @return Nueva instancia de SystemBarsHelper
     */
    public static SystemBarsHelper create(Activity activity) {
        return new SystemBarsHelper(activity);
    }

    /**
     * Activa el modo edge-to-edge en la ventana de la actividad.
     */
    public static void applyEdgeToEdge(@NonNull AppCompatActivity activityCompat) {
        // Must run before super.onCreate, as FullscreenActivity does.
        EdgeToEdge.enable(activityCompat);
        WindowCompat.setDecorFitsSystemWindows(activityCompat.getWindow(), false);
    }

    /**
     * Limpia el color de la barra de estado
     */
    @UiThread
    public static void clearStatusBarColor(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Limpia el color de la barra de navegación
     */
    @UiThread
    public static void clearNavigationBarColor(Window window) {
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Pads the view by the combined inset types and consumes the insets, so child views receive
     * none.
     */
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());

        view.setPadding(
                insets.left,
                insets.top,
                insets.right,
                insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Aplica la configuración de colores a las barras del sistema
     * Solo modifica las barras que realmente tienen color para evitar operaciones innecesarias
     */
    public void apply() {
        // 1. Obtener la ventana asociada a la actividad
        Window window = activity.getWindow();

        // 2. Limpiar color de barra de estado si existe
        if (window.getStatusBarColor() != Color.TRANSPARENT) {
            // Posted to the decor view so the change happens after the current layout pass; a
            // window that is already transparent is left alone.
            window.getDecorView().post(() -> clearStatusBarColor(window));
        }

        // 3. Limpiar color de barra de navegación si existe
        if (window.getNavigationBarColor() != Color.TRANSPARENT) {
            window.getDecorView().post(() -> clearNavigationBarColor(window));
        }

        // 4. Configurar el color de fondo
        contentView.setBackgroundColor(backgroundColor);

        // 5. Aplicar padding para respetar las barras del sistema
        ViewCompat.setOnApplyWindowInsetsListener(contentView, SystemBarsHelper::applyInsets);
        // Requests a fresh insets pass so the newly set listener runs.
        ViewCompat.requestApplyInsets(contentView);
    }

    /**
     * Establece el color de los insets
     */
    public SystemBarsHelper setInsetsColor(@ColorRes int color) {
        // Stored but not read by apply().
        insetsColor = ContextCompat.getColor(activity, color);
        return this;
    }

    /**
     * Establece el color de fondo de la vista de contenido principal
     */
    public SystemBarsHelper setBackgroundColor(@ColorRes int color) {
        backgroundColor = ContextCompat.getColor(activity, color);
        return this;
    }
}
