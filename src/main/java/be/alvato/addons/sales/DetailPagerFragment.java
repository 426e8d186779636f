/*
 * Base fragment for the detail screen of a CRM lead or a sale order, whose load, create and edit
 * steps run as AsyncTasks against the server. Information_detail reads one record by id, fills the
 * header fields and builds the pager of subclass pages. OppCreate, LeadCreate and LeadEdit call
 * CollectObjFragm on the UI thread, then send create or write calls. idOERP and the connection are
 * static, shared by every instance, and the connection is only assigned when Information_detail
 * starts. Subclasses supply the pages, the collection step, the reload and the state display.
 */
package be.alvato.addons.sales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import be.alvato.R;
import be.alvato.addons.sales.crm.Lead;
import be.alvato.addons.sales.crm.LeadEdition;
import be.alvato.addons.sales.quotations.SaleOrder;
import be.alvato.addons.sales.quotations.SaleOrderEdition;
import be.melmenix.pagerList.MyViewPager;
import be.branovex.Odoo;
import be.branovex.base.addons.ir.IrAttachment;
import be.beldelix.GsonHelper;
import be.beldelix.commons.AsyncResponse;

import com.gc.materialdesign.views.ButtonFloat;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The methods below use the view fields without null checks, so subclasses assign those views
 * before calling objEnabled, checkRequirements, fillStateTv or initPager.
 */
public abstract class DetailPagerFragment extends Fragment{

    protected SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Server id of the record on screen; being static, it is shared across all instances and
     * overwritten by each create.
     */
    protected static int idOERP;

    protected View view;
    /**
     * Static connection, assigned in Information_detail.onPreExecute and used by the create, edit
     * and attachment calls.
     */
    protected static Odoo connection;
    /**
     * Pending attachment content; updateCV does nothing while it is null and sets it back to null
     * after linking.
     */
    protected String mAttachment;

    protected Lead objLead;
    protected LeadEdition objLeadEdition;
    protected SaleOrder objSO;
    protected SaleOrderEdition objSOEdition;
    protected boolean editMode=false;
    /**
     * Server id of the currently linked attachment, or -1 when there is none; replaced after each
     * upload.
     */
    protected int idLink=-1;
    protected TextView dateCreat;
    protected EditText edname;
    protected EditText edState;
    protected EditText edDescription;
    protected static String ID="id";
    protected MyViewPager mViewPager;
    protected CirclePageIndicator mIndicator;
    protected ImageView ivButtonCard;
    protected ButtonFloat btValidate;
    protected MenuItem btToOpp;
    protected String typeElement;
    /**
     * Set to true by fillStateTv when the current stage or state matches the given name; nothing
     * in this class resets it.
     */
    protected boolean lostStatus=false;
    /**
     * Many2many command text for attachment_ids, built by updateCV.
     */
    protected String mAttachmentId="";
    protected StatusFiltre stage;

    /**
     * The flag is inverted: true locks the fields and shows the edit icon with secondary text
     * color, false unlocks them and shows the accept icon. For example, objEnabled(true) gives a
     * read-only view.
     */
    public void objEnabled(Boolean enabled){
        edState.setEnabled(!enabled);
        edname.setEnabled(!enabled);
        edDescription.setEnabled(!enabled);
        ivButtonCard.setEnabled(!enabled);
        if(!enabled){
            btValidate.setDrawableIcon(getResources().getDrawable(R.drawable.ic_action_accept));
            edState.setTextColor(getResources().getColor(R.color.primary_text));
            edname.setTextColor(getResources().getColor(R.color.primary_text));
            edDescription.setTextColor(getResources().getColor(R.color.primary_text));
        }else{
            btValidate.setDrawableIcon(getResources().getDrawable(R.drawable.ic_action_edit));
            edState.setTextColor(getResources().getColor(R.color.secondary_text));
            edname.setTextColor(getResources().getColor(R.color.secondary_text));
            edDescription.setTextColor(getResources().getColor(R.color.secondary_text));
        }

    }

    protected abstract void CollectObjFragm();
    public abstract void callInformationDetail();

