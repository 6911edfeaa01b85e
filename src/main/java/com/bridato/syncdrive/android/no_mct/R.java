package com.bridato.syncdrive.android.no_mct;

public final class R {
}
