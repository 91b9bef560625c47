package app.browser3;

public final class ScreenSettings {
    // Portrait when set, landscape otherwise (the fullscreen video's orientation timer).
    public static boolean portrait;
}