    /**
     * Builds a new adapter over the subclass pages on each call. A NullPointerException, for
     * instance from getActivity() returning null after detaching, is logged instead of crashing.
     */
    public void initPager() {
        List<Fragment> fragments = getFragments();

        try {

            mSectionsPagerAdapter = new SectionsPagerAdapter(getActivity().getSupportFragmentManager(), fragments, getActivity());
            mSectionsPagerAdapter.notifyDataSetChanged();
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // Setting the offscreen limit to the fragment count keeps every page alive while
            // swiping.
            mViewPager.setOffscreenPageLimit(fragments.size());
            mIndicator.setViewPager(mViewPager);
        } catch (NullPointerException nep) {
            nep.printStackTrace();
        }
    }

    protected abstract List<Fragment> getFragments();

    /**
     * Only the name is required; an empty name puts the noSubject error on the field and returns
     * false.
     */
    public boolean checkRequirements(){
        boolean valid = true;
        if(edname.getText().toString().isEmpty()){
            edname.setError(getResources().getString(R.string.noSubject));
            valid = false;
        }
        return valid;
    }

    /**************************************************************/
    /********************Mise à jour de CV*************************/
    /**************************************************************/

    public class DeleteCV extends AsyncTask<Integer, Void, Boolean> {

        Integer id;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Unlinks the attachment passed as the first parameter, sent as [[id]]; if it is the
         * linked one, idLink goes back to -1. Returns false only when the call yields null; an
         * exception is logged and true is still returned.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            id = params[0];
            try {
                JSONArray attachment_ids = new JSONArray("["+"[" + id + "]"+"]");
                JSONObject res = connection.call_kw("ir.attachment","unlink",attachment_ids);
                if (idLink == id) idLink= -1;
                if(res==null){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }

    /**
     * Uploads mAttachment as a new attachment and links it to the current lead through
     * attachment_ids, first starting an asynchronous delete of the previously linked one. Called
     * by the create and edit tasks once idOERP is known.
     */
    public void updateCV(){
        try {
            if(mAttachment!=null){
                if(idLink!=-1){
                    new DeleteCV().execute(idLink);
                }
                // Builds the attachment values for record idOERP under model crm.lead, then tags
                // them with index_content and description.
                JSONObject res = IrAttachment.createAttachment(idOERP, new Date().toString(), mAttachment,"crm.lead");
                res.put("index_content","image");
                res.put("description","imageCV");
                if(mAttachment!=null){
                    int id= uploadAttachment(res);
                    idLink = id;
                    // Command 4 links an existing id to a many2many field; for example, id 57
                    // gives "[4,57,false]", which is sent below as [[4,57,false]].
                    mAttachmentId="[4,"+id+",false]";
                }
                JSONArray lObj_params = new JSONArray();
                lObj_params.put(idOERP);
                JSONObject args = new JSONObject();
                args.put("attachment_ids",new JSONArray("["+mAttachmentId+"]"));
                lObj_params.put(args);
                // The write arguments are [idOERP, {attachment_ids: ...}].
                connection.call_kw("crm.lead","write",lObj_params);
                // Clearing the content makes a repeated call do nothing until a new attachment is
                // set.
                mAttachment=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the attachment values as the single create argument and returns the new id read from
     * result, or 0 if the call or parsing fails.
     */
    public int uploadAttachment(JSONObject res){
        try {
            JSONArray lObj_params = new JSONArray("["+res+"]");
            JSONObject attachment= connection.call_kw("ir.attachment", "create",lObj_params);
            return attachment.getInt("result");
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shows etapeValue in edState as a chip image: colored with white text when stageList holds a
     * matching StatusFiltre, default style otherwise. It then flags lostStatus when the shown
     * lead's stage name or the order's state equals stageListString.
     */
    public void fillStateTv(String etapeValue,ArrayList<StatusFiltre> stageList, String stageListString){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        TextViewSolid tvSolid=new TextViewSolid(getActivity(),edState);
        // The match depends on StatusFiltre.equals against an object built from etapeValue alone.
        int index= stageList.indexOf(new StatusFiltre(etapeValue));
        TextView tvS=null;
        if(index!=-1){
            tvS=tvSolid.createTextView(etapeValue, stageList.get(index).getColor());
            tvS.setTextColor(Color.WHITE);

        }else{
            tvS=tvSolid.createTextView(etapeValue);

        }
        BitmapDrawable bd = (BitmapDrawable) TextViewSolid.convertViewToDrawable(tvS);
        // An ImageSpan needs bounds to draw, so they are set to the bitmap's own size.
        bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

        ssb.append(""+etapeValue);
        // The span covers exactly the appended text, so those characters are drawn as the chip
        // image.
        ssb.setSpan(new ImageSpan(bd),ssb.length()-etapeValue.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        edState.setText(ssb);

        if (objLead!=null){
            if(objLead.getStage_id().getName().equals(stageListString)){
                lostStatus = true;
            }
        }if (objSO!=null){
            if(objSO.getState().equals(stageListString)) {
                lostStatus = true;
            }
        }
    }

    public abstract void fillStateTv(String nameStat);

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        protected final List<Fragment> fragments;
        Context context;

        /**
         * Takes a raw List of fragments; getItem and getCount read the list passed in directly.
         */
        public SectionsPagerAdapter(FragmentManager fm, List fragments, Context context) {
            super(fm);
            this.fragments = fragments;
            this.context = context;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged
            // instead of being kept by position.
            return POSITION_NONE;
        }

    }

    public class OppCreate extends AsyncTask<Void, Void, JSONObject> {


        JSONObject jObject;
        String mAttachment;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the subclass can read its views and fill objLeadEdition
            // before the background call.
            CollectObjFragm();

        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                if(objLeadEdition!=null){
                    JSONObject context = new JSONObject();
                    // The call context sets opportunity as both the stage type and the default
                    // type, with the fr_BE language.
                    context.accumulate("context",new JSONObject("{lang: \"fr_BE\", stage_type: \"opportunity\", default_type: \"opportunity\"}"));
                    String json = GsonHelper.mBuilder().toJson(objLeadEdition) ;
                    JSONObject jsonObject = new JSONObject(json);
                    // categ_ids is put in after Gson serialization, replacing whatever Gson wrote
                    // under that key.
                    jsonObject.put("categ_ids",objLeadEdition.getCateg_ids());
                    JSONArray lObj_params = new JSONArray("["+jsonObject+"]");
                    jObject= connection.call_kw("crm.lead", "create",lObj_params,context);
                    // The new record id replaces the shared idOERP, so updateCV attaches the file
                    // to this lead.
                    idOERP=Integer.parseInt(jObject.get("result").toString());
                    updateCV();
                }


            } catch(Exception e) {
                e.printStackTrace();
            }
            // Always returns null; the outcome shows only through idOERP and the attachment
            // upload.
            return null;
        }


    }

    public class LeadCreate extends AsyncTask<Void, Void, Boolean> {

        JSONArray jlistarrOrderLine=new JSONArray();
        public  LeadCreate(){

        }
        /**
         * Order lines given here become the order_line value of a new sale order; the default is
         * an empty array.
         */
        public  LeadCreate(JSONArray jlistarrOrderLine ){
            this.jlistarrOrderLine=jlistarrOrderLine;
        }

        @Override
        protected void onPreExecute() {
            // Collection runs only when no sale order edit object is present yet.
            if(objSOEdition==null){
                CollectObjFragm();
            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A lead and a sale order are both created when both edit objects are set.
                if(objLeadEdition!=null){
                    String json = GsonHelper.mBuilder().toJson(objLeadEdition) ;
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("categ_ids",objLeadEdition.getCateg_ids());
                    JSONArray lObj_params = new JSONArray("["+jsonObject+"]");
                    JSONObject jObject= connection.call_kw("crm.lead", "create",lObj_params);
                    idOERP=Integer.parseInt(jObject.get("result").toString());
                    updateCV();
                }
                if(objSOEdition!=null){
                    String json = GsonHelper.mBuilder().toJson(objSOEdition) ;
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("order_line",jlistarrOrderLine);
                    JSONArray jsonArray= new JSONArray("[[6, false, [1]]])");
                    // Replaces any tag_ids from the serialized order with the fixed array above.
                    jsonObject.put("tag_ids",jsonArray);

                    JSONArray lObj_params = new JSONArray("["+jsonObject+"]");
                    JSONObject jObject= connection.call_kw("sale.order", "create",lObj_params);
                    idOERP=Integer.parseInt(jObject.get("result").toString());
                    // Reloads the detail view for the newly created order.
                    callInformationDetail();


                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class LeadEdit extends AsyncTask<Void, Void, Boolean> {

        JSONArray jlistarrOrderLine=new JSONArray();

        public  LeadEdit(){

        }
        public  LeadEdit(JSONArray jlistarrOrderLine ){
            this.jlistarrOrderLine=jlistarrOrderLine;
        }


        @Override
        protected void onPreExecute() {
            // Unlike LeadCreate, editing always collects the current field values first.
            CollectObjFragm();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONArray lObj_params = null;

                if(objLeadEdition!=null){
                    String json = GsonHelper.mBuilder().toJson(objLeadEdition) ;
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("categ_ids",objLeadEdition.getCateg_ids());
                    // Write arguments take the form [[id], values]; for example, idOERP 42 gives
                    // [[42],{...}].
                    lObj_params = new JSONArray("[[" + idOERP + "]," + jsonObject + "]");
                    connection.call_kw("crm.lead", "write", lObj_params);
                    updateCV();
                }
                if(objSOEdition!=null){
                    String json = GsonHelper.mBuilder().toJson(objSOEdition) ;
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("order_line",jlistarrOrderLine);
                    // "0-0-0" is treated as an unset date and dropped, so the write does not send
                    // date_order.
                    if(jsonObject.getString("date_order").equals("0-0-0")) {
                        jsonObject.remove("date_order");
                    }
                    lObj_params = new JSONArray("[[" + idOERP + "]," + jsonObject + "]");
                    connection.call_kw("sale.order", "write", lObj_params);
                    callInformationDetail();

                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }

    }



    public class Information_detail extends AsyncTask<String, Void, Void>  {

        String model=null;
        private AsyncResponse mAsyncResponse;
        JSONObject jObject;
        JSONArray jArray;

        /**
         * The listener receives the raw record JSON before the header fields are filled.
         */
        public  Information_detail(AsyncResponse mAsyncResponse){
            this.mAsyncResponse=mAsyncResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the shared static connection that the other tasks in this class use.
            connection=SalesBase.getmOdoo();
        }

        @Override
        protected Void doInBackground(String... params) {


            // params[0] is the record id as text and params[1] the model; an id of -1 skips the
            // read, which leaves model null so onPostExecute only builds the pager.
            int id=Integer.parseInt(params[0]);
            if(id!=-1){

                model=params[1];
                JSONObject jFields = new JSONObject();
                try {
                    // The domain [["id","=",id]] with a limit of 1 fetches just that record.
                    jFields.accumulate("domain", new JSONArray("[[\"id\",\"=\","+id+"]]"));
                    jObject=connection.search_read(model, null,jFields,0, 1, null,null );
                    jArray = jObject.getJSONArray("records");
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(model!=null){
                    // Takes the first record; an empty result throws here, and the catch skips
                    // filling the fields.
                    jObject=jArray.getJSONObject(0);
                    mAsyncResponse.processFinish(jObject);
                    // Any model other than crm.lead is parsed as a sale order.
                    if (model.equals("crm.lead")){
                        objLead = GsonHelper.mBuilder().fromJson(jObject.toString(), Lead.class);
                        dateCreat.setText(objLead.getCreate_date());
                        edname.setText(objLead.getName());
                        edDescription.setText(objLead.getDescription());

                        if(objLead.getStage_id()!=null){
                            fillStateTv(objLead.getStage_id()+"");
                        }


                    }else{
                        objSO = GsonHelper.mBuilder().fromJson(jObject.toString(), SaleOrder.class);
                        dateCreat.setText(objSO.getCreate_date());
                        if (typeElement.equals("quotation")) {
                            edname.setText(getResources().getString(R.string.quotName) + " " + objSO.getName());
                        } else {
                            edname.setText(getResources().getString(R.string.SOName) + " " + objSO.getName());
                        }

                        edDescription.setText(objSO.getNote());
                        String nameAddedSt="";
                        // The state label is looked up among quotation statuses first, then among
                        // sale order statuses; within a list the last match wins. If nothing
                        // matches, edState is left unchanged.
                        for (StatusFiltre sF : SalesBase.getListStatQuot()) {
                            if(sF.getTypeState().equals(""+objSO.getState())){
                                nameAddedSt=sF.getName();
                            }
                        }
                        if(nameAddedSt.isEmpty()){
                            for (StatusFiltre sF : SalesBase.getListStatSO()) {
                                if(sF.getTypeState().equals(""+objSO.getState())){
                                    nameAddedSt=sF.getName();
                                }
                            }
                        }
                        if(!nameAddedSt.isEmpty()){
                            fillStateTv(nameAddedSt);
                        }

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed outside the try, so the pager is built even when loading or parsing failed.
            initPager();

        }

    }

}
