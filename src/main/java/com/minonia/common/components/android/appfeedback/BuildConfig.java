package com.minonia.common.components.android.appfeedback;

public final class BuildConfig {
}
