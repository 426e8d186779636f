package be.beldelix.commons;

import android.content.Context;
import android.os.AsyncTask;

import be.branovex.Odoo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchOObjects extends AsyncTask<String, Void, JSONObject> {

    // Odoo connection
    protected Odoo connection = null;
    // An instance of the object implementing AsyncResponse
    private AsyncResponse mAsyncResponse;
    private Context mContext = null;

    private JSONObject kwargs = null;

    public FetchOObjects() { }

    public FetchOObjects(Odoo connection, AsyncResponse listener){
        this.connection = connection;
        this.mAsyncResponse = listener;
    }

    public FetchOObjects (Odoo connection, JSONObject kwargs,  AsyncResponse listener){
        this.connection = connection;
        this.mAsyncResponse = listener;
        this.kwargs = kwargs;
    }

    /*
    The Parent implementation queries the Odoo server to get a list containing two-elements lists
    These lists contain first the ID then the name - {(id_1, name_1),...}
    A JSONObject is returned, or null on failure
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return connection.call_kw(params[0], "name_search", null, kwargs);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    Passes the list of all the fetched OObjects to the listener
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result == null) {
            return;
        }
        try {
            ArrayList<OObject> aList = new ArrayList<>();
            if (result.getJSONArray("result").length() > 0) {
                for(int i = 0; i < result.getJSONArray("result").length(); i++) {
                    aList.add(new OObject(result.getJSONArray("result").getJSONArray(i)));
                }
            }
            mAsyncResponse.processFinish(aList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
