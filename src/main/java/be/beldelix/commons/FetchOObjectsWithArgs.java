package be.beldelix.commons;

import android.util.Log;

import be.branovex.Odoo;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class allows the caller to send some argument to Odoo - useful for querying without search results for example</p>
 */

public class FetchOObjectsWithArgs extends FetchOObjects {
    public FetchOObjectsWithArgs(Odoo connection, AsyncResponse listener) {
        super(connection, listener);
    }

    /**
     * Concept is almost the same as the parent, however we also pass arguments (args) and keyword arguments (kwargs) to name_search
     * @param params []: table_name, json_rep_of_jsonarray_args, json_rep_of_json_kwargs ("null" for none)
     * @return the server response, or null on failure
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONArray jparams = null;
        JSONObject jkwargs = null;
        try {
            Log.e("FetchOObjectsWithArgs", "doInBackground: " + params[0] + params[1] + params[2]);

            if (!params[1].equals("null")) {
                jparams = new JSONArray(params[1]);
            }

            if (!params[2].equals("null")) {
                jkwargs = new JSONObject(params[2]);
            }
        } catch (JSONException e) {
            // Unparsable arguments are left out of the call
            e.printStackTrace();
        }

        try {
            return connection.call_kw(params[0], "name_search",jparams, jkwargs);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
