package work.constraints;

import android.content.Context;

import androidx.work.Logger;

import b2.d_2;
import b2.e_2;
import b2.f_2;
import b2.g_2;
import b2.h_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates all the work constraints an application cares about.
 */

public class ConstraintsTracker implements b2.c_2.a_2 {

    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    public final WorkConstraintsCallback callback;
    public final b2.c_2[] trackers;
    public final Object lock;

    /**
     * The application context is passed to every tracker so none of them holds on to an Activity.
     */
    public ConstraintsTracker(Context context, h2.a_2 taskExecutor, WorkConstraintsCallback callback) {
        context = context.getApplicationContext();
        this.callback = callback;
        // A work spec counts as eligible only when none of these trackers reports it as
        // constrained.
        this.trackers = new b2.c_2[] {
                new b2.a_2(context, taskExecutor),
                new b2.b_2(context, taskExecutor),
                new h_2(context, taskExecutor),
                new d_2(context, taskExecutor),
                new g_2(context, taskExecutor),
                new f_2(context, taskExecutor),
                new e_2(context, taskExecutor)
        };

        // One lock guards every callback and every query, so tracker updates and reads never
        // interleave.
        lock = new Object();
    }

    /**
     * Called when some constraint changed for these ids; each id is checked again against every
     * tracker, and the callback receives only those that pass, possibly an empty list.
     */
    @Override
    public void a(List<String> workSpecIds) {
        synchronized (lock) {
            List<String> eligibleSpecs = new ArrayList<>();
            for (String workSpecId: workSpecIds) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().a(TAG,
                            String.format("Constraints met for %s", workSpecId));
                    eligibleSpecs.add(workSpecId);
                }
            }

            if (callback != null) {
                callback.onAllConstraintsMet(eligibleSpecs);
            }
        }
    }

    /**
     * Reports every given id as not met without checking the other trackers.
     */
    @Override
    public void b(List<String> workSpecIds) {
        synchronized (lock) {
            if (callback != null) {
                callback.onAllConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * This methods specifies if all the constraints are met for the given enqueued {@code WorkSpec}
     * specified by {@code workSpecId}.
     *
     * @param workSpecId The identifier for a {@code WorkSpec}
     * @return {@code true} if all the constraints are met, false otherwise
     */
    public boolean areConstraintsMet(String workSpecId) {
        synchronized (lock) {
            // Returns false at the first tracker that constrains the id; with no tracker
            // constraining it, the result is true.
            for (b2.c_2<?> controller: trackers) {
                if (controller.d(workSpecId)) {
                    Logger.get().a(TAG,
                            String.format("Work %s constrained by %s",
                                    workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replaces all the current {@code WorkSpec}s tracked by the
     * {@code ConstraintTrackers} with the specified {@code workSpecs}.
     *
     * @param workSpecs A {@link Iterable} of {@code WorkSpec}s that need to be tracked
     */
    public void replaceWorkSpecs(Iterable workSpecs) {
        // Listeners are detached first, then the specs are replaced, then listeners are attached
        // again, so no callback arrives while the tracked set is only partly replaced.
        synchronized (lock) {
            for (b2.c_2<?> controller : trackers) {
                controller.g(null);
            }

            for (b2.c_2<?> controller : trackers) {
                controller.e(workSpecs);
            }

            for (b2.c_2<?> controller : trackers) {
                controller.g(this);
            }
        }
    }

    /**
     * Resets the {@code ConstraintTrackers} to their default state.
     */
    public void reset() {
        synchronized (lock) {
            for (b2.c_2<?> controller : trackers) {
                controller.f();
            }
        }
    }
}
