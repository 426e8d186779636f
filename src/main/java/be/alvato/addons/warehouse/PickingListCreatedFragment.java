/*
 * Shows and completes a warehouse picking against an Odoo server. When the activity is created,
 * the fragment wires up its list and buttons. ImportPickingJson then reads the stock moves of the
 * sale order held by PickingHome, resolves each move's product and its source and destination
 * locations, and merges the results into the static picking list. onResult lets other screens add
 * or replace lines in that same list and marks each line with a writing flag. ProcessPickingJson
 * is started from the process button or from ProcessActionBar; it sends the flagged lines back,
 * runs the workflow methods that match the picking's state, clears the list and returns to
 * PickingHome. Because picking and fromview are static, they outlive any single fragment instance
 * and are shared with other classes through getPicking and setFromview.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickingListCreatedFragment extends Fragment{

	// 1 = activity not initialized for store page reloading
	// 0 = activity initialized then so invisible screen to the user
	// so no 1 = 0 so the tab reloading does not stop on the current window because of first thing executed which is ProcessActionBar ()
	private static int fromview;
	/**
	 * Taken from WarehouseBase in onActivityCreated; both background tasks use it, so neither may
	 * run before that method has set it.
	 */
	private static Odoo connectionJson;
	private Button btAddStockMove;
	/**
	 * Lines of the current picking, static so they survive leaving and reopening this screen.
	 * Entries are compared with contains, so Picking's equals decides what counts as a duplicate
	 * line.
	 */
	private static ArrayList<Picking> picking=new ArrayList<Picking>();
	private ListView lvPicking;
	private Button btProcessPicking;
	private AutoCompleteTextView actPartner;
	private PickingListFragment pickingListFragment;
	private ImageButton btAddStockMoveProduct;
	/**
	 * Written by ProcessPickingJson on its background thread. It is false at the start of every
	 * run and becomes true only when the workflow calls for the picking's state report no error;
	 * onPostExecute reads it to choose the dialog text.
	 */
	private boolean avaible;
	public PickingListCreatedFragment() {
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.stock_pickinglistcreated, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 1 = activity not initialized for store page reloading
		// 0 = activity initialized then so invisible screen to the user
		// so no 1 = 0 so the tab reloading does not stop on the current window because of first thing executed which is ProcessActionBar ()
		if(fromview==1)
		{
			// finish only schedules the close, so the rest of this method still runs and the
			// import below is still started.
			getActivity().finish();

		}
		connectionJson=WarehouseBase.getmOdoo();
		lvPicking=(ListView) getActivity().findViewById(R.id.lvPicking);
		actPartner=(AutoCompleteTextView) getActivity().findViewById(R.id.actCostumerOrSupplier);
		btAddStockMove=(Button) getActivity().findViewById(R.id.btAddStockMove);
		// The button stays hidden. It is driven from the header image button and from code through
		// performClick, which runs its listener whatever the button's visibility.
		btAddStockMove.setVisibility(View.GONE);
		int screenLayout = getResources().getConfiguration().screenLayout;
		btAddStockMoveProduct=(ImageButton) getActivity().findViewById(R.id.btnHeaderProductPicking);
		// This is a bit test, not an equality check: the large size value contains the normal bit,
		// so normal and large layouts take this branch, while small and extra-large ones fall
		// through to the orientation check.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            	btAddStockMoveProduct.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View arg0) {
        				 btAddStockMove.performClick();

        			}
        		});
        }
		else 
        {
			// On those other sizes the header button gets a listener only outside landscape; in
			// landscape no listener is attached here.
			int orientation = getResources().getConfiguration().orientation; 
			   if (orientation != Configuration.ORIENTATION_LANDSCAPE) 
			   { 
				   btAddStockMoveProduct.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View arg0) {
	        				 btAddStockMove.performClick();

	        			}
	        		});
			   }
        }
			
		
		// The list can already hold lines from an earlier visit because it is static. When it is
		// empty, a one-row String adapter shows the "no item" text, which is why the item click
		// handler checks the row type.
		if(picking.size()==0)
		{
			String resultat = getString(R.string.noItem);
			String[] myStringArray = { resultat };
			lvPicking.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mylist,myStringArray));
		}
		else
		{
			PickingAdapter adapter=new PickingAdapter(getActivity(), picking, this);
			lvPicking.setAdapter(adapter);
		}

		btProcessPicking=(Button) getActivity().findViewById(R.id.btProcessPicking);
		// Hidden, but still used: ProcessActionBar clicks it from code.
		btProcessPicking.setVisibility(View.GONE);
		btProcessPicking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// An empty list only shows a toast; nothing is sent to the server.
				if(picking.size()==0)
				{
					Toast.makeText(getActivity(), R.string.noLineEnter, Toast.LENGTH_SHORT).show();
				}
				else
				{
					ProcessPickingJson processPicking=new ProcessPickingJson();
					processPicking.execute();	
				}			
			}
		});

		 PickingListFragment pickingList = (PickingListFragment) getFragmentManager().findFragmentById(
                 R.id.fragmentPickingList);
		 setPickingListFragment(pickingList);
		 // A PickingListFragment that is part of this layout means a two-pane screen, where the
		 // add button is not needed.
		 if(pickingList!=null&&pickingList.isInLayout())
		 {
			 btAddStockMove.setVisibility(View.INVISIBLE);
		 }

		lvPicking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows of the placeholder adapter are Strings, so clicking the "no item" row does
				// nothing.
				if(lvPicking.getAdapter().getItem(position) instanceof Picking)
				{
					//get the Pickinglist on the page
					 PickingListFragment pickingList = (PickingListFragment) getFragmentManager().findFragmentById(
			                 R.id.fragmentPickingList);
					 setPickingListFragment(pickingList);
					//Detecter si le layout est présent ou pas. 
					//Si présent et en mode visible il y a donc une tablette affiché au client. Sinon pas de tablette donc pas de layout visible
					//donc sur smartphone
					 if(pickingList!=null && pickingList.isInLayout()) 
					 {
						//Si tablette donc fragment présent et affiché on affiche les lignes
						 PickingListFragment.setLineId(position);
					 }
					 //sinon (smartphone ou tablette en mode portable) on change d'activité pour afficher PickingList et on enverra les lignes à afficher
					 else
					 {
						 Intent intent=new Intent(getActivity(), PickingList.class);
							getActivity().startActivity(intent);
							// The chosen row is stored statically for PickingList to read, and
							// this activity is then closed so that only the PickingList screen
							// remains.
							PickingListFragment.setLineId2(position);
							getActivity().finish();
					 }
				}
			   
				
			}
			
		});

		
     
		
        btAddStockMove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//Close Picking Activity
				getActivity().finish();
                // The transition is applied right after finish so the screen fades out as it
                // closes.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				Intent intent=new Intent(getActivity(), PickingList.class);

				getActivity().startActivity(intent);

			}
		});
        // The sale order comes from PickingHome's static state; its id becomes the picking_id
        // filter of the import.
        SaleOrder sale=PickingHome.getSale();
        ImportPickingJson importpicking=new ImportPickingJson();
		importpicking.execute(sale);
		// Keeps this fragment instance across configuration changes such as rotation instead of
		// recreating it.
		setRetainInstance(true);
	}

	/**
	 * pos -1 means a new line, which is appended with writing 2. Any other pos is the row being
	 * edited: the old entry is removed first so contains cannot match it, then the new item is
	 * reinserted at the same index with StockMoveId. A writing of 2 survives an edit; any other
	 * value becomes 1. For example, editing row 3 whose writing is 0 leaves writing 1 at index 3.
	 */
	public void onResult(Picking newItem,int pos,int StockMoveId)
	{
		// pos allows to know if it's a new move or a changed move. If it's from changing move, 
		//we also get the Stock move Id from textview tag 

		//if pos != -1 is a modification so we save the writing value in a temp
		int writing=0;
		if (pos!= -1) 
		{
			 writing=picking.get(pos).getWriting();

			// we remove it to be able to readd it
			picking.remove(pos);

		}

		// If another row equal to newItem is still in the list, the else branch runs instead. An
		// edited row is then reinserted with its previous flag, a new duplicate is dropped, and
		// the user is told the line already exists.
		if(!picking.contains(newItem))
		{
			if(pos!=-1)
			{

				picking.add(pos,newItem);
				if(writing==2)
				{
					picking.get(pos).setWriting(2);
				}
				else
				{
					picking.get(pos).setWriting(1);
				}
				picking.get(pos).setStockMoveId(StockMoveId);
			}
			else
			{
				// Lines appended here get no stock move id. Writing 2 makes ProcessPickingJson
				// send them as new move_lines of the picking.
				picking.add(newItem);
				picking.get(picking.size()-1).setWriting(2);
			}

			PickingAdapter adapterpicking=new PickingAdapter(getActivity(), picking, this);
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
			alertbox.setMessage("Line added");
			alertbox.setCancelable(false);
			alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertbox.create().show();

			lvPicking.setAdapter(adapterpicking);
		}
		else
		{

			// if it is a qty modification we re set the list to not loss the modifications
			if(pos!=-1)
			{
				picking.add(pos,newItem);
				picking.get(pos).setWriting(writing);
				picking.get(pos).setStockMoveId(StockMoveId);
			}

			PickingAdapter adapter=new PickingAdapter(getActivity(), picking, this);
			lvPicking.setAdapter(adapter);
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
			alertbox.setMessage(R.string.lineAlreadyExist);
			alertbox.setCancelable(false);
			alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertbox.create().show();
		}
	}
	/**
	 * Reads the picking's stock moves in the background and builds one Picking per move. For each
	 * move it makes three further search_read calls: product.product for the name and barcode,
	 * then stock.location for the source and again for the destination. A picking with n moves
	 * therefore costs 1 + 3n requests. Any exception aborts the whole read.
	 */
	class ImportPickingJson extends AsyncTask<SaleOrder, Void, ArrayList<Picking>>
	{
		/**
		 * An AsyncTask runs only once, so this list starts empty for each import.
		 */
		ArrayList<Picking> resultFinal=new ArrayList<Picking>();

		@Override
		protected ArrayList<Picking> doInBackground(SaleOrder... sale) {
			Integer lineStockMoveId;
			Integer lineProductId;
			Double lineProductQuantity;
			Integer lineStockIdSource;
			Integer lineStockIdDest;
			String linePartnerName;
			String type="type";
			String code="ean13";
			Integer ProductId;
			Integer productTemplId;
			String productName;
			String productCodeBarre;

			Integer stockId;
			String  stockName,stockCompleteName;
			try
			{
				SaleOrder saleOrder=sale[0];
				// Field names depend on the server version. Below 8 they are type and ean13; from
				// 8 the type field is picking_type_code; from 9 the barcode field is barcode. A
				// version 8 server therefore gets picking_type_code together with ean13.
				if(connectionJson.getOdooVersion().getVersionNumber()>=8)
				{

					type="picking_type_code";

					if(connectionJson.getOdooVersion().getVersionNumber()>=9)
					{
						code="barcode";
					}
				}

				//GET ALL SALE ORDER LINE ASSOCIATED WITH A SALE ORDER

				JSONObject obj=new JSONObject();
				JSONObject json=new JSONObject();
				JSONObject args=new JSONObject();
				json.accumulate("fields", "id");
				json.accumulate("fields", "product_qty");
				json.accumulate("fields", "product_id");
				json.accumulate("fields", "location_id");
				json.accumulate("fields", "location_dest_id");
				json.accumulate("fields", "partner_id");
				json.accumulate("fields", type);
				// The id is concatenated into the domain text; a sale id of 42 gives
				// [["picking_id","=",42]].
				args.accumulate("domain",new org.json.JSONArray("[[\"picking_id\",\"=\","+saleOrder.getId()+"]]"));

				//Get requete
				obj = connectionJson.search_read("stock.move", json,args, 0, 0, null, null);
				System.out.println("1============Resultat de la premiere requete JSON   " + obj);
				JSONArray result = obj.getJSONArray("records");

				for(int i=0;i<result.length();i++)
				{

					lineStockMoveId=Integer.valueOf(result.getJSONObject(i).getInt("id"));
					// Many2one fields arrive as [id, display name] arrays, and index 0 is the id.
					lineProductId=Integer.valueOf(result.getJSONObject(i).getJSONArray("product_id").getInt(0));
					lineProductQuantity=result.getJSONObject(i).getDouble("product_qty");
					lineStockIdSource=Integer.valueOf(result.getJSONObject(i).getJSONArray("location_id").getInt(0));
					lineStockIdDest=Integer.valueOf(result.getJSONObject(i).getJSONArray("location_dest_id").getInt(0));

					// An empty many2one arrives as false rather than an array, so this Boolean
					// check guards the getJSONArray call.
					if(!(result.getJSONObject(i).get("partner_id") instanceof Boolean))
					{
						linePartnerName=result.getJSONObject(i).getJSONArray("partner_id").getString(1);
						System.out.println(linePartnerName);
					} 


					JSONObject obj2=new JSONObject();
					JSONObject json2=new JSONObject();
					JSONObject args2=new JSONObject();
					json2.accumulate("fields", "id");
					json2.accumulate("fields", "name_template");
					json2.accumulate("fields", "default_code");
					json2.accumulate("fields", "product_tmpl_id");
					json2.accumulate("fields", code);

					args2.accumulate("domain",new org.json.JSONArray("[[\"id\",\"=\","+lineProductId+"]]"));

					//Get requete
					obj2 = connectionJson.search_read("product.product", json2,args2, 0, 0, null, null);
					System.out.println("2============Resultat de la premiere requete JSON   " + obj2);
					JSONArray result2 = obj2.getJSONArray("records");
					// Only the first record is used. An empty records array throws here, and the
					// import ends with null.
					ProductId=Integer.valueOf(result2.getJSONObject(0).getInt("id"));
					productTemplId=Integer.valueOf(result2.getJSONObject(0).getJSONArray("product_tmpl_id").getInt(0));
					productName="";
					// A product with default code A1 and template name Chair becomes "[ A1 ]
					// Chair"; with no code it is just "Chair".
					if((result2.getJSONObject(0).get("default_code") instanceof Boolean))
					{ productName+="";}
					else
					{productName+="[ "+result2.getJSONObject(0).getString("default_code")+" ] ";}
					
					productName+=result2.getJSONObject(0).getString("name_template");
					productCodeBarre="";
					// A missing barcode, sent as false, leaves an empty string.
					if((result2.getJSONObject(0).get(code) instanceof Boolean))
					{
						productCodeBarre+="";
					}
					else
					{productCodeBarre+=result2.getJSONObject(0).getString(code);}
					Product product=new Product(productName,ProductId,productTemplId,productCodeBarre);


					JSONObject obj3=new JSONObject();
					JSONObject json3=new JSONObject();
					JSONObject args3=new JSONObject();
					json3.accumulate("fields", "complete_name");
					json3.accumulate("fields", "id");
					json3.accumulate("fields", "name");

					args3.accumulate("domain",new org.json.JSONArray("[[\"id\",\"=\","+lineStockIdSource+"]]"));

					//Get requete
					obj3 = connectionJson.search_read("stock.location", json3,args3, 0, 0, null, null);
					System.out.println("3============Resultat de la premiere requete JSON   " + obj3);
					JSONArray result3 = obj3.getJSONArray("records");
					stockId=Integer.valueOf(result3.getJSONObject(0).getInt("id"));
					stockCompleteName=result3.getJSONObject(0).getString("complete_name");
					stockName=result3.getJSONObject(0).getString("name");
					Stock stockSource=new Stock(stockCompleteName,stockName,stockId,"");



					// The destination location is read with the same query as the source location;
					// only the id differs.
					JSONObject obj4=new JSONObject();
					JSONObject json4=new JSONObject();
					JSONObject args4=new JSONObject();
					json4.accumulate("fields", "complete_name");
					json4.accumulate("fields", "id");
					json4.accumulate("fields", "name");

					args4.accumulate("domain",new org.json.JSONArray("[[\"id\",\"=\","+lineStockIdDest+"]]"));

					//Get requete
					obj4 = connectionJson.search_read("stock.location", json4,args4, 0, 0, null, null);
					JSONArray result4 = obj4.getJSONArray("records");
					System.out.println("4============Resultat de la premiere requete JSON   " + obj4);
					stockId=Integer.valueOf(result4.getJSONObject(0).getInt("id"));
					stockCompleteName=result4.getJSONObject(0).getString("complete_name");
					stockName=result4.getJSONObject(0).getString("name");
					Stock stockDest=new Stock(stockCompleteName,stockName,stockId,"");


					// The fifth argument is 0 for every imported line; edited lines get their
					// writing flag through onResult.
					Picking picking=new Picking(product, stockSource,stockDest, lineProductQuantity,0,lineStockMoveId);
					System.out.println("1============Resultat de la premiere requete JSON   " + obj);
					resultFinal.add(picking);




				}


				return resultFinal;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null; // a failed read shows no lines rather than part of them
		}

		@Override
		protected void onPostExecute(
				ArrayList<Picking> result) {
			// null means the read failed. The list then shows the "no item" row even if the static
			// picking list still holds lines.
			if(result!=null)
			{

				for(int i=0;i<result.size();i++)
				{


					// Moves already in the static list, for example from a previous visit, are not
					// added again; new moves are appended after the existing lines.
					if(!(picking.contains(result.get(i))))
					{
						picking.add(result.get(i));
					}
				}
				PickingAdapter adapter=new PickingAdapter(getActivity(), picking,PickingListCreatedFragment.this);
				lvPicking.setAdapter(adapter);
				System.out.println(picking.size());
				// The partner name comes from PickingHome's sale, not from the partner_id values
				// read above.
				actPartner.setText(PickingHome.getSale().getNamePartner());

			}
			else
			{
				String resultat = getString(R.string.noItem);
				String[] myStringArray = { resultat };

				lvPicking.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mylist,myStringArray));

			}
		}

	}
	
	/**
	 * Lets the action bar start processing. It goes through the button's listener, so the
	 * empty-list check still applies.
	 */
	public void ProcessActionBar()
	{
		btProcessPicking.performClick();
	}
	
	/**
	 * Sends the lines to the server and runs the picking workflow. The result is false only when
	 * PickingHome has no sale, and nothing is then shown. Every other path returns true, and the
	 * dialog reports success or failure from avaible.
	 */
	class ProcessPickingJson extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... v) {
			

			avaible = false; // until the server has done the transfer
			if(PickingHome.getSale()!=null)
			{
				//Call method
				SaleOrder sale=PickingHome.getSale();
				JSONObject done_line=new JSONObject();
				System.out.println(picking.size());
				for (int i = 0; i < picking.size(); i++) {
					JSONObject json=new JSONObject();
					JSONObject args=new JSONObject();

					try {
						// Recherche du uom line

						json.accumulate("fields", "uom_id");
						// The product template id selects the unit of measure that is sent with
						// every line.
						args.accumulate("domain",new org.json.JSONArray("[[\"id\",\"=\","+picking.get(i).getProduct().getProductTemplateId()+"]]"));
						JSONObject uom =connectionJson.search_read("product.template",json, args, 0,0, null, null);
						System.out.println(uom);
						JSONArray result = uom.getJSONArray("records");
						int tmpUom = result.getJSONObject(0).getJSONArray("uom_id").getInt(0);
						System.out.println(tmpUom);
						// Flag 1, an edited imported line, is posted as a new stock.picking.line,
						// and the same values are written onto its existing stock.move.
						if(picking.get(i).getWriting()==1)
						{
							// créer la ligne
							JSONObject lineSaleOrder=new JSONObject();
							lineSaleOrder.put("product_uom",tmpUom );
							lineSaleOrder.put("product_qty",picking.get(i).getQuantity());
							lineSaleOrder.put("location_id",picking.get(i).getSource().getId());
							lineSaleOrder.put("product_id",picking.get(i).getProduct().getProductId());
							lineSaleOrder.put("location_dest_id",picking.get(i).getDest().getId());

							connectionJson.createNew("stock.picking.line", lineSaleOrder);
							connectionJson.updateValues("stock.move", lineSaleOrder, picking.get(i).getStockMoveId());
						}
						else if(picking.get(i).getWriting()==2)
						{
							
							
							// Flag 2, a line added on the device, is written as a new entry in
							// move_lines of stock.picking.out. Lines with any other flag send
							// nothing at this step.
							JSONObject lineMove=new JSONObject();
							lineMove.put("product_uom",tmpUom );
							lineMove.put("product_qty",picking.get(i).getQuantity());
							lineMove.put("location_id",picking.get(i).getSource().getId());
							lineMove.put("product_id",picking.get(i).getProduct().getProductId());
							lineMove.put("location_dest_id",picking.get(i).getDest().getId());
							lineMove.put("picking_id",sale.getId());
							
							System.out.println(lineMove);
							JSONArray Moves=new JSONArray();
							JSONArray Records=new JSONArray();
							Moves.put(lineMove);
							
							JSONObject values=new JSONObject();
							values.put("move_lines",Moves);
							Records.put(values);
							
							System.out.println(Records);
							
							if(connectionJson.call_kw("stock.picking.out", "write",Records).has("error"))
							{
								return true; // a line the server refuses stops the transfer, which is told
							}

							
						}
						
						JSONObject moves=new JSONObject();
						moves.put("prodlot_id", false);
						moves.put("product_id",picking.get(i).getProduct().getProductId());
						moves.put("product_uom",tmpUom);
						moves.put("product_qty",picking.get(i).getQuantity());
					
						// Every line also goes into done_line under the key "move" plus its stock
						// move id. A line appended through onResult uses whatever id its Picking
						// holds.
						done_line.put("move"+picking.get(i).getStockMoveId(),moves);
						// delivery_date is set when i is one before the last index, or when there
						// is a single line. For 3 lines it is set at i = 1, for 2 lines at i = 0,
						// and for 1 line at i = 0.
						if (i == picking.size() - 2) 
						{
							Date date = new Date(System.currentTimeMillis());
							done_line.put("delivery_date" ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

						}
						if(picking.size() == 1)
						{
							Date date = new Date(System.currentTimeMillis());
							done_line.put("delivery_date" ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
						}

						
					}
					catch (Exception e) {
						e.printStackTrace();
						return true; // a line that could not be sent stops the transfer, which is told
					}

				}

				// The workflow depends on the picking's state: assigned runs process, partial and
				// done; draft validates first. Each && chain stops at the first reply that
				// contains an error, and an exception leaves avaible false.
				if(sale.getState().equals("assigned"))
				{
					try
				    {
						// a step the server refuses stops the transfer, which is told
						avaible = !connectionJson.callMethod("stock.picking", "action_process", null, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "do_partial", done_line, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "action_done", done_line, sale.getId()).has("error");
						System.out.println("je passe par ici assigned");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(sale.getState().equals("draft"))
				{
					try
				    {
						avaible = !connectionJson.callMethod("stock.picking", "draft_validate", null, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "action_process", null, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "do_partial", done_line, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "action_done", done_line, sale.getId()).has("error");
						System.out.println("je passe par ici draft");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
				else if(sale.getState().equals("confirmed"))
				{
					try
					{
						JSONObject result=connectionJson.callMethod("stock.picking", "action_assign", null, sale.getId());
						// &= does not short-circuit, so action_process and action_done still run
						// when action_assign returned false, but avaible stays false. This branch
						// sends no do_partial.
						avaible=result.getBoolean("result");
						avaible &= !connectionJson.callMethod("stock.picking", "action_process", null, sale.getId()).has("error")
								&& !connectionJson.callMethod("stock.picking", "action_done", done_line, sale.getId()).has("error");
						System.out.println("je passe par ici confirmed");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// Reached only after the line loop has finished. The list is emptied whether or
				// not the workflow calls succeeded; an early return inside the loop skips this
				// clear.
				picking.clear();
				return true;
			}
			return false	;
		}
		@Override
 		protected void onPostExecute(Boolean result) {
			if(result)
			{
				String resultat = getString(R.string.noItem);
				String[] myStringArray = { resultat };

				lvPicking.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mylist,myStringArray));

				String stringok = getString(R.string.pickingConfirmed);
				//The process is over
				AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
				alertbox.setMessage(stringok);
				alertbox.setCancelable(false);
				if(!avaible)
				{
					// Replaces the confirmation text whenever avaible is false, which includes the
					// early returns from the line loop.
					alertbox.setMessage("The moving can't be performed");
				}
				alertbox.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the list again because an early return in the loop skips the
						// clear in doInBackground, then goes back to PickingHome.
						picking.clear();
						Intent intent=new Intent(getActivity(), PickingHome.class);
						startActivity(intent);
						getActivity().finish();

					}
				}); 
								
				AlertDialog alert1=alertbox.create();
				alert1.show();
			}
		}
		
	}

	/**
	 * Returns the shared list itself, so changes made by callers show up in this screen.
	 */
	public static ArrayList<Picking> getPicking() {
		return picking;
	}

	/**
	 * Set by other screens. A value of 1 makes onActivityCreated finish the hosting activity.
	 */
	public static void setFromview(int fromview) {
		PickingListCreatedFragment.fromview = fromview;
	}
	public PickingListFragment getPickingListFragment() {
		return pickingListFragment;
	}

	public void setPickingListFragment(PickingListFragment pickingListFragment) {
		this.pickingListFragment = pickingListFragment;
	}

}
