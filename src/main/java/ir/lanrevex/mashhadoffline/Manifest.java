/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ir.lanrevex.mashhadoffline;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.lanrevex.mashhadoffline.permission.C2D_MESSAGE";
    }
}
