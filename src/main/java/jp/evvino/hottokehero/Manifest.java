/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package jp.evvino.hottokehero;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.evvino.hottokehero.permission.C2D_MESSAGE";
    }
}
