package com.welsalor.cug;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
