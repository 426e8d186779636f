/*
 * Shows one product's details: onActivityCreated wires the two buttons and starts
 * LoadInformationJson, which queries product.product through the shared Odoo connection in the
 * background and then, on the UI thread, builds mProduct and fills the header (image, name, price)
 * through initMainPager and the bound detail fields through initView. idOERP, fromview, uom and
 * the connection are static, so every instance shares them; the hosting activity sets idOERP and
 * fromview before onActivityCreated reads them. onResult reloads the same product, and onStop
 * cancels any running load.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.branovex.Odoo;
import be.beldelix.CurrencyHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment {
	private View mView;
	private ImageView iv;
	private Button btStockByLocation,btInventory;
	private PagerAdapter mPagerAdapter;
	private LoadInformationJson taskLoad;
	private Product mProduct;
	private TextView tvProduct,tvCostPrice;
	/**
	 * Static and written by the background task, then copied into mProduct on the UI thread; it is
	 * the second element of the uom_id pair of the first record.
	 */
	private static String uom;
	/**
	 * firstLoad stays false until the first result has been processed, so only later loads set a
	 * result on the activity.
	 */
	private boolean noPhone = false,firstLoad = false;
	private static int idOERP,fromview;
	private static Odoo connectionJson;
	private ProductProduct productProduct;

	/**
	 * ButterKnife binds these in onCreateView and clears them in onDestroyView; outside that
	 * window they are null.
	 */
	@BindView(R.id.text_product_type) TextView textProductType;
	@BindView(R.id.text_product_reference) TextView textProductReference;
	@BindView(R.id.text_product_barcode) TextView textProductBarcode;
	@BindView(R.id.text_product_sale_price) TextView textProductSalePrice;
	@BindView(R.id.text_product_cost) TextView textProductCost;
	@BindView(R.id.text_product_quantity) TextView textProductQuantity;
	Unbinder unbinder;

	public static void setExtras(int id_OpenERP) {
		idOERP = id_OpenERP;
	}
	
	public static void setFromView(int fromView){
		fromview = fromView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.stock_productdetails,container,false);
		unbinder = ButterKnife.bind(this, mView);
		return mView;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (taskLoad!=null){
			// Cancelling with interruption stops a pending request, and a cancelled AsyncTask does
			// not run onPostExecute, so the views are not updated after stop.
			taskLoad.cancel(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		productProduct = new ProductProduct(getActivity(),null);
		connectionJson = WarehouseBase.getmOdoo();
		// These views are looked up in the activity's view hierarchy rather than in mView, so they
		// have to be part of the hosting activity's layout.
		tvProduct = (TextView) getActivity().findViewById(R.id.tvProduct);
		tvCostPrice = (TextView) getActivity().findViewById(R.id.tvCostPrice);
		btStockByLocation = (Button) getActivity().findViewById(R.id.btStockByLocation);

		btStockByLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the origin as the stock-by-location flow before opening it; the product
				// goes to the next screen through a static setter, not through the Intent.
				fromview = 2;
				Intent i = new Intent(getActivity(), StockByLocation.class);
				StockByLocationFragment.setProdut(mProduct);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		btInventory = (Button) getActivity().findViewById(R.id.btInventory);
		Log.i("fromview", ""+fromview);
		// fromview 2 hides the stock-by-location button and 1 hides the inventory button; any
		// other value leaves both visible.
		if(fromview == 2)btStockByLocation.setVisibility(View.INVISIBLE);
		if(fromview == 1) btInventory.setVisibility(View.INVISIBLE);
		btInventory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), ProductInventoryActivity.class);
				i.putExtra("PRODUCT_ID",idOERP);
				startActivity(i);
			}
		});

		iv = (ImageView) getActivity().findViewById(R.id.iv);
		Log.i("fromviewinter", "" + fromview);
		taskLoad = new LoadInformationJson();
		taskLoad.execute(idOERP);
	}

	/**
	 * Requires mProduct to be loaded. tvCostPrice shows getBuyPrice, which onPostExecute fills
	 * from list_price.
	 */
	public void initMainPager(){
		Log.d("be.alvato.stock.ProductDetailsFragment","initMainPager: " + mProduct);
		try{
			if(mProduct.getImage().length() > 0) {
				byte[] decodedString = Base64.decode(mProduct.getImage().getBytes(), Base64.NO_PADDING | Base64.CRLF);
				Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				iv.setImageBitmap(image);
			}else{
				iv.setImageResource(R.drawable.noimage);
			}}catch(Exception e){
			e.printStackTrace();
			iv.setImageResource(R.drawable.noimage);
		}

		tvProduct.setText(mProduct.getName());
		tvCostPrice.setText(CurrencyHelper.currencyFormat(Double.valueOf(mProduct.getBuyPrice())));
	}

	public void initView(){
		// Only the type is guarded against null; the other values go to setText as Product returns
		// them.
		if(mProduct.getType() != null) {
			textProductType.setText(mProduct.getType());
		}
		textProductReference.setText(mProduct.getReference());
		textProductBarcode.setText(mProduct.getEan13());
		textProductCost.setText(CurrencyHelper.currencyFormat(Double.valueOf(mProduct.getSalePrice())));
		textProductSalePrice.setText(CurrencyHelper.currencyFormat(Double.valueOf(mProduct.getBuyPrice())));
		textProductQuantity.setText(mProduct.getQuantity()+" "+mProduct.getUom());
	}

	/**
	 * Starts a fresh load of the same idOERP; the activity calls this when a request with code 1
	 * returns RESULT_OK.
	 */
	public void onResult(){
		taskLoad = new LoadInformationJson();
		taskLoad.execute(idOERP);
	}

	public void actionBtInventoryByActionbar(){
		btInventory.performClick();
	}

	public void actionBtStocByLocationByActionbar(){
		btStockByLocation.performClick();
	}

	class LoadInformationJson extends AsyncTask<Integer, Void, JSONObject>{
		/**
		 * Field name for the barcode: doInBackground switches it to "barcode" when the server
		 * version is 9 or later, and onPostExecute reads the record under the same name.
		 */
		String barcode = "ean13";

		@Override
		protected JSONObject doInBackground(Integer... params) {
			String ID=Integer.toString(params[0]);
			if (connectionJson==null){
				connectionJson = WarehouseBase.getmOdoo();
			}
			JSONObject data = new JSONObject();
			JSONObject fields = new JSONObject();
			JSONObject jsonDomain = new JSONObject();
			try{
				if (connectionJson.getOdooVersion().getVersionNumber() >= 9) barcode = "barcode";
				fields.accumulate("fields", "display_name");
				fields.accumulate("fields", "default_code");
				fields.accumulate("fields", "product_tmpl_id");
				fields.accumulate("fields", barcode);
				// The image field name comes from ProductProduct.getImageField and is read back
				// under that same name in onPostExecute.
				fields.accumulate("fields", productProduct.getImageField());
				fields.accumulate("fields", "qty_available");
				fields.accumulate("fields", "list_price");
				fields.accumulate("fields", "standard_price");
				fields.accumulate("fields", "type");
				fields.accumulate("fields", "uom_id");
				// The domain filters on a single id, e.g. id 42 gives [["id","=",42]], so the
				// result holds at most one record.
				jsonDomain.accumulate("domain", new JSONArray("[[\"id\",\"=\","+ID+"]]"));
				data = connectionJson.search_read("product.product",fields, jsonDomain,0,0,null,null);
				// A failure anywhere in this block is only logged; data is then either the empty
				// object or the search result, and onPostExecute's own catch absorbs a missing
				// "records" array.
				uom = data.getJSONArray("records").getJSONObject(0).getJSONArray("uom_id").getString(1);
			}catch (Exception e){
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			JSONArray jsonArray;
			int i = 0;
			if(result != null){
				try{
					jsonArray = result.getJSONArray("records");
					for(i=0;i<jsonArray.length();i++){
						mProduct = new Product();
						// A Boolean value in a field is treated as "not set", and the matching
						// setter is skipped.
						if(!(jsonArray.getJSONObject(i).get("display_name") instanceof Boolean)){
							mProduct.setName(jsonArray.getJSONObject(i).getString("display_name"));
							mProduct.setProductId(idOERP);
							Log.d("be.alvato.stock.ProductDetailsFragment.LoadInformationJson","onPostExecute: " + mProduct.getProductId());
						}
						if(!(jsonArray.getJSONObject(i).get("list_price") instanceof Boolean)){mProduct.setBuyPrice(jsonArray.getJSONObject(i).getDouble("list_price"));}
						if(!(jsonArray.getJSONObject(i).get("standard_price") instanceof Boolean)){mProduct.setSalePrice(jsonArray.getJSONObject(i).getDouble("standard_price"));}
						if(!(jsonArray.getJSONObject(i).get("default_code") instanceof Boolean)){
							mProduct.setReference(jsonArray.getJSONObject(i).getString("default_code"));
						}
						if(jsonArray.getJSONObject(i).has(barcode) && !(jsonArray.getJSONObject(i).get(barcode) instanceof Boolean)){
							mProduct.setEan13(jsonArray.getJSONObject(i).getString(barcode));
						}
						// qty_available and type are read without the Boolean check; if a read
						// fails, control jumps to the catch and the views are not updated for this
						// load.
						mProduct.setQuantity(jsonArray.getJSONObject(i).getDouble("qty_available"));
						mProduct.setUom(uom);
						mProduct.setType(jsonArray.getJSONObject(i).getString("type"));
						if(jsonArray.getJSONObject(i).get(productProduct.getImageField()) != null && !(jsonArray.getJSONObject(i).get(productProduct.getImageField()) instanceof Boolean)){
							mProduct.setImage(jsonArray.getJSONObject(i).getString(productProduct.getImageField()));
						}
						// On a load after the first, the activity's result becomes RESULT_OK with
						// the tvProduct text; that text is read before initMainPager runs, so it
						// is the name shown by the previous load.
						if(firstLoad){
							Intent intReturn = new Intent();
							intReturn.putExtra("name", tvProduct.getText().toString());
							getActivity().setResult(Activity.RESULT_OK, intReturn);
						}
						firstLoad = true;
						String subtitle = getString(R.string.subTitleListDetailProduct);
						getActivity().getActionBar().setSubtitle(subtitle);
						initMainPager();
						initView();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings; a second unbind on the same Unbinder throws.
		unbinder.unbind();
	}
}
