/*
 * Holds string constants for a C2D_MESSAGE permission under this package and the platform storage
 * permission group.
 */
package bo.gob.ine.sice.ipp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "bo.gob.ine.sice.ipp.permission.C2D_MESSAGE";
    }
    public static final class permission_group {
        public static final String STORAGE = "android.permission-group.STORAGE";
    }
}
