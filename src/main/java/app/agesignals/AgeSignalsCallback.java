/*
 * Receives the outcome of one age signals request: allowed, restricted or failed.
 */
package app.agesignals;

public interface AgeSignalsCallback {

    void onAllowed();

    void onRestricted();

    void onFailure(String message);
}
