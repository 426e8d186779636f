/*
 * Loads the server's project.project records, sorted by name ascending, into a tappable list and
 * hands the tapped one back to the calling activity. onCreate sets up an empty list and starts
 * ProjectLoader, which fetches the records off the main thread through the Odoo client held by
 * TimesheetsFragment. Back on the main thread it appends each id to mIds and each name to the
 * adapter in the same loop, so position i in the list always matches mIds.get(i), which
 * onItemClick relies on.
 */
package be.alvato.addons.timesheets;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.utils.OAppBarUtils;

/**
 * Chooses the project that the worked hours go to; answers EXTRA_PROJECT_ID and EXTRA_PROJECT_NAME.
 */
public class ProjectProjectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Ids parallel to the adapter's names: index i of both lists is the same project.
     */
    private final List<Integer> mIds = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        OAppBarUtils.setAppBar(this, true);
        setTitle(R.string.hintTvAnalytic);
        ListView list = (ListView) findViewById(R.id.settingsList);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        new ProjectLoader().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_PROJECT_ID", mIds.get(position))
                .putExtra("EXTRA_PROJECT_NAME", mAdapter.getItem(position)));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the picker without calling setResult, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    private class ProjectLoader extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... voids) {
            Odoo odoo = TimesheetsFragment.getOdoo();
            try {
                // Only the name field is requested, with no domain, offset 0 and limit 0, ordered
                // by name ascending; onPostExecute also reads id from each record.
                return odoo.search_read("project.project", new JSONObject().put("fields", new JSONArray().put("name")),
                        null, 0, 0, "name", "ASC").getJSONArray("records");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure yields an empty array, so the list simply stays empty.
                return new JSONArray();
            }
        }

        @Override
        protected void onPostExecute(JSONArray projects) {
            for (int i = 0; i < projects.length(); i++) {
                JSONObject project = projects.optJSONObject(i);
                // optInt gives 0 for a record without an id, and optString gives an empty string
                // for one without a name.
                mIds.add(project.optInt("id"));
                mAdapter.add(project.optString("name"));
            }
        }
    }
}
