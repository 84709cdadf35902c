/*
 * Requests the user's ad consent through Google's User Messaging Platform and reports the outcome
 * through a ConsentCallback and EventBus events. ConsentLifecycleCallbacks starts the request when
 * the first activity is created. On grant it posts AdsInitEvent then AdsEnabledEvent; on denial it
 * posts AdsDisabledEvent. It clears the singleton when the last activity is destroyed.
 * requestConsentInfo asks for an update, which chains into loadConsentForm and then
 * onConsentFormDismissed. ConsentPrefs keeps the Ld and Lli flags in a private SharedPreferences
 * file. showPrivacyOptions relies on consentInfo, so requestConsentInfo must have run first.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.greenrobot.eventbus.EventBus;

import ads.AdsDisabledEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import common.R;

/**
 * Gestiona el consentimiento del usuario para la personalización de anuncios.
 */
public class ConsentManager {

    // Instancia singleton
    public static ConsentManager instance;

    // Estado y dependencias
    public Activity activity;
    /**
     * Assigned only in requestConsentInfo. loadConsentForm, onConsentFormDismissed,
     * onPrivacyFormDismissed and isPrivacyOptionsRequired dereference it, so they depend on that
     * call having happened.
     */
    public ConsentInformation consentInfo;

    // Interface de callback para informar el resultado del consentimiento
    public ConsentCallback callback;

    //// Lista de países donde el GDPR es aplicado
    public static final List<String> eeaCountries = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI",
            "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "UK");

    // ------------------------------------------------
    // ---             INTERNAL CLASSES             ---
    // ------------------------------------------------
    public abstract static class ConsentPrefs {
        @SuppressWarnings("SpellCheckingInspection")
        public static SharedPreferences prefs;

        /**
         * Caches the preferences in a static field. The application context is used so the field
         * holds no activity. The file name is the package name followed by ".ld19".
         */
        public static void ensurePrefs(Context context) {
            if (prefs == null) {
                // Inicializamos el prefs si aún no se ha hecho.
                prefs = context.getApplicationContext()
                        .getSharedPreferences(context.getPackageName() + ".ld19", Context.MODE_PRIVATE);
            }
        }

        public static boolean getLliConsent(final Context context) {
            ensurePrefs(context);
            // Returns false when the flag was never written; the same default applies to the Ld
            // getter below.
            return prefs.getBoolean("lli19", false);
        }

        public static boolean getLdConsent(final Context context) {
            ensurePrefs(context);
            return prefs.getBoolean("ld19", false);
        }

        public static void setLdConsent(final Context context, boolean consent) {
            ensurePrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ld19", consent);
            // apply writes to disk asynchronously, but the in-memory prefs object sees the new
            // value at once, so a following getLdConsent returns it.
            editor.apply();
        }

        public static void setLliConsent(final Context context, boolean consent) {
            ensurePrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("lli19", consent);
            editor.apply();
        }
    }

