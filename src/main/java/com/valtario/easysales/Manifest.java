/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.valtario.easysales;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.valtario.easysales.permission.RECEIVE_MSG";
    public static final String easysales="getui.permission.GetuiService.com.posun.easysales";
  }
}
