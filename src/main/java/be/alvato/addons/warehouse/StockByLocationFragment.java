/*
 * Shows, for the product in the static `product` field, the quantity held at each stock location.
 * onActivityCreated takes the shared Odoo connection, refreshes an embedded ProductDetailsFragment
 * if present, then runs LoadProduct. LoadProduct calls getTotalQuantity off the main thread: it
 * reads every location and every done move of the product, nets moves per internal location, sorts
 * by name, adds sub-locations into their containers, drops near-zero rows and formats text lines.
 * onPostExecute puts those lines, a no-records line or an error line, in lvstock. setProdut must
 * be called before the fragment is created.
 */
package be.alvato.addons.warehouse;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import be.alvato.R;
import be.branovex.Odoo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockByLocationFragment extends Fragment {

    private ArrayList<String> stock;
    private ArrayList<Double> quantity;

    private TextView tvProduct;
    private ListView lvstock;

    /**
     * Static, so the connection and product are shared by every instance and outlive any single
     * one.
     */
    private static Odoo connectionJSON;
    private static Product product;
    private LoadProduct taskLoad;

    private ProductDetailsFragment productDetailsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_stockbylocation, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        connectionJSON = WarehouseBase.getmOdoo();
        ProductDetailsFragment frag = (ProductDetailsFragment) getFragmentManager()
                .findFragmentById(R.id.fragmentDetailProductt);
        setProductDetailsFragment(frag);
        // Only when the details fragment is embedded in this layout does it get the product id and
        // view 0 before onResult refreshes it.
        if (frag != null && frag.isInLayout()) {
            ProductDetailsFragment.setExtras(product.getProductId());
            ProductDetailsFragment.setFromView(0);
            frag.onResult();
        }
        tvProduct = (TextView) getActivity().findViewById(R.id.tvProductStockLocation);
        if (product != null) {
            lvstock = (ListView) getActivity().findViewById(R.id.lvStockLocation);
            tvProduct.setText(product.getName());
        }

        taskLoad = new LoadProduct();
        taskLoad.execute();

        // Retaining the instance keeps this fragment across configuration changes.
        setRetainInstance(true);
    }

    public static Product getProduct() {
        return product;
    }

    public static void setProdut(Product product) {
        StockByLocationFragment.product = product;
    }

    public ArrayList<String> getTotalQuantity() {
        JSONObject jsonLocation = new JSONObject();
        JSONObject op1 = new JSONObject();
        JSONObject op2 = new JSONObject();

        JSONObject jsonLocationMove = new JSONObject();
        JSONObject op3 = new JSONObject();

        if (connectionJSON == null)
            System.out.println("il est null");
        try {

            op1.accumulate("fields", "id");
            op1.accumulate("fields", "complete_name");
            op1.accumulate("fields", "usage");

            // No domain is passed, so every location is read, with only its id, full name and
            // usage.
            jsonLocation = connectionJSON.search_read("stock.location", op1, null, 0, 0, null, null);

            System.out.println("location by json :" + jsonLocation);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<String> str = new ArrayList<String>();
        ArrayList<Double> qua = new ArrayList<Double>();

        try {
            int id = product.getProductId();
            String reponse = Integer.toString(id);

            System.out.println("id du product recu mit en string  : " + reponse);

            op3.accumulate("fields", "product_qty");
            op3.accumulate("fields", "location_dest_id");
            op3.accumulate("fields", "location_id");
            op3.accumulate("fields", "product_id");

            // The product id is written straight into the domain text, so id 42 gives
            // [["product_id","=",42]].
            op2.accumulate("domain", new JSONArray("[[\"product_id\",\"=\"," + reponse + "],[\"state\",\"=\",\"done\"]]"));

            //On recupere les stocks moves du produit
            jsonLocationMove = connectionJSON.search_read("stock.move", op3, op2, 0, 0, null, null);

            System.out.println("locationMove resulta 2 :" + jsonLocationMove);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Nothing is computed when the location response reports zero records, and an empty
            // list comes back.
            if (jsonLocation.getInt("length") > 0) {
                try {
                    JSONArray tab = jsonLocation.getJSONArray("records");

                    JSONArray print = jsonLocationMove.getJSONArray("records");

                    for (int i = 0; i < tab.length(); i++) {
                        Integer idDeplace;
                        Integer leSourceDem;
                        Integer idlocation = tab.getJSONObject(i).getInt("id");
                        String stockName = tab.getJSONObject(i).getString("complete_name");
                        // only the company's own (internal) locations hold stock
                        if (!tab.getJSONObject(i).getString("usage").equals("internal")) continue;

                        // Incoming moves add to the location, outgoing moves subtract from it
                        double d = 0.;
                        for (int j = 0; j < print.length(); j++) {
                            // Many2one fields arrive as [id, name] arrays, so index 0 is the
                            // location id.
                            idDeplace = print.getJSONObject(j).getJSONArray("location_dest_id").getInt(0);
                            leSourceDem = print.getJSONObject(j).getJSONArray("location_id").getInt(0);
                            // A move of 3 from location 5 to location 8 adds 3 to location 8 and
                            // subtracts 3 from location 5.
                            if (idDeplace != null && idDeplace.equals(idlocation))
                                d += print.getJSONObject(j).getDouble("product_qty");
                            if (leSourceDem != null && leSourceDem.equals(idlocation))
                                d -= print.getJSONObject(j).getDouble("product_qty");
                        }
                        str.add(stockName);
                        qua.add(d);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("V7", "V7 Fin  HashMap");

        // Sorts by name, swapping quantities at the same time so each name stays paired with its
        // quantity.
        for (int z = 0; z < str.size(); z++) {
            for (int t = z + 1; t < str.size(); t++) {
                if (str.get(z).compareTo(str.get(t)) > 0) {
                    String supp1 = str.get(z);
                    str.set(z, str.get(t));
                    str.set(t, supp1);
                    Double d = qua.get(z);
                    qua.set(z, qua.get(t));
                    qua.set(t, d);
                }
            }
        }

        // A location also counts the quantities of the locations nested under it
        for (int i = 0; i < str.size(); i++) {
            String b = str.get(i);
            for (int j = 0; j < str.size(); j++) {
                // A location contains those whose name continues its own with a "/", so WH/Stock at
                // 2 and WH/Stock/Shelf at 5 make WH/Stock 7, and WH/Stock 2 is left out. As
                // sub-location names start with their container's name,
                // sorting places containers first, so each adds its children's own net values
                // rather than already-summed ones.
                if (str.get(j).startsWith(b) && str.get(j).substring(b.length()).trim().startsWith("/")) {
                    qua.set(i, qua.get(i) + qua.get(j));
                }
            }
        }

        for (int i = 0; i < qua.size(); i++) {
            // intValue truncates, so a total such as 0.5 or -0.9 is also hidden. Blanking the name
            // instead of removing the entry keeps both lists aligned.
            if (qua.get(i).intValue() == 0)
                str.set(i, "");
        }

        stock = str;
        quantity = qua;

        ArrayList<String> affiche = new ArrayList<String>();

        // Each visible line is the location name, three spaces, then the quantity.
        for (int i = 0; i < stock.size(); i++) {
            if (!stock.get(i).equals(""))
                affiche.add(stock.get(i) + "   " + quantity.get(i));
        }

        Log.i("V7", "V7 Fin  Methode");
        return affiche;
    }

    public ProductDetailsFragment getProductDetailsFragment() {
        return productDetailsFragment;
    }

    public void setProductDetailsFragment(
            ProductDetailsFragment productDetailsFragment) {
        this.productDetailsFragment = productDetailsFragment;
    }

    class LoadProduct extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return getTotalQuantity();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            if (!isAdded()) return;
            // An empty result still fills the list, with a single no-records line; a failed
            // read shows an error line instead.
            if (result == null || result.size() == 0) {
                ArrayList<String> vide = new ArrayList<>();
                vide.add(getString(result == null ? R.string.error_base : R.string.label_no_records_found));
                lvstock.setAdapter(new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.mylist, vide));
            } else {
                lvstock.setAdapter(new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.mylist, result));
            }

        }


    }
}
