/*
 * Maps view id slots to int identifiers through public static fields that callers read by name.
 * Nothing here computes or checks them.
 */
package app.resources;

/**
 * Abstract only to block instantiation; it declares no methods or hooks for subclasses.
 */
public abstract class IdRes {
    /**
     * Slots 27 to 32 are declared before slots 1 to 26. The order has no effect because each
     * initializer is a plain literal, and the values still increase with the slot number. Because
     * the fields are not final, they can be reassigned at run time.
     */
    public static int idSlot27 = 2131296755;
    public static int idSlot28 = 2131296756;
    public static int idSlot29 = 2131296771;
    public static int idSlot30 = 2131296772;
    public static int idSlot31 = 2131296773;
    public static int idSlot32 = 2131296786;
    public static int idSlot1 = 2131296305;
    public static int idSlot2 = 2131296306;
    public static int idSlot3 = 2131296307;
    public static int idSlot4 = 2131296310;
    public static int idSlot5 = 2131296311;
    public static int idSlot6 = 2131296313;
    public static int idSlot7 = 2131296317;
    public static int idSlot8 = 2131296319;
    public static int idSlot9 = 2131296320;
    public static int idSlot10 = 2131296338;
    public static int idSlot11 = 2131296367;
    public static int idSlot12 = 2131296394;
    public static int idSlot13 = 2131296395;
    public static int idSlot14 = 2131296401;
    public static int idSlot15 = 2131296402;
    public static int idSlot16 = 2131296409;
    public static int idSlot17 = 2131296488;
    public static int idSlot18 = 2131296573;
    public static int idSlot19 = 2131296644;
    public static int idSlot20 = 2131296684;
    public static int idSlot21 = 2131296685;
    public static int idSlot22 = 2131296686;
    public static int idSlot23 = 2131296704;
    public static int idSlot24 = 2131296715;
    public static int idSlot25 = 2131296718;
    public static int idSlot26 = 2131296735;
}
