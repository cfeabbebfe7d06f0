package com.pelririo.floatingplayer;

/**
 * Permission name strings scoped to this app's package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission used to register a broadcast receiver that intercepts GCM
     * registration messages and prevents other (possibly compromised) apps on the
     * device from doing the same.
     */
    public static final String C2D_MESSAGE = "com.pelririo.floatingplayer.permission.C2D_MESSAGE";
  }
}
