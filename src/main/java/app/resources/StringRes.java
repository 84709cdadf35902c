/*
 * Holds string identifiers as static ints assigned by the static block. Class initialization runs
 * that block before any outside read, so callers never see the default zero.
 */
package app.resources;

public abstract class StringRes {
    public static int stringSlot1;
    public static int stringSlot2;
    public static int stringSlot3;
    public static int stringSlot4;
    public static int stringSlot5;
    public static int stringSlot6;
    static {
        stringSlot1 = 2131951623;
        stringSlot2 = 2131951837;
        stringSlot3 = 2131952069;
        stringSlot4 = 2131952163;
        stringSlot5 = 2131952175;
        stringSlot6 = 2131952176;
    }
}
