/*
 * Holds int color identifiers as mutable static fields. Callers read them at run time rather than
 * inlining them, as with the other identifier tables.
 */
package app.resources;

public abstract class ColorRes {
    public static int colorSlot1 = 2131100394;
    public static int colorSlot2 = 2131100395;
    public static int colorSlot3 = 2131100431;
    public static int colorSlot4 = 2131100432;
    public static int colorSlot5 = 2131100433;
    public static int colorSlot6 = 2131101220;
    public static int colorSlot7 = 2131101221;
    public static int colorSlot8 = 2131101223;
    public static int colorSlot9 = 2131101224;
}
