package com.bridato.syncdrive.android.no_mct;

/** Wrapper for attribute values. */
public final class R$attr {
}
