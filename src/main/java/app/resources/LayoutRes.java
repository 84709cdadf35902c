/*
 * Lists layout identifiers as public static int fields, one per layout slot, with the values
 * ascending with the slot number.
 */
package app.resources;

public abstract class LayoutRes {
    /**
     * These fields are not final, so they are read from the class at run time and cannot be used
     * as switch case constants.
     */
    public static int layoutSlot1 = 2131492864;
    public static int layoutSlot2 = 2131492866;
    public static int layoutSlot3 = 2131492867;
    public static int layoutSlot4 = 2131492869;
    public static int layoutSlot5 = 2131492875;
    public static int layoutSlot6 = 2131492876;
    public static int layoutSlot7 = 2131492877;
    public static int layoutSlot8 = 2131492878;
    public static int layoutSlot9 = 2131492879;
    public static int layoutSlot10 = 2131492880;
    public static int layoutSlot11 = 2131492881;
    public static int layoutSlot12 = 2131492882;
    public static int layoutSlot13 = 2131492883;
    public static int layoutSlot14 = 2131492885;
    public static int layoutSlot15 = 2131492886;
    public static int layoutSlot16 = 2131492887;
    public static int layoutSlot17 = 2131492891;
    public static int layoutSlot18 = 2131493011;
}
