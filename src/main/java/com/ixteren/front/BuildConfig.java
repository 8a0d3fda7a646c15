package com.ixteren.front;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
