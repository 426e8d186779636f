/*
 * Wraps the platform PopupMenu behind its own listener interface, so callers implement
 * OPopupMenu.OnMenuItemClickListener instead of the framework one. The anonymous adapter forwards
 * each click and passes back the listener's return value.
 */
package be.beldelix;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu anchored to a view.
 */
public class OPopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final PopupMenu mPopup;

    public OPopupMenu(Context context, View anchor) {
        mPopup = new PopupMenu(context, anchor);
    }

    public void inflate(int menuRes) {
        mPopup.inflate(menuRes);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The boolean goes back to PopupMenu, where true marks the click as handled.
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        mPopup.show();
    }
}
