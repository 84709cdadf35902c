/*
 * Holds the string resource id that the blocking toast displays.
 */
package app.agesignals;

public abstract class AgeGateStrings {

    public static int blockedMessage = R.string.age_gate_blocked_message;
}
