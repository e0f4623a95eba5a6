package com.dorrinix.TVMusicQuizFree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
