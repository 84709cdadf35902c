/*
 * Declares a table of int attribute identifiers as public static fields. Other code reads them by
 * name as AttrRes.attrSlotN, and the class does no work of its own.
 */
package app.resources;

/**
 * Declared abstract so it cannot be created with new; every member is static, so no instance is
 * ever needed.
 */
public abstract class AttrRes {

    /**
     * The fields are not final, so they are not compile-time constants: readers fetch them at run
     * time instead of inlining them, they cannot serve as switch case labels, and any code may
     * reassign them. Slots 27 to 37 come first in the source, but the values still rise with the
     * slot number.
     */
    public static int attrSlot27 = 2130903431;
    public static int attrSlot28 = 2130903599;
    public static int attrSlot29 = 2130903733;
    public static int attrSlot30 = 2130903734;
    public static int attrSlot31 = 2130903971;
    public static int attrSlot32 = 2130904004;
    public static int attrSlot33 = 2130904006;
    public static int attrSlot34 = 2130904028;
    public static int attrSlot35 = 2130904093;
    public static int attrSlot36 = 2130904268;
    public static int attrSlot37 = 2130904269;
    public static int attrSlot1 = 2130903042;
    public static int attrSlot2 = 2130903043;
    public static int attrSlot3 = 2130903045;
    public static int attrSlot4 = 2130903049;
    public static int attrSlot5 = 2130903050;
    public static int attrSlot6 = 2130903064;
    public static int attrSlot7 = 2130903068;
    public static int attrSlot8 = 2130903071;
    public static int attrSlot9 = 2130903072;
    public static int attrSlot10 = 2130903083;
    public static int attrSlot11 = 2130903084;
    public static int attrSlot12 = 2130903085;
    public static int attrSlot13 = 2130903101;
    public static int attrSlot14 = 2130903187;
    public static int attrSlot15 = 2130903205;
    public static int attrSlot16 = 2130903216;
    public static int attrSlot17 = 2130903265;
    public static int attrSlot18 = 2130903267;
    public static int attrSlot19 = 2130903269;
    public static int attrSlot20 = 2130903270;
    public static int attrSlot21 = 2130903271;
    public static int attrSlot22 = 2130903297;
    public static int attrSlot23 = 2130903321;
    public static int attrSlot24 = 2130903398;
    public static int attrSlot25 = 2130903421;
    public static int attrSlot26 = 2130903425;

}
