/*
 * Shows the stock move lines of one picking in a swipe list, loading them from an Odoo server in
 * the background. setExtras stores the picking id in a static field shared by every instance, and
 * onResult starts a SearchDetail task with it. So setExtras should run first, and onResult only
 * after onCreateView has created the list, adapter, connection and progress bar. The task reads
 * the picking's stock.move records, then queries each product's barcode. On the main thread it
 * swaps the results into the adapter and hides the progress bar.
 */
package be.alvato.addons.warehouse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.R;
import be.branovex.Odoo;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveLineDetailFragment extends Fragment {


	private Odoo connectionJson;

	private ArrayList<MoveLine> moveLineDetailsList;
	private MoveLineDetailsAdapter moveLineDetailsAdapter;
	private SwipeListView swipelistview;
	private SearchDetail tasksearch;

	/**
	 * Static, so the last id set applies to every instance of this fragment; it stays 0 until
	 * setExtras is called.
	 */
	private static int id_picking;

	private ProgressBarCircularIndetermininate progressDetail;

	public MoveLineDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.stock_move_line_list,
				container, false);

		moveLineDetailsList = new ArrayList<MoveLine>();

		// The adapter wraps this same list object, so onPostExecute can refill it in place and
		// then notify the adapter.
		moveLineDetailsAdapter = new MoveLineDetailsAdapter(getActivity(),
				R.layout.stock_move_line_row, moveLineDetailsList);

		// The background task uses this shared WarehouseBase connection for every query it sends.
		connectionJson = WarehouseBase.getmOdoo();

		swipelistview = (SwipeListView) rootView.findViewById(R.id.MoveLineDetailSwipe);

		swipelistview.setAdapter(moveLineDetailsAdapter);

		progressDetail = (ProgressBarCircularIndetermininate) rootView.findViewById(R.id.progressBarDetail);


		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("je rentre dans line detail frag");
		super.onActivityCreated(savedInstanceState);
	}

	public static void setExtras(int id) {
		id_picking = id;
	}

	public void onResult() {
		tasksearch = new SearchDetail();
		System.out.println(id_picking);
		tasksearch.execute(id_picking);
	}

	/*
	 * requete search du AsyncTask
	 */
	private class SearchDetail extends AsyncTask<Integer, Void, ArrayList<Integer>> {
		/**
		 * Filled on the worker thread and read only in onPostExecute, which runs after
		 * doInBackground has finished.
		 */
		private final ArrayList<MoveLine> found = new ArrayList<MoveLine>();

		@Override
		protected ArrayList<Integer> doInBackground(Integer... arg0) {
			JSONObject fields = new JSONObject();
			JSONObject domaine = new JSONObject();

			Integer picking_id = arg0[0];
			ArrayList<Integer> ids = null;

			try {
				// Repeated accumulate calls on the same key build a JSON array, giving {"fields":
				// ["name", "ean13", ...]}.
				fields.accumulate("fields", "name");
				fields.accumulate("fields", "ean13");
				fields.accumulate("fields", "picking_id");
				fields.accumulate("fields", "product_uos_qty");
				fields.accumulate("fields", "product_id");
				fields.accumulate("fields", "location_dest_id");
				fields.accumulate("fields", "id");
				fields.accumulate("fields", "create_date");
				fields.accumulate("fields", "state");
				// For picking 42 the domain becomes [["picking_id","=",42]], selecting the moves
				// of that picking.
				domaine.accumulate("domain", new JSONArray("[[\"picking_id\",\"=\"," + picking_id + "]]"));
				JSONObject result = connectionJson.search_read("stock.move", fields, domaine, 0, 0, null, null);
				if (result != null) {
					ids = new ArrayList<Integer>();
					int purchase_id;
					int product_uos_numerique;
					int product_id;
					int location_dest_id;
					int move_line_id;
					String date;
					String state;
					String nameDestianation;
					String nameProduct;

					for (int i = 0; i < result.getJSONArray("records").length(); i++) {
						// Many-to-one fields arrive as [id, name] pairs, so index 0 gives the id
						// and index 1, read below, gives the display name.
						purchase_id = result.getJSONArray("records").getJSONObject(i).getJSONArray("picking_id").getInt(0);
						product_uos_numerique = result.getJSONArray("records").getJSONObject(i).getInt("product_uos_qty");
						product_id = result.getJSONArray("records").getJSONObject(i).getJSONArray("product_id").getInt(0);
						location_dest_id = result.getJSONArray("records").getJSONObject(i).getJSONArray("location_dest_id").getInt(0);
						move_line_id = result.getJSONArray("records").getJSONObject(i).getInt("id");
						date = result.getJSONArray("records").getJSONObject(i).getString("create_date");
						state = result.getJSONArray("records").getJSONObject(i).getString("state");
						nameDestianation = result.getJSONArray("records").getJSONObject(i).getJSONArray("location_dest_id").getString(1);
						nameProduct = result.getJSONArray("records").getJSONObject(i).getJSONArray("product_id").getString(1);

						ids.add(result.getJSONArray("records").getJSONObject(i).getInt("id"));

						JSONObject fields2 = new JSONObject();
						JSONObject domain2 = new JSONObject();

						String EANField;

						// The product barcode is read from the barcode field on server version 9
						// or later, and from ean13 before that.
						if(connectionJson.getOdooVersion().getVersionNumber()>=9){
							EANField = "barcode";
						}else{
							EANField = "ean13";
						}

						fields2.accumulate("fields", EANField);
						domain2.accumulate("domain", new JSONArray("[[\"id\",\"=\"," + product_id + "]]"));

						JSONObject productResult = connectionJson.search_read("product.product", fields2, domain2, 0, 0, null, null);
						System.out.println(productResult);

						// Takes the first returned product record; this lookup costs one extra
						// server query per move line.
						String codeEAN = productResult.getJSONArray("records").getJSONObject(0).getString(EANField);
						MoveLine newLine = new MoveLine(purchase_id, product_uos_numerique, product_id, location_dest_id, move_line_id, date, state, nameDestianation, nameProduct, codeEAN);
						found.add(newLine);

					}
				}
				// On any exception the stack trace is printed and null is returned, yet
				// onPostExecute still shows whatever lines found held before the failure.
				return ids;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> arg0) {
			super.onPostExecute(arg0);
			// the lines read replace those the adapter shows, on the main thread
			swipelistview.closeOpenedItems();
			moveLineDetailsList.clear();
			moveLineDetailsList.addAll(found);
			moveLineDetailsAdapter.notifyDataSetChanged();
			// The list is shown and the spinner hidden whether or not the search succeeded.
			swipelistview.setVisibility(View.VISIBLE);
			progressDetail.setVisibility(View.GONE);

		}

	}


}
