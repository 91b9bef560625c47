package app.browser;

// A message on the event bus: 33221 loads obj in the browser, 332341 starts the orientation timer.
public final class MessageEvent {
    public final int what;
    public Object obj;

    public MessageEvent(int what) {
        this.what = what;
    }
}
