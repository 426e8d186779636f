/*
 * Records an employee's attendance sign-in on an Odoo server, either at the current moment or at a
 * date and time picked in the view. onCreateView wires the pickers, the checkbox and the button,
 * and the click listener checks the chosen moment against TimesheetsFragment.last_date before
 * starting a SignInAction task. The task calls createSignIn off the main thread. On success it
 * updates last_date, broadcasts an UPDATE_SIGN_IN intent, may start NotifyService and swaps in
 * SignoutFragment. The listener sets emp_id before the task starts, and createSignIn reads it
 * later on the background thread.
 */
package be.alvato.addons.timesheets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.rpc.exceptions.OVersionException;

import com.gc.materialdesign.views.ButtonRectangle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SigninFragment extends Fragment {

	/**
	 * Reassigned to the hosting activity on every onCreateView, so it always refers to the most
	 * recent host.
	 */
	public static OdooActivity startActivity;

	private SignInAction taskSignin;
	private ProgressDialog pdSignin;
	private TimePicker tpSignin;
	private DatePicker dpSignin;
	private ButtonRectangle btSignin;
	private CheckBox cbDate;

	private int emp_id;
	private String emp_name;
	private Odoo mOdoo;
	private String last_date;
	private String server_date;
	/**
	 * Must match the format of getSelectedDate, getDateNow and last_date, because each of them is
	 * parsed with it.
	 */
	private String pattern = "yyyy-MM-dd HH:mm:ss";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.signin, container, false);

		setHasOptionsMenu(true);

		startActivity = (OdooActivity) getActivity();
		pdSignin = new ProgressDialog(getActivity());
		pdSignin.setMessage(getString(R.string.pdSignin));
		tpSignin = (TimePicker) view.findViewById(R.id.tpSignin);
		tpSignin.setIs24HourView(true);
		dpSignin = (DatePicker) view.findViewById(R.id.dpSignin);
		btSignin = (ButtonRectangle) view.findViewById(R.id.btSignin);
		btSignin.setOnClickListener(signInListener);
		cbDate = (CheckBox) view.findViewById(R.id.cbDate);
		cbDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					dpSignin.setVisibility(View.GONE);
					tpSignin.setVisibility(View.GONE);
				} else {
					dpSignin.setVisibility(View.VISIBLE);
					tpSignin.setVisibility(View.VISIBLE);
				}
			}

		});
		// Checked by default, so the pickers start hidden and a sign-in uses the current time
		// unless the user unchecks it.
		cbDate.setChecked(true);

		mOdoo = TimesheetsFragment.getOdoo();
		try {
			// On version 10 and later the checkbox is hidden while still checked, so the pickers
			// stay hidden and only the current-time path can be taken.
			if(mOdoo != null && mOdoo.getOdooVersion().getVersionNumber() >= 10){
				this.toggleAttendanceMode();
			}
		} catch (OVersionException e) {
			e.printStackTrace();
		}

		// If filling the pickers throws NullPointerException, the installModule message is shown
		// and the hosting activity is finished.
		try {
			setServerDate();
		} catch (NullPointerException e) {
			Toast.makeText(getActivity(), getString(R.string.installModule),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first drops items added by the activity or other fragments, so only the empty
		// menu remains.
		menu.clear();
		inflater.inflate(R.menu.menu_empty, menu);

	}

	@Override
	public void onStop() {
		super.onStop();
		
		// A cancelled AsyncTask skips onPostExecute, so no toast or fragment swap runs against a
		// stopped fragment.
		if (taskSignin != null)
			taskSignin.cancel(true);
	}

	@SuppressLint("NewApi") private void toggleAttendanceMode(){
		cbDate.setVisibility(View.GONE);
	}

	private View.OnClickListener signInListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String selectedDate = null;

			try {
				String now = TimesheetsFragment.getDateNow();
				// Stored in the field because createSignIn reads it later on the task's thread.
				emp_id = (Integer) TimesheetsFragment.getInfoServer().get(
						"emp_id");
				selectedDate = getSelectedDate();
				// Parsing a null last_date throws NullPointerException, which sends control to the
				// catch below that signs in without comparing.
				Date last_dates = new SimpleDateFormat(pattern).parse(TimesheetsFragment.last_date);
				Date today = new SimpleDateFormat(pattern).parse(now);
				// An empty string tells SignInAction to use the current time.
				if (cbDate.isChecked()) {
					if (last_dates != null && today != null
							&& today.after(last_dates)) {
						taskSignin = new SignInAction();

						taskSignin.execute("");
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.signinBefore),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Date last_dates1 = new SimpleDateFormat(pattern)
							.parse(TimesheetsFragment.last_date);
					Date Date1 = new SimpleDateFormat(pattern)
							.parse(getSelectedDate());

					// The picked moment must be strictly later; for example, a pick of 09:05:00
					// against a last sign-in of 09:05:00 on the same day is rejected.
					if (last_dates1 != null && Date1 != null
							&& Date1.after(last_dates1)) {
						taskSignin = new SignInAction();

						Log.i("V7", "V7 selectedDate " + selectedDate);
						taskSignin.execute(selectedDate);
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.signinBefore),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (NullPointerException e) {
				// No previous date to compare with: sign in without the check
				taskSignin = new SignInAction();

				if (cbDate.isChecked()) {
					taskSignin.execute("");
				} else {
					taskSignin.execute(selectedDate);
				}
			} catch (ParseException e) {
				System.out.println(e);
			}
		}

	};

	public void setServerDate() {
		// The deprecated Date getters count years from 1900 and months from 0, which matches
		// DatePicker's zero-based month. The values come from the device's local clock.
		Date date = new Date();
		dpSignin.updateDate(date.getYear() + 1900, date.getMonth(),
				date.getDate());
		tpSignin.setCurrentHour(date.getHours());
		tpSignin.setCurrentMinute(date.getMinutes());

	}

	/**
	 * Zero-pads each part to two digits. For example, month index 2, day 7, 9:05 becomes
	 * "yyyy-03-07 09:05:00", with the picker's year in front and the seconds always 00.
	 */
	public String getSelectedDate() {

		String month = dpSignin.getMonth() + 1 + "";
		String day = dpSignin.getDayOfMonth() + "";
		String hour = tpSignin.getCurrentHour() + "";
		String minute = tpSignin.getCurrentMinute() + "";

		String placeholder_month_zero = (dpSignin.getMonth() + 1 < 10) ? "0" + ""
				: "";
		String placeholder_day_zero = (dpSignin.getDayOfMonth() < 10) ? "0" + ""
				: "";
		String placeholder_hour_zero = (tpSignin.getCurrentHour() < 10) ? "0"
				+ "" : "";
		String placeholder_minute_zero = (tpSignin.getCurrentMinute() < 10) ? "0"
				+ ""
				: "";
		month = placeholder_month_zero + month;
		day = placeholder_day_zero + day;
		hour = placeholder_hour_zero + hour;
		minute = placeholder_minute_zero + minute;
		String date = dpSignin.getYear() + "-" + month + "-" + day;
		String hours = hour + ":" + minute + ":" + "00";

		return date + " " + hours;
	}

	/**
	 * The field keeps the value that was sent, so onPostExecute can publish it. After conversion
	 * it holds the dateconvert result, not the picked string.
	 */
	class SignInAction extends AsyncTask<String, Void, Boolean> {
		private String date;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... params) {
			boolean resultResponse = false;
			date = params[0];

			try {
				// Any exception here, from conversion or from the server call, is printed and
				// leaves the result false.
				if (!date.equals("")) {
					System.out.println(date);
					System.out.println("0");
					date = TimesheetsFragment.dateconvert(date);
					resultResponse = createSignIn(date, "sign_in");
				} else {
					System.out.println("1");
					String now = TimesheetsFragment.getDateNow();
					resultResponse = createSignIn(now, "sign_in");
				}

			} catch (Exception ex) {
				System.out.println(ex);
			}

			return resultResponse;
		}

		protected void onPostExecute(final Boolean result) {

			System.out.println("result :" + result);
			if (result) {
				Intent intent = new Intent(
						"be.alvato.android.timesheets.UPDATE_SIGN_IN");

				// On the current-time path the time is fetched again, so the stored last_date can
				// be slightly later than the time actually sent.
				if (!date.equals("")) {
					intent.putExtra("hour", date);
				} else {
					date = TimesheetsFragment.getDateNow();
					intent.putExtra("hour", date);
				}
				TimesheetsFragment.last_date = date;
				intent.putExtra("action", getString(R.string.btSignIn));
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending broadcast
				// and replaces its extras. It is sent right away.
				PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0,
						intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pi.send();
				} catch (Exception e) {
					System.out.println(e);
				}

				Toast.makeText(getActivity(),
						getString(R.string.signinSuccess), Toast.LENGTH_SHORT)
						.show();

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				Log.d(SigninFragment.class.getCanonicalName() + ".SignInAction",
						"onPostExecute: "
								+ prefs.getBoolean("notification", false));
				// The notification preference defaults to false, so the service starts only if it
				// was set explicitly.
				if (prefs.getBoolean("notification", false)) {
					getActivity().startService(
							new Intent(getActivity(), NotifyService.class));
				}

				SignoutFragment fragment = new SignoutFragment();
				((OdooActivity) getActivity()).loadFragment(fragment, false,
						null);
			} else {
				// A failed server call shows the same signinBefore message as an out-of-order
				// date.
				Toast.makeText(getActivity(),
						getString(R.string.signinBefore), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The dialog only exists once onCreateView has run, so this must not be called before that.
	 */
	public void showProgress() {
		pdSignin.show();
	}

	public void hideProgress() {
		pdSignin.dismiss();
	}


	/**
	 * From Odoo version 10 on, sign in goes through attendance_manual instead of create.
	 */
	public boolean createSignIn(String date, String action) {
		JSONObject response = new JSONObject();

		try {
			// This path sends only the employee id and an action name, so the date and action
			// arguments are ignored. Its response is judged only by the final check.
			if (mOdoo.getOdooVersion().getVersionNumber() >= 10) {
				response = mOdoo
						.call_kw(
								"hr.employee",
								"attendance_manual",
								new JSONArray(
										"[["+String.valueOf(emp_id)+"],\"hr_attendance.hr_attendance_action_my_attendances\"]"
								)
						);
			}else{
				// The JSON is built by string concatenation, so the date and action values are
				// inserted verbatim into the quoted fields.
				response = mOdoo
						.call_kw("hr.attendance",
								"create",
								new JSONArray(
										"[{"
												+ "\"employee_id\":"
												+ String.valueOf(emp_id)
												+ ",\"action\":\"" + action
												+ "\",\"name\":\"" + date + "\"}]"));
				if (!response.isNull("error")) {
					System.out.println("error");
					return false;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}

		// True only for a non-null response without an "error" key. A version lookup failure or a
		// malformed JSON array returns false through the catch above.
		return response != null && response.isNull("error");
	}
}
