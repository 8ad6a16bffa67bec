/*
 * Holds the custom permission name string used for push messages.
 */
package com.example.smallfarmers;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.smallfarmers.permission.JPUSH_MESSAGE";
  }
}
