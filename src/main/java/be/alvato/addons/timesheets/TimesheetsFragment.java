/*
 * Runs the entry screen of the timesheets addon. It looks up the current user's employee and
 * latest attendance on the Odoo server in a background task, then replaces itself with
 * SigninFragment or SignoutFragment. Employee id, name, last attendance time and the connection
 * live in static fields that SignoutFragment reads and writes back, so they are shared across
 * fragment instances. Static helpers fetch the server's current attendance time and convert a
 * local timestamp to GMT. onClick reruns the whole lookup.
 */
package be.alvato.addons.timesheets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.support.addons.fragment.BaseFragment;
import be.branovex.core.support.drawer.ODrawerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetsFragment extends BaseFragment implements View.OnClickListener {

	public static final String KEY = "TimesheetsFragment";
	public static int emp_id;
	public static String emp_name;
	public static String last_date;
	/**
	 * Set in initControl from the parent activity, and null until then. getDateNow and getOdoo
	 * depend on it.
	 */
	private static Odoo mOdoo;

	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.odoo_activity, container, false);
		setHasOptionsMenu(true);
		initControl();
		return mView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_empty, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi") public void adaptConfig(String signinOut) {
		// A last action of "sign_out" means the employee is out, so the sign-in screen opens. Any
		// other value opens the sign-out screen.
		final boolean enabled = signinOut.equals("sign_out");
		if (enabled) {
			startFragment(new SigninFragment(),false);
		} else {
			startFragment(new SignoutFragment(),false);
		}
	}

	/**
	 * Parses in the device's default time zone and formats in GMT. On a device at GMT+2,
	 * "10:00:00" becomes "08:00:00" on the same day. An unparsable string leaves fromServer null,
	 * and format then throws.
	 */
	public static String dateconvert(String dt) {

		// Converts a local date string to GMT
		Log.i("v7", "v7 dateconvert initControl " + dt);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date fromServer = null;
		try {
			fromServer = sdf.parse(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		dt = sdf2.format(fromServer);

		return dt;
	}

	public void initControl() {

		mOdoo = parent().getOdoo();
		// Without a connection only the no-connection view is shown, and no lookup starts.
		toggleEmptyView(mOdoo == null, ErrorType.NO_CONNECTION);
		if (mOdoo != null) {
			new LastAction().execute();
		}

	}

	@Override
	public List<ODrawerItem> drawerMenus(Context context) {
		List<ODrawerItem> menu = new ArrayList<ODrawerItem>();
		menu.add(new ODrawerItem(KEY)
				.setTitle(context
						.getString(R.string.drawer_title_timesheets))
				.setIcon(R.drawable.timesheets)
				.setInstance(new TimesheetsFragment()));
		return menu;
	}

	@Override
	public void onClick(View view) {
		initControl();
	}

	/**
	 * emp_id is stored before getDateNow runs, so the map keeps the previous id even when
	 * getDateNow updates the static field.
	 */
	public static HashMap<String, Object> getInfoServer() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		
		info.put("emp_id", emp_id);
		info.put("emp_name", emp_name);
		info.put("last_date", last_date);

		info.put("server_date", getDateNow());

		return info;
	}

	/**
	 * Asks hr.attendance default_get for employee_id and the timestamp field, which is check_in
	 * above version 9 and name before. This yields the server's current time and the user's
	 * employee, and emp_id is overwritten as a side effect. Any failure, including a null
	 * connection, returns an empty string. The call blocks the calling thread.
	 */
	public static String getDateNow() {
		String server_date = "";
		
		JSONObject to_server = new JSONObject();

		try {
			String keyParam = "name";
			if(mOdoo.getOdooVersion().getVersionNumber() > 9) {
				keyParam = "check_in";
			}
			
			to_server = mOdoo
					.call_kw("hr.attendance", "default_get",
							new JSONArray("[[\"employee_id\",\""+keyParam+"\"]]"));
			server_date = to_server.getJSONObject("result").getString(keyParam);
			emp_id = to_server.getJSONObject("result").getInt("employee_id");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return server_date;
	}

	public static Odoo getOdoo() {
		return mOdoo;
	}

	@Override
	public <T> Class<T> database() {
		return null;
	}

	/**
	 * Background lookup whose result decides, through adaptConfig, which screen replaces this one.
	 */
	public class LastAction extends AsyncTask<Void, Void, String> {
		JSONObject jObject = null;

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... args) {
			String action = null;
			try {
				action = getLastAction();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return action;
		}

		/**
		 * First reads the user's employee (id plus attendance_state on 10 and later), then one
		 * hr.attendance record for that employee. That record supplies last_date and, before
		 * version 10, the action. Odoo's checked_in and checked_out map to sign_in and sign_out.
		 * Any error, including no employee or no attendance, yields "sign_out".
		 */
		public String getLastAction() throws JSONException {
			String lastAction = null;
			String key = "action";
			String date = "name";
			
			try {

				JSONObject fields = new JSONObject();
				fields.accumulate("fields", "id");

				if(mOdoo.getOdooVersion().getVersionNumber() >= 10){
					key = "attendance_state";
					date = "check_in";
				}
				
				fields.accumulate("fields", key); 
				JSONObject domain = new JSONObject();

				// org.json's parser accepts the unquoted user_id as a string value.
				domain.accumulate("domain", new JSONArray("[[user_id,\"=\", "
						+ String.valueOf(user().getUserId()) + "]]"));

				JSONObject result = mOdoo.search_read("hr.employee", fields,
						domain);

				jObject = result.getJSONArray("records").getJSONObject(0);
				emp_id = jObject.getInt("id");
				
				if(jObject.has("attendance_state")){
					lastAction = jObject.getString("attendance_state");
				}
				
				JSONObject domain2 = new JSONObject();
				JSONObject fields2 = new JSONObject();

				fields2.accumulate("fields", date);
				if (date.equals("name")) fields2.accumulate("fields", key);
				domain2.accumulate("domain", new JSONArray(
						"[[\"employee_id\",\"=\"," + String.valueOf(emp_id)
								+ "]]"));

				try {
					// If this search fails, jObject still holds the employee record. Reading
					// "records" below then throws, and the outer catch returns "sign_out".
					jObject = mOdoo.search_read("hr.attendance", fields2,
							domain2, 0, 1, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				jObject = (JSONObject) jObject.getJSONArray("records").get(0);
				last_date = jObject.getString(date);
				
				if(jObject.has(key))
					lastAction = jObject.getString(key);
					
				if(lastAction != null){

				switch (lastAction) {
				case "checked_in":
					lastAction = "sign_in";
					break;				
				case "checked_out":
					lastAction = "sign_out";
					break;				
				}
				}

			} catch (Exception e) {
				e.printStackTrace();
				lastAction = "sign_out";
			}
			return lastAction != null ? lastAction : "sign_out";
		}

		public void getServerDate() {
			try {
				JSONArray args = new JSONArray();
				args.put("");
				jObject = mOdoo.call_kw("hr.sign.in.project", "default_get", args);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			// getLastAction never returns null, so only an empty result skips the screen switch.
			if (!result.isEmpty())
				adaptConfig(result);
		}
	}

}
