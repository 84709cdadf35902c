/*
 * Blocks use of the app when Play age signals report a restricted user. A check starts on the
 * first activity creation of a launch, or when a remote config update touches an age-signal key.
 * startCheck reads a remote enable flag and posts the request to the BackgroundExecutor thread.
 * One of two dispatchers, chosen by another remote flag, maps the returned user status. Only a
 * restricted result acts: it shows a toast, then closes the task and kills the process.
 */
package app.agesignals;

import app.ads.ActivityLifecycleAdapter;
import app.ads.AppExecutors;
import app.ads.ConfigUpdatedEvent;
import app.ads.RemoteConfigManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgeSignalChecker extends ActivityLifecycleAdapter {

    /**
     * Latest created activity; finishAllActivities closes its task, and it is cleared when the
     * activity count reaches zero.
     */
    public Activity activity;

    /**
     * Set when onActivityPreCreated starts a check and reset after the last activity is destroyed,
     * giving one check per launch.
     */
    public boolean checked = false;
    /**
     * Used for the client and the toast, so neither needs an activity.
     */
    public final Context appContext;

    public AgeSignalChecker(
        Application application
    ) {
        appContext = application.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityPreCreated(
        Activity activity,
        Bundle savedInstanceState
    ) {
        this.activity = activity;

        // Only checks while no activity is tracked yet.
        if (!checked) {
            if (activityCount == 0) {
                // Set before starting so that the onActivityCreated that follows on Android 10 and
                // later skips its own request.
                checked = true;
                startCheck();
            }
        }
        super.onActivityPreCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;

        if (!checked) {
            if (activityCount == 0) {
                // Covers launches where onActivityPreCreated was not delivered, as below Android
                // 10; checked stays unchanged here.
                startCheck();
            }
        }
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Read after the superclass callback; at zero or below, the next first creation checks
        // again.
        if (activityCount <= 0) {
            this.activity = null;
            checked = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseConfigFetched(
            ConfigUpdatedEvent event
    ) {
        try {
            if (event != null && event.keys != null) {
                // The first key with the prefix triggers one re-check for the event; break stops
                // duplicate requests.
                for (String key : event.keys) {
                    if (key.startsWith("Qibla_II_AgeSig_")) {
                        startCheck();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void startCheck() {
        try {
            var remote = RemoteConfigManager.getInstance();
            // With the flag off no request is made and the app runs on.
            if (!remote.isAgeSigApiEnabled()) {
                return;
            }
            // Allowed and failed outcomes leave the app running; only onRestricted acts.
            requestAgeSignalsAsync(new AgeSignalsCallback() {
                @Override
                public void onAllowed() {
                }

                @Override
                public void onRestricted() {
                    handleRestricted(AgeSignalChecker.this);
                }

                @Override
                public void onFailure(String message) {
                }
            });
        } catch (Exception ignored) {
        }
    }


    public final void requestAgeSignals(AgeSignalsCallback callback) {
        try {
            var client = AgeSignalsManagerFactory.create(appContext);

            AgeSignalsRequest request = AgeSignalsRequest.builder().build();

            // Listeners added without an executor run on the main thread under the Tasks API;
            // errors thrown while creating the client or request reach the catch.
            client.checkAgeSignals(request)
                    .addOnSuccessListener(result -> onAgeSignalsResult(callback, result))
                    .addOnFailureListener(e -> reportFailure(callback, e));
        } catch (Exception e) {
            String errorMessage = e.getMessage() != null ? e.getMessage() : "unknown_initialization_error";
            callback.onFailure(errorMessage);
        }
    }

    public final void requestAgeSignalsAsync(AgeSignalsCallback callback) {
        // Client creation and the request start run on the single background HandlerThread.
        BackgroundExecutor.post(() -> requestAgeSignals(callback));
    }

    public static void reportFailure(
            AgeSignalsCallback callback,
            Exception e
    ) {
        String errorMessage = e.getMessage() != null ? e.getMessage() : "unknown_error";
        callback.onFailure(errorMessage);
    }

    public final void onAgeSignalsResult(
            AgeSignalsCallback callback,
            AgeSignalsResult result
    ) {
        if (result == null) {
            callback.onFailure("AgeSignalResult is null");
        } else {
            Integer status = result.userStatus();
            // A missing status becomes -1, which neither dispatcher lists, so a null status
            // reaches onAllowed.
            dispatchStatus(status == null ? -1 : status, callback);
        }
    }

    // The remote flag decides whether status 4 is restricted as well.
    public final void dispatchStatus(
            int status,
            AgeSignalsCallback callback
    ) {
        try {
            var remote = RemoteConfigManager.getInstance();
            if (remote.isAgeSigStrictUnknown()) {
                dispatchStatusExtended(status, callback);
            } else {
                dispatchStatusLegacy(
                        status,
                        callback
                );
            }
        } catch (Exception ignored) {
            // If reading the flag throws, the legacy mapping is used, so status 4 then allows.
            dispatchStatusLegacy(
                    status,
                    callback
            );
        }
    }

    public final void dispatchStatusLegacy(
            int status,
            AgeSignalsCallback callback
    ) {
        // Statuses 1, 2 and 3 restrict; any other value, including 4, 0 and -1, allows.
        if (status == 1 || status == 2 || status == 3) {
            callback.onRestricted();
        } else {
            callback.onAllowed();
        }
    }

    public final void dispatchStatusExtended(
            int status,
            AgeSignalsCallback callback
    ) {
        if (status == 1 || status == 2 || status == 3 || status == 4) {
            callback.onRestricted();
        } else {
            callback.onAllowed();
        }
    }


    public static void handleRestricted(
            AgeSignalChecker checker
    ) {
        checker.runOnMainThread();
    }

    public final void runOnMainThread() {
        // The exit sequence is handed to AppExecutors.executeAsync rather than run inside the
        // result listener.
        AppExecutors.executeAsync(this::showBlockMessageAndExit);
    }

    public final void showBlockMessageAndExit() {
        try {
            // If the toast throws, the catch still finishes the task and kills the process.
            Toast.makeText(appContext, AgeGateStrings.blockedMessage, Toast.LENGTH_LONG).show();
            finishAllActivities(activity);
        } catch (Exception ignored) {
            finishAllActivities(activity);
        }
    }

    // Closes the task and kills the process, retrying the kill when a step fails.
    public final void finishAllActivities(Activity activity) {

        if (activity == null) {
            try {
                killApp();
                return;
            } catch (Exception ignored) {
            }
        } else {
            try {
                // finishAffinity closes this activity and same-affinity ones below it, and
                // finishAndRemoveTask drops the task from recents before the kill.
                activity.finishAffinity();
                activity.finishAndRemoveTask();
                killApp();
                return;
            } catch (Exception ignored) {
                try {
                    killApp();
                    return;
                } catch (Exception ignoredAgain) {
                }
            }
        }
        // Reached only when an earlier kill attempt threw, as a last attempt outside any catch.
        killApp();
    }

    public final void killApp() {
        Process.killProcess(Process.myPid());
    }

}
