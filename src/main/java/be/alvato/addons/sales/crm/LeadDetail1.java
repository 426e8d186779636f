/*
 * Fills and edits the first page of a lead's details: salesman, partner name, sales team, contact,
 * function, priority stars and category chips. newInstance puts a Lead in the arguments, and
 * onCreateView reads it back, shows its values and starts two background tasks: CallCateg for
 * category names and FindAvatar for the salesman's picture. The number of priority stars depends
 * on the server version. With five stars the stored priority runs the other way round, so
 * onCreateView and updateData convert in opposite directions. updateData copies the edited values
 * back into the same Lead.
 */
package be.alvato.addons.sales.crm;

import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.TextViewSolid;
import be.branovex.Odoo;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.rpc.exceptions.OVersionException;
import be.branovex.core.support.OUser;
import be.beldelix.Base64Helper;
import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadDetail1 extends CreateDetailAbstract {

    protected ImageView ivPicture;
    protected RatingBar priorityStar;
    /**
     * Star count of the priority bar, set in onCreateView from the user's server version.
     * updateData checks it to choose the conversion.
     */
    protected int NumPriority;

    /**
     * Stores the lead under the key "lead", the same key onCreateView reads. A null lead there
     * ends up as an empty Lead.
     */
    public static final LeadDetail1 newInstance(Lead lead) {
        LeadDetail1 leadetail = new LeadDetail1();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lead", lead);
        leadetail.setArguments(bundle);
        return leadetail;
    }

    public LeadDetail1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sales_detail_part1, container, false);

        // Versions below 8 keep five stars, version 8 gets four, and version 9 or later gets
        // three.
        NumPriority = 5;
        int version = OUser.current(getActivity()).getVersionNumber();
        if (version == 8)
            NumPriority = 4;
        else if (version >= 9)
            NumPriority = 3;

        connection = SalesBase.getmOdoo();
        sale = new LeadModelManager("lead", view);
        editList = sale.initEditText1();
        priorityStar = (RatingBar) view.findViewById(R.id.ratingBarPriority);
        // Needs editList and priorityStar already assigned, since it enables or disables both.
        setEditable(editMode);
        obj = (Lead) getArguments().getParcelable("lead");

        priorityStar.setNumStars(NumPriority);
        priorityStar.setMax(NumPriority);
        // In a RatingBar progress drawable, layer 2 holds the filled stars and layer 0 the
        // background, so filled stars take the accent color and empty ones grey.
        LayerDrawable stars = (LayerDrawable) priorityStar.getProgressDrawable();

        stars.getDrawable(2).setColorFilter(getActivity().getResources().getColor(R.color.accent),
                PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getActivity().getResources().getColor(R.color.grey_400),
                PorterDuff.Mode.SRC_ATOP);
        posPriority = 3;

        setListener();
        LinearLayout llSalesMan = (LinearLayout) view.findViewById(R.id.llSalesMan);

        // A missing lead becomes an empty one, and the salesman row is hidden.
        if (obj == null) {
            obj = new Lead();
            llSalesMan.setVisibility(View.GONE);
        }

        ivPicture = (ImageView) view.findViewById(R.id.avatarUser);
        // Started only after obj is known to be non-null, because CallCateg reads
        // obj.getCateg_ids() in the background.
        new CallCateg().execute();

        int i;
        posPriority = obj.getPriority();
        // Five-star mapping: stored 1 shows 5 stars, 2 shows 4, 3 stays 3, 4 shows 2 and 5 shows
        // 1, while 0 and other values pass through. With three or four stars the stored number is
        // used as the rating directly.
        if (NumPriority == 5) {
            // With five stars the stored priority runs the other way round
            i = obj.getPriority();
            switch (i) {
                case 1:
                    i = 5;
                    break;
                case 2:
                    i = 4;
                    break;
                case 4:
                    i = 2;
                    break;
                case 5:
                    i = 1;
                    break;
                default:
                    break;
            }

            posPriority = i;
        }
        priorityStar.setRating(posPriority);
        // String concatenation turns a null user into the text "null", which is how a missing
        // salesman is detected. Otherwise FindAvatar loads the picture by the user's id.
        String tempInfo = "" + this.obj.getUser_id();
        if (tempInfo.equals("null")) {
            tempInfo = getResources().getString(R.string.noSalesman);
        } else {
            FindAvatar mFindAvatar = new FindAvatar();
            mFindAvatar.execute(this.obj.getUser_id().getId());
        }

        editList.get(sale.USER_ID).setText(tempInfo);

        editList.get(sale.PARTNER_NAME).setText(obj.getPartner_name());

        tempInfo = "" + obj.getSection_id();

        if (tempInfo.equals("null")) {
            tempInfo = "";
        } else {
            // Only the text after the last slash is shown, so "Sales/Europe" shows as "Europe". A
            // name without a slash is shown whole.
            String[] wordsList = tempInfo.split("/");
            String wordShow = wordsList[wordsList.length - 1];
            tempInfo = wordShow;
        }

        editList.get(sale.SECTION_ID).setText(tempInfo);
        editList.get(sale.CONTACT_NAME).setText(obj.getContact_name());
        editList.get(sale.FUNCTION).setText(obj.getFunction());

        return view;
    }

    /**
     * Reverses the five-star mapping in onCreateView, so a lead that is loaded and saved keeps its
     * priority. The rating is cast to int, which drops any fraction.
     */
    @Override
    protected void updateData() {
        if (obj == null) {
            obj = new Lead();
        }
        int i;
        i = (int) priorityStar.getRating();
        if (NumPriority == 5) {
            String tmp = "";
            // Zero stars become an empty string rather than "0", which getPriority reads back as
            // 0. Two stars store "4", and three stay "3".
            if (i == 0)
                tmp = "";
            else if (i == 1)
                tmp = "5";
            else if (i == 2)
                tmp = "4";
            else if (i == 4)
                tmp = "2";
            else if (i == 5)
                tmp = "1";
            else
                tmp = "" + i;
            obj.setPriority(tmp);
        } else
            obj.setPriority("" + (int) priorityStar.getRating());

        // Prefixing "" turns the Editable from getText into a plain String.
        obj.setPartner_name("" + editList.get(sale.PARTNER_NAME).getText());
        obj.setContact_name("" + editList.get(sale.CONTACT_NAME).getText());
        obj.setFunction("" + editList.get(sale.FUNCTION).getText());
    }

    /**
     * Wires the category, sales team and salesman fields to pickers. The model names depend on the
     * server version, and a failure reading the version or the user's lang is printed, after which
     * the click does nothing more.
     */
    public void setListener() {
        editList.get(sale.CATEG_IDS).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the picker behind the normal click
                // does not also open.
                callDellCategorie();
                return true;
            }

        });

        editList.get(sale.CATEG_IDS).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Version 9 and later use crm.lead.tag and earlier versions use
                    // crm.case.categ, the same choice CallCateg makes.
                    int version = SalesBase.getmOdoo().getOdooVersion().getVersionNumber();
                    String dataModel = "crm.case.categ";
                    if (version >= 9)
                        dataModel = "crm.lead.tag";

                    // The user's language goes into the context of the picker request, along with
                    // crm.lead as the object name.
                    String param = "{context: {lang:\""
                            + connection.getmUserContext().getString("lang")
                            + "\" , object_name: \"crm.lead\"}}";


                    callUpdateCategorie(dataModel, "null", param,
                            sale.CATEG_IDS);
                } catch (JSONException | OVersionException e) {
                    e.printStackTrace();
                }
            }
        });

        editList.get(sale.SECTION_ID).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int ver = SalesBase.getmOdoo().getOdooVersion().getVersionNumber();
                    String dataModel = "crm.case.section";
                    // Above version 8 the sales team model is crm.team; version 8 and below use
                    // crm.case.section.
                    if (ver > 8) {
                        dataModel = "crm.team";
                    }
                    String param = "{context: {lang:\"" + connection.getmUserContext().getString("lang") + "\"}}";
                    callManyToOne(dataModel, "null", param, sale.SECTION_ID);
                } catch (JSONException | OVersionException e) {
                    e.printStackTrace();
                }
            }
        });

        editList.get(sale.USER_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dataModel = "res.users";
                // Uses the two-argument callManyToOne, which passes no context parameter.
                callManyToOne(dataModel, sale.USER_ID);
            }
        });

    }

    /**
     * Enabled fields get the primary text color and disabled ones the secondary color, and the
     * priority bar follows the same flag.
     */
    public void setEditable(Boolean editable) {
        Iterator it = editList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EditText> pairs = (Map.Entry<String, EditText>) it
                    .next();
            EditText et = pairs.getValue();
            et.setEnabled(editable);
            if (editable)
                et.setTextColor(getResources().getColor(R.color.primary_text));
            else
                et.setTextColor(getResources()
                        .getColor(R.color.secondary_text));
        }
        priorityStar.setEnabled(editable);
    }

    /**
     * Looks up one user's picture in the background, taking the user id as its only parameter. If
     * any step fails, avatar stays null and onPostExecute keeps the current picture.
     */
    public class FindAvatar extends AsyncTask<Integer, Void, Void> {

        protected Odoo connection = SalesBase.getmOdoo();
        protected String avatar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            int id_customer = params[0];
            try {
                // ResUsers supplies the name of the image field, which is both the field requested
                // and the key read back from the record.
                ResUsers res = new ResUsers(getActivity(), null);
                String field = res.getImageField();

                JSONObject specs = new JSONObject();
                JSONObject domain = new JSONObject();

                specs.accumulate("fields", field);

                // The id goes into the domain as quoted text, so user 5 gives [["id","=","5"]].
                domain.accumulate(
                        "domain",
                        new JSONArray("[[\"id\",\"=\",\""
                                + id_customer + "\"]]"));

                JSONObject data = connection.search_read("res.users", specs, domain, 0, 0, null, null);
                // Takes the first record. An empty result throws here and is caught below, which
                // leaves avatar null.
                JSONObject object = data.getJSONArray("records").getJSONObject(0);
                avatar = object.getString(field);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void update) {
            // Skips both null and the text "false"; any other value is decoded as a Base64 image.
            if (avatar != null && !avatar.equals("false")) {
                ivPicture.setImageBitmap(Base64Helper.getBitmapImage(
                        getActivity(), avatar));
            }
        }
    }

    /**
     * Loads display names for the lead's category ids, then shows each name as a chip in the
     * category field.
     */
    private class CallCateg extends AsyncTask<Void, Void, Boolean> {
        protected Odoo connection;

        @Override
        protected void onPreExecute() {
            // Fetches the connection from SalesBase on the UI thread before doInBackground uses
            // it.
            connection = SalesBase.getmOdoo();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                int ver = SalesBase.getmOdoo().getOdooVersion().getVersionNumber();
                String dataModel = "crm.case.categ";
                if (ver >= 9) {
                    dataModel = "crm.lead.tag";
                }

                categories = new ArrayList<OObject>();
                // The list's toString is wrapped in another pair of brackets, so ids [3, 7] become
                // [[3, 7]], a single argument holding the id list for name_get. A null list gives
                // [null].
                JSONArray ids = new JSONArray("[" + obj.getCateg_ids() + "]");
                JSONObject kwargs = new JSONObject("{context: {lang:\""
                        + connection.getmUserContext().getString("lang")
                        + "\" , object_name: \"crm.lead\"}}");

                JSONObject result = connection.call_kw(
                        dataModel, "name_get", ids, kwargs);
                // Each entry of the result array is itself an array that becomes one OObject.
                JSONArray tix = result.getJSONArray("result");
                for (int i = 0; i < tix.length(); i++) {
                    OObject objs = new OObject(tix.getJSONArray(i));
                    categories.add(objs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean update) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int size = 0;
            for (OObject cat : categories) {
                TextViewSolid tv = new TextViewSolid(getActivity());
                // Each category is shown as a chip image over its own text
                BitmapDrawable drawable = (BitmapDrawable) TextViewSolid.convertViewToDrawable(
                        tv.createTextView(cat.toString()));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.append(cat.toString() + " ");
                ImageSpan span = new ImageSpan(drawable);
                // The span covers the category text but not the trailing space. For "Hot" then
                // "VIP": after "Hot " the builder length is 4 and the span covers 0 to 3; after
                // "VIP " the length is 8 and the span covers 4 to 7.
                builder.setSpan(span, (builder.length() - (cat.toString().length() + 1)), builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                size++;

            }
            editList.get(sale.CATEG_IDS).setText(builder);
            // With no categories, the field is set to plain empty text instead of the empty
            // builder.
            if( size == 0 ){
                editList.get(sale.CATEG_IDS).setText("");
            }
        }
    }

}
