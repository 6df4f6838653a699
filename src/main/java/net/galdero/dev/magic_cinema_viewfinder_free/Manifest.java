/*
 * Declares one string constant naming the app's own C2D_MESSAGE permission.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.galdero.filmviewfinder.permission.C2D_MESSAGE";
  }
}
