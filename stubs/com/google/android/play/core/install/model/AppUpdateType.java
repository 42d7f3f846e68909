// Stand-in for Play Core in-app update (binds to the Play Store, absent on a JVM): update types.
package com.google.android.play.core.install.model;

public final class AppUpdateType {

    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
