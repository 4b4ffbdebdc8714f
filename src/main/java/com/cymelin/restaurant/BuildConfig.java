package com.cymelin.restaurant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
