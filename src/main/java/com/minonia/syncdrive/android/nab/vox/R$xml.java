/*
 * Exposes two resource identifiers as int constants assigned once in a static initializer.
 */
package com.minonia.syncdrive.android.nab.vox;

/**
 * XML ressources
 */
public final class R$xml {

    public static final int firstXmlId;

    public static final int secondXmlId;

    static {
        firstXmlId = 2131034129;
        secondXmlId = 2131034133;
    }
}
