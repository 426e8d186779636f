/*
 * Loads saleable products from the Odoo server in the background and returns them to the callback
 * as a list of Article. doInBackground queries product.product with sale_ok true for name, price,
 * stock, unit, delay and taxes over the offset and limit window. onPostExecute then turns each
 * record into an Article on the UI thread. AddProductLineActivity uses this for its pages of fifty
 * products.
 */
package be.alvato.addons.sales.quotations;

import android.os.AsyncTask;

import be.alvato.addons.sales.SalesBase;
import be.branovex.ODomain;
import be.branovex.core.support.OdooFields;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.OObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallProductProduct extends AsyncTask<Void, Void, Void> {

    private AsyncResponse mAsyncResponse = null;
    JSONObject resultObj;
    ArrayList<Article> lstArticle;
    ArrayList<Integer> idOrderLine = new ArrayList<>();
    /**
     * Window passed to search_read; the constructor that takes only a callback leaves both at 0.
     */
    int offset=0,limit=0;

    public CallProductProduct(int offset,int limit, AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
        this.offset=offset;
        this.limit=limit;
    }

    public CallProductProduct(AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
        offset=0;
        limit=0;
    }

    @Override
    protected void onPreExecute() {
        lstArticle = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            ODomain domain = new ODomain();
            domain.add("sale_ok", "=", true);

            // When ids are present they are joined into a list text; example: ids 3 and 7 become
            // [3,7] for an id in condition.
            if(idOrderLine.size() > 0)
            {
                String sIdTax = "[";
                String sep = "";
                // construction liste des id [ 1 , 2 , 3]
                for(int i=0; i<idOrderLine.size(); i++)
                {
                    sIdTax += sep + idOrderLine.get(i)+"";
                    sep = ",";
                }
                sIdTax += "]";
                domain.add("id","in",sIdTax);

            }


            OdooFields odooArg = new OdooFields(
                    new String[]{"display_name",
                            "list_price",
                            "qty_available",
                            "uom_id", "sale_delay", "taxes_id"});

            resultObj = SalesBase.getmOdoo().search_read("product.product", odooArg.get(), domain.get(), offset, limit, null, null);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void resultVoid) {

        try {
            // When limit is set, nb is capped at limit and then reduced by offset. Example: offset
            // 50, limit 100 and length 100 give nb 50, so the first 50 records become articles. A
            // length below offset gives a negative nb and no articles.
            int nb = resultObj != null ? resultObj.getInt("length") : 0;

            // Si une limit est fixer
            if (limit!=0)
            {
                // si le nombre d'enregistrements est plus grand que la limite
                if(nb >= limit)
                    nb=limit;
                nb = nb-offset;
            }

            for(int i=0; i<nb;i++)
            {
                JSONObject jres = resultObj.getJSONArray("records").getJSONObject(i);
                Article art = new Article(jres.getInt("id"),jres.getString("display_name"));
                art.setUnitPrice((float) jres.getDouble("list_price"));

                // Stock, delay, unit and taxes are read only when the record has them, while id,
                // display name and list price are always read.
                if(jres.has("qty_available"))
                    art.setQuantStock((float) jres.getDouble("qty_available"));

                if(jres.has("sale_delay"))
                    art.setDelay((float) jres.getDouble("sale_delay"));

                if(jres.has("uom_id")) {
                    art.setUom(new OObject(jres.getJSONArray("uom_id")));
                }

                if(jres.has("taxes_id"))
                {
                    ArrayList<Integer> listTax = new ArrayList<>();
                    for(int j=0; j<jres.getJSONArray("taxes_id").length(); j++)
                    {
                        // Each tax id is cast straight to Integer.
                        listTax.add((Integer) jres.getJSONArray("taxes_id").get(j));
                    }
                    art.setTax(listTax);
                }

                // A JSONException on any record skips the remaining records and the callback.
                lstArticle.add(art);
            }

            //retourne la list des articles
            mAsyncResponse.processFinish(lstArticle);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
