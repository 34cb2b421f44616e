package cn.brivolia.leigo.splash;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
