/*
 * isReady always returns false, load does nothing, and pending is a free slot.
 */
package app.browser2;

public final class WebViewHolder {
    public Object pending;

    public boolean isReady() {
        return false;
    }

    public void load(int x, int y, boolean animate, boolean force) {
    }
}
