package com.torbedex.rcplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
