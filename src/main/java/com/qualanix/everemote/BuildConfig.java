package com.qualanix.everemote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
