package app.browser3;

// Hands its input back unchanged.
public final class StringDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }
}