    /**
     * Solicita el consentimiento al crear la primera actividad
     * y libera la instancia de 'ConsentManager' al destruir la última.
     */
    public static class ConsentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public final AtomicBoolean consentShown = new AtomicBoolean(false);
        /**
         * Guards onConsentGranted so the ad events are posted once per run of activities.
         * requestConsentInfo can grant immediately when canRequestAds is already true, and again
         * when the form is dismissed.
         */
        public boolean consentRequested = false;
        public int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only the first activity of a run starts a consent request. The count is incremented
            // afterwards, so when two activities are created in sequence only the first triggers a
            // request.
            if (activityCount == 0) {
                ConsentManager.requestConsentUpdate(
                        getInstance(activity).setCallback(new ConsentCallback() {

                            @Override
                            public void onConsentGranted() {
                                if (consentRequested) return;
                                consentRequested = true;
                                // The activity captured here is the one that started the request.
                                // It also serves as the context for the preferences.
                                ConsentPrefs.setLdConsent(activity, true);
                                EventBus.getDefault().post(new AdsInitEvent());
                                EventBus.getDefault().post(new AdsEnabledEvent());
                            }

                            @Override
                            public void onConsentDenied() {
                                ConsentPrefs.setLdConsent(activity, false);
                                EventBus.getDefault().post(new AdsDisabledEvent());
                            }

                        })
                );
            }
            activityCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Pre-decrement means destroying the last remaining activity takes the count from 1 to
            // 0. That resets the grant guard and drops the singleton with its activity reference,
            // so the next first activity starts a fresh request.
            if (--activityCount == 0) {
                consentRequested = false; // Rehabilitar para la última actividad...
                ConsentManager.clearInstance(); // ... así, ningún activity mantendrá referencias ;)
            }
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        }
    }

    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Devuelve la instancia única, creándola con la actividad indicada si no existe.
     */
    public static ConsentManager getInstance(Activity activity) {
        // Not synchronized. Once an instance exists the activity argument is ignored, so the first
        // caller's activity is kept until clearInstance runs or showPrivacyOptions replaces it.
        if (instance == null) {
            instance = new ConsentManager(activity);
        }
        return instance;
    }

    /**
     * Indica si el formulario de consentimiento estaba disponible en la última actualización.
     */
    public static boolean getLliConsent(final Context context) {
        return ConsentPrefs.getLliConsent(context);
    }

    /**
     * Indica si se obtuvo permiso para solicitar anuncios.
     */
    public static boolean getLdConsent(final Context context) {
        return ConsentPrefs.getLdConsent(context);
    }

    /**
     * The update request is asynchronous: its success path runs loadConsentForm and its failure
     * path reports denial. The canRequestAds check below reads the stored state immediately. A
     * returning user who already consented therefore gets onConsentGranted before the update
     * finishes, and may get it again after the form step.
     */
    public final void requestConsentInfo() {
        // Obtenemos la instancia de ConsentInformation
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);

        // Construimos los parámetros de la solicitud de consentimiento
        ConsentRequestParameters params = buildRequestParameters();

        // Solicitamos información de consentimiento actualizada
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                this::loadConsentForm,
                this::onConsentInfoFailed);

        // Si ya tenemos autorización para anuncios, podemos avisar al callback
        if (consentInfo.canRequestAds()) {
            if (callback != null) {
                callback.onConsentGranted();
            }

        } else {
            // Without stored permission the Ld flag is cleared now. It is set again only by a
            // callback that handles a later onConsentGranted.
            ConsentPrefs.setLdConsent(activity, false);
        }
    }

    public final ConsentRequestParameters buildRequestParameters() {
        // Marks the user as not under the age of consent for this request.
        return new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
    }

    public final void onConsentInfoFailed(FormError error) {
        // A failed info update is treated as denial; the error itself is not inspected.
        if (callback != null) callback.onConsentDenied();
    }

    public final void loadConsentForm() {
        // Records whether a consent form exists before loading. loadAndShowConsentFormIfRequired
        // shows the form only when the consent status requires it, and otherwise calls back right
        // away.
        ConsentPrefs.setLliConsent(activity, consentInfo.isConsentFormAvailable());
        // Cargamos un formulario si es necesario
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> onConsentFormDismissed(formError));
    }

    public final void onConsentFormDismissed(FormError dismissError) {
        // A null error means the form was closed or was not needed, so the outcome depends only on
        // canRequestAds. Any error counts as denial.
        if (dismissError == null) {
            if (consentInfo.canRequestAds() && callback != null) {
                callback.onConsentGranted();

            } else if (callback != null) {
                callback.onConsentDenied();
            }

        } else if (callback != null) {
            callback.onConsentDenied();
        }
    }

    public final boolean isPrivacyOptionsRequired() {
        return consentInfo.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Unlike the consent form, an error here does not report denial. It only shows the
     * privacy_form_error toast and leaves the stored state as it was.
     */
    public final void onPrivacyFormDismissed(Activity activity, FormError dismissError) {
        if (dismissError == null) {
            if (consentInfo.canRequestAds() && callback != null) {
                callback.onConsentGranted();

            } else if (callback != null) {
                callback.onConsentDenied();
            }

        } else {
            ToastWrapper.showToast(activity, R.string.privacy_form_error);
        }
    }

    /**
     * Set the callback.
     */
    public ConsentManager setCallback(ConsentCallback callback) {
        // Writes to the static instance rather than to this object, and returns that instance for
        // chaining. It needs an existing instance.
        instance.callback = callback;
        return instance;
    }

    /**
     * Clear the instance and its activity reference.
     */
    public static void clearInstance() {
        if (instance != null) {
            // The activity is nulled first, so any remaining reference to the old manager no
            // longer holds the activity.
            instance.activity = null;
            instance = null;
        }
    }

    /**
     * Request consent information update from Google's consent SDK
     */
    public static void requestConsentUpdate(ConsentManager manager) {
        manager.requestConsentInfo();
    }

    public void showPrivacyOptions(final Activity activity) {
        // Replaces the stored activity so that form callbacks and hasLdConsent use the caller's
        // activity. Nothing is shown unless the status is REQUIRED.
        this.activity = activity;
        if (isPrivacyOptionsRequired()) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity,
                    formError -> onPrivacyFormDismissed(activity, formError));
        }
    }

    public boolean hasLdConsent() {
        // Reads the stored flag, not the live consent state. It needs activity to be set, which it
        // no longer is on an instance cleared by clearInstance.
        return ConsentManager.getLdConsent(activity);
    }

    /**
     * ------------------------------------------------
     * ---               INTERFACES                 ---
     * ------------------------------------------------
     */
    public interface ConsentCallback {
        /**
         * Se pueden solicitar anuncios.
         */
        void onConsentGranted();

        /**
         * No se pueden solicitar anuncios o la solicitud de consentimiento falló.
         */
        void onConsentDenied();
    }
}
