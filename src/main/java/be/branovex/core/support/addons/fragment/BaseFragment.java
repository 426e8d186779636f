/*
 * Gives addon screens shared helpers inside the main activity. db lazily builds the model from the
 * subclass's database class for the current user and caches it. The setHas methods wire the swipe
 * refresh layout, floating button, search view and data-change observer found in the fragment's
 * layout or menu. A change on the model's URI stops the spinner and tells the listener refreshing
 * is over. The observer is unregistered in onDestroyView, so it must be registered again whenever
 * the view is recreated.
 */
package be.branovex.core.support.addons.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.branovex.App;
import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;
import be.branovex.core.support.drawer.ODrawerItem;

/**
 * Base of the addons' screens shown in the main activity: their model, user and host, and the list chrome
 * (swipe refresh, floating button, search view, empty view) that their layouts hold.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Why an empty view is shown; it is passed on to showEmptyMessage so subclasses can pick their
     * message.
     */
    public enum ErrorType {
        NO_CONNECTION, MODULE_NOT_INSTALLED, NO_RECORD
    }

    protected View mView;
    private OModel mModel;
    private SwipeRefreshLayout mSwipeRefresh;
    private View mFab;
    private ContentObserver mSyncObserver;

    public abstract <T> Class<T> database();

    public abstract List<ODrawerItem> drawerMenus(Context context);

    @SuppressWarnings("unchecked")
    public OModel db() {
        // A null database class makes db return null; once built, the model stays cached even if
        // the current user changes later.
        Class<?> type = database();
        if (mModel == null && type != null) mModel = OModel.get(getActivity(), (Class<? extends OModel>) type, user());
        return mModel;
    }

    public OUser user() {
        return OUser.current(getActivity());
    }

    public OdooActivity parent() {
        return (OdooActivity) getActivity();
    }

    public boolean inNetwork() {
        // Requires the application context to be the App class.
        return ((App) getActivity().getApplicationContext()).inNetwork();
    }

    public String _s(int resId) {
        return getString(resId);
    }

    /**
     * Calls the listener whenever the model's data changes: a sync ends with such a change.
     */
    public void setHasSyncStatusObserver(String key, final ISyncStatusObserverListener listener, OModel model) {
        // The handler on the main looper runs onChange on the UI thread, where the swipe view may
        // be touched.
        mSyncObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Changes that arrive after the fragment is detached are ignored.
                if (!isAdded()) return;
                setSwipeRefreshing(false);
                listener.onStatusChange(false);
            }
        };
        // Descendants are observed too, so a notification on a row URI under the model's URI also
        // fires this observer.
        getActivity().getContentResolver().registerContentObserver(model.uri(), true, mSyncObserver);
    }

    @Override
    public void onDestroyView() {
        if (mSyncObserver != null) getActivity().getContentResolver().unregisterContentObserver(mSyncObserver);
        mSyncObserver = null;
        super.onDestroyView();
    }

    public void setHasSwipeRefreshView(View parent, int swipeLayoutId, SwipeRefreshLayout.OnRefreshListener listener) {
        // The layout must hold a SwipeRefreshLayout under this id.
        mSwipeRefresh = (SwipeRefreshLayout) parent.findViewById(swipeLayoutId);
        mSwipeRefresh.setOnRefreshListener(listener);
    }

    /**
     * Does nothing before setHasSwipeRefreshView, so the observer and subclasses can call it at
     * any time.
     */
    public void setSwipeRefreshing(boolean refreshing) {
        if (mSwipeRefresh != null) mSwipeRefresh.setRefreshing(refreshing);
    }

    public void hideRefreshingProgress() {
        setSwipeRefreshing(false);
    }

    public void setHasFloatingButton(View parent, int fabId, ListView listView, View.OnClickListener listener) {
        mFab = parent.findViewById(fabId);
        // The button is shown once it is wired; hideFab hides it again and does nothing before
        // this call.
        mFab.setVisibility(View.VISIBLE);
        mFab.setOnClickListener(listener);
    }

    public void hideFab() {
        if (mFab != null) mFab.setVisibility(View.GONE);
    }

    public void setHasSearchView(final IOnSearchViewChangeListener listener, Menu menu, int searchItemId) {
        // The menu item must carry a SearchView as its action view; submits and every keystroke
        // both go to the same listener, so filtering follows typing.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(searchItemId));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onSearchViewTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onSearchViewTextChange(newText);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listener.onSearchViewClose();
                // Returning false lets the SearchView clear and collapse itself as it normally
                // does.
                return false;
            }
        });
    }

    /**
     * Shows or hides the layout's empty view; shown, the subclass fills it in showEmptyMessage.
     */
    public void toggleEmptyView(boolean show, ErrorType type) {
        // mView must be set by the subclass first; the empty view and the retry button are both
        // optional in the layout.
        View empty = mView.findViewById(R.id.empty_view);
        if (empty != null) empty.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            View retry = mView.findViewById(R.id.checkForNewData);
            // The retry button is wired only when the fragment itself is a click listener.
            if (retry != null && this instanceof View.OnClickListener) retry.setOnClickListener((View.OnClickListener) this);
            showEmptyMessage(type);
        }
    }

    public void showEmptyMessage(ErrorType type) {
    }

    public void startFragment(Fragment fragment, boolean addToBackStack) {
        // Requires the hosting activity to be OdooActivity; null is passed as its third argument.
        parent().loadFragment(fragment, addToBackStack, null);
    }
}
