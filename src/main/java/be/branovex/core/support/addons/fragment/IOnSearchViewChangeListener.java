/*
 * Callbacks for a search view: each text change or submit, and its closing.
 */
package be.branovex.core.support.addons.fragment;

public interface IOnSearchViewChangeListener {
    boolean onSearchViewTextChange(String newFilter);

    void onSearchViewClose();
}
