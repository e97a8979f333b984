/*
 * Keeps the C2D_MESSAGE permission name, scoped to the app package, as a constant.
 */
package com.quabetro.app.jackmic;

public final class Permissions {

  public final static class MessagePermission {

    public static final String PERMISSION_C2D_MESSAGE = "com.quabetro.app.jackmic.permission.C2D_MESSAGE";
  }
}
