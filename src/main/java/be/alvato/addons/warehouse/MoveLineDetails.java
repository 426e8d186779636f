/*
 * Shows the stock moves of one picking, lets the user count them off with a barcode scanner, and
 * sends the transfer to the server once every count is zero. onCreate reads the picking from the
 * launching intent and starts SearchDetail, which fills moveLineDetailsList off the main thread.
 * The adapter shares that same list and is refreshed in onPostExecute. While the activity is
 * resumed, a broadcast receiver matches each scanned code against the lines and lowers the
 * remaining quantity of the matching line, either by a typed amount in a dialog or by one for each
 * later scan. The menu can reset every count, or confirm, which builds the move list as one string
 * and posts it from an AsyncTask before opening MoveList.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.utils.StringUtils;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveLineDetails extends FragmentActivity{

	/**
	 * Static, so it is shared by every instance of this activity. It is set in onCreate and read
	 * by the confirm task's background thread to name the picking.
	 */
	private static int id_picking;
	private PickingMoveLine mPickingLine;
	// The views

	private SwipeListView swipelistview;
	private MoveLineDetailsAdapter moveLineDetailsAdapter;
	private ArrayList<MoveLine> moveLineDetailsList;
	private ProgressBarCircularIndetermininate progressDetail;
	private SearchDetail tasksearch;
	private MenuDrawerRight menuright;
	private Odoo connectionJson;
	/**
	 * True while the quantity dialog for mProductScanned has been opened and not reset. It is
	 * reset when a different line is scanned or when the counts are cleared, and it decides
	 * whether a scan opens a dialog or subtracts one.
	 */
	private Boolean alertIsShown = false;
	private AlertDialog mAlertDialog = null;
	/**
	 * Index into moveLineDetailsList of the line the dialog works on. The scan handler treats the
	 * value 0 as "nothing chosen yet".
	 */
	private int mProductScanned = 0;
	private BroadcastReceiver mReceiver;

	// Motorola Datawedge variables
	private static String ourIntentAction = "org.bhc.stock.codeScanBHC.RECVR";
	/**
	 * Extra key under which the scanner broadcast carries the barcode text.
	 */
	private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";

	/**
	 * A new receiver is built and registered on every resume and unregistered in onPause, so scans
	 * reach this screen only while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		  super.onResume();
		  
		  // Setup our Receiver
          mReceiver = new BroadcastReceiver()
          {
              @Override
              public void onReceive(Context context, Intent intent)
              {
            	  
                  // If the extra is absent, barcode is null. No code then equals it, and the
                  // not-found toast is shown.
                  String barcode = intent.getExtras().getString(DATA_STRING_TAG);
                  // Have we found the entered barcode number yet.
                  Boolean found = false;
                  
                  // Looping move line details list to find what have been scan
                  for(int i = 0; i < moveLineDetailsList.size(); i++)
                  {
                	  // A line whose product has no code holds an empty string, so it never
                	  // matches a real scan.
                	  String productCodeEan = moveLineDetailsList.get(i).getCodeEAN();
                	  
                	  // product exists in the product list 
                	  if(productCodeEan.equals(barcode))
                	  {
                		  found = true;
                		  // Statement : Product in "Assigned" State
                		  
                		  // Get scanned product details
                	  	  if(moveLineDetailsList.get(i).getState().equals("Assigned") )
                	  	  {
                	  		// Scanning a different line drops the open-dialog flag, so that line
                	  		// gets its own dialog.
                	  		if(mProductScanned != i)
	               	  		{
	               	  			alertIsShown = false;
	               	  		}
                	  		
                	  		// Set what is the current product scanned
		                  	if(mProductScanned == 0 || alertIsShown == false)
		                  	{
		                  		mProductScanned = i;
		                  	}

		                  	// Check if the alert is already displayed
		                  	if(alertIsShown == false)
		                  	{
			                  	// Alert callback
			                  	AlertDialog.Builder builder = new AlertDialog.Builder(MoveLineDetails.this);
				            	  	
			                  	// The title is the product name followed by the quantity label.
			                  	builder.setTitle(moveLineDetailsList.get(i).getNameProduct() + getString(R.string.label_quantity));
				            	  	
			                  	// Set up the input
			          			final EditText input = new EditText(MoveLineDetails.this);
			          			
			          			// Numeric keyboard and an empty field, so a blank answer is
			          			// possible and is handled in the OK callback.
			          			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			          			input.setText("");
			          			
			          			input.setRawInputType(Configuration.KEYBOARD_12KEY);
			          			builder.setView(input);

			          			// Set up the buttons
			          			builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
			          					@Override
			          					public void onClick(DialogInterface dialog, int which) {
			          							// Blank input counts as 0, so pressing OK with
			          							// nothing typed leaves the quantity unchanged.
			          							int quantity = 0;
			          							if(!input.getText().toString().equals(""))
			          							{
			          								quantity = Integer.parseInt(input.getText().toString());
			          							}
			          							else
			          							{
			          								quantity = 0;
			          							}
			          							// Subtracts from the line at mProductScanned, not
			          							// from i. Example: 10 remaining and 4 typed gives 6.
			          							// The result may go below zero, and the adapter then
			          							// paints the row red.
			          							moveLineDetailsList.get(mProductScanned).setProduct_uos_numerique(moveLineDetailsList.get(mProductScanned).getProduct_uos_numerique() - quantity);
			          							moveLineDetailsAdapter.notifyDataSetChanged();
			          							displayKeyboard(false,input);
			          					}
			          			});
				            	  	   
				            	  	// The dialog is kept so that the next scan of the same line
				            	  	// can cancel it.
				            	  	mAlertDialog = builder.create();
				            	  	mAlertDialog.show();
				            	  	
				            	  	alertIsShown = true;
		                  	}
		                  	else
		                  	{
		                  		// Cancelling closes the dialog without running OK and leaves
		                  		// alertIsShown true, so every further scan of this line subtracts
		                  		// exactly one. Example: 6 remaining and two more scans gives 4.
		                  		mAlertDialog.cancel();
		                  		moveLineDetailsList.get(mProductScanned).setProduct_uos_numerique(moveLineDetailsList.get(mProductScanned).getProduct_uos_numerique() - 1);
								moveLineDetailsAdapter.notifyDataSetChanged();
		                  	}
                	  	  }
                	  	  else
                	  	  {
                	  		  // The code matched, but the line is not in the assigned state, so
                	  		  // nothing is counted.
                	  		  Toast.makeText(MoveLineDetails.this, getString(R.string.product_already_moved), Toast.LENGTH_SHORT).show();
                	  	  }
                	  }
                  }
                  
                  // Product not found
	              if(!found)
	              {
		                  Toast.makeText(MoveLineDetails.this, getString(R.string.product_not_found), Toast.LENGTH_SHORT).show();
	              }
	          }
          };
          
          // Only broadcasts with this action reach the receiver.
          registerReceiver(mReceiver, new IntentFilter(ourIntentAction));
	      
	}
	
	  /**
	   * Shows or hides the soft keyboard for the given field's window. The dialog's OK handler
	   * calls it with false.
	   */
	  public void displayKeyboard(Boolean open, EditText txtField)
	  {
	       InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	       if(open)
	       {
	    	   inputMgr.showSoftInputFromInputMethod(txtField.getWindowToken(), 0);
	       }
	       else
	       {
	    	   inputMgr.hideSoftInputFromInputMethod(txtField.getWindowToken(), 0);
	       }
	  }
	
	/**
	 * Pairs with the registration in onResume. Without it, the receiver would outlive the visible
	 * screen.
	 */
	@Override
	protected void onPause() {
	  super.onPause();
	    
	  // Unregister receiver
	  unregisterReceiver(mReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stock_move_line_fragment);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a PickingMoveLine under this key. Without it, the calls
		// that follow fail.
		mPickingLine = (PickingMoveLine) extras.getParcelable("PICKING_LINE");

		menuright = new MenuDrawerRight(this);

		// Reuses the server connection held by WarehouseBase for every call made on this screen.
		connectionJson = WarehouseBase.getmOdoo();
		
		swipelistview = (SwipeListView) findViewById(R.id.MoveLineDetailSwipe);
		// The adapter wraps this same list instance. SearchDetail fills it in place, and the
		// adapter is only notified afterwards.
		moveLineDetailsList = new ArrayList<MoveLine>();
		moveLineDetailsAdapter = new MoveLineDetailsAdapter(this,
				R.layout.stock_move_line_row, moveLineDetailsList);

		progressDetail = (ProgressBarCircularIndetermininate) findViewById(R.id.progressBarDetail);
		// The list stays hidden behind the spinner until SearchDetail's onPostExecute swaps them.
		hideToLoad();

        tasksearch = new SearchDetail();
        // The id is passed as a task parameter, so the load does not depend on id_picking, which
        // is assigned just after.
        tasksearch.execute(mPickingLine.getId());
        id_picking = mPickingLine.getId();
        
		swipelistview.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				swipelistview.openAnimate(position); // when you touch front view it will open
			}
			
			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
				swipelistview.closeAnimate(position); // when you click back view it will close
			}
		});

		// These are the swipe listview settings. you can change these
		// setting as your requirement 
		swipelistview.setSwipeMode(SwipeListView.SWIPE_MODE_RIGHT); 
		swipelistview.setSwipeActionRight(2); 
		// 80 dp converted to pixels for the current screen density.
		swipelistview.setOffsetRight(convertDpToPixel(80f)); // 80 dp
		swipelistview.setAnimationTime(500); // Animation time
		swipelistview.setSwipeOpenOnLongPress(true); // enable or disable
														// SwipeOpenOnLongPress

		swipelistview.setAdapter(moveLineDetailsAdapter);
	}

	/**
	 * Rebuilds the action bar and menu each time. All three branches inflate the same menu, so
	 * screen size and orientation change nothing.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		menu.clear();
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("Stock");
		MenuInflater inflater = getMenuInflater();
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			inflater.inflate(R.menu.menu_move_details_v, menu);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    // In landscape
				inflater.inflate(R.menu.menu_move_details_v, menu);
			} else {
			    // In portrait
				inflater.inflate(R.menu.menu_move_details_v, menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId){
			case R.id.clear_move:
				// Clearing resets every line's remaining quantity to the amount loaded from the
				// server. It also drops the dialog flag, so the next scan opens a fresh dialog.
				alertIsShown = false;
				for(int i = 0; i < moveLineDetailsList.size(); i++)
				{
					moveLineDetailsList.get(i).setProduct_uos_numerique(moveLineDetailsList.get(i).getProduct_begin_qte());
				}
				moveLineDetailsAdapter.notifyDataSetChanged();
				break;
			case R.id.confirm_move:
				// Confirmation requires every remaining quantity to be exactly 0. Both leftovers
				// and over-scans (negative values) block it. An empty list passes.
				Boolean canCheckout = true;
                // Is every product quantity check
				for(int i = 0; i < moveLineDetailsList.size(); i++)
				{
					if(moveLineDetailsList.get(i).getProduct_uos_numerique() != 0)
					{
						canCheckout = false;
					}
				}
                // Starting text of the move list. Each line's entry is appended after a comma.
                String objectRes = "[5,false,false]";

                if(canCheckout)
                {
                    for(MoveLine move : moveLineDetailsList)
                    {
                        Log.d("be.alvato.stock.MoveLineDetails", "onOptionsItemSelected: " + move.getLocation_dest_id());
                        Log.d("be.alvato.stock.MoveLineDetails", "onOptionsItemSelected: " + move.getNameDestianation());

                        // One entry per line, carrying the product, unit, both locations, the move
                        // id and the quantity loaded at start. Since every count is now 0, this is
                        // the full amount that was scanned.
                        String json_result = "[0,false,{\"product_id\":" + move.getProduct_id() + ",\"product_uom\":" + move.getProduct_uom_id() + ",\"prodlot_id\":false,\"location_dest_id\":" + move.getLocation_dest_id() + ",\"location_id\":" + move.getLocation_id() + ",\"move_id\":" + move.getMove_line_id() + ",\"quantity\":" + move.getProduct_begin_qte() + ",\"tracking\":false,\"update_cost\":false,\"cost\":false,\"currency\":false}]";
                        objectRes += ","+json_result;
                    }

                    Log.d("be.alvato.stock.MoveLineDetails", "onOptionsItemSelected: " + objectRes);
                    // Final copy, so the anonymous task can read the assembled string.
                    final String moves = objectRes;
                    // the transfer goes to the server off the main thread; the list opens once it is done
                    new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                    try {
                        // Setting Tattribute
                        JSONObject attribute = new JSONObject();
                        attribute.put("tz", false);
                        attribute.put("contact_display", "partner_address");
                        attribute.put("search_default_available",1);
                        attribute.put("active_id",id_picking);
                        attribute.put("active_ids",new JSONArray("["+id_picking+"]"));
                        attribute.put("active_model","stock.picking");
                        attribute.put("search_disable_custom_filters",true);

                        JSONObject kwargArgs = new JSONObject();
                        kwargArgs.put("context",attribute);

                        // Two steps: create a partial-picking record from the move list, then run
                        // do_partial on the id returned in its "result" field.
                        JSONObject objectJSON = connectionJson.call_kw("stock.partial.picking", "create", new JSONArray("[{\"move_ids\":["+moves+"]}]"),kwargArgs);
                        connectionJson.call_kw("stock.partial.picking", "do_partial", new JSONArray("[["+objectJSON.get("result")+"]]"));

                        return true;
                    }
                    catch(Exception e)
                    {
                        // Any failure in the two-step path, whether JSON building, network or a
                        // missing result, drops to a single direct transfer of the whole picking.
                        e.printStackTrace();

                        // Fall back to a direct transfer of the picking
                        try {

                            JSONObject res = null;
                            // The fallback counts as a success when the reply has no "error" key.
                            res = connectionJson.call_kw("stock.picking", "do_transfer", new JSONArray("[["+id_picking+"]]"));

                            return !res.has("error");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Reached when the fallback itself throws a JSON or IO error.
                    return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean moved) {
                        // On failure the screen stays as it is and shows the generic error, so the
                        // user can retry.
                        if (!moved) {
                            Toast.makeText(MoveLineDetails.this, R.string.error_base, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(MoveLineDetails.this,getString(R.string.successful_move),Toast.LENGTH_SHORT).show();

                        // On success the move list opens. This activity is not finished here.
                        Intent MoveListActivity = new Intent(MoveLineDetails.this, MoveList.class);

                        startActivity(MoveListActivity);
                    }
                    }.execute();
                }
                else
                {
                     // Shown when any line's count is not zero. Nothing is sent.
                     Toast.makeText(this,"Wrong quantity scanned",Toast.LENGTH_SHORT).show();
                }
				break;
			case R.id.menu_Home:
				menuright.open();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Both the clear and the confirm cases end here, reporting the item as handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes this screen with a fade instead of the default transition.
			finish();
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Loading state: the list is hidden and the spinner is shown.
	 */
	public void hideToLoad() {
		swipelistview.setVisibility(View.GONE);
		progressDetail.setVisibility(View.VISIBLE);
	}

	/* Function to convert dp value to pixel */
	public int convertDpToPixel(float dp) {
		/* Get the screen's density scale */
		final float scale = getResources().getDisplayMetrics().densityDpi;
		/* Convert the dps to pixels, based on density scale */
		return (int) (dp * (scale / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	
	/**
	 * Loads the stock moves of one picking off the main thread and turns each into a MoveLine in
	 * the shared list. It returns the move ids, or null on any failure.
	 */
	private class SearchDetail extends AsyncTask<Integer, Void, ArrayList<Integer>> {

		/**
		 * Instance fields that accumulate on every run. This is fine because each task object is
		 * executed once.
		 */
		JSONObject result = new JSONObject();
		JSONObject fields = new JSONObject();
		JSONObject domain = new JSONObject();

		public SearchDetail() {
			super();
		}

		@Override
		protected ArrayList<Integer> doInBackground(Integer... id) {

			Integer idPicking = id[0];
			
			try {

				String domainSearch = "[[\"picking_id\",\"=\","+ idPicking +"]]";
				
				String propertiesProduct = "ean13";
				String productQuantity = "product_uos_qty";

				// Servers reporting version 9 or higher use different field names for the product
				// code and for the quantity.
				if(connectionJson.getOdooVersion().getVersionNumber() >= 9) {
					propertiesProduct = "barcode";
					productQuantity = "product_uom_qty";
				}


				// Repeated accumulate calls under one key collect the names into a JSON array
				// under "fields".
				fields.accumulate("fields", "name");
				fields.accumulate("fields", propertiesProduct);
				fields.accumulate("fields", "picking_id");
				fields.accumulate("fields", productQuantity);
				fields.accumulate("fields", "product_id");
				fields.accumulate("fields", "location_dest_id");
				fields.accumulate("fields", "location_id");
				fields.accumulate("fields", "product_uom");

				fields.accumulate("fields", "id");
				fields.accumulate("fields", "create_date");
				fields.accumulate("fields", "state");
				

				// creating a Json Object witch i name domain with an array in
				// it
				domain.accumulate("domain", new JSONArray(domainSearch));

				
				result = connectionJson.search_read("stock.move", fields,domain, 0, 0, null, null);
				
				// A null reply skips the loop and returns null, which makes onPostExecute show the
				// error.
				if (result != null) {

					ArrayList<Integer> ids = new ArrayList<Integer>();

					// Clear list before put new items
					swipelistview.closeOpenedItems();
					// The old lines are removed before refilling. The adapter only learns of the
					// change in onPostExecute.
					moveLineDetailsList.clear();

					JSONArray records = result.getJSONArray("records");
					

					for (int i = 0; i < records.length(); i++) {
						JSONObject record = records.getJSONObject(i);

						// Relation fields come back as arrays: index 0 is read as the id and index
						// 1 as the display name.
						int picking_id = record.getJSONArray("picking_id")
								.getInt(0);

						// Servver does not manage the same field for the
						// quantity product depending on the version
						// Get the value depending on the version, 8,9
						int product_qty = record.getInt(productQuantity);

						int id_product = record.getJSONArray("product_id")
								.getInt(0);
						int location_dest_id = record
								.getJSONArray("location_dest_id").getInt(0);
						int id_move_line = record.getInt("id");
						String create_date = record.getString("create_date");
						String state = record.getString("state");

						state = StringUtils.capitalizeFirstLetter(state);

						String location_dest_name = record
								.getJSONArray("location_dest_id").getString(1);
						String product_name = record.getJSONArray("product_id")
								.getString(1);
						ids.add(record.getInt("id"));

						JSONObject resultProduct = null;
						JSONObject fieldsProduct = new JSONObject();
						JSONObject domainProduct = new JSONObject();
						System.out.println(id_product);
						fieldsProduct.accumulate("fields", propertiesProduct);
						domainProduct.accumulate("domain", new JSONArray("[[\"id\",\"=\","+ id_product +"]]"));
						// A second query per move fetches the product's code. A missing field or
						// the literal string "false" leaves the code empty.
						resultProduct = connectionJson.search_read("product.product", fieldsProduct,
								domainProduct, 0, 0, null, null);
								System.out.println(resultProduct);
								String product_codeEAN = "";
								if(resultProduct.getJSONArray("records").getJSONObject(0).has(propertiesProduct) && !resultProduct.getJSONArray("records").getJSONObject(0).getString(propertiesProduct).equals("false"))
								{
									product_codeEAN = resultProduct.getJSONArray("records").getJSONObject(0).getString(propertiesProduct);
								}

						// Create a MoveLine object for his attributes
						MoveLine moveLine = new MoveLine(picking_id,
								product_qty, id_product, location_dest_id,
								id_move_line, create_date, state,
								location_dest_name, product_name, product_codeEAN);
						 //Set the value depending on the returned value
						moveLine.setProductPicture(getProductPicture(moveLine.getProduct_id()));
						moveLine.setProduct_uom_id(record.getJSONArray("product_uom").getInt(0));
						moveLine.setProduct_uom(record.getJSONArray("product_uom").getString(1));
						moveLine.setLocation_id(record.getJSONArray("location_id").getInt(0));
						// The starting quantity is kept apart from the remaining count. Clear
						// restores it, and confirm sends it.
						moveLine.setProduct_begin_qte(moveLine.getProduct_uos_numerique());

						// Add to the list
						moveLineDetailsList.add(moveLine);
					}

					// The ids are used only to tell success from failure in onPostExecute.
					return ids;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after an exception or a null reply. Lines added before an exception stay in
			// the list.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> ids) {
			super.onPostExecute(ids);
			// a failed read is told, whatever lines it left
			if (ids == null) Toast.makeText(MoveLineDetails.this, R.string.error_base, Toast.LENGTH_SHORT).show();

			// Runs whether or not the load succeeded, so the list always replaces the spinner.
			moveLineDetailsAdapter.notifyDataSetChanged();

			swipelistview.setVisibility(View.VISIBLE);

			progressDetail.setVisibility(View.GONE);
		}
		
		/**
		 * Reads the image field of one product, asking for a single record. Any error, such as no
		 * record or no field, leaves the result null, and the adapter then shows its placeholder.
		 */
		public String getProductPicture(int productId) {
			
			String picture = null;

			JSONObject fieldsProduct;
			JSONObject domainProduct;
			JSONObject resultProduct = new JSONObject();
			
			try {
				
				fieldsProduct = new JSONObject();
				domainProduct = new JSONObject();
				
				fieldsProduct.accumulate("fields", "name_template");
				fieldsProduct.accumulate("fields", "id");
				fieldsProduct.accumulate("fields", "image");
	
				domainProduct.accumulate("domain", new JSONArray("[[\"id\",\"=\","+productId+"]]"));
				
				resultProduct = connectionJson.search_read("product.product",
						fieldsProduct, domainProduct, 0, 1, null, null);
				
				picture = resultProduct.getJSONArray("records")
						.getJSONObject(0).getString("image");
				
			} catch (Exception e) {
				e.printStackTrace();
			}


			return picture;
		}

	}

}
