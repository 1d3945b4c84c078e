/*
 * Holds the app's MAPS_RECEIVE permission name as a constant.
 */
package uy.cymerel.elgpsdekesman;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="uy.cymerel.elgpsdekesman.permission.MAPS_RECEIVE";
    }
}
