package com.brarilor.friend91;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
