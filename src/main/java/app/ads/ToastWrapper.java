/*
 * Wraps a Toast so that showing a new one can cancel the one shown before it. The static
 * currentToast holds a weak reference to the last wrapper shown. If nothing else holds that
 * wrapper, it can be collected, and cancelCurrent then does nothing.
 */
package app.ads;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastWrapper {

    public static volatile WeakReference currentToast;
    public Toast toast;

    public ToastWrapper(Toast toast) {
        if (toast == null) throw new NullPointerException("Boast.Boast(Toast) requires a non-null parameter.");
        this.toast = toast;
    }

    public static ToastWrapper getCurrent() {
        return currentToast == null ? null : (ToastWrapper) currentToast.get();
    }

    public static void setCurrent(ToastWrapper toast) {
        currentToast = new WeakReference<>(toast);
    }

    // ------ ------

    public static ToastWrapper create(Context context, int id, int duration) {
        return new ToastWrapper(Toast.makeText(context, id, duration));
    }

    public static void cancelCurrent() {
        ToastWrapper lastToast = getCurrent();
        if (lastToast != null) lastToast.cancelToast();
    }

    public static void showToast(Context context, int id) {
        // Goes through show, so each call cancels any toast shown earlier through this class.
        create(context, id, Toast.LENGTH_SHORT).show();
    }

    // ---- Instance ----

    /**
     * Simplemente muestra un 'Toast'.
     *
     * @param cancelCurrent Por defecto <code>{@link #show}</code> cancelará el anterior 'Toast'
     *                      para evitar que se acumulen.
     */
    public void showWithCancel(boolean cancelCurrent) {

        // The cancel happens before this wrapper is recorded as current, so it is the previous
        // toast that gets cancelled, not this one.
        if (cancelCurrent) cancelCurrent();
        setCurrent(this);

        toast.show();
    }

    public void show() {
        showWithCancel(true);
    }

    public final void cancelToast() {
        toast.cancel();
    }
}
