/*
 * Pages through the product lines of an order, one UpdateProductLineFragment per article, opening
 * at the index passed in "pos". The list, the edit flag and the position arrive in the intent
 * extras. When editing is allowed, the accept action gathers every page's data back into a
 * ListArticles and returns it to the caller as the activity result.
 */
package be.alvato.addons.sales.quotations;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import be.alvato.R;
import be.branovex.core.utils.OAppBarUtils;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activite presentant les details d'une ligne article la premiere ligne est
 * placee grace a son index
 * 
 * */
@SuppressWarnings("deprecation")
public class UpdateProductLineActivity extends ActionBarActivity {

	private ListArticles art;
	private int pos;
	/**
	 * Static, so the fragment list is shared by all instances of the activity; each onCreate
	 * replaces it.
	 */
	protected static List<UpdateProductLineFragment> fList;
	protected PagerAdapterArticle mPagerAdapter;
	protected ViewPager mViewPager;

	private boolean editable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_main_article);

		OAppBarUtils.setAppBar(this, true);
		setTitle(R.string.drawer_title_sales);

		Bundle extras = this.getIntent().getExtras();
		// With no extras the article list is empty, editing stays off and the pager opens at page
		// 0.
		if (extras != null) {
			art = (ListArticles) extras.getParcelable("Article");
			editable = extras.getBoolean("editable");
			pos = extras.getInt("pos");
		} else {
			art = new ListArticles();
		}

		fList = new ArrayList<UpdateProductLineFragment>();
		if (art != null) {
			for (int i = 0; i < art.size(); i++) {
				fList.add(UpdateProductLineFragment.newInstance(art.get(i), i,
						editable));
			}

		}

		mPagerAdapter = new PagerAdapterArticle(getFragmentManager(), fList);
		mPagerAdapter.notifyDataSetChanged();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeping as many pages alive as there are articles means no page is torn down while the
		// user swipes.
		mViewPager.setOffscreenPageLimit(fList.size());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setCurrentItem(pos);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_sales_lead, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		item.setVisible(false);
		MenuItem accept = menu.findItem(R.id.item_account_invoice_filter);
		// The accept item shows only in edit mode, and it reuses the menu's invoice-filter item
		// with an accept icon.
		if (!editable) {
			accept.setVisible(false);
		}
		accept.setIcon(R.drawable.ic_action_accept);
		accept.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				Intent retour = new Intent();
				int resultCode = RESULT_CANCELED;
				// The list is rebuilt in page order from each fragment's recupInfoFragm, so the
				// result keeps the original article order.
				art = new ListArticles();
				for (int i = 0; i < fList.size(); i++) {
					art.add(fList.get(i).recupInfoFragm());
				}
				if (art != null) {
					resultCode = RESULT_OK;
					retour.putExtra("returnArticlesList", (Parcelable) art);

				}
				setResult(resultCode, retour);
				finish();

				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * appelee lors d'un appui sur le bouton retour defini dans la barre de
	 * titre de l'application, ferme l'activite
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Closing through the home button sets no result, so the caller gets the default
		// RESULT_CANCELED. Every item returns true, whatever its id.
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Serves the prepared fragment list by position. The list is passed in, not copied.
	 */
	public class PagerAdapterArticle extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments;

		public PagerAdapterArticle(FragmentManager fm, List fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		// a page restored after a rotation replaces the new fragment of its position
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			fragments.set(position, (Fragment) item);
			return item;
		}

		// force la recreation des pages a chaque notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
