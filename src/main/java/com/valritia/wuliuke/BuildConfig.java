package com.valritia.wuliuke;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
