package app.obrevik.utils;

/**
 * Values carried between screens.
 */
public class StaticVars {
    /** The number last picked in ContactActivity for a transfer. */
    public static String carryNum = "";
}
