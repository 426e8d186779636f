/*
 * Fetches sale taxes from the Odoo server in the background and hands them to the callback as a
 * list of OObject with id and name. doInBackground builds a domain and field list and runs
 * search_read on account.tax, and onPostExecute parses the result on the UI thread. Without idTax
 * every sale tax is fetched; with it, only the listed ids.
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

public class CallFindTax extends AsyncTask<Void, Void, Void> {

    private AsyncResponse mAsyncResponse = null;
    private JSONObject resultObj;
    private String idTax;

    public CallFindTax(String idTax, AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
        this.idTax = idTax;
    }

    public CallFindTax(AsyncResponse asyncResponse) {
        mAsyncResponse = asyncResponse;
        idTax = idTax;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{

            JSONObject jcriteria = new JSONObject();
            JSONArray jcondition = null;

            // init condition where
            if(idTax != null) {
                // idTax is placed into the JSON text as it is, so it must be a JSON array literal
                // such as [1,2].
                jcondition = new JSONArray("[[\"type_tax_use\",\"=\",\"sale\"],[\"id\",\"in\"," + idTax + "]]");
            } else {
                jcondition = new JSONArray("[[\"type_tax_use\",\"=\",\"sale\"]]");
            }

            jcriteria.accumulate("domain", jcondition);

            JSONObject jcriteriaField = new JSONObject();
            jcriteriaField.accumulate("fields", "name");

            // Any exception here leaves resultObj null.
            resultObj = SalesBase.getmOdoo().search_read("account.tax",jcriteriaField, jcriteria, 0, 0, null, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void resultVoid) {

        ArrayList<OObject> lstTax = new ArrayList<>();
        try {
            // A null result produces no callback at all.
            if (resultObj != null) {
                // length gives the record count and records holds the rows, each read for id and
                // name.
                int nb = resultObj.getInt("length");

                for(int i=0; i<nb;i++)
                {
                    OObject tax = new OObject();
                    JSONObject jres = resultObj.getJSONArray("records").getJSONObject(i);
                    tax.setId(jres.getInt("id"));
                    tax.setName(jres.getString("name"));
                    lstTax.add(tax);
                }

                //retourne la list des taxes
                mAsyncResponse.processFinish(lstTax);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
