package util;

// Marks a screen the scanner's parts (camera, capture thread, click listeners) call back into.
public interface ActivityCallback {
}
