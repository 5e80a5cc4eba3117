/*
 * Holds the app-specific permission name for receiving JPush messages.
 */
package com.zy.jq;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zy.jq.permission.JPUSH_MESSAGE";
  }
}
