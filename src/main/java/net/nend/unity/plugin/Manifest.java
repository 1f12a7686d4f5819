package net.nend.unity.plugin;

/**
 * Permission name string, identical to the one declared in jp.evvino.hottokehero.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.evvino.hottokehero.permission.C2D_MESSAGE";
    }
}
