package com.minonia.android.cloudsdk;

import retrofit.RestAdapter;

public final class BuildConfig {
    public static final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.BASIC;
}
