/*
 * Loads the status filters for the sales screens in the background and hands them to two listeners
 * on the UI thread. When crm is set, it reads stage ids and names from the CRM stage model, chosen
 * by server version. When sale is set, it asks for the sale order field definitions and turns the
 * state selection into filters. onPostExecute builds StatusFiltre objects and colors them through
 * instalColor. It then passes the list to the first listener and a FieldsNameSale, built from the
 * field definitions, to the second.
 */
package be.alvato.addons.sales;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;

import be.alvato.R;
import be.branovex.core.rpc.exceptions.OVersionException;
import be.beldelix.commons.AsyncResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both flags can be set, in which case both server reads happen in one pass and their filters end
 * up in the same list.
 */
public class CallStates extends AsyncTask<Void, Void, Void> {

    /**
     * Holds the CRM stage search result; it stays null when crm is false or the read fails, and
     * that skips the CRM branch in onPostExecute.
     */
    JSONObject  jObject;
    JSONObject jFields=new JSONObject();

    JSONObject context=new JSONObject();
    JSONObject jObject2;

    private AsyncResponse mAsyncResponse,mAsyncResponse2;
    private ArrayList<StatusFiltre> listStat;
    private FieldsNameSale listFieldsName;
    protected boolean crm;
    protected boolean sale;

    /**
     * Maps a filter name to its color, so equal names share one color; instalColor creates it on
     * first use.
     */
    protected HashMap<String, String> model_colors;
    protected TypedArray tag_colors;
    /**
     * Index of the next palette color to hand out; it wraps back to 0 at the end of tag_colors.
     */
    protected int tag_color_count = 0;

    public CallStates(Context con,boolean crm,boolean sale,AsyncResponse mAsyncResponse,AsyncResponse mAsyncResponse2) {
        this.mAsyncResponse=mAsyncResponse;
        this.mAsyncResponse2=mAsyncResponse2;
        this.crm=crm;
        this.sale=sale;
        // Without a Context no palette is loaded, and instalColor then leaves every color null.
        if(con!=null){this.tag_colors = con.getResources().obtainTypedArray(R.array.letter_tile_colors);}

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh list for each run, filled only in onPostExecute.
        listStat=new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            if(crm){
                String obj_param="";
                // Stage model was renamed in Odoo 9
                if(SalesBase.getmOdoo().getOdooVersion().getVersionNumber()>=9){
                    obj_param="crm.stage";
                }else{
                    obj_param="crm.case.stage";
                }
                // Calling accumulate twice on the same key turns "fields" into the array
                // ["id","name"], the columns to read.
                jFields.accumulate("fields", "id" );
                jFields.accumulate("fields", "name" );

               jObject=SalesBase.getmOdoo().search_read(obj_param, jFields,null,0, 100, null,null);
            }if(sale){
                context.put("context", SalesBase.getmOdoo().getmUserContext());
                jObject2=SalesBase.getmOdoo().call_kw("sale.order","fields_get", null,context);
            }

        } catch (JSONException | OVersionException | IOException e) {
            // A failure leaves the matching result null; onPostExecute still runs and reports
            // whatever could be built.
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        try {

            if(crm && jObject!=null){
               JSONArray jArray = jObject.getJSONArray("records");
               // The loop count comes from the server's length value rather than jArray.length();
               // if the two differ, getJSONObject throws and the catch below skips both callbacks.
               int jarrLength =  Integer.parseInt(jObject.getString("length"));
               for (int i = 0; i < jarrLength ; i++) {
                    StatusFiltre sFiltre = new StatusFiltre();
                    sFiltre.setId(jArray.getJSONObject(i).getString("id"));
                    if(!jArray.getJSONObject(i).isNull("name")){
                        sFiltre.setName(jArray.getJSONObject(i).getString("name"));
                    }
                    if(!jArray.getJSONObject(i).isNull("type")){
                        sFiltre.setTypeObj(jArray.getJSONObject(i).getString("type"));
                    }
                    // On servers from version 10 the type read above is overwritten with "both"
                    // for every stage.
                    try {
                        if(SalesBase.getmOdoo().getOdooVersion().getVersionNumber()>=10){
                            sFiltre.setTypeObj("both");
                        }
                    } catch (OVersionException e) {
                        e.printStackTrace();
                    }
                    if(!jArray.getJSONObject(i).isNull("state")){
                        sFiltre.setTypeState(jArray.getJSONObject(i).getString("state"));

                    }
                    sFiltre.setChecked(false);

                    StatusFiltre sFiltre2=instalColor(sFiltre);
                    listStat.add(sFiltre2);

                }
            }

            if(sale && jObject2!=null){

                JSONObject result=jObject2.getJSONObject("result");
                JSONObject state=result.getJSONObject("state");
                JSONArray  selection=state.getJSONArray("selection");

                for (int i = 0; i < selection.length() ; i++) {


                    StatusFiltre status=new StatusFiltre();

                    // Each selection entry is a [value, label] pair: the value becomes id and
                    // typeState, the label becomes the name. For example, ["draft","Quotation"]
                    // gives id "draft" and name "Quotation".
                    JSONArray arrayState=selection.getJSONArray(i);

                    status.setId(arrayState.get(0).toString());
                    status.setName(arrayState.get(1).toString());
                    status.setTypeState(arrayState.get(0).toString());
                    status.setChecked(false);


                    StatusFiltre sFiltre2=instalColor(status);

                    // The draft, sent and cancel states count as quotations and every other state
                    // as a sale order; for example, "sale" gets "SO".
                    if(sFiltre2.getTypeState().equals("draft") || sFiltre2.getTypeState().equals("sent") || sFiltre2.getTypeState().equals("cancel")){
                        sFiltre2.setTypeObj("quotation");
                    }else{
                        sFiltre2.setTypeObj("SO");
                    }

                    listStat.add(sFiltre2);
                }
                // Only assigned here, so the second listener receives null when sale is false or
                // the fields call failed.
                listFieldsName =new FieldsNameSale(result);
            }

            // Both callbacks fire only if no JSONException was thrown above.
            mAsyncResponse.processFinish(listStat);
            mAsyncResponse2.processFinish(listFieldsName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each distinct name a palette color in order of first appearance and reuses it
     * afterwards: with three colors, names A, B, C, D get colors 0, 1, 2, 0. Returns the same
     * object it was given.
     */
    public StatusFiltre instalColor(StatusFiltre sFiltre){

        if(model_colors== null){
            model_colors= new HashMap<>();
        }

        String model_name = sFiltre.getName();
        if(!model_colors.containsKey(model_name)){
            // With no palette the name is never stored, so the lookup below yields a null color.
            if(tag_colors!=null){
                model_colors.put(model_name, tag_colors.getString(tag_color_count));
                tag_color_count++;
                if(tag_color_count == tag_colors.length()){
                    tag_color_count = 0;
                }
            }


        }
        sFiltre.setColor(model_colors.get(model_name));
        return sFiltre;
    }
}
