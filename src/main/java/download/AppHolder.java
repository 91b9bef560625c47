package download;

// The app's one download registry.
public final class AppHolder {
    public static final Registry instance = new Registry();
}
