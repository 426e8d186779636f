/*
 * Shows one dashboard chart for the Action passed in its arguments. BoardLoader loads the action
 * on a background thread, builds mGraph from the action's model and name, and fetches grouped data
 * with read_group. The result goes to ChartHelper, which draws the chart. The measures spinner
 * feeds a new measure back into mGraph, which triggers ReadGroup to fetch and redraw. The toolbox
 * icons switch between bar, pie and line charts, and a popup menu saves or shares the chart image
 * once storage permission is held. The chart view is kept as the last child of lltChart, so
 * replacing it means removing that child before adding the new one.
 */
package be.alvato.addons.dashboards;

import android.Manifest;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.partners.utils.ShareUtil;
import be.branovex.App;
import be.branovex.OArguments;
import be.branovex.Odoo;
import be.branovex.core.support.OdooCompatActivity;
import be.branovex.core.tools.permissions.DevicePermissionHelper;
import be.branovex.core.utils.OControls;
import be.beldelix.OPopupMenu;

import com.github.mikephil.charting.charts.Chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Key under which newInstance stores the Action parcel and onCreateView reads it back.
     */
    private static final String ARG_SECTION_BOARD = "SECTION_BOARD";

    private static final String ARG_NUMERAL_FIELDS = "NUMERAL_FIELDS";

    /**
     * Chart currently displayed; it stays null until the first createChart, which is why
     * callMenuOptions checks it.
     */
    Chart mChart;
    ChartHelper mChartHelper;

    Action mAction;
    App mApp;

    Spinner spnMeasures;
    ArrayAdapter<Field> measuresAdapter;
    /**
     * Backing list of the measures spinner; createChart appends the graph's values field only when
     * it is not already present, so entries are never duplicated or removed.
     */
    ArrayList<Field> mMeasuresValues;
    /**
     * Assigned by BoardLoader on its worker thread and afterwards read and changed by the UI
     * listeners and ReadGroup.
     */
    Graph mGraph;
    View mView;
    LinearLayout chartBoxFragment;
    /**
     * Server client taken from the static DashboardsBase.mOdoo when the view is created.
     */
    Odoo odoo;
    /**
     * Newly creates a instance of fragment to display board
     *
     * @param action
     * @return
     */
    public static DashboardsFragment newInstance(Action action) {
        // Parcelling the Action into the arguments lets the fragment be recreated with the same
        // board.
        DashboardsFragment fragment = new DashboardsFragment();
        Bundle arg = new Bundle();
        arg.putParcelable(ARG_SECTION_BOARD, action);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Called first time to create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboards, container, false);
        getActivity().setTheme(R.style.BHC); //To change theme of fragment only
        mAction = getArguments().getParcelable(ARG_SECTION_BOARD);
        odoo = DashboardsBase.mOdoo;
        mApp = (App) getActivity().getApplicationContext();
        // Loading starts only when an action was passed and the app reports a network; otherwise
        // no data is requested for this view.
        if (mAction != null && mApp.inNetwork()) {
            new BoardLoader(mAction).execute();
        }
            // These views are set up after the task is started, which is fine because
            // onPostExecute runs on the UI thread only after onCreateView has returned, so
            // createChart finds them ready.
            mMeasuresValues = new ArrayList<>();
            chartBoxFragment = mView.findViewById(R.id.lltChart);
            spnMeasures = mView.findViewById(R.id.spnMeasures);
            // Tints the spinner background with the secondary_icons colour using SRC_ATOP.
            spnMeasures.getBackground().setColorFilter(getResources().getColor(R.color.secondary_icons), PorterDuff.Mode.SRC_ATOP);
            measuresAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mMeasuresValues);
            measuresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnMeasures.setAdapter(measuresAdapter);
            listenChartOptions();

        return mView;
    }

    /**
     * Method to listen chart toolbox options
     */
    public void listenChartOptions() {
        ImageView chartOptions = chartBoxFragment.findViewById(R.id.imgChartOptions);
        chartOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayChartOptions();
            }
        });

        chartBoxFragment.findViewById(R.id.imgBarChart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mChartHelper is null until data has loaded, and mGraph is set before it, so the
                // check also keeps mGraph usable; the type comparison skips rebuilding the chart
                // already shown.
                if (mChartHelper != null && mGraph.getType() != Graph.ChartTypes.BAR) {
                    mChart = mChartHelper.createChart(Graph.ChartTypes.BAR);
                    changeChartType(mChart, Graph.ChartTypes.BAR);
                }
            }
        });
        chartBoxFragment.findViewById(R.id.imgPieChart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChartHelper != null && mGraph.getType() != Graph.ChartTypes.PIE) {
                    mChart = mChartHelper.createChart(Graph.ChartTypes.PIE);
                    changeChartType(mChart, Graph.ChartTypes.PIE);
                }
            }
        });
        chartBoxFragment.findViewById(R.id.imgLineChart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChartHelper != null && mGraph.getType() != Graph.ChartTypes.LINE) {
                    mChart = mChartHelper.createChart(Graph.ChartTypes.LINE);
                    changeChartType(mChart, Graph.ChartTypes.LINE);
                }
            }
        });
    }

    /**
     * Method to change type of chart if user wants to change
     *
     * @param newView
     * @param type
     */
    public void changeChartType(View newView, Graph.ChartTypes type) {
        // Removes the current chart, the last child, and adds the new one; storing the type in
        // mGraph makes later measure reloads redraw with the chosen type.
        chartBoxFragment.removeViewAt(chartBoxFragment.getChildCount() - 1);
        chartBoxFragment.addView(newView);
        mGraph.setType(type);
    }

    /**
     * Method to display options in chart menu dialog
     */
    public void displayChartOptions() {
        OPopupMenu popup = new OPopupMenu(getActivity(), mView.findViewById(R.id.imgChartOptions));
        popup.inflate(R.menu.dashboard_chart_options_menu);
        popup.setOnMenuItemClickListener(new OPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                DevicePermissionHelper permissionHelper = new DevicePermissionHelper((OdooCompatActivity) getActivity());
                // Both save and share require WRITE_EXTERNAL_STORAGE; if it is granted later, the
                // same menu item is replayed from the listener.
                if (permissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    callMenuOptions(item);
                } else {
                    permissionHelper.requestToGrantPermission(
                            new DevicePermissionHelper.PermissionGrantListener() {
                                @Override
                                public void onPermissionGranted() {
                                    callMenuOptions(item);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    Toast.makeText(getActivity(),
                                            R.string.toast_permission_download_storage,
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onPermissionRationale() {
                                    Toast.makeText(getActivity(),
                                            R.string.toast_permission_download_storage_help,
                                            Toast.LENGTH_LONG).show();
                                }
                            },
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Method to calling menu option
     *
     * @param item
     */
    private void callMenuOptions(MenuItem item) {
        // Without a chart there is nothing to save or share.
        if (mChart == null) return;
        switch (item.getItemId()) {
            case R.id.ic_image_save:
                // The file name is the app name followed by Date's text, with every run of
                // whitespace turned into a single underscore.
                String name = getString(R.string.app_name) + new Date();
                name = name.replaceAll("\\s+", "_");
                // Saves the chart image at quality 100.
                mChart.saveToGallery(name, 100);
                Toast.makeText(getActivity(), R.string.toast_image_saved, Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.ic_image_share:
                ShareUtil.shareBitmap(getActivity(), mChart.getChartBitmap());
                break;
        }
    }

    /**
     * Method to create new chart
     *
     * @param result
     */
    private void createChart(JSONObject result, Boolean replace) {
        // Reload path used by ReadGroup: removing the existing chart first means the new one
        // replaces it instead of stacking under it.
        chartBoxFragment.removeViewAt(chartBoxFragment.getChildCount() - 1);
        createChart(result);
    }

    /**
     * First-load path: builds ChartHelper from the server result and mGraph, syncs the spinner
     * with the measure in use, attaches the chart and hides the progress indicator.
     */
    private void createChart(JSONObject result) {
        Log.d("be.alvato.addons.dashboards.DashboardsFragment", "createChart: " + mGraph);
        mChartHelper = new ChartHelper(getActivity(), result, mGraph);
            if (!mMeasuresValues.contains(mGraph.getValuesField())) mMeasuresValues.add(mGraph.getValuesField());
            measuresAdapter.notifyDataSetChanged();
            if (mGraph.getValuesField() != null) {
                // getIndex matches the field's label against the spinner items case-insensitively
                // and falls back to position 0; animate is false.
                spnMeasures.setSelection(getIndex(spnMeasures, mGraph.getValuesField().getString()),
                        false);
            }
            // The listener is attached only once data exists, so onItemSelected can rely on mGraph
            // being set.
            spnMeasures.setOnItemSelectedListener(this);
            mChart = mChartHelper.createChart(mGraph.getType());
            chartBoxFragment.addView(mChart);

        // On the reload path the indicator is already gone, so this has no visible effect there.
        OControls.setGone(chartBoxFragment, R.id.loadingProgressChart);
    }

    /**
     * Method to handle measures item selection
     *
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The chosen Field becomes the graph's values field, and readGroup then uses it in place
        // of the context's graph_measure.
        mGraph.setValuesField((Field) spnMeasures.getSelectedItem());
        if (mApp.inNetwork()) {
            // Without a network the selection is stored but the chart is not refreshed.
            new ReadGroup().execute();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Class to load the board using ir.action

     */
    public class BoardLoader extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Only kept here; readGroup reads the fragment's mAction, which onCreateView filled from
         * the same argument.
         */
        Action mAction;

        public BoardLoader(Action section) {
            mAction = section;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Starts empty so that if the load call fails, the getString calls below throw
            // JSONException and the task returns null.
            JSONObject obj = new JSONObject();
            try {
                // The action id is parsed from Action.getName; a non-numeric name throws
                // NumberFormatException, which these catches do not handle.
                obj = odoo.callActionLoad(Integer.parseInt(mAction.getName()));
             } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // A fresh Graph replaces any previous one, so its type resets to BAR and it has no
                // chosen measure.
                mGraph = new Graph();
                mGraph.setRes_model(obj.getString("res_model"));
                mGraph.setName(obj.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return readGroup(mGraph);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // isAdded guards against the fragment having been detached while the request ran, when
            // getActivity would be null.
            if (result != null && isAdded())
                createChart(result);
            else if (isAdded()) {
                // On failure the progress indicator is hidden and a generic error toast is shown.
                OControls.setGone(chartBoxFragment, R.id.loadingProgressChart);
                Toast.makeText(getActivity(), R.string.error_base, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Method to parse fields of a model
     *
     * @param result
     * @return
     */
    public ArrayList<Field> fetchFields(JSONObject result) {
        // Accepts either {"result":{"fields":{...}}} or {"result":{...}}. For example,
        // {"result":{"amount":{"string":"Amount","type":"float"}}} gives one Field with key
        // amount. Any entry missing "string" or "type" makes the whole result null.
        if (result == null) return null;
        try {
            ArrayList<Field> aryFields = new ArrayList<>();
            JSONObject fields;
            if (result.getJSONObject("result").has("fields")) {
                fields = result.getJSONObject("result").getJSONObject("fields");
            } else {
                fields = result.getJSONObject("result");
            }
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Field field = new Field();
                field.setKey(key);
                field.setString(fields.getJSONObject(key).getString("string"));
                field.setType(fields.getJSONObject(key).getString("type"));
                aryFields.add(field);
            }
            return aryFields;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Method to load fields of model
     *
     * @param model
     * @return
     */
    public JSONObject fieldsGet(String model, String groupby) {
        // Sends the group-by name as the single positional argument of fields_get and returns the
        // raw response, or null on a JSON or IO error.
        JSONObject results;
        try {
            OArguments arguments = new OArguments();
            arguments.add(groupby);
            results = odoo.call_kw(model, "fields_get", arguments.get());
        } catch (JSONException e) {
            e.printStackTrace();
            results = null;
        } catch (IOException e) {
            e.printStackTrace();
            results = null;
        }
        return results;
    }

    /**
     * Method to load data according graph field and graph fields
     *
     * @param graph
     * @return
     */
    public JSONObject readGroup(Graph graph) {
        JSONArray args = new JSONArray();
        JSONObject data = new JSONObject();
        Field field = new Field();
        try {
            // The action's context string is parsed on every call; only the first listed group-by
            // is used, and group_by stays null when the key is absent.
            JSONObject item = new JSONObject(mAction.getContext());
            String groupBy = null;
            //Set group_by
            if (item.has("graph_groupbys")) {
                if (item.getJSONArray("graph_groupbys").length() > 0) {
                    groupBy = item.getJSONArray("graph_groupbys").getString(0);
                } else {
                    groupBy = item.getString("graph_groupbys");
                }
            }
            graph.setGroup_by(groupBy);

            //Set Measure field

            String measureValue = item.getString("graph_measure");
            // Precedence: a measure already chosen, then the synthetic count field, then the first
            // field from fields_get. For example, group-by stage_id with __count__ gives key
            // stage_id_count labelled Count.
            if (graph.getValuesField() != null) {
                field = graph.getValuesField();
            } else if (measureValue.equals("__count__")) {
                field.setKey(groupBy + "_count");
                field.setString("Count");
            } else {
                ArrayList<Field> list = fetchFields(
                        fieldsGet(graph.getRes_model(), measureValue));
                // Without field metadata there is no measure, so no chart data is requested.
                if (list == null || list.isEmpty()) return null;
                field = list.get(0);
            }
            graph.setValuesField(field);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            JSONArray fields = new JSONArray();
            fields.put(graph.getGroup_by());
            fields.put(field.getKey());
            // Context and domain are parsed again from the action strings; a parse error here is
            // only logged, and the call still goes out with whatever was put so far.
            data = new JSONObject().put("context", new JSONObject(mAction.getContext()));
            data.put("domain", new JSONArray(mAction.getDomain()));
            data.put("groupby", new JSONArray().put(graph.getGroup_by()));
            data.put("fields", fields);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // args stays empty; all parameters travel as keyword data.
            return odoo.call_kw(graph.getRes_model(), "read_group", args, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Class to Read Group of an chart dataset
     */
    public class ReadGroup extends AsyncTask<String, Void, JSONObject> {
        /**
         * Re-reads data for the current mGraph, keeping its chosen measure and type. A null result
         * leaves the previous chart in place.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            return readGroup(mGraph);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null && isAdded())
                createChart(result, Boolean.TRUE);
        }
    }

    /**
     * Get index of a key in array list
     *
     * @param spnr Check if key exist
     * @param key  Key to get index of
     * @return
     */
    private int getIndex(Spinner spnr, String key) {
        // Returns 0 when no spinner item matches the key.
        int index = 0;
        for (int i = 0; i < spnr.getCount(); i++) {
            if (spnr.getItemAtPosition(i).toString().equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
