/*
 * Runs the sign-out screen of the timesheets addon. The user picks a project, a description, a
 * minimal amount and, optionally, a custom date. A background task then records an attendance on
 * the Odoo server and books the hours since the last attendance as an analytic line. Employee id,
 * name, last attendance time and the connection come from TimesheetsFragment's static fields, read
 * in onCreateView. Either button runs SignoutAction with "sign_out" or "action". On success a
 * widget broadcast is sent. A sign-out then switches back to SigninFragment, while an action
 * clears the form for the next booking.
 */
package be.alvato.addons.timesheets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.branovex.Odoo;

import com.gc.materialdesign.views.ButtonRectangle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignoutFragment extends Fragment {

	/**
	 * Static, so it keeps pointing at the hosting activity set in onCreateView even after this
	 * fragment instance is gone.
	 */
	public static OdooActivity startActivity;

	private Odoo mOdoo;
	private EditText etDescription, etMinimalAnalyticAmount;
	/**
	 * Copied from TimesheetsFragment on a fresh start. last_date is the start of the interval
	 * whose hours get booked and moves forward after each successful booking.
	 */
	private String server_date, last_date, emp_name;
	private Integer emp_id;

	private ProgressDialog pdSignout;
	private SignoutAction taskSignout;
	/**
	 * Both last_date and the sign-out date must parse with this exact pattern, or SignoutAction
	 * returns false before booking any time.
	 */
	private String pattern = "yyyy-MM-dd HH:mm:ss";
	private View rootView;
	private ButtonRectangle btSignout, btAction;
	private TextView tvAccount, tvMinimalAccountAmount;
	private CheckBox cbDate;
	private DatePicker dpSignout;
	private TimePicker tpSignout;

	/**
	 * Matches the result from ProjectProjectActivity in onActivityResult.
	 */
	private static final int PROJECT_PROJECT_REQ_CODE = 1;

	/**
	 * Zero means no project is picked yet, which makes checkAllComplete fail.
	 */
	private int idAccount = 0;
	private String accountName = "";

	/**
	 * When true, checkAllComplete passes without looking at any field.
	 */
	private boolean attendanceMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.signout, container, false);

		setHasOptionsMenu(true);

		startActivity = (OdooActivity) getActivity();

		tpSignout = (TimePicker) rootView.findViewById(R.id.tpSignout);
		tpSignout.setIs24HourView(true);
		dpSignout = (DatePicker) rootView.findViewById(R.id.dpSignout);

		tvAccount = (TextView) rootView.findViewById(R.id.tvSelectedAnalytic);

		pdSignout = new ProgressDialog(getActivity());
		pdSignout.setMessage(getString(R.string.pdSignin));

		tvMinimalAccountAmount = (TextView) rootView
				.findViewById(R.id.tvMinimalAccountAmount);
		etMinimalAnalyticAmount = (EditText) rootView
				.findViewById(R.id.etMinimalAccountAmount);
		etDescription = (EditText) rootView.findViewById(R.id.etDescription);
		btSignout = (ButtonRectangle) rootView.findViewById(R.id.btSignout);

		btSignout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAllComplete()) {
					taskSignout = new SignoutAction();
					taskSignout.execute("sign_out");
				} else
					Toast.makeText(getActivity(),
							getString(R.string.toast_complete_all_fields),
							Toast.LENGTH_LONG).show();
			}
		});

		btAction = (ButtonRectangle) rootView.findViewById(R.id.btAction);
		// Starts hidden.
		btAction.setVisibility(View.GONE);

		btAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkAllComplete()) {
					taskSignout = new SignoutAction();
					taskSignout.execute("action");
				} else
					Toast.makeText(getActivity(),
							getString(R.string.toast_complete_all_fields),
							Toast.LENGTH_LONG).show();
			}
		});

		cbDate = (CheckBox) rootView.findViewById(R.id.cbDateSignout);
		cbDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					dpSignout.setSpinnersShown(true);
					tpSignout.setVisibility(View.GONE);
				} else {
					dpSignout.setSpinnersShown(false);
					tpSignout.setVisibility(View.VISIBLE);
				}
			}
		});

		mOdoo = TimesheetsFragment.getOdoo();

		// Arguments and server info are loaded only when the activity retained nothing across a
		// configuration change, i.e. on a fresh start.
		if ((Object[]) getActivity().getLastNonConfigurationInstance() == null) {
			try {
				// A null arguments bundle throws here and the exception is swallowed, leaving the
				// description empty and the amount field as inflated.
				etDescription.setText(getArguments().getString("mDescription"));
				String analyAmount = getArguments().getString("analyAmount");
				if (analyAmount == null) {
					// A default of 0.00 turns off the rounding step in SignoutAction.
					analyAmount = "0.00";
				}
				etMinimalAnalyticAmount.setText(analyAmount);
			} catch (Exception e) {
			}

			// getInfoServer calls getDateNow, which queries the server and may overwrite
			// TimesheetsFragment.emp_id, so the next line reads the server's value.
			HashMap<String, Object> infoServer = TimesheetsFragment
					.getInfoServer();
			emp_id = TimesheetsFragment.emp_id;
			server_date = (String) infoServer.get("server_date");
			last_date = (String) infoServer.get("last_date");
			emp_name = (String) infoServer.get("emp_name");

		}

		// Despite the name, fills the pickers from the device clock, not from the server.
		setServerDate();

		// On Click on Analytic Label
		tvAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent signinOut = new Intent(getActivity(),
						ProjectProjectActivity.class);
				startActivityForResult(signinOut, PROJECT_PROJECT_REQ_CODE);
			}
		});

		// Checked: keep the server date and hide the pickers
		cbDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					dpSignout.setVisibility(View.GONE);
					tpSignout.setVisibility(View.GONE);
				} else {
					dpSignout.setVisibility(View.VISIBLE);
					tpSignout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Setting the box triggers the listener above, so the pickers start hidden and the
		// server's current time is used by default.
		cbDate.setChecked(true);

		return rootView;
	}

	private void toggleAttendanceMode() {
		attendanceMode = true;
		tvAccount.setVisibility(View.GONE);
		cbDate.setVisibility(View.GONE);
		btAction.setVisibility(View.GONE);
		etDescription.setVisibility(View.GONE);
		etMinimalAnalyticAmount.setVisibility(View.GONE);
		tvMinimalAccountAmount.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// If AsyncTask is running -> Cancel it
		if (taskSignout != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast, widget
			// update or fragment switch follows once this fragment has stopped.
			taskSignout.cancel(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the activity, leaving only the empty menu.
		menu.clear();
		inflater.inflate(R.menu.menu_empty, menu);
	}

	/**
	 * Check that the description, the minimal amount and the account are
	 * filled in, unless in attendance mode
	 * 
	 * @return boolean
	 */
	public boolean checkAllComplete() {
		if (attendanceMode) {
			return true;
		}
		else {
			// The minimal amount must be a number, such as "0.00". A project must have come back
			// from ProjectProjectActivity with a positive id.
			return etDescription.getText().toString().length() > 0
					&& etMinimalAnalyticAmount.getText().toString().matches("\\d+(\\.\\d*)?|\\.\\d+")
					&& idAccount > 0;
		}
	}

	/**
	 * Builds a local "yyyy-MM-dd HH:mm:00" string. DatePicker months are 0-based, hence the +1,
	 * and each part is zero-padded; for example, month index 2, day 5, hour 9 and minute 7 give
	 * "-03-05 09:07:00" after the year.
	 */
	public String getSelectedDate() {
		String month = dpSignout.getMonth() + 1 + "";
		String day = dpSignout.getDayOfMonth() + "";
		String hour = tpSignout.getCurrentHour() + "";
		String minute = tpSignout.getCurrentMinute() + "";

		if (dpSignout.getMonth() + 1 < 10)
			month = "0" + month;
		if (dpSignout.getDayOfMonth() < 10)
			day = "0" + day;
		if (tpSignout.getCurrentHour() < 10)
			hour = "0" + hour;
		if (tpSignout.getCurrentMinute() < 10)
			minute = "0" + minute;
		return dpSignout.getYear() + "-" + month + "-" + day + " " + hour + ":"
				+ minute + ":00";
	}

	public boolean getKeepServerDate() {
		return cbDate.isChecked();
	}

	public void setServerDate() {
		Date date = new Date();
		// Date.getYear counts from 1900, and getMonth is 0-based like updateDate's month argument.
		dpSignout.updateDate(date.getYear() + 1900, date.getMonth(),
				date.getDate());
		tpSignout.setCurrentHour(date.getHours());
		tpSignout.setCurrentMinute(date.getMinutes());
	}

	public void showSignin() {
		// Stops the notification service, pops back and loads SigninFragment. It then writes
		// emp_id, emp_name and the advanced last_date back into TimesheetsFragment so the next
		// screen starts from the new attendance.
		getActivity().stopService(
				new Intent(getActivity(), NotifyService.class));
		((OdooActivity) getActivity()).getFragmentManager()
				.popBackStackImmediate();
		SigninFragment frag = new SigninFragment();
		((OdooActivity) getActivity()).loadFragment(frag, false, null);
		TimesheetsFragment.emp_id = emp_id;
		TimesheetsFragment.emp_name = emp_name;
		TimesheetsFragment.last_date = last_date;
	}

	public void cleanView() {
		// Resetting the project id forces a new pick before the next action can pass
		// checkAllComplete.
		idAccount = 0;
		tvAccount.setText(getString(R.string.hintTvAnalytic));
		etDescription.setText("");
		etMinimalAnalyticAmount.setText("0.00");
	}

	public void showProgress() {
		pdSignout.show();
	}

	public void hideProgress() {
		pdSignout.dismiss();
	}

	public boolean createSignOut(String name, String action) {
		JSONObject createSignOut = new JSONObject();
		System.out.println("Date beforeCreaSign : "+name);
		try {
			// On Odoo 10 and later, attendance_manual toggles the employee's attendance and the
			// server stamps the time itself, so name and action are not sent. Older servers get an
			// explicit hr.attendance record with the given timestamp and action.
			if(mOdoo.getOdooVersion().getVersionNumber() >= 10){
				createSignOut = mOdoo.call_kw("hr.employee", "attendance_manual",
						new JSONArray("[[" + emp_id + "],\"hr_attendance.hr_attendance_action_my_attendances\"]"));
			} else {
				createSignOut = mOdoo.call_kw("hr.attendance", "create",
						new JSONArray("[{\"employee_id\":" + emp_id + ",\"name\":\""
								+ name + "\",\"action\":\"" + action
								+ "\",\"action_desc\":false}]"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Returns false when the call throws, returns null or answers an error.
		return createSignOut != null && createSignOut.isNull("error");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PROJECT_PROJECT_REQ_CODE
				&& resultCode == Activity.RESULT_OK) {
			// A missing extra yields 0, which keeps validation failing.
			idAccount = data.getIntExtra("EXTRA_PROJECT_ID", 0);
			accountName = data.getStringExtra("EXTRA_PROJECT_NAME");
			tvAccount.setText(accountName);
		}
	}

	/**
	 * Inner task that reads the fragment's views and fields directly. Its single parameter is
	 * "sign_out" or "action". The result is true once the attendance is sent and the elapsed hours
	 * are computed.
	 */
	class SignoutAction extends AsyncTask<String, Void, Boolean> {
		private String doneAction = "";
		private SignoutFragment activity;
		/**
		 * Overwritten only when a custom date is picked, which is also the only case in which
		 * sendUpdateWidget reads it.
		 */
		private String dateSignOut = "Error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Boolean doInBackground(String... action) {
			Boolean send = false;
			doneAction = action[0];
			String mDate = "";
			// Checked means the server's current attendance time is used. Unchecked means the
			// picked local time is converted to GMT by dateconvert.
			if (cbDate.isChecked()) {
				mDate = TimesheetsFragment.getDateNow();
			} else {
				mDate = TimesheetsFragment.dateconvert(getSelectedDate());
				System.out.println("dateFin : " + mDate);
				dateSignOut = mDate;
			}

			Date startDate = null;
			Date endDate = null;
			Float analyticAmount = null;
			try {
				// A parse failure returns false before the attendance is sent.
				startDate = new SimpleDateFormat(pattern).parse(last_date);
				endDate = new SimpleDateFormat(pattern).parse(mDate);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Elapsed time in hours
			analyticAmount = (endDate.getTime() - startDate.getTime()) / 1000.0F / 3600.0F;

			// A negative interval, where the end is before the last attendance, aborts before
			// the server is called. A 90-minute gap gives 1.5 here.
			if (analyticAmount < 0)
				return false;

			try {
				if (getKeepServerDate()) {
					send = createSignOut(mDate, action[0]);
				} else {
					send = createSignOut(mDate, action[0]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (send) {

				// The minimal amount is the rounding step, in hours.
				Double analyticAmountMin = Double
						.parseDouble(etMinimalAnalyticAmount.getText()
								.toString());

				// Round to the nearest multiple of the minimal amount
				if (analyticAmountMin > 0) {
					// Adding half a step before Math.round makes this round up to the next
					// multiple, while the 0.00001 keeps exact multiples unchanged. With a step of
					// 0.25, 1.1 hours gives round(4.89996)=5, so 1.25, and 1.0 gives
					// round(4.49996)=4, so 1.0.
					analyticAmount = (float) ((analyticAmountMin * Math
							.round((float) ((((double) analyticAmount + (analyticAmountMin / 2)) - 0.00001)
									/ analyticAmountMin))));
				}

				try {
					// Books the hours on the picked project under the description. A failure
					// reports failure and keeps the interval start, so the hours are not lost.
					JSONObject values = new JSONObject();
					values.accumulate("name", etDescription.getText()
							.toString());
					values.accumulate("project_id", idAccount);
					values.accumulate("unit_amount", analyticAmount);
					mOdoo.createNew("account.analytic.line", values);
				} catch (Exception e) {
					System.out.println(e);
					return false;
				}
				// Moves the interval start forward so the next booking counts from this
				// attendance.
				last_date = mDate;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Broadcasts the performed action, the project name and the time to the widgets. The time
		 * is the picked GMT date when a custom date was used, and otherwise a fresh server time
		 * from getDateNow.
		 */
		protected void sendUpdateWidget(String msg){
			Intent updateWidgets = new Intent(
					"be.alvato.android.timesheets.UPDATE_SIGN_IN");
			if (!getKeepServerDate()) {

				Log.i("V7", "V7 hour" + TimesheetsFragment.getDateNow());
				Log.i("V7", "V7 dateSignOut " + dateSignOut);
				updateWidgets.putExtra("hour", dateSignOut);
			} else
			{
				updateWidgets.putExtra("hour", TimesheetsFragment.getDateNow());
			}
			updateWidgets.putExtra("action", msg);
			updateWidgets.putExtra("account", accountName);
			updateWidgets.putExtra("dateSelected", cbDate.isChecked());
			// The broadcast goes out through an immutable PendingIntent that carries these extras.
			// If it has been cancelled, the exception is ignored.
			PendingIntent pending = PendingIntent.getBroadcast(getActivity()
					.getApplicationContext(), 0, updateWidgets,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pending.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success after a sign-out switches to the sign-in screen. Success after an action
			// only clears the form, so the user stays signed in. Failures show a message for the
			// attempted action, and the progress dialog is dismissed in every case.
			if (result) {
				if (doneAction.equals("sign_out")) {
					Toast.makeText(getActivity(),
							getString(R.string.signoutSuccess),
							Toast.LENGTH_LONG).show();
					sendUpdateWidget(getString(R.string.btSignout));
					showSignin();
				} else {

					sendUpdateWidget(getActivity().getString(R.string.btAction));
					cleanView();
					Toast.makeText(getActivity(),
							getString(R.string.actionSuccess),
							Toast.LENGTH_LONG).show();

				}
			} else {
				if (doneAction.equals("sign_out"))
					Toast.makeText(getActivity(),
							getString(R.string.signoutBefore), Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(getActivity(),
							getString(R.string.actionBefore), Toast.LENGTH_LONG)
							.show();
			}
			hideProgress();
		}
	}
}
