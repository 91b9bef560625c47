/*
 * Single-method callback that is handed one Entry at a time.
 */
package app.registry;

public interface Listener {
    void handleEntry(Entry entry);
}
