// Stands in for a menu library's MenuItemImpl (a home menu item, like appcompat's ActionMenuItem); ActionClickListener kind 1 sends it.
package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

public class MenuItemImpl extends ActionMenuItem {
    public MenuItemImpl(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
