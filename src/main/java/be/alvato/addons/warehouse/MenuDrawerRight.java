/*
 * Builds a right-hand navigation drawer with five fixed entries inside an activity's layout, and
 * starts the matching activity when an entry is picked. The constructor fills mItems, binds them
 * to the list through CustomDrawerAdapter and installs a click listener that forwards to
 * SelectItem. SelectItem's position must line up with the order of mItems. open() toggles the
 * drawer, for use from a menu button.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import be.alvato.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDrawerRight {

	private Activity activity;
	List<DrawerItem> mItems;
	CustomDrawerAdapter adapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Creates the menu drawer.
	 * 
	 * @param activity
	 *            current activity.
	 */
	public MenuDrawerRight(Activity activity) {
		this(activity, null);
	}

	/**
	 * Creates the menu drawer.
	 * 
	 * @param activity
	 *            current activity.
	 * @param layout
	 *            View containing the drawer; defaults to the activity content.
	 */
	@SuppressLint("NewApi")
	public MenuDrawerRight(Activity activity, View layout) {
		this.activity = activity;
		// Without a layout the activity content view is searched; either way it must hold
		// drawer_layout and right_drawer views, since both are used below without a null check.
		if (layout == null) {
			layout = activity.findViewById(android.R.id.content);
		}
        mItems = new ArrayList<DrawerItem>();
        mDrawerLayout = (DrawerLayout) layout.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) layout.findViewById(R.id.right_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        // Set Item values
        mItems.add(new DrawerItem("Products", activity.getResources()
                .getDrawable(R.drawable.ic_now_widgets)));
        // Together with the Products entry above, this order fixes positions 0 to 4 that
        // SelectItem switches on, so reordering entries here needs the same change there.
        mItems.add(new DrawerItem("Inventory", activity.getResources()
                .getDrawable(R.drawable.ic_storage)));
        mItems.add(new DrawerItem("Picking", activity.getResources()
                .getDrawable(R.drawable.ic_action_inbox)));
        mItems.add(new DrawerItem("Transfer", activity.getResources()
                .getDrawable(R.drawable.ic_repeat)));
        mItems.add(new DrawerItem("StockMove", activity.getResources()
                .getDrawable(R.drawable.ic_local_shipping)));
        
        adapter = new CustomDrawerAdapter(activity, R.layout.custom_drawer_item_stock,
                mItems);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Drawer toggle button
        mDrawerToggle = new ActionBarDrawerToggle(
                activity,
                mDrawerLayout,
                // nav menu toggle icon

                R.drawable.ic_drawer,

                R.string.label_accounting, // nav drawer open - description for
                                           // accessibility
                R.string.action_save // nav drawer close - description
                                                  // for accessibility
                ) {

            @Override
            @SuppressLint("NewApi")
			public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        // The toggle is registered as the drawer listener, but its opened and closed callbacks do
        // nothing.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	@SuppressLint("NewApi")
	public void SelectItem(int possition) {
		
		// Maps positions as 0 ProductList, 1 InventoryCreated, 2 PickingHome, 3 (Transfer)
		// MoveList and 4 StockMoveActivity; any other position leaves goTo null, so no activity
		// starts.
		Class goTo = null;
		
		switch (possition) {
		case 0:
			goTo = ProductList.class;
			break;
		case 1:
			goTo = InventoryCreated.class;
			break;
        case 2:
            goTo = PickingHome.class;
            break;
		case 3:
			goTo = MoveList.class;
			break;
        case 4:
            goTo = StockMoveActivity.class;
            break;
		default:
			break;
		}
		if(goTo != null){
			Intent intent = new Intent(activity, goTo);
			activity.startActivity(intent);
		}

		// Runs even when no activity was started: the entry is checked, its name becomes the
		// activity title and the drawer closes.
		mDrawerList.setItemChecked(possition, true);
		activity.setTitle(mItems.get(possition).getItemName());
		mDrawerLayout.closeDrawer(mDrawerList);

	}

	// OPEN / CLOSE MENU
	public void open() {

		// Closes the drawer if it is showing and opens it otherwise, so repeated calls alternate.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only entries whose title is null are acted on; clicks on any other entry are
			// ignored.
			if (mItems.get(position).getTitle() == null) {
				SelectItem(position);
			}
		}
	}
}
