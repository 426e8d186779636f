/*
 * Turns a JSON response's "result" records into MPAndroidChart bar, line or pie charts for one
 * Graph. The constructor loads the colors and then builds two parallel label lists indexed by
 * record position: one with the full labels and one with labels cut to five characters. Each
 * generate method reads the Graph's value field from every record and makes entry i for record i,
 * so each point lines up with label i on the x axis. createChart picks the generator for the chart
 * type, applies shared styling and attaches a marker view. As an inner class, that marker view
 * reads the full labels and the marker color from the same helper.
 */
package be.alvato.addons.dashboards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import be.alvato.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartHelper {

    private Context mContext;
    /**
     * Static, so every construction overwrites it and all helpers share the palette loaded last;
     * pie slices take these colors by position.
     */
    private static int[] paletteColors;
    private JSONObject mResult;
    private Graph mGraph;
    /**
     * Filled once by setLabels with one entry per record in both lists; mXValues holds full labels
     * for the marker and mXValuesSplited holds short ones for the axis.
     */
    private ArrayList<String> mXValues,mXValuesSplited;
    private int barColor, markerShapeColor,textPieColor;

    public ChartHelper(Context context, JSONObject result, Graph graph) {
        mResult = result;
        mGraph = graph;
        mContext = context;
        paletteColors = mContext.getResources().getIntArray(R.array.letter_tile_colors);
        barColor = mContext.getResources().getColor(R.color.indigo_T80);
        markerShapeColor = mContext.getResources().getColor(R.color.accent);
        textPieColor = Color.WHITE;
        // Labels must exist before any generate method runs, since each one returns chart data
        // built on mXValuesSplited.
        setLabels();
    }

    /**
     * Any exception stops the loop, and both lists keep the labels read up to that point.
     */
    private void setLabels() {
        mXValues = new ArrayList<String>();
        mXValuesSplited=new ArrayList<String>();
        try {
            for (int i = 0; i < mResult.getJSONArray("result").length(); i++) {
                // A Boolean in the label field gets the localized undefined label, added to both
                // lists, instead of text.
                if(!(mResult.getJSONArray("result").getJSONObject(i).get(mGraph.getLabelsField()) instanceof Boolean)) {
                    String label="";
                    // When the label field holds an array, its second element is read as a string
                    // and used as the display text.
                    if(mResult.getJSONArray("result").getJSONObject(i).get(mGraph.getLabelsField()) instanceof JSONArray)
                        label=mResult.getJSONArray("result").getJSONObject(i).getJSONArray(mGraph.getLabelsField()).getString(1);
                    else
                        label=mResult.getJSONArray("result").getJSONObject(i).getString(mGraph.getLabelsField());
                    mXValues.add(label);
                    // Math.min keeps short labels whole, so "Brussels" becomes "Bruss" while
                    // "Gent" stays "Gent".
                    String temp=label.substring(0,Math.min(label.length(),5));
                    mXValuesSplited.add(temp);
                }
                else{
                    mXValuesSplited.add(mContext.getString(R.string.label_undefined));
                    mXValues.add(mContext.getString(R.string.label_undefined));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one random opaque color per list element; nextInt(255) gives channel values from 0
     * to 254.
     */
    public int[] colorGenerator(ArrayList list) {
        int c[] = new int[list.size()];
        Random rnd = new Random();
        for (int i = 0; i < list.size(); i++) {
            c[i] = Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
        }
        return c;
    }

    /**
     * Records that fail to parse are skipped, so their x index has no point, while later records
     * keep their own index i.
     */
    protected LineData generateLineData() {

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        ArrayList<Entry> values = new ArrayList<Entry>();
        // Stays 0 when the "result" array can't be read, which yields a data set with no entries.
        int size = 0;

        try {
            size = mResult.getJSONArray("result").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            // If reading record i fails, this empty object makes the get below throw, and the
            // catch skips the record.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = mResult.getJSONArray("result").getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                float val = 0;

                // A Boolean in the value field is plotted as 0 rather than parsed as a number.
                if(jsonObject.get(mGraph.getValuesField().getKey()) instanceof Boolean) {
                    val = 0;
                } else {
                    val = (float) jsonObject.getDouble(mGraph.getValuesField().getKey());
                }

                // The x index i ties this point to label i in both mXValuesSplited and mXValues.
                Entry e = new Entry(val, i);
                values.add(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The data set label shown in the legend falls back to an empty string when no value field
        // is set.
        String valuesStringField = mGraph.getValuesField() != null ? mGraph.getValuesField().getString() : "";
        LineDataSet d = new LineDataSet(values, valuesStringField);
        d.setColors(new int[]{barColor});
        d.setDrawValues(true);
        sets.add(d);

        return new LineData(mXValuesSplited, sets);
    }

    /**
     * Reads records the same way as generateLineData; each entry becomes a pie slice labelled with
     * its shortened label.
     */
    protected PieData generatePieData() {

        ArrayList<Entry> values = new ArrayList<Entry>();
        int size = 0;

        try {
            size = mResult.getJSONArray("result").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = mResult.getJSONArray("result").getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                float val = 0;

                if(jsonObject.get(mGraph.getValuesField().getKey()) instanceof Boolean) {
                    val = 0;
                } else {
                    val = (float) jsonObject.getDouble(mGraph.getValuesField().getKey());
                }

                Entry e = new Entry(val, i);
                values.add(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String valuesStringField = mGraph.getValuesField() != null ? mGraph.getValuesField().getString() : "";
        PieDataSet d = new PieDataSet(values, valuesStringField);
        d.setColors(paletteColors);
        // White value text is drawn on top of the palette-colored slices.
        d.setValueTextColor(textPieColor);
        d.setDrawValues(true);
        return new PieData(mXValuesSplited, d);
    }


    /**
     * Reads records the same way as generateLineData, but makes BarEntry objects drawn in a single
     * bar color.
     */
    protected BarData generateBarData() {

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        int size = 0;

        try {
            size = mResult.getJSONArray("result").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = mResult.getJSONArray("result").getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                float val = 0;

                if(jsonObject.get(mGraph.getValuesField().getKey()) instanceof Boolean) {
                    val = 0;
                } else {
                    val = (float) jsonObject.getDouble(mGraph.getValuesField().getKey());
                }

                BarEntry e = new BarEntry(val, i);
                values.add(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String valuesStringField = mGraph.getValuesField() != null ? mGraph.getValuesField().getString() : "";
        BarDataSet d = new BarDataSet(values, valuesStringField);
        d.setColors(new int[]{barColor});
        d.setDrawValues(true);
        sets.add(d);

        return new BarData(mXValuesSplited, sets);

    }

    public ArrayList<String> getmXValuesSplited() {
        return mXValuesSplited;
    }

    /**
     * Returns the full labels, unlike getmXValuesSplited, which gives the five-character forms.
     */
    public ArrayList<String> getmXValues() {
        return mXValues;
    }

    /**
     * Builds the chart for chartType, fills it from the generator of that type, then applies the
     * settings shared by all three types.
     */
    public Chart createChart(Graph.ChartTypes chartType) {

        Chart chart = null;

        switch (chartType) {
            case BAR:
                chart = new BarChart(mContext);
                chart.setData(generateBarData());
                break;

            case LINE:
                chart = new LineChart(mContext);
                chart.setData(generateLineData());
                break;

            case PIE:
                chart = new PieChart(mContext);
                chart.setData(generatePieData());
                break;
        }

        // Empty strings remove the description text drawn on the chart and the extra no-data
        // description.
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setNoDataText(mContext.getString(R.string.label_chart_no_data_available));
        chart.setHighlightEnabled(true);

        // Animates both axes over 1500 ms when the chart first draws.
        chart.animateXY(1500, 1500);

        // The marker appears over a highlighted entry, which the setHighlightEnabled call above
        // allows.
        chart.setMarkerView(new CustomMarkerView(mContext, R.layout.custom_marker_view));

        // Legend Configuration
        Legend l = chart.getLegend();
        // Legend entries use 10-unit circles placed below the chart on the left.
        l.setFormSize(10f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        return chart;
    }

    /**
     * Inner class, so it reads markerShapeColor and mXValues from the helper that created it.
     */
    public class CustomMarkerView extends MarkerView {

        private TextView txvValue;
        private TextView txvLabel;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            View lltMarkerView = findViewById(R.id.lltMarkerView);
            // The layout's background must be a GradientDrawable or this cast throws; its fill is
            // tinted with the accent color.
            GradientDrawable bgShape = (GradientDrawable) lltMarkerView.getBackground();
            bgShape.setColor(markerShapeColor);

            txvLabel = (TextView) findViewById(R.id.txvLabel);
        }

        // callbacks everytime the MarkerView is redrawn
        // Can be used to update the content
        @Override
        public void refreshContent(Entry e, int dataSetIndex) {
            // Shows the full label of the touched entry, looked up by its x index, rather than the
            // shortened axis text.
            txvLabel.setText(mXValues.get(e.getXIndex()));
        }

        @Override
        public int getXOffset() {
            // Centers the marker horizontally over the point, so a 120-pixel-wide marker shifts
            // left by 60.
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            // Lifts the marker by its full height so it sits above the point, with its bottom edge
            // on it.
            return -getHeight();
        }
    }
}
