/*
 * Stores an activity and a kind, but all three TextWatcher callbacks are empty, so registering it
 * on a text field leaves the text and the app unchanged.
 */
package app.browser2;

import android.text.Editable;
import android.text.TextWatcher;

import app.browser3.MainActivity;

public final class TextWatcherAdapter implements TextWatcher {
    public final MainActivity activity;
    public final int kind;

    public TextWatcherAdapter(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This is the one callback where the Editable may be changed; here it is left untouched.
     */
    @Override
    public final void afterTextChanged(Editable s) {
    }
}
