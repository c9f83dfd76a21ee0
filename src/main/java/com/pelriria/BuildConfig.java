package com.pelriria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
