/*
 * Shows the product.product records of an Odoo server in a paged list, with a text search, to-sell
 * and to-purchase filters and a barcode lookup, and opens a product's details either in a side
 * fragment or in the ProductDetails activity. Each server read runs in an AsyncTask:
 * doInBackground calls search_read on the shared static connection, and onPostExecute fills
 * productList, the list behind productAdapter. FillProductJson and ClassifyProductJson page
 * through results through the shared startproduct and stopproduct fields, and the scroll listener
 * asks for the next page once the last row is visible. The flags previousWasSearch, clickBtToSell
 * and clickBtToPurchase decide which task a reload uses. onActivityCreated must run before any
 * task, because it sets the connection and the views the tasks touch.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.warehouse.managers.ScannerManager;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.branovex.Odoo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment
        implements TextView.OnEditorActionListener, ScannerManager.ScannerCallback, View.OnClickListener {

	/**
	 * Request code for ScannerActivity. onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int REQUEST_CODE = 0xc0de;

	/**
	 * True once a text search has filled the list. While it is set, the scroll listener loads no
	 * more pages, the handler keeps the list layout, and clearing the search field reloads the
	 * first page.
	 */
	private boolean previousWasSearch = false;
	/**
	 * Set when paging has reached numberProductTotal, so that later scrolls start no more reads.
	 * searchAction and ClassifyAction clear it again.
	 */
	private boolean finishLoad = false;
	private boolean noElement = false;
	private boolean loading = false;
	private boolean clickBtToSell = false;
	private boolean clickBtToPurchase = false;
	private int previousSelected = 0;
	/**
	 * Offset of the next server read, shared by FillProductJson and ClassifyProductJson. A value
	 * of 0 marks a fresh list rather than a further page.
	 */
	private int startproduct = 0;
	/**
	 * Number of records the next read asks for. The paging code derives the following offset from
	 * it.
	 */
	private int stopproduct = 0;
	private TextView tvNothing;
	private TextView tvLoadProduct;
	private ProgressBar pbLoadProduct;
	private Button btToSell, btToPurchase, btScan;
	private ListView listView;
	/**
	 * Last "length" the server reported for the unfiltered read. It caps the size of the first
	 * page and the stop of each page the scroll listener requests.
	 */
	private int numberProductTotal;

	private FillProductJson taskProductJson;
	private SearchProductJson taskSearchJson;
	private ClassifyProductJson taskClassifyProductJson;
	private ArrayList<Product> productList;
	private ProductAdapter productAdapter;
	private EditText etSearchProduct;
	private ProductDetailsFragment fragmentDetails;
	private MenuItem itemRefresh;
	private ProgressDialog pdUnlink;

	private int fromView;

	private ScanProduct taskScan;
	private String imageFieldName;

	/**
	 * Scanner Manager to managed scanner
	 */
	private ScannerManager mScannerManager;

	private View mView;

	/**
	 * Message 0 refreshes the list after a reload. If that reload left the list empty outside a
	 * search, it swaps the activity content for the no-element layout; if the list has rows and
	 * the details fragment is in the layout, it shows the first product there. Every message
	 * dismisses pdUnlink.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				productAdapter.notifyDataSetChanged();
				if (productList.size() == 0 && !previousWasSearch) {
					getActivity().setContentView(R.layout.noelement);
					TextView tvNoElement = (TextView) getActivity().findViewById(R.id.tvNoElement);
					// fromView comes from setData. A value of 2 selects the "no records found"
					// text instead of the generic no-product text.
					if (fromView == 2) {
						tvNoElement.setText(getString(R.string.label_no_records_found));
					} else {
						tvNoElement.setText(getString(R.string.tvNoElementProduct));
					}
				}
				pdUnlink.dismiss();
				ProductDetailsFragment fragmentDtails = (ProductDetailsFragment) getFragmentManager().findFragmentById(R.id.fragmentProductDetails);
				setFragmentDetails(fragmentDtails);
				if (fragmentDtails != null && fragmentDtails.isInLayout() && productList.size() > 0) {
					loadDetails(fragmentDtails, 0);
				}
			} else {
				pdUnlink.dismiss();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The scanner is registered only while the fragment is resumed, so barcodes reach
		// onBarcodeReceived only in that window; onPause undoes it.
		mScannerManager.registerScanner(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerManager.unregisterScanner(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_stock_products_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
		// The image field name depends on the model helper, so it is read once here and reused in
		// every field list below.
		imageFieldName = new ProductProduct(getActivity(), null).getImageField();
		setupControls();
	}

	/**
	 * Setup controls of view and init objects
	 */
	private void setupControls() {

		// The adapter is given productList itself. Every task therefore changes that same list and
		// only needs to call notifyDataSetChanged to redraw it.
		mScannerManager = new ScannerManager();
		listView = (ListView) mView.findViewById(R.id.listview_stock_products);
		productList = new ArrayList<>();
		productAdapter = new ProductAdapter(getActivity(), productList);
		listView.setAdapter(productAdapter);

		mView.findViewById(R.id.btScanProductList).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// The scanner activity returns the code in the "EXTRA_SCAN_RESULT" extra. It
					// is looked up in the background like a hardware scan.
					String scannedValue = data.getStringExtra("EXTRA_SCAN_RESULT");
					taskScan = new ScanProduct();
					taskScan.execute(scannedValue);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Static, so all instances and all background tasks share one connection. It stays unset until
	 * onActivityCreated has run.
	 */
	private static Odoo connectionJson;

	// Cette méthode est appelée lors de l'initialisation du fragment
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		etSearchProduct = (EditText) getActivity().findViewById(R.id.etSearchProduct);
		etSearchProduct.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearchProduct.setOnEditorActionListener(this);
		// The search field starts disabled and hidden. fillProduct enables it once the first load
		// is under way.
		etSearchProduct.setEnabled(false);
		etSearchProduct.setVisibility(View.GONE);

		tvLoadProduct = (TextView) getActivity().findViewById(R.id.tvLoadProduct);
		pbLoadProduct = (ProgressBar) getActivity().findViewById(R.id.pbLoadProduct);
		tvNothing = (TextView) getActivity().findViewById(R.id.tvNothing);
		btToSell = (Button) getActivity().findViewById(R.id.buttonToSell);
		btToPurchase = (Button) getActivity().findViewById(R.id.buttonToPurchase);
		btScan = (Button) getActivity().findViewById(R.id.btScanProductList);
		btScan.setVisibility(View.GONE);
		btToSell.setVisibility(View.GONE);
		btToPurchase.setVisibility(View.GONE);
		tvNothing.setVisibility(View.GONE);
		tvLoadProduct.setVisibility(View.GONE);
		pbLoadProduct.setVisibility(View.GONE);
		pdUnlink = new ProgressDialog(getActivity());
		pdUnlink.setMessage(getString(R.string.status_working));

		//--On regarde si les boutons étaient déjà cliqués
		if (clickBtToSell) {
			btToSell.setBackgroundResource(R.drawable.tosell);
		}
		if (clickBtToPurchase) {
			btToPurchase.setBackgroundResource(R.drawable.topurchase);
		}

		connectionJson = WarehouseBase.getmOdoo();

		// noElement comes from restoreConfig. When it is set, no load starts and the activity
		// content is replaced by the empty layout straight away.
		if(!noElement){

			fillProduct();

		}else{
			//si la liste ets vide
			getActivity().setContentView(R.layout.noelement);

			TextView tvNoElement = (TextView) getActivity().findViewById(R.id.tvNoElement);
			if (fromView == 2) {
				tvNoElement.setText(getString(R.string.label_no_records_found));
			} else {
				System.out.println("je suis dans le cas la au niveau du main activity");
				tvNoElement.setText(getString(R.string.tvNoElementProduct));
			}
		}

		//Bouton To sell
		View.OnClickListener clickListenerBouton;



		clickListenerBouton = new View.OnClickListener() {
			public void onClick(View v) {
				// Writing the hint text makes the field non-empty. Because of that, the
				// TextWatcher below does not start its own reload while the filter changes.
				etSearchProduct.setText(getString(R.string.hint_search));
				// Turning the filter on reloads through ClassifyAction. Turning it off reloads the
				// plain first page if the purchase filter is also off, otherwise it reloads with
				// only the purchase filter.
				if (clickBtToSell == false) {
					btToSell.setBackgroundResource(R.drawable.tosell);
					clickBtToSell = true;
					ClassifyAction();
				} else {
					btToSell.setBackgroundResource(R.drawable.tosellgrey);
					clickBtToSell = false;
					if (clickBtToPurchase == false) {
						previousWasSearch = false;
						tvNothing.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						taskProductJson = new FillProductJson(ProductListFragment.this);
						// The first page holds at most 24 rows. With 10 products in total, for
						// example, it asks for 10.
						if(numberProductTotal>=24){
							taskProductJson.execute(1, 1, 24);
						}else{
							taskProductJson.execute(1, 1, numberProductTotal);
						}

					} else {
						ClassifyAction();
					}

				}

			}
		};
		btToSell.setOnClickListener(clickListenerBouton);

		View.OnClickListener clickListenerBouton1;
		clickListenerBouton1 = new View.OnClickListener() {
			public void onClick(View v) {
				etSearchProduct.setText(getString(R.string.hint_search));
				// Mirrors the to-sell listener with the two flags swapped.
				if (clickBtToPurchase == false) {

					btToPurchase.setBackgroundResource(R.drawable.topurchase);
					clickBtToPurchase = true;
					ClassifyAction();
				} else {
					btToPurchase.setBackgroundResource(R.drawable.topurchasesimplegrey);
					clickBtToPurchase = false;
					if (clickBtToSell == false) {
						previousWasSearch = false;
						tvNothing.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						taskProductJson = new FillProductJson(ProductListFragment.this);

						if(numberProductTotal>=24){
							taskProductJson.execute(1, 1, 24);
						}else{
							taskProductJson.execute(1, 1, numberProductTotal);
						}

					} else {
						ClassifyAction();
					}


				}
			}
		};
		btToPurchase.setOnClickListener(clickListenerBouton1);


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// A new page is requested only when scrolling stops with the last row visible,
					// no load is flagged and the list is not a search result.
					if (!loading && view.getLastVisiblePosition() == view.getCount()-1){
						System.out.println("previousWasSearch ========"+previousWasSearch);
						if(previousWasSearch==false){
							int lastItemPosition = view.getLastVisiblePosition();
							// Example with 24 rows shown: the last visible position is 23, so
							// nextStart is 24 and nextStop is 47.
							int nextStart=lastItemPosition+1;
							int nextStop=nextStart+23;
							//si on essaie de charger plus de produit que disponible dans la bdd, on réduit le stop à la dernière position
							if(nextStop>numberProductTotal){
								nextStop=numberProductTotal;
								//si ca vaut le nombre total alors on aura charger tous les produits, donc on doit bloquer le chargement à ce moment la.
								if(nextStart>=numberProductTotal){
									finishLoad=true;
								}
								if (finishLoad==false){
									if(clickBtToPurchase==false && clickBtToSell ==false){
										taskProductJson = new FillProductJson(ProductListFragment.this);
										// With no filter active, the plain list pages on.
										// FillProductJson works out the offset from its own
										// startproduct and stopproduct, so the positions passed
										// here do not set the range.
										taskProductJson.execute(0, lastItemPosition+2, nextStop);
									}else{
										System.out.println("appel classify");
										// With a filter active, the next page is read with that
										// filter.
										classifyFrom(nextStart, nextStop);
									}
								}
								//solution pour bloquer l'appel à fillproduct
								finishLoad=true;
							}
							// Reached when the page fits within the total, or when the branch
							// above has already set finishLoad so that no second read starts.
							if (finishLoad==false){
								if(clickBtToPurchase==false && clickBtToSell ==false){
									taskProductJson = new FillProductJson(ProductListFragment.this);
									taskProductJson.execute(0, lastItemPosition+2, nextStop);
								}else{
									System.out.println("appel classify");
									classifyFrom(nextStart, nextStop);
								}
							}

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		//Ecoute de touche clavier dans la barre du haut recherche
		etSearchProduct.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only when the field is emptied. The full list comes back only if the
				// current list came from a search.
				if(s.length() == 0) {
					if (previousWasSearch == true) {
						previousWasSearch = false;
						tvNothing.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						taskProductJson = new FillProductJson(ProductListFragment.this);
						if(numberProductTotal>=24){
							taskProductJson.execute(1, 1, 24);
						}else{
							taskProductJson.execute(1, 1, numberProductTotal);
						}
					}
				}
			}
		});


		//Ecoute du clic sur un produit dans la liste
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A details fragment in the layout means a two-pane screen, where the product is
				// shown beside the list. Otherwise ProductDetails is started with the product id
				// and fromview 0.
				ProductDetailsFragment fragmentDtails = (ProductDetailsFragment) getFragmentManager().findFragmentById(R.id.fragmentProductDetails);
				setFragmentDetails(fragmentDtails);
				if (fragmentDtails != null && fragmentDtails.isInLayout()) {
					loadDetails(fragmentDtails, position);
				} else {
					Intent showDetail = new Intent(view.getContext(), ProductDetails.class);
					showDetail.putExtra("idOERP", productList.get(position).getProductId());
					showDetail.putExtra("fromview", 0);
					getActivity().startActivityForResult(showDetail, 1);
					getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels the fill and search tasks still running so that their results do not arrive
		// after the fragment has stopped.
		if (taskProductJson != null) {
			taskProductJson.cancel(true);
		}
		if (taskSearchJson != null) {
			taskSearchJson.cancel(true);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void loadDetails(ProductDetailsFragment fragmentDtails, int position) {
		try {
			// Hides the arrow on the previously selected row and shows it on the new one.
			// getChildAt only covers rows on screen, so a row that has scrolled away gives null
			// and raises the NullPointerException handled below.
			listView.getChildAt(Math.abs(previousSelected - listView.getFirstVisiblePosition())).findViewById(R.id.ivArrow).setVisibility(View.GONE);
			listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
			previousSelected = position;
		} catch (NullPointerException e) {
			// Fallback when the old row is off screen: only the new row gets its arrow, and only
			// if that row is itself on screen.
			View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
			if (item != null) {
				item.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
				previousSelected = position;
			}
		}

		// The details fragment reads the product id and origin from static setters, so these must
		// be set before onResult.
		ProductDetailsFragment.setExtras(productList.get(position).getProductId());
		ProductDetailsFragment.setFromView(0);
		fragmentDtails.onResult();
	}

	/**
	 * Restores state kept from an earlier instance. Indexes 0, 1, 3, 4 and 5 are read and index 2
	 * is skipped. The casts need exactly these types, and a null flag or count would fail on
	 * unboxing.
	 */
	public void restoreConfig(List<Object> config) {
		if (config != null) {
			taskProductJson = (FillProductJson) config.get(0);
			noElement = (boolean) config.get(1);
			numberProductTotal=(int)config.get(3);
			clickBtToSell = (boolean) config.get(4);
			clickBtToPurchase=(boolean) config.get(5);
		}
	}

	public void setData(int fromView, int id) {
		this.fromView = fromView;
	}

	public void searchAction() {

		// An empty field starts no search. Spaces are removed from the query before it is sent.
		if (etSearchProduct.getText().length() > 0) {
			finishLoad=false;
			taskSearchJson = new SearchProductJson();
			taskSearchJson.execute(etSearchProduct.getText().toString().replace(" ", ""));
			etSearchProduct.clearFocus();
		}
	}

	/** Reads the filtered products from position start to stop, after those already shown. */
	private void classifyFrom(int start, int stop) {
		startproduct=start;
		stopproduct=stop-start+1;
		taskClassifyProductJson = new ClassifyProductJson();
		taskClassifyProductJson.execute();
	}

	public void ClassifyAction() {
		// A new filter starts again from offset 0 with a 24-record page. The 0 offset makes
		// ClassifyProductJson clear the list first.
		finishLoad=false;
		startproduct=0; // a filter starts from the first product
		stopproduct=24;
			taskClassifyProductJson = new ClassifyProductJson();
			taskClassifyProductJson.execute();

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchAction();
			handled = true;
		}
		return handled;
	}

	public void fillProduct() {
		etSearchProduct.setEnabled(true);
		// A task restored by restoreConfig is reattached to this instance, so its results come
		// into this list. Without one, a fresh first page of 24 is requested.
		if(taskProductJson != null){
			taskProductJson.attach(this);
			// After a rotation during a search that found nothing, the "nothing" text is shown
			// again.
			if (previousWasSearch && listView.getCount() == 0) {
				tvNothing.setVisibility(View.VISIBLE);
			}
			ProductDetailsFragment fragmentDtails = (ProductDetailsFragment) getFragmentManager().findFragmentById(R.id.fragmentProductDetails);
			if (listView.getCount() > 0 && fragmentDtails != null && fragmentDtails.isInLayout()) {
				loadDetails(fragmentDtails, 0);
			}
		} else {
			taskProductJson = new FillProductJson(this);
			taskProductJson.execute(1, 1, 24);
		}
	}

	@Override
	public void onBarcodeReceived(String barcode) {
		new ScanProduct().execute(barcode);
	}

	@Override
	public void onClick(View buttonId) {
		if (buttonId == btScan) {
			startActivityForResult(new Intent(getActivity(), ScannerActivity.class), REQUEST_CODE);
		}
	}

	@SuppressWarnings("deprecation")
	private class SearchProductJson extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Clears the list and hides it before the read, so the old rows do not stay visible
			// under the progress views.
			productList.clear();
			productAdapter.clear();
			productAdapter.notifyDataSetChanged();
			tvLoadProduct.setVisibility(View.VISIBLE);
			pbLoadProduct.setVisibility(View.VISIBLE);
			tvNothing.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject argfields=new JSONObject();
			JSONObject argdomain=new JSONObject();
			try {

				argfields.accumulate("fields","display_name" );
				argfields.accumulate("fields", "default_code");
				argfields.accumulate("fields", imageFieldName);


				// Matches the query case-insensitively against either the display name or the
				// internal reference. JSONObject.quote escapes the query for the JSON domain text.
				argdomain.accumulate("domain", new JSONArray("['|',['display_name','ilike', "+JSONObject.quote(params[0]) +"],['default_code','ilike',"+JSONObject.quote(params[0])+"]]"));
				JSONObject jsonResult = connectionJson.search_read("product.product", argfields,argdomain, 0,40,"name","ASC");
				// Returns true only when the server reports at least one record. Zero records or
				// any exception leads onPostExecute to show the "nothing" text.
				if (jsonResult.getInt("length") > 0) {

					for (int index = 0; index < jsonResult.getJSONArray("records").length(); index++) {
						// Odoo sends false for empty fields. A false display name falls back to
						// the name part of product_tmpl_id, and false code or image values become
						// empty strings.
						String name = (jsonResult.getJSONArray("records").getJSONObject(index).get("display_name") instanceof Boolean) ? jsonResult.getJSONArray("records").getJSONObject(index).getJSONArray("product_tmpl_id").getString(1) : jsonResult.getJSONArray("records").getJSONObject(index).getString("display_name");
						Integer id = jsonResult.getJSONArray("records").getJSONObject(index).getInt("id");
						String defaultCode = "";
						if(!(jsonResult.getJSONArray("records").getJSONObject(index).get("default_code") instanceof Boolean)){
							defaultCode = jsonResult.getJSONArray("records").getJSONObject(index).getString("default_code");
						}
						String image ="";
						if(!(jsonResult.getJSONArray("records").getJSONObject(index).get(imageFieldName) instanceof Boolean)){
							image = jsonResult.getJSONArray("records").getJSONObject(index).getString(imageFieldName);
						}

						Product product = new Product(name,defaultCode,id,image);
						productList.add(product);

					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			tvLoadProduct.setVisibility(View.GONE);
			pbLoadProduct.setVisibility(View.GONE);
			if (result) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				tvNothing.setVisibility(View.VISIBLE);
			}
			// Set in both the found and not-found cases, so paging stays off until the search is
			// cleared or a filter or the plain list is reloaded.
			previousWasSearch = true;
			productAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads one page of products matching the active filters: either flag alone, both combined
	 * with OR, or none with no domain. It uses the offset and count in startproduct and
	 * stopproduct.
	 */
	class ClassifyProductJson extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			// Offset 0 means a new filter, so the old rows are dropped. A later page keeps them
			// and appends to them.
			if (startproduct == 0) { // a next page keeps the products already shown
				productList.clear();
				productAdapter.clear();
			}
			productAdapter.notifyDataSetChanged();
			tvLoadProduct.setVisibility(View.VISIBLE);
			pbLoadProduct.setVisibility(View.VISIBLE);
			tvNothing.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		@SuppressLint("LongLogTag")
		@Override
		protected JSONArray doInBackground(Void... params) {
			//si les deux boutons sont cliqué on affiche les produits A ACHATER OU A VENDRE
			System.out.println("startproduct"+startproduct +"stopproduct"+stopproduct);
			// Both filters give products that can be bought or sold, through an Odoo prefix OR
			// domain.
			if(clickBtToPurchase==true && clickBtToSell ==true ){
				JSONObject argfields=new JSONObject();
				JSONObject argdomain=new JSONObject();
				try {

					argfields.accumulate("fields","display_name" );
					argfields.accumulate("fields", "id");
					argfields.accumulate("fields", "default_code");
					argfields.accumulate("fields", "product_tmpl_id");
					argfields.accumulate("fields", imageFieldName);


					argdomain.accumulate("domain", new JSONArray("[\"|\",[\"purchase_ok\",\"=\",1],[\"sale_ok\",\"=\",1]]"));
					JSONObject jsonResult = connectionJson.search_read("product.product", argfields,argdomain, startproduct,stopproduct,"name","asc");

					return jsonResult.getJSONArray("records");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			//si seulement le bouton pour acheter est cliqué
			if(clickBtToPurchase==true && clickBtToSell ==false ){
				try {
					JSONObject argfields = new JSONObject();
					JSONObject argdomain = new JSONObject();

					argfields.accumulate("fields", "display_name");
					argfields.accumulate("fields", "id");
					argfields.accumulate("fields", "default_code");
					argfields.accumulate("fields", "product_tmpl_id");
					argfields.accumulate("fields", imageFieldName);

					argdomain.accumulate("domain", new JSONArray("[[\"purchase_ok\",\"=\",1]]"));
					JSONObject jsonResult = connectionJson.search_read("product.product", argfields, argdomain, startproduct, stopproduct, "name", "asc");
					return jsonResult.getJSONArray("records");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}
			if(clickBtToPurchase==false && clickBtToSell ==true ){
				JSONObject argfields=new JSONObject();
				JSONObject argdomain=new JSONObject();
				try {

					argfields.accumulate("fields","display_name" );
					argfields.accumulate("fields", "id");
					argfields.accumulate("fields", "default_code");
					argfields.accumulate("fields", "product_tmpl_id");
					argfields.accumulate("fields", imageFieldName);


					argdomain.accumulate("domain", new JSONArray("[[\"sale_ok\",\"=\",1]]"));
					JSONObject jsonResult = connectionJson.search_read("product.product", argfields,argdomain, startproduct,stopproduct,"name","asc");

					System.out.println("To sell      :  "+jsonResult);
					return jsonResult.getJSONArray("records");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}else{
				JSONObject argfields=new JSONObject();
				try {

					argfields.accumulate("fields","display_name" );
					argfields.accumulate("fields", "id");
					argfields.accumulate("fields", "default_code");
					argfields.accumulate("fields", "product_tmpl_id");
					argfields.accumulate("fields", imageFieldName);


					JSONObject jsonResult = connectionJson.search_read("product.product", argfields,null, startproduct,stopproduct,"name","asc");

					System.out.println("To sell      :  "+jsonResult);
					return jsonResult.getJSONArray("records");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			tvLoadProduct.setVisibility(View.GONE);
			pbLoadProduct.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A null result means the read failed. The list stays visible with its current rows
			// and the "nothing" text is shown.
			if (result == null) {
				tvNothing.setVisibility(View.VISIBLE);
			} else {
				fillOnResultJson(result);
			}
			previousWasSearch = false;
			productAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Loads pages of the unfiltered product list. It can outlive a fragment instance: detach
	 * stores the list, scroll position and search state, and attach hands them to the next
	 * instance.
	 */
	public class FillProductJson extends AsyncTask<Integer, Void, JSONArray> {
		ProductListFragment activity = null;
		ArrayList<Product> liste = null;
		/**
		 * Snapshot of the fragment state taken by detach, so attach can restore it on the new
		 * fragment.
		 */
		Boolean previousSearch = false;
		String searchText = "";
		int currentPosition = 0;

		/**
		 * Set for a reload from the first page. onPostExecute then clears the list and opens the
		 * first product in the details pane.
		 */
		boolean firstLoad=false;
		FillProductJson(ProductListFragment activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The refresh menu item may not be set yet, and any failure here is ignored so that
			// the load still starts.
			try {
				getItemRefresh().setVisible(true);
				listView.setEnabled(false);
			} catch (Exception e) {

			}
		}

		void attach(ProductListFragment activity) {
			this.activity = activity;
			activity.previousWasSearch = this.previousSearch;
			activity.etSearchProduct.setText(this.searchText);

			if (this.liste != null) {
				// Saved products are appended if there are any or if they came from a search, even
				// an empty one. Otherwise a new first page is requested.
				if (liste.size() > 0 || activity.previousWasSearch) {
					activity.productList.addAll(liste);
					activity.productAdapter.notifyDataSetChanged();

				}else{
					if(activity.numberProductTotal>=24){
						activity.new FillProductJson(activity).execute(1,1, 24);
					}else{
						activity.new FillProductJson(activity).execute(1,1, activity.numberProductTotal);
					}
				}
			}
			if (currentPosition>0) {
				activity.listView.setSelection(currentPosition);
			}
		}

		@SuppressLint("NewApi")
		void detach() {
			// Keeps a reference to the fragment's list so that attach can copy its rows into the
			// next instance.
			this.liste = productList;
			if (this.activity != null) {
				this.currentPosition = activity.listView.getFirstVisiblePosition();
				this.previousSearch = activity.previousWasSearch;
				this.searchText = activity.etSearchProduct.getText().toString();
				this.activity = null;

			}
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {

			//-----------Gestion des jsonResult de start and stop

			//si on était dans un appel normal et non faire du scroll vers le bas
			//si l'on souhaite recharger tous les produits
			//et si le nombre total de produit ets superieur à 24 (limite du smart scroll)
			System.out.println(startproduct+" stop "+stopproduct);
			System.out.println("======================je rentre dans le fill product ============  "+numberProductTotal);
			System.out.println("les params : "+params[0]+"les params : "+params[1]);
			// A first argument of 1 restarts at offset 0. The page size is the third argument, or
			// 24 once at least 24 products are known.
			if(params[0]==1){
				firstLoad=true;
				startproduct=0;
				stopproduct=params[2];
				if(numberProductTotal>=24){
					stopproduct=24;
				}
			//si on était dans un cas de smart scroll on met à jour le statproduct et le stop product
			}else{
				// the next page starts after the products already read
				startproduct=startproduct+stopproduct;
				stopproduct=24;

			}
			JSONObject argfields=new JSONObject();
			try {

				argfields.accumulate("fields","display_name" );
				argfields.accumulate("fields", "id");
				argfields.accumulate("fields", "default_code");
				argfields.accumulate("fields", "product_tmpl_id");
				argfields.accumulate("fields", imageFieldName);


				System.out.println("start"+startproduct+"   stop"+stopproduct);
				JSONObject jsonResult = connectionJson.search_read("product.product", argfields,null, startproduct,stopproduct,"name","asc");
				if (jsonResult.getInt("length")>0) {
					JSONArray jsonresulttab=jsonResult.getJSONArray("records");
					// The reported length becomes the total used for page sizes and for the end of
					// paging. Zero records or an error gives null.
					numberProductTotal=jsonResult.getInt("length");
					return jsonresulttab;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				// A first-page result replaces the list, while a later page is appended after the
				// rows already shown.
				if (firstLoad) activity.productList.clear();
				activity.fillOnResultJson(result);
				activity.productAdapter.notifyDataSetChanged();
				try{
					getItemRefresh().setVisible(false);
					listView.setEnabled(true);
				}catch(Exception e){}
				activity.loading=false;
				/*
				 * ouverture des détails lors du premier laody
				 */
				try{

				if(firstLoad==true){
						ProductDetailsFragment fragmentDtails = (ProductDetailsFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentProductDetails);
						activity.setFragmentDetails(fragmentDtails);
						if (fragmentDtails != null && fragmentDtails.isInLayout()) {
							// Opens the first product in the two-pane layout. A
							// NullPointerException from a missing fragment or view is caught
							// below, so the list itself stays filled.
							ProductDetailsFragment.setExtras(productList.get(0).getProductId());
							fragmentDtails.onResult();
						}
					firstLoad=false;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			} else if (activity != null) {
				// nothing read: the list and its refresh come back all the same
				try{
					getItemRefresh().setVisible(false);
					activity.listView.setEnabled(true);
				}catch(Exception e){}
				activity.loading=false;
			}
		}


	}
	/**
	 * Turns each server record into a Product and appends it to productList. A record that fails
	 * to parse is skipped and the loop goes on.
	 */
	public void fillOnResultJson(JSONArray result) {
		for (int index = 0; index < result.length(); index++) {
			try {
				// A false display name falls back to the template name in product_tmpl_id. The
				// image is read only if the field exists and is not false.
				String name = (result.getJSONObject(index).get("display_name") instanceof Boolean) ? result.getJSONObject(index).getJSONArray("product_tmpl_id").getString(1) : result.getJSONObject(index).getString("display_name");
				Integer id = result.getJSONObject(index).getInt("id");
				String defaultCode = "";
				if(!(result.getJSONObject(index).get("default_code") instanceof Boolean)){
					defaultCode = result.getJSONObject(index).getString("default_code");
				}
				String image = "";
				if(result.getJSONObject(index).has(imageFieldName) && !(result.getJSONObject(index).get(imageFieldName) instanceof Boolean)){
					image = result.getJSONObject(index).getString(imageFieldName);
				}

				Product product = new Product(name,defaultCode,id,image);

				productList.add(product);

			} catch (JSONException e) {
				e.printStackTrace();
			}catch(IndexOutOfBoundsException excepetion){

			}

		}

	}

	/**
	 * Entry point for a search view elsewhere in the screen. It runs the same text search without
	 * the space removal done in searchAction.
	 */
	public void SearchProductByShearchView(String Query){
		new SearchProductJson().execute(Query);
	}

	public void onCloseSearchProductByShearchView(){

		// Leaves search mode and reloads the first page, capped at 24 or at the known total.
		previousWasSearch = false;
		System.out.println("Je referme le searchView ");
		taskProductJson = new FillProductJson(ProductListFragment.this);
		if(numberProductTotal>=24){
			taskProductJson.execute(1, 1, 24);
		}else{
			taskProductJson.execute(1, 1, numberProductTotal);
		}

	}

	/**
	 * Looks up one product by barcode. If it is found, the list shows only that product; otherwise
	 * a short toast reports an unknown code.
	 */
	class ScanProduct extends AsyncTask<String, Void, Product> {

		@Override
		protected Product doInBackground(String... params) {
			JSONObject argfields = new JSONObject();
			JSONObject argdomain = new JSONObject();
			JSONObject result = new JSONObject();
			String ean13 = params[0];
			String barcodeFieldName = "ean13";
			try {
				// Servers from version 9 on store the code in "barcode", earlier ones in "ean13".
				// The chosen name is used both in the domain and when comparing results.
				barcodeFieldName = (connectionJson.getOdooVersion().getVersionNumber() >= 9)
						? "barcode" : "ean13";

				argfields.accumulate("fields", barcodeFieldName);
				argfields.accumulate("fields", "display_name");
				argfields.accumulate("fields", "id");
				argfields.accumulate("fields", "default_code");
				argfields.accumulate("fields", "product_tmpl_id");
				argfields.accumulate("fields", imageFieldName);

				Log.d("be.alvato.addons.warehouse.ProductListFragment.ScanProduct", "doInBackground: "+ean13);
				argdomain.accumulate("domain", new JSONArray("[[" + barcodeFieldName + ",\"=\"," + JSONObject.quote(ean13) + "]]"));
				// If the call fails, result stays an empty object. Its missing "records" array
				// then raises a JSONException, which is caught, and the task returns null, giving
				// the unknown-code toast.
				result = connectionJson.search_read("product.product", argfields, argdomain, 0, 24, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				try {
					for (int index = 0; index < result.getJSONArray("records").length(); index++) {
						String scanned = result.getJSONArray("records").getJSONObject(index).getString(barcodeFieldName);
						System.out.println(scanned);
						// Returns the first of up to 24 records whose barcode equals the scanned
						// text exactly. The barcode itself is shown as the product's code.
						if (scanned.equals(ean13)) {
							Integer id = result.getJSONArray("records").getJSONObject(index).getInt("id");
							String name = result.getJSONArray("records").getJSONObject(index).getString("display_name");
							String defaultCode = result.getJSONArray("records").getJSONObject(index).getString(barcodeFieldName);
							argfields.accumulate("fields", imageFieldName);
							Product product = new Product(name, defaultCode, id);
							product.setImage(result.getJSONArray("records").getJSONObject(index).getString(imageFieldName));
							System.out.println(product.toString());
							return product;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Product result) {

			if (result != null) {
				// A found product replaces the whole list with that single row.
				productList.clear();
				productList.add(result);
				productAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), R.string.eanUnknow, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public ProductDetailsFragment getFragmentDetails() {
		return fragmentDetails;
	}

	public void setFragmentDetails(ProductDetailsFragment fragmentDetails) {
		this.fragmentDetails = fragmentDetails;
	}

	/**
	 * The action-bar menu runs the same toggle logic as a tap on the button.
	 */
	public void filterToPurshaseByActionBarMenu() {
		btToPurchase.performClick();
	}

	public void filterToSellByActionBarMenu() {
		btToSell.performClick();
	}

	/**
	 * Clicks the scan button. onClick compares the clicked view with btScan and opens
	 * ScannerActivity for a result.
	 */
	public void filterStockEANByActionBarMenu() {
		btScan.performClick();
	}

	public MenuItem getItemRefresh() {
		return itemRefresh;
	}

	public void setItemRefresh(MenuItem itemRefresh) {
		this.itemRefresh = itemRefresh;
	}


}
