package com.minonia.common.components.android.auth;

public final class R {
}
