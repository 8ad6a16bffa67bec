package com.example.smallfarmers;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
