/*
 * Shows stock pickings read from the server in a list and lets the user narrow them by picking
 * type and state through a filter dialog. onActivityCreated binds a MoveListAdapter to
 * pickingLineList and either restores saved rows or starts FillMouvement. That task reads
 * stock.picking in the background and, on the main thread, replaces the shown rows, refreshes
 * pickingLineListCopy and rebinds the list view. In the dialog built by filterTest, radio buttons
 * pick a type and reload, while each check box change runs initFilter then filterBystate. A row
 * click fills a detail pane when one is in the layout, and otherwise opens MoveLineDetails.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import be.alvato.R;
import be.branovex.Odoo;
import be.beldelix.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveListFragment extends Fragment {

	/**
	 * Server connection taken from WarehouseBase, which FillMouvement reads pickings through.
	 */
	private Odoo connectionJson;
	/**
	 * Last picking type sent to FillMouvement: 1 incoming, 2 outgoing, 4 internal, and any other
	 * value means no type code. Reloads started by filterBystate reuse it.
	 */
	private int pickingTypeFilter;
	private ListView lvMouvement;
	private ProgressBar progBarMoveList;
	/**
	 * List shown by the adapter. filterBystate can point this field at listeMoveFilter, after
	 * which reloads refill that list.
	 */
	private ArrayList<PickingMoveLine> pickingLineList;
	private MoveListAdapter moveListAdapter;
	private FillMouvement taskFillMouvement;
	
	/**
	 * Key of the selected radio button ("in", "out", "internal" or "All"), used to look up its
	 * check boxes in hashmap.
	 */
	private String moveFilter="All";
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private RadioButton radioIn;
    private RadioButton radioOut;
    private RadioButton radioInt;
	private RadioButton radioAll;
    private ArrayList<CheckBox> listCheckBoxIn = new ArrayList<CheckBox>();
    private ArrayList<CheckBox> listCheckBoxOut = new ArrayList<CheckBox>();
    private ArrayList<CheckBox> listCheckBoxInt = new ArrayList<CheckBox>();
    /**
     * Maps moveFilter keys to the check boxes each radio button registered. "All" never gets an
     * entry.
     */
    private HashMap<String, ArrayList<CheckBox>> hashmap=new HashMap<String,ArrayList<CheckBox>>();
    /**
     * Snapshot of the last loaded rows, which fillListeMove filters from.
     */
    private ArrayList<PickingMoveLine> pickingLineListCopy = new ArrayList<PickingMoveLine>();
    private ArrayList<PickingMoveLine> listeMoveFilter = new ArrayList<PickingMoveLine>();
    private ArrayList<PickingMoveLine> liste =new ArrayList<PickingMoveLine>();
    /**
     * Comma-joined server state names for the next read, e.g. "assigned,done". It is null until
     * filterBystate first runs.
     */
    private String stateFilter;
    /**
     * Id of the last clicked radio button, which filterTest clicks again when the dialog reopens.
     * It is 0 before any click, and 0 matches no case there.
     */
    private int saveRadioButton;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stock_move_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		connectionJson = WarehouseBase.getmOdoo();

		// The adapter keeps this list object, so updates either change its contents or bind a new
		// adapter, as FillMouvement does.
		pickingLineList = new ArrayList<PickingMoveLine>();

		moveListAdapter = new MoveListAdapter(getActivity(),
				R.layout.stock_move_row, pickingLineList);
		progBarMoveList = (ProgressBar) getActivity().findViewById(
				R.id.progressBarMoveList);

		lvMouvement = (ListView) getActivity()
				.findViewById(R.id.lvMoveList);
		lvMouvement.setAdapter(moveListAdapter);
	
		
		// After a configuration change the saved rows are shown directly and no server read is
		// started.
		if (savedInstanceState != null) 
		{
			ArrayList<PickingMoveLine> listePickings = new ArrayList<PickingMoveLine>();
			listePickings = savedInstanceState
					.getParcelableArrayList("liste");

			pickingLineList.clear();
			moveListAdapter.notifyDataSetChanged();

			pickingLineList.addAll(listePickings);
			moveListAdapter.notifyDataSetChanged();
			progBarMoveList.setVisibility(View.GONE);
			lvMouvement.setVisibility(View.VISIBLE);

		} 
		else 
		{
			taskFillMouvement = new FillMouvement();
			// Type 3 matches no case in doInBackground, so the first read has no picking type
			// condition.
			taskFillMouvement.execute(3);
		}
		
	
		
		moveListAdapter.notifyDataSetChanged();
		//displays the move Line details from tablets
	    MoveLineDetailFragment moveLineDetailFragment = (MoveLineDetailFragment) getFragmentManager().findFragmentById(R.id.fragmentMoveLineDetailFragment);
	    setMoveDetailFragment (moveLineDetailFragment);
		
		lvMouvement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listAdapter, View v, int pos,
					long id) {
				   
				//checks if fragment is on the layout or not.
			    MoveLineDetailFragment moveDetailFragment =
			      (MoveLineDetailFragment) getFragmentManager()
			          .findFragmentById(R.id.fragmentMoveLineDetailFragment);
			    setMoveDetailFragment(moveDetailFragment);
			    //if the fragment is available then send extras into it and fill the fragment
			    if (moveDetailFragment != null && moveDetailFragment.isInLayout()) {
			    	MoveLineDetailFragment.setExtras(pickingLineList.get(pos).getId());
			    	moveDetailFragment.onResult();
			    	
			    //otherwise start the MoveLineDetails activity
			    } else {
			    	//Starts MoveLine detail View
			    	Intent i = new Intent(v.getContext(), MoveLineDetails.class);
			    	i.putExtra("PICKING_LINE", pickingLineList.get(pos));
			    	i.putExtra("fromview", 0);
					i.putExtra("nameTitle", pickingLineList.get(pos).getName());
					// The activity starts this, so the result with request code 1 arrives in the
					// activity's onActivityResult, not this fragment's.
					getActivity().startActivityForResult(i, 1);
					getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			    }				
				
			}
		});
	}

	/**
	 * 1st line 
	 * Fills The Extras sent if the SplitFragment is On Here (for wide screens)
	 */
	public void fillMoveLineDetails() {

		// Shows the first row in the detail pane after each successful load. It does nothing with
		// an empty list or when no detail fragment is in the layout.
		if(pickingLineList.size() > 0)
		{	
				//checks if fragment is on the layout or not.
			    MoveLineDetailFragment moveDetailFragment =
			      (MoveLineDetailFragment) getFragmentManager()
			          .findFragmentById(R.id.fragmentMoveLineDetailFragment);
			    setMoveDetailFragment(moveDetailFragment);
			    //if the fragment is available then send extras into it and fill the fragment
			    if (moveDetailFragment != null && moveDetailFragment.isInLayout()) {
			    	MoveLineDetailFragment.setExtras(pickingLineList.get(0).getId());
			    	moveDetailFragment.onResult();    
			    }
				     
		}
	}
	
	
    public void filterTest()
    {
			 // Each call inflates a fresh dialog layout and rebinds the check box and radio fields
			 // to it, so the listeners below act on the views of the dialog last built.
			 LayoutInflater inflator = LayoutInflater.from(getActivity());
			 View fltView = inflator.inflate(R.layout.stock_filter_move_liste, null);
			 AlertDialog.Builder builderFilter = new AlertDialog.Builder(getActivity());
     		 builderFilter.setView(fltView);
    		 builderFilter.setTitle(R.string.FilterTitleMoveList);
    		 builderFilter.setIcon(R.drawable.ic_filter_list);
    		 
    		 checkBox1 = (CheckBox) fltView.findViewById(R.id.checkBox1);
    		 checkBox2=(CheckBox) fltView.findViewById(R.id.checkBox2);
    		 checkBox3=(CheckBox) fltView.findViewById(R.id.checkBox3);
    		 checkBox4=(CheckBox) fltView.findViewById(R.id.checkBox4);
    		 checkBox5=(CheckBox) fltView.findViewById(R.id.checkBox5); 
    		 radioIn=(RadioButton) fltView.findViewById(R.id.radioButtonIN);
    		 radioOut=(RadioButton) fltView.findViewById(R.id.radioButtonOUT);
    		 radioInt=(RadioButton) fltView.findViewById(R.id.radioButtonINT);
    		 radioAll=(RadioButton) fltView.findViewById(R.id.radioButtonALL);
    		 // The IN, OUT and internal listeners share one pattern: set the subtitle and
    		 // moveFilter, show the boxes that type uses, register them in hashmap, uncheck and
    		 // relabel all five, clear listeMoveFilter, remember the button and reload with the
    		 // type's code.
    		 radioIn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
							getActivity().getActionBar().setSubtitle("Picking : IN");
							
							moveFilter="in";
						    checkBox1.setVisibility(View.VISIBLE);
						    checkBox2.setVisibility(View.VISIBLE);
							checkBox3.setVisibility(View.VISIBLE);
							checkBox5.setVisibility(View.GONE);
							listCheckBoxIn.clear();
							listCheckBoxIn.add(checkBox1);
						    listCheckBoxIn.add(checkBox2);
						    listCheckBoxIn.add(checkBox3);
						    listCheckBoxIn.add(checkBox4);
						    hashmap.put("in", listCheckBoxIn);
							checkBox1.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
							checkBox4.setChecked(false);
							checkBox5.setChecked(false);
							// These labels double as filter keys, since filterBystate maps a
							// checked box to a server state by comparing its text with these exact
							// strings.
							checkBox1.setText("Ready to process");
							checkBox2.setText("Done");
							checkBox3.setText("Back orders");
							checkBox4.setText("To invoice");
							checkBox5.setText("");
							initFilter();//clears the filtered list
						    saveFilter(radioIn.getId());
						    // stateFilter is not reset here, so this read also carries any states
						    // set by the last filterBystate.
						    eventActionbarFilter(1);
						
					}
				
	    		});
    		 radioOut.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
		    		 getActivity().getActionBar().setSubtitle("Picking : OUT");
		    		 moveFilter="out";
					 checkBox1.setVisibility(View.VISIBLE);
					 checkBox2.setVisibility(View.VISIBLE);
					 checkBox3.setVisibility(View.VISIBLE);
					 listCheckBoxOut.clear();
					 listCheckBoxOut.add(checkBox1); 
					 listCheckBoxOut.add(checkBox2);
					 listCheckBoxOut.add(checkBox3);
					 listCheckBoxOut.add(checkBox4);
					 listCheckBoxOut.add(checkBox5);
					 // OUT registers all five boxes, so every label set below has a box in the
					 // lookup.
					 hashmap.put("out", listCheckBoxOut);
					 checkBox1.setChecked(false);
					 checkBox2.setChecked(false);
					 checkBox3.setChecked(false);
					 checkBox4.setChecked(false);
					 checkBox5.setChecked(false);
					 checkBox1.setText("Ready");
					 checkBox2.setText("Waiting");
					 checkBox3.setText("Done");
					 checkBox4.setText("Back orders");
					 checkBox5.setText("To invoice");
					 saveFilter(radioOut.getId());
					 initFilter();
					 eventActionbarFilter(2);
					 
				
					}
					
		    		 }); 
    		 radioInt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getActionBar().setSubtitle("Picking : Internal");
						
						 moveFilter="internal";
						 checkBox1.setVisibility(View.VISIBLE);
						 checkBox2.setVisibility(View.VISIBLE);
						 checkBox3.setVisibility(View.VISIBLE);
						 listCheckBoxInt.clear();
						 listCheckBoxInt.add(checkBox1);
						 listCheckBoxInt.add(checkBox2);
						 listCheckBoxInt.add(checkBox3);//the only list checkbox needed,so initialize and add them into the hashmap.
						 hashmap.put("internal", listCheckBoxInt);
						 checkBox4.setVisibility(View.GONE);//hide the other filter option but not detroy it
						 checkBox5.setVisibility(View.GONE);
						
						 checkBox1.setChecked(false);
						 checkBox2.setChecked(false);
						 checkBox3.setChecked(false);
						 checkBox4.setChecked(false);
						 checkBox5.setChecked(false);
						 checkBox1.setText("Ready");
						 checkBox2.setText("Waiting");
						 checkBox3.setText("Done");
						 checkBox4.setText("");
						 checkBox5.setText("");
						 initFilter();
						 saveFilter(radioInt.getId());
						 eventActionbarFilter(4);
							
					}
			});
    		 radioAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getActionBar().setSubtitle("Picking : ALL");
					  
						// No hashmap entry exists for "All", so a later filterBystate finds no
						// boxes. All five are hidden and the read uses type 3, with no type
						// condition.
						moveFilter="All";
						checkBox1.setVisibility(View.GONE);
					    checkBox2.setVisibility(View.GONE);
						checkBox3.setVisibility(View.GONE);
						checkBox4.setVisibility(View.GONE);
						checkBox5.setVisibility(View.GONE);
						
						saveFilter(radioAll.getId());
						
						checkBox1.setChecked(false);
						checkBox2.setChecked(false);
						checkBox3.setChecked(false);
						checkBox4.setChecked(false);
						checkBox5.setChecked(false);
						initFilter();
						eventActionbarFilter(3);
					}
		});
    		// restore the previously selected filter, once the buttons set up their boxes
    		switch(saveRadioButton)
    		{
    		case R.id.radioButtonALL:
    			radioAll.performClick();
    			break;
    		case R.id.radioButtonIN:
    			radioIn.performClick();
    			break;
    		case R.id.radioButtonOUT:
    			radioOut.performClick();
    			break;
    		case R.id.radioButtonINT:
    			radioInt.performClick();
    		}
    		 // Check listeners are attached only after the restore above, so the setChecked(false)
    		 // calls it makes do not trigger filterBystate. Once they are attached, a radio click
    		 // that unchecks a checked box does run it.
    		 checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						initFilter();
						filterBystate();
						
					}
				});
    		 checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						initFilter();
						filterBystate();
					}
				});
    		 checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						initFilter();
						filterBystate();
					}
				});
    		 checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {						
						initFilter();
						filterBystate();
					}
				});
    		 checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {										
						initFilter();
						filterBystate();
					}
				});
    		 // OK only closes the dialog, because the listeners have already applied each filter
    		 // change.
    		 builderFilter.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
    					
    		 builderFilter.show();
    }
    /**
     * Adds a state to those the server read asks for.
     */
    private void addStateFilter(String state)
    {
    	// Needs stateFilter non-null, which filterBystate ensures by setting it to "" first. For
    	// example, "" then "assigned" gives "assigned", and adding "done" gives "assigned,done".
    	stateFilter += (stateFilter.isEmpty() ? "" : ",") + state;
    }
    /**
     * method to clear the listview from the previous list move 
     */
    public void initFilter()
    {
    	
    	// Only empties listeMoveFilter; stateFilter and the loaded lists are kept.
    	listeMoveFilter.clear();
    }
    /**
     * filters by the checked state boxes
     */
    public void filterBystate()
    {
    	ArrayList<CheckBox> listCB = new ArrayList<CheckBox>();
		// For "All", which is also the value before any radio click, get returns null.
		// listCB.size() then throws, the catch below prints the exception, and anyChecked stays
		// false, so the else branch reloads.
		listCB= hashmap.get(moveFilter);
		stateFilter="";
	   	Boolean anyChecked = false;
     
		try
    	{
    		
    		for (int i = 0; i < listCB.size(); i++)
    		{
    			if (listCB.get(i).isChecked())
    			{
    				anyChecked = true;
 
    				// Maps box labels to server states: Ready or Ready to process to assigned,
    				// Waiting to confirmed, Done to done, and To invoice to 2binvoiced, while Back
    				// orders adds nothing. Waiting and Done also copy matching rows from
    				// pickingLineListCopy into listeMoveFilter.
    				if ( listCB.get(i).getText().equals("Ready to process") || listCB.get(i).getText().equals("Ready"))
    				{
    					 addStateFilter("assigned");
    					
    				}
						
    				if ( listCB.get(i).getText().equals("Waiting"))
    				{
    					addStateFilter("confirmed");
    					fillListeMove("confirmed");
    				}
 
    				if ( listCB.get(i).getText().equals("Done"))
    				{
    					addStateFilter("done");
    					fillListeMove("done");
    				}
						
				if ( listCB.get(i).getText().equals("Back orders"))
    				{
    				}
						
				if ( listCB.get(i).getText().equals("To invoice"))
    				{
    					addStateFilter("2binvoiced");
    				}
						
				if ( listCB.get(i).getText().equals("To invoice"))
    				{
						
    					addStateFilter("2binvoiced");
    				}
				// One read with the current picking type is started per checked box in this loop.
				// Each task reads the stateFilter field only when its doInBackground runs, not
				// when it is started here.
				FillMouvement task = new FillMouvement();
				task.execute(pickingTypeFilter);
						anyChecked = true;
				            
    			}
    		
    		}
		}
    	catch (Exception e)
    	{
    			e.printStackTrace();
    	}	
		
		
		// With any box checked, the list view is rebound to listeMoveFilter at once and
		// pickingLineList is made to alias it. The reloads started above then clear and refill
		// that same list with the server's rows.
		if ( anyChecked == true )
		{
			moveListAdapter = new MoveListAdapter(getActivity(), R.layout.stock_move_row, listeMoveFilter);
			lvMouvement.setAdapter(moveListAdapter);
			moveListAdapter.notifyDataSetChanged();
			pickingLineList=listeMoveFilter;
		    lvMouvement.setVisibility(View.VISIBLE);
			progBarMoveList.setVisibility(View.GONE);
			
		
		

		}
		else// no state checked: reload the list for the selected picking type
		{
			// No box is checked and stateFilter is now "", so the reload for the selected type
			// carries no state condition.
			if (radioIn.isChecked())
			{
				eventActionbarFilter(1);
			}
			if ( radioOut.isChecked() )
			{
				eventActionbarFilter(2);
			}
			if ( radioInt.isChecked() )
			{
				eventActionbarFilter(4);
			}
			if (radioAll.isChecked())
			{
					
    			eventActionbarFilter(3);
			}
		}
    }
    public void fillListeMove(String state)
    {
    	
    	// the list was emptied before the boxes were read, so each checked state adds its moves
    	liste.clear();
    	// liste is a scratch copy of the snapshot. A state other than assigned, done or confirmed
    	// adds nothing, and getState() must be non-null on every row.
    	liste.addAll(pickingLineListCopy);
    	
    
    	
    	if ( state.equals("assigned"))
    	{
    		for (int i=0 ; i <liste.size();i++)
    		{
    			if (liste.get(i).getState().equals("assigned"))
    			{
    				listeMoveFilter.add(liste.get(i));
    			}
    		}
    	}
    	
		if ( state.equals("done"))
    	{
    		for (int i=0 ; i <liste.size();i++)
    		{
    			if (liste.get(i).getState().equals("done"))
    			{
    				listeMoveFilter.add(liste.get(i));
    			}
    		}
    	}
		if ( state.equals("confirmed"))
    	{
    		for (int i=0 ; i <liste.size();i++)
    		{
    			if (liste.get(i).getState().equals("confirmed"))
    			{
    				listeMoveFilter.add(liste.get(i));
    			}
    		}
    	}
		
		
    }
	public void eventActionbarFilter(int val) 
	{
		
		// Stores the type so reads started by filterBystate reuse it. The shown list changes only
		// if the read it starts succeeds.
		pickingTypeFilter = val;
		FillMouvement task = new FillMouvement();
		task.execute(pickingTypeFilter);
		
	}

	@Override
    public void onPause() {
		 super.onPause();
		
    }    
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key "liste" must match the one read back in onActivityCreated.
		outState.putParcelableArrayList("liste", pickingLineList);
		super.onSaveInstanceState(outState);
	}
 
	
	/**
	 * Loads the stock pickings for the given picking type
	 */
	private class FillMouvement extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * One non-cancelable dialog per task, shown before the read and dismissed in onPostExecute
		 * whether or not the read succeeded.
		 */
		ProgressDialog pdLoading;
		/**
		 * Filled on the background thread and copied into the shown list only in onPostExecute, so
		 * the adapter's list is changed on the main thread.
		 */
		private final ArrayList<PickingMoveLine> found = new ArrayList<PickingMoveLine>();

		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading = new ProgressDialog(getActivity());
			pdLoading.setMessage("Loading...");
			pdLoading.setCancelable(false);
			pdLoading.show();
		}

		protected Boolean doInBackground(Integer... args) {

			int typeId = args[0];
			String typemouv = null;
			Boolean loaded=false;
			// 1, 2 and 4 select a picking type code. Any other value, such as 3, leaves typemouv
			// null, so no domain is built.
			switch (typeId) 
			{
			case 1:
				typemouv = "incoming"; // IN
				break;
			case 4:
				typemouv = "internal"; // INTERNE// *.INT
				break;
			case 2:
				typemouv = "outgoing";// OUT
				
				break;
			}

			JSONObject args1 = new JSONObject();

			try 
			{
				JSONObject result1 = new JSONObject();

				// Repeated accumulate calls on "fields" turn that key into a JSON array of the
				// twelve field names read for each picking.
				args1.accumulate("fields", "name"); // 0
				args1.accumulate("fields", "location_dest_id"); // 1
				args1.accumulate("fields", "partner_id"); // 2
				args1.accumulate("fields", "date"); // 3
				args1.accumulate("fields", "min_date"); // 4
				args1.accumulate("fields", "origin"); // 5
				args1.accumulate("fields", "group_id"); // 6

				args1.accumulate("fields", "backorder_id"); // 7
				args1.accumulate("fields", "state"); // 8
				args1.accumulate("fields", "priority"); // 9
				args1.accumulate("fields", "picking_type_id"); // 10
				args1.accumulate("fields", "picking_type_code"); // 11
				
				
				String domaine="";
				int limit=0;
				JSONObject json = null;
				if (typemouv!=null)
				{
					// For example, typemouv "outgoing" gives [[picking_type_code,"=",outgoing]],
					// parsed into a nested array under "domain", with up to 80 rows asked for.
					domaine ="[[picking_type_code,\"=\","+typemouv +"]]";
					limit=80;
					json = new JSONObject();
					json.accumulate("domain", new JSONArray(domaine));
				
				if (stateFilter!=null && !stateFilter.isEmpty())
				{
					// A state condition is added only when a type was chosen. With stateFilter
					// "assigned,done" the domain gains [state,"in",[assigned,done]] and the limit
					// drops to 20.
					domaine = "[state,\"in\",["+stateFilter+"]]";
					json.getJSONArray("domain").put(new JSONArray(domaine));
					limit=20;
				}
				
				}
				else
				{
					// Without a type, json stays null, so stateFilter is ignored and up to 80 rows
					// are asked for.
					limit=80;
				}
				result1 = connectionJson.search_read("stock.picking", args1, json, 0,
						limit, "write_date", "desc");

				// length() counts the result's keys, so this only tests that something came back.
				// Rows come from its "records" array, and Gson parses each one into a
				// PickingMoveLine.
				if (result1.length() > 0) 
				{
					for (int i = 0; i < result1.getJSONArray(
							"records").length(); i++) 
					{
						PickingMoveLine move = GsonHelper.mBuilder().fromJson(
								result1.getJSONArray("records")
										.getJSONObject(i)
										.toString(), PickingMoveLine.class);
						found.add(move);
						
					}
				}
					// A read with no records still counts as success and empties the list. Any
					// exception returns false and leaves the shown list as it was.
					loaded = true;
			
				}

				catch (Exception e) 
				{

					e.printStackTrace();
					return false;
				}
			
			
			return loaded;
		}

		protected void onPostExecute(Boolean res) 
		{
			if (res) 
			{
				// the pickings read replace the list on the main thread
				pickingLineList.clear();
				pickingLineList.addAll(found);
				fillMoveLineDetails();
				// Refreshes the snapshot that fillListeMove filters from, so local state filtering
				// works on the latest read.
				pickingLineListCopy.clear();
				pickingLineListCopy.addAll(pickingLineList);
				// The new adapter is bound to pickingLineList, which may by now alias
				// listeMoveFilter after a state filter.
				moveListAdapter = new MoveListAdapter(getActivity(), R.layout.stock_move_row, pickingLineList);
				lvMouvement.setAdapter(moveListAdapter);
				moveListAdapter.notifyDataSetChanged();
				lvMouvement.setVisibility(View.VISIBLE);
				progBarMoveList.setVisibility(View.GONE);
			}
			pdLoading.dismiss();
		}

	}
	
	public void saveFilter(int id)
	{
		this.saveRadioButton=id;
	}
	public void setMoveDetailFragment (MoveLineDetailFragment fragment)
	{

	}
	  
}
