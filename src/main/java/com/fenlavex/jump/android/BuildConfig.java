package com.fenlavex.jump.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
