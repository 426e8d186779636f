/*
 * Lets the user find an open stock picking by typing part of its name, choose it from autocomplete
 * suggestions and go on to the picking line screen. Every non-empty text change starts a
 * SearchPickingHomeJson task. That task runs a search_read on stock.picking through the shared
 * Odoo connection, filtered by direction and excluding done and cancelled pickings, and refills
 * the suggestions with SaleOrder items. Choosing a suggestion stores it in the static sale, which
 * other screens read through getSale(). Validating then clears the shared line list and switches
 * to PickingListCreated.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickingHome extends Activity implements ActionBar.OnNavigationListener {
	private ActionBar actionBar;
	private TitleNavigationAdapter adapter;
	private ArrayList<SpinnerNavItem> navSpinner;
	private MenuDrawerRight menuright;
	private static Odoo connectionJson;
	/**
	 * Direction of the search: "in" or "out" from the action bar spinner. On servers of version 8
	 * or later the search task rewrites it to "incoming" or "outgoing".
	 */
	private String filter;
	private static AutoCompleteTextView actpiking;
	private ArrayList<SaleOrder> picking;
	private static SaleOrder sale;
	private Button btValidate;
	private AutoCompleteAdapter<SaleOrder> orderArrayAdapter;
	private boolean pikingfound = false;
	/**
	 * Set once a suggestion is chosen; validation goes ahead only after that.
	 */
	private boolean itemSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_pickinghome);
		picking = new ArrayList<SaleOrder>();
		menuright = new MenuDrawerRight(this);
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		filter = "out";

		navSpinner = new ArrayList<SpinnerNavItem>();
		navSpinner.add(new SpinnerNavItem(getString(R.string.label_in),
				R.drawable.in));
		navSpinner.add(new SpinnerNavItem(getString(R.string.label_out),
				R.drawable.out));

		adapter = new TitleNavigationAdapter(getApplicationContext(), navSpinner);

		actionBar.setListNavigationCallbacks(adapter, this);

		connectionJson = WarehouseBase.getmOdoo();

		orderArrayAdapter = new AutoCompleteAdapter<SaleOrder>(this, picking);

		actpiking = (AutoCompleteTextView) findViewById(R.id.actPickinghome);
		actpiking.setAdapter(orderArrayAdapter);

		btValidate = (Button) findViewById(R.id.btValidate);
		// The button stays hidden; validation is reached through the menu item, which calls
		// performClick on it.
		btValidate.setVisibility(View.GONE);

		btValidate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (actpiking.getText().toString().equals("")) {
					Toast.makeText(PickingHome.this,
							"Please enter delivery order ", Toast.LENGTH_LONG)
							.show();
				} else {
					if (!itemSelected) {
						Toast.makeText(PickingHome.this,
								"Delivery order not found !",
								Toast.LENGTH_LONG).show();
					} else {
						System.out.println(pikingfound);

						// The shared line list is emptied before the next screen starts, so that
						// screen opens with no lines for the newly chosen picking.
						PickingListCreatedFragment.getPicking().clear();
						Intent lp;
						lp = new Intent(PickingHome.this,
								PickingListCreated.class);
						startActivity(lp);

						PickingHome.this.finish();
						overridePendingTransition(R.anim.fade_out,
								R.anim.fade_in);

					}

				}
			}
		});

		actpiking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Log.i("index", position + "");
				Log.i("position", arg3 + "");
				Log.i("longueur", actpiking.getAdapter().getCount() + "");
				if (position > -1) {
					sale = (SaleOrder) actpiking.getAdapter().getItem(position);
					itemSelected = true;

				}
			}
		});
		actpiking.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				itemSelected = false; // a pick holds only until the text changes

				Log.i("V7", "v7 onTextChanged" + actpiking.getText().length()
						+ " before " + before);
				// Clearing the field starts no search and leaves the old suggestions in place.
				if (!actpiking.getText().toString().equals("")) {
					new SearchPickingHomeJson().execute(actpiking.getText()
							.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askBeforeLeave();
			// Returning true consumes the back key, so the default finish does not also run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void askBeforeLeave() {
		// Starts whatever activity answers the action be.alvato.LAUNCH_IT_MAIN, clearing the
		// activities above it, and then closes this screen.
		Intent intent = new Intent();
		intent.setAction("be.alvato.LAUNCH_IT_MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		PickingHome.this.finish();
	}

	/**
	 * Null until a suggestion is chosen; being static, the value outlives this activity and is
	 * still set for later screens.
	 */
	public static SaleOrder getSale() {
		return sale;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("Stock");
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_stock_picking_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_Home:
			menuright.open();
			return true;
		case R.id.menu_item_stock_move_clear:
			clearall();
			return true;
		case R.id.menu_item_stock_move_validate:
			btValidate.performClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void clearall() {
		// Only the text is emptied, which also forgets the pick; a previously chosen sale stays.
		actpiking.setText("");
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		switch (itemPosition) {
		case 0:

			filter = "in";
			break;
		case 1:

			filter = "out";

			break;
		}
		return false;
	}

	private class SearchPickingHomeJson extends
			AsyncTask<String, Void, JSONObject> {
		/**
		 * Looked up when the task is created, which happens on the UI thread inside onTextChanged.
		 */
		ProgressBar pg = (ProgressBar) PickingHome.this
				.findViewById(R.id.pgbpicking_home);

		protected void onPreExecute() {
			pg.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String value = params[0];

			JSONObject o = new JSONObject();
			JSONObject ob = new JSONObject();
			JSONObject result = new JSONObject();

			try {
				String column = "type";

				// Odoo 8 and later filter pickings on picking_type_code
				if (connectionJson.getOdooVersion().getVersionNumber() >= 8) {
					column = "picking_type_code";

					// The field itself is overwritten, so later searches keep the long form;
					// "incoming" matches neither test and passes through unchanged.
					if (filter.equals("in"))
						filter = "incoming";
					else if (filter.equals("out"))
						filter = "outgoing";
				}

				// Repeated accumulate calls on one key build an array, here
				// ["name","id","state",column,"partner_id"].
				o.accumulate("fields", "name");
				o.accumulate("fields", "id");
				o.accumulate("fields", "state");
				o.accumulate("fields", column);
				o.accumulate("fields", "partner_id");
				// For the text OUT/12 on version 8 with filter outgoing, this parses to
				// [["picking_type_code","=","outgoing"],["name","ilike","OUT/12"],["state","!=","done"],["state","!=","cancel"]].
				// org.json accepts the unquoted words, and quote() keeps any typed quotes or
				// brackets inside a single string.
				ob.accumulate("domain", new JSONArray("[[" + column + ",\"=\","
						+ filter + "],[\"name\",\"ilike\"," + JSONObject.quote(value)
						+ "],[\"state\",\"!=\",done],[\"state\",\"!=\",cancel]]"));

				result = connectionJson.search_read("stock.picking", o, ob, 0,
						0, null, null);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any failure, including a server error, yields null, which onPostExecute treats as no
			// result.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			pg.setVisibility(View.GONE);
			try {

				if (result != null) {

					int length = result.getInt("length");
					// With zero matches, the previous suggestions are kept rather than cleared.
					if (length > 0) {

						orderArrayAdapter.clear();
						JSONArray records = result.getJSONArray("records");

						for (int index = 0; index < records.length(); index++) {
							Integer id = records.getJSONObject(index).getInt(
									"id");
							String name = records.getJSONObject(index)
									.getString("name");
							String client;
							// An empty many2one partner comes back as false; a set partner is an
							// [id, name] array, and its name is shown.
							if (records.getJSONObject(index).get("partner_id") instanceof Boolean)
								client = "";
							else {
								client = records.getJSONObject(index)
										.getJSONArray("partner_id").getString(1);
							}
							String state = records.getJSONObject(index)
									.getString("state");
							SaleOrder child = new SaleOrder(name, id, state,
									client);

							orderArrayAdapter.add(child);
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			super.onPostExecute(result);
		}
	}
}
