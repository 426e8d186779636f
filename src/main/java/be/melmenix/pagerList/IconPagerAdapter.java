/*
 * Declares what a pager needs: an item count and each index's icon resource.
 */
package be.melmenix.pagerList;

public interface IconPagerAdapter {

	public int getIconResId(int index);
	public int getCount();
}
