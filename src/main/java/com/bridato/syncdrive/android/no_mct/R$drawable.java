package com.bridato.syncdrive.android.no_mct;

/** Wrapper for drawable resources. */
public final class R$drawable {
}
