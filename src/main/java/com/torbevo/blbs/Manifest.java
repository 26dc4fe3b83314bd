/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.torbevo.blbs;

public final class Manifest {

  public static final class permission {

    public static final java.lang.String JPUSH_MESSAGE = "com.torbevo.blbs.permission.JPUSH_MESSAGE";
  }
}
