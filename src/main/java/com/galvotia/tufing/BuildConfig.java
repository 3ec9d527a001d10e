package com.galvotia.tufing;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
