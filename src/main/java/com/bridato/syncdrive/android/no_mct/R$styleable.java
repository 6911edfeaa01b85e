package com.bridato.syncdrive.android.no_mct;

/** Wrapper for styleable attribute resources. */
public final class R$styleable {
    /** List of attribute resource IDs. */
    public static final int[] attributeIds = {2130772028, 2130772029, 2130772030, 2130772031};
}
