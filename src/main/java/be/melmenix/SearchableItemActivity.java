/*
 * A screen that lists server records matching typed text and keeps the one the user taps. An empty
 * search runs on create, and each editor action runs another. The background Search first asks
 * fields_get for the given column's relation, caches that model name in mRelation, then runs
 * name_search. It refills the list with the names and keeps each [id, name] pair in mFound at the
 * same index. A tap copies the pair into a local table of that model, reusing a row that already
 * has the server id, then broadcasts the local id and finishes.
 */
package be.melmenix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.OValues;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;

/**
 * Picks a record of the model that a column points to (extras "model" and "column_name"), searching the
 * server by name. The pick is stored locally and its local "_id" is broadcast as "selected_position" under
 * the action "searchable_value_select".
 */
public class SearchableItemActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {
    public static final String ACTION_SELECT = "searchable_value_select";
    /**
     * Parallel to the adapter: index i holds the [id, name] pair whose name is shown in row i.
     */
    private final List<JSONArray> mFound = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Resolved by the first successful search and reused by every later one.
     */
    private String mRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable_item);
        EditText search = (EditText) findViewById(R.id.edit_searchable_text);
        search.setHint(getIntent().getStringExtra("search_hint"));
        search.setOnEditorActionListener(this);
        ListView list = (ListView) findViewById(R.id.list_searchable_items);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // An empty term lets name_search match any name, so the list starts filled.
        new Search().execute("");
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Every editor action starts a new search, and returning true marks the action as handled.
        new Search().execute(view.getText().toString());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONArray picked = mFound.get(position);
        // A throwaway model for the related table with only a name column, which is enough to
        // store the pick.
        OModel model = new OModel(this, mRelation, null) {
            OColumn name = new OColumn("Name", OVarchar.class);
        };
        OValues values = new OValues();
        // Index 0 of the pair is the server id, and index 1 the display name.
        values.put("id", picked.optInt(0));
        values.put("name", picked.optString(1));
        // A negative result means no local row has this server id yet, so one is inserted;
        // otherwise the existing local id is reused.
        int _id = model.selectRowId(picked.optInt(0));
        if (_id < 0) _id = model.insert(values);
        sendBroadcast(new Intent(ACTION_SELECT).putExtra("selected_position", _id));
        finish();
    }

    private class Search extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... text) {
            Odoo odoo = Odoo.getOdoo(SearchableItemActivity.this);
            // With no session from getOdoo, an empty result simply clears the list.
            if (odoo == null) return new JSONArray();
            try {
                if (mRelation == null) {
                    String column = getIntent().getStringExtra("column_name");
                    // fields_get for the one column yields its definition, whose "relation" is the
                    // target model's name.
                    JSONObject fields = odoo.call_kw(getIntent().getStringExtra("model"), "fields_get",
                            new JSONArray().put(new JSONArray().put(column))).getJSONObject("result");
                    mRelation = fields.getJSONObject(column).getString("relation");
                }
                return odoo.call_kw(mRelation, "name_search", new JSONArray().put(text[0])).getJSONArray("result");
            } catch (Exception e) {
                return new JSONArray();
            }
        }

        @Override
        protected void onPostExecute(JSONArray found) {
            // Both lists are cleared and refilled together so that positions keep matching.
            mFound.clear();
            mAdapter.clear();
            for (int i = 0; i < found.length(); i++) {
                mFound.add(found.optJSONArray(i));
                mAdapter.add(found.optJSONArray(i).optString(1));
            }
        }
    }
}
