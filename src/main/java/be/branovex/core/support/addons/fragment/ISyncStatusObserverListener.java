package be.branovex.core.support.addons.fragment;

public interface ISyncStatusObserverListener {
    /** Called on the main thread when the observed model's data changes, as at the end of its sync. */
    void onStatusChange(Boolean refreshing);
}
