package com.tech.nslg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
