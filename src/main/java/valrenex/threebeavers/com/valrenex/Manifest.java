/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package valrenex.threebeavers.com.valrenex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "valrenex.threebeavers.com.valrenex.permission.C2D_MESSAGE";
    }
}
