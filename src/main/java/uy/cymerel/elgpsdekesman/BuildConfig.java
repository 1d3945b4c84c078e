package uy.cymerel.elgpsdekesman;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
