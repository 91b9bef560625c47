/*
 * Plain mutable holder for a toolbar view, a title, a window callback and a prepared flag.
 */
package app.browser2;

import android.view.View;
import android.view.Window;

public final class MenuPresenter {
    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
