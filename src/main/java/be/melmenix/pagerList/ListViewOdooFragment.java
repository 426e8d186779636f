package be.melmenix.pagerList;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.StatusFiltre;
import be.branovex.Odoo;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListViewOdooFragment extends Fragment implements TextView.OnEditorActionListener {

	public enum posTvListView{
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	protected ListViewOdooAdapter adapter;
	protected ArrayList<ListViewOdooData> list;
	protected ArrayList<StatusFiltre> listStatus;
	protected ListView lv;
	protected ButtonFlat btReload;
	protected ProgressBarCircularIndetermininate pbLoadLead;
	protected boolean myElement = true;
	protected int[] refEll = {R.id.tvTopLeft, R.id.tvTopRight, R.id.tvBottomLeft, R.id.tvBottomRight};
	protected int layout = R.layout.sales_row_lead;
	protected posTvListView tagColor = posTvListView.BOTTOM_RIGHT;
	protected SwipeRefreshLayout swipeLayout;

	protected View view;

	protected static Odoo connection;
	
	protected ModelManager modelManager;
	
	protected ButtonFloat btAdd;

	public View initViewOnCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.list_in_view_pager, container, false);
		setHasOptionsMenu(true);
		
		initType();

		connection = SalesBase.getmOdoo();

		this.swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		this.swipeLayout.setColorSchemeResources(R.color.accent, R.color.primary);

		pbLoadLead = (ProgressBarCircularIndetermininate) view.findViewById(R.id.pbLoad);
		pbLoadLead.setVisibility(View.VISIBLE);

		btAdd = (ButtonFloat)view.findViewById(R.id.btAdd);

		this.lv = (ListView) view.findViewById(R.id.lv);
		btAdd.attachToListView(lv);
		
		list = new ArrayList<ListViewOdooData>();

		// Détection des clics sur le bouton d'erreur et rechargement des data
		btReload = (ButtonFlat) view.findViewById(R.id.checkForNewData);
		btReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Allow us to check odoo connection and collect data
				new CollectData().execute();
			}
		});

		adapter = new ListViewOdooAdapter(this.getActivity(), this.list, this.tagColor, this.layout, this.refEll);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		collectData();
		
		Listeners();
		
		return view;
	}

	public void collectData () {
		new CollectData().execute();
	}


	public void Listeners () {
		this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				collectData();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?>arg0, View Iview, int position, long arg3) {
				list = adapter.getList();
				longClickItemLv(position);
				return true;
			}

		});
	
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View Iview, int position,
				long arg3) {

			clickItemLv(position);
		}});
	
	btAdd.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			clickAddLv();
		}
	});
	}

	//Collecting datas from OpenERP
	public class CollectData extends AsyncTask<String, Void, Void> {
		private final ArrayList<ListViewOdooData> found = new ArrayList<ListViewOdooData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			toggleEmptyView(false);
			list.clear(); // on vide la liste
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				JSONObject jFields = new JSONObject();
				for (String string : modelManager.getFields()) {					
					jFields.accumulate("fields", string);
				}
				jFields.accumulate("fields", "user_id");
				

				if (connection != null) {

					JSONObject result = connection.search_read(modelManager.getModel(), jFields, modelManager.getjDom(), 0, 0,
							modelManager.getElementSort(), modelManager.getSortType());
					JSONArray records = result.getJSONArray("records");
					int resultSize = Integer.parseInt(result.getString("length"));

					// We check for every retrieved element the salesman/saleswoman.
					for (int i = 0; i < resultSize; i++) {

						ListViewOdooData data = initFormData(records.getJSONObject(i));
						
						if (records.getJSONObject(i).getString("user_id").equals("false")) {
							data.setUser("-1");
						} else {
							data.setUser(records.getJSONObject(i).getJSONArray("user_id").getString(0));
						}

						// We add all elements with same user_id as the connected one.
						if (myElement) {
							if (data.getUser().equals(String.valueOf(SalesBase.getmUser().getUserId()))) {
								found.add(data);
							}
						}else {
							found.add(data);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pbLoadLead.setVisibility(View.GONE);
			list.addAll(found);
			adapter.notifyDataSetChanged();
			onTaskCompleted();
			int nbElement = list.size();
			for (int i = 0; i < nbElement; i++) {
				ListViewOdooData data = list.get(i);
				for (int j = 0; j < listStatus.size(); j++) {
					if(listStatus.get(j).getName().equals(data.getDataBottomRight())) {
						data.setColorEtat(listStatus.get(j).getColor());
						break;
					}
				}
				list.set(i, data);
			}
			
			if (list.isEmpty()) {
				toggleEmptyView(true);
			}
			changeInListView();
		}
	}
	
	public void onTaskCompleted() {
		swipeLayout.setRefreshing(false);
	}

	public class DeleteData extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground( Integer... qw ) {
			try
			{
				JSONArray arguments = new JSONArray("[[" + qw[ 0 ] + "]]");
				JSONObject resp = connection.call_kw(modelManager.getModel(), "unlink", arguments);

				return ( resp != null && !resp.has("error") );

			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute( Boolean success )
		{
			if ( success )
			{
				adapter.notifyDataSetChanged();
				new CollectData().execute();
				adapter.setListOriginal(null);
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.noDel), Toast.LENGTH_SHORT ).show();
			}
		}
	}

	/**
	 * On retourne un objet avec les data du fragment parent.
	 * Chaque case comporte les informations à mettre dans le listView.
	 * La création est déléguée au ModelManager.
	 * 
	 * @param jData
	 * @return
	 * @throws JSONException
	 */
	protected ListViewOdooData initFormData(JSONObject jData) throws JSONException {
		return modelManager.initFormData(jData);
	}
	/**
	 * Appelé lorsqu'un clic est effectué sur un élément de la listviview.
	 * @param position
	 */
	public abstract void clickItemLv(int position);
	
	/**
	 * Appelé lorsque l'on change qq chose dans la listview.
	 */
	public abstract void changeInListView();
	/**
	 * Appelé lorsque l'on appui longtemps sur un élément dans la listview.
	 * @param position
	 */
	public abstract void longClickItemLv(int position);
	
	/**
	 * Lors d'un clique sur un bouton "+" dans un onglet (changer une donnée), on appelera cette méthode.
	 */
	public abstract void clickAddLv();
	
	/**
	 * Permetr d'afficher des elements comme une image/text dans le cas ou aucune donnée n'est disponible.
	 * @param isEnabled
	 */
	public abstract void toggleEmptyView(boolean isEnabled);
	/**
	 * Effectue tout les initialisations: Liste des type d'alertes, Recherche...
	 */
	protected abstract void initType();

	public String getTitleBar() {
		return modelManager.getTitleBar();
	}
}
