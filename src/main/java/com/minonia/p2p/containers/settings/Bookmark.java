/*
 * Bookmark setting exposing seven static single-letter key strings. A static initializer fills
 * them when the class first loads.
 */
package com.minonia.p2p.containers.settings;

public class Bookmark extends SettingsBase {


    /**
     * These stay null only until class initialization runs the static block. Any outside access to
     * a field triggers that initialization, so readers see the assigned letters.
     */
    public static String bookmarkKeyA;
    public static String bookmarkKeyB;
    public static String bookmarkKeyC;
    public static String bookmarkKeyD;
    public static String bookmarkKeyE;
    public static String bookmarkKeyF;
    public static String bookmarkKeyG;
    static{
        bookmarkKeyA = "b";
        bookmarkKeyB = "c";
        bookmarkKeyC = "d";
        bookmarkKeyD = "f";
        bookmarkKeyE = "t";
        bookmarkKeyF = "u";
        bookmarkKeyG = "v";
    }





}
