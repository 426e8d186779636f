/*
 * Reads existing sale order lines by id from the Odoo server in the background and returns them to
 * the callback as Article objects. doInBackground builds an id in domain and a field list and runs
 * search_read on sale.order.line, and onPostExecute parses each record on the UI thread. Product
 * and unit arrive as arrays and are wrapped in OObject, and tax ids become a list of integers.
 */
package be.alvato.addons.sales.quotations;

import android.os.AsyncTask;

import be.alvato.addons.sales.SalesBase;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.OObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSaleOrderLine extends AsyncTask<Void, Void, Void> {

    private AsyncResponse mAsyncResponse = null;
    JSONObject resultObj;
    ArrayList<Article> lstArticle;
    /**
     * With the constructor that takes only a callback this stays empty, so no request is made and
     * the callback gets an empty list.
     */
    ArrayList<Integer> idOrderLine = new ArrayList<>();

    public CallSaleOrderLine(AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
    }

    public CallSaleOrderLine(ArrayList<Integer> lOrderLine, AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
        idOrderLine = lOrderLine;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the request, so the callback receives a list even when
        // nothing was read.
        lstArticle = new ArrayList<>();
    }

    // name of the delay field on the order line
    String delay = "customer_lead";

    @Override
    protected Void doInBackground(Void... voids) {
        try{

            String sIdTax = "[";

            // version odoo
            if(SalesBase.getmOdoo().getOdooVersion().getVersionNumber() >= 9)
                delay = "customer_lead";
            else
                delay = "delay";

            // Init requet
            JSONObject jcriteria;
            JSONObject jcriteriaField;
            JSONArray jcondition;

            // Example: ids 4, 9 and 12 give the text [4,9,12] inside an id in condition.
            if(idOrderLine.size() > 0)
            {
                // construction liste des id [ 1 , 2 , 3]
                String sep = "";
                for(int i=0; i<idOrderLine.size(); i++)
                {
                    sIdTax += sep + idOrderLine.get(i)+"";
                    sep = ",";
                }
                sIdTax += "]";

                // Init condition where cree la condition.
                jcondition = new JSONArray("[[\"id\",\"in\"," + sIdTax + "]]");

                // Init les parametres
                jcriteria = new JSONObject();
                jcriteria.accumulate("domain", jcondition);

                jcriteriaField = new JSONObject();
                jcriteriaField.accumulate("fields", "product_id");
                jcriteriaField.accumulate("fields", "product_uom_qty");
                jcriteriaField.accumulate("fields", "product_uom");
                jcriteriaField.accumulate("fields", "price_unit");
                jcriteriaField.accumulate("fields", "discount");
                jcriteriaField.accumulate("fields", "tax_id");
                // The same delay field name is used in onPostExecute to read the value, so the
                // request and the parsing always agree.
                jcriteriaField.accumulate("fields", delay);
                jcriteriaField.accumulate("fields", "price_subtotal");
                jcriteriaField.accumulate("fields", "name");

                // Without ids resultObj stays null, and an exception here also leaves it null.
                resultObj = SalesBase.getmOdoo().search_read("sale.order.line", jcriteriaField, jcriteria, 0, 0, null, null);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void resultVoid) {

        try {

            // A null result skips parsing, but the callback below still runs with the empty list.
            if(resultObj != null) {

                int nb = resultObj.getInt("length");
                for(int i=0; i<nb;i++)
                {
                  try {
                    //get art line order
                    Article artSO = new Article();
                    artSO.artfromOdoo();

                    //get artOdoo line order
                    JSONObject jres = resultObj.getJSONArray("records").getJSONObject(i);
                    artSO.setId(jres.getInt("id"));
                    // price_unit, price_subtotal and product_uom_qty are read as strings and
                    // parsed as floats, while discount and the delay are read as doubles.
                    artSO.setUnitPrice(Float.parseFloat(jres.getString("price_unit")+""));
                    artSO.setSubTotal(Float.parseFloat(jres.getString("price_subtotal") + ""));
                    artSO.setArticle(new OObject(jres.getJSONArray("product_id")));
                    artSO.setQuantity(Float.parseFloat(jres.getString("product_uom_qty")+""));
                    artSO.setDiscount((float) jres.getDouble("discount"));
                    artSO.setDelay((float) jres.getDouble(delay));
                    artSO.setName(jres.getString("name") + "");

                    // product_uom is wrapped only when its string form is not null.
                    if(jres.getString("product_uom") != null) {
                        artSO.setUom(new OObject(jres.getJSONArray("product_uom")));
                    }

                    // Tax ids are read with getInt, so each becomes an Integer in the article's
                    // tax list.
                    ArrayList<Integer> listTax = new ArrayList<>();
                    for(int j=0; j<jres.getJSONArray("tax_id").length(); j++)
                    {
                        listTax.add(jres.getJSONArray("tax_id").getInt(j));
                    }
                    artSO.setTax(listTax);
                    // A record that cannot be read is skipped; the other lines are delivered.
                    lstArticle.add(artSO);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
            }

            //retourne la list des articles
            mAsyncResponse.processFinish(lstArticle);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
