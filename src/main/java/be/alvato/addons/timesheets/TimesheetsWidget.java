/*
 * Drives a home-screen widget that shows the current user's latest attendance action, its time and
 * the analytic account or project booked on it, read from an Odoo server. onUpdate and the reload,
 * resize and reset broadcasts handled in onReceive first show a progress state. uploadView then
 * fetches the data on a background thread through getLastAction, and updateSignin turns the result
 * into widget text and icons. refresh attaches the tap handlers again after content updates, and a
 * sign-in broadcast can push new values through updateSignin without a server query.
 */
package be.alvato.addons.timesheets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.support.OUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provide Sign-In widget functionality
 * 
 */
public class TimesheetsWidget extends AppWidgetProvider {
	private Context context;
	/**
	 * Broadcast sent when the reload image is tapped; onReceive shows progress and runs the full
	 * update again.
	 */
	private static final String ACTION_RELOAD = "be.alvato.android.timesheets.ACTION_RELOAD";
	public static final String ACTION_TIMESHEETS_WIDGET_CALL = "be.alvato.widgets.ACTION_TIMESHEETS_WIDGET_CALL";
	public static final String KEY_TIMESHEETS_LAUNCH = "timesheets_launch";
	/**
	 * Set on each getLastAction call and used by every query in that call; static, so one
	 * connection is shared by all instances.
	 */
	private static Odoo connection;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onUpdate(final Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Shows the loading text and swaps the reload image for the progress bar before the server
		// query starts; uploadView later reverses the swap.
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.timesheets_widget);
		this.context = context;
		remoteView
				.setTextViewText(R.id.tvAccount,
						context.getString(R.string.status_loading));
		remoteView.setViewVisibility(R.id.ivReload, View.GONE);
		remoteView.setViewVisibility(R.id.pbLoad, View.VISIBLE);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
		// Runs the server query off the calling thread, so the loop below binds tap handlers
		// without waiting for the result.
		uploadView(context);

		for (int widgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, widgetId);

		}

	}

	/**
	 * Attaches the two tap handlers to one widget: the main layout broadcasts
	 * ACTION_TIMESHEETS_WIDGET_CALL and the reload image broadcasts ACTION_RELOAD, both back to
	 * this receiver with the widget id as an extra. Both PendingIntents use request code 0 but
	 * differ in action, so they stay separate.
	 */
	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.timesheets_widget);

		Intent intent = new Intent(context, TimesheetsWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setAction(TimesheetsWidget.ACTION_TIMESHEETS_WIDGET_CALL);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.linearLayout1, pendingIntent);

		Intent initR = new Intent(context, TimesheetsWidget.class);
		initR.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		initR.setAction(TimesheetsWidget.ACTION_RELOAD);
		PendingIntent reload = PendingIntent.getBroadcast(context, 0,
				initR, 0);
		remoteViews.setOnClickPendingIntent(R.id.ivReload, reload);

		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Lets the base class dispatch the standard widget broadcasts, such as the update that
		// reaches onUpdate, before the custom actions below are checked.
		super.onReceive(context, intent);
		Log.d(getClass().getPackage().getName() + "."
				+ getClass().getSimpleName(), "onReceive: "
				+ intent.getAction());

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				TimesheetsWidget.class);
		// Every placed instance of this widget, so each branch below updates all of them together.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		RemoteViews views = null;
		switch (intent.getAction()) {
		case TimesheetsWidget.ACTION_TIMESHEETS_WIDGET_CALL:
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task;
			// the tapped intent's extras, including the widget id, are copied and the item key is
			// set to KEY_TIMESHEETS_LAUNCH.
			Intent intentCalled = new Intent(context, OdooActivity.class);
			intentCalled
					.setAction(TimesheetsWidget.ACTION_TIMESHEETS_WIDGET_CALL);
			intentCalled.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentCalled.putExtras(intent.getExtras());
			intentCalled.putExtra("com.odoo.widgets.EXTRA_WIDGET_ITEM_KEY",
					TimesheetsWidget.KEY_TIMESHEETS_LAUNCH);
			context.startActivity(intentCalled);
			break;
		case TimesheetsWidget.ACTION_RELOAD:
			// Puts up the progress state at once, then onUpdate starts the reload and refresh
			// binds the tap handlers again.
			views = new RemoteViews(context.getPackageName(),
					R.layout.timesheets_widget);
			views.setViewVisibility(R.id.ivReload, View.GONE);
			views.setViewVisibility(R.id.pbLoad, View.VISIBLE);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
			onUpdate(context, appWidgetManager, appWidgetIds);
			refresh(context, appWidgetManager, appWidgetIds);
			break;
		// A resize broadcast named by this action string gets the same full update as a reload,
		// without the extra progress push.
		case "com.sec.android.widgetapp.APPWIDGET_RESIZE":
			onUpdate(context, appWidgetManager, appWidgetIds);
			refresh(context, appWidgetManager, appWidgetIds);
			break;
		case "be.alvato.android.broadcast.RESET_CONNECTION":
			// Only shows progress and queries again; uploadView binds the tap handlers itself when
			// it finishes.
			views = new RemoteViews(context.getPackageName(),
					R.layout.timesheets_widget);
			views.setViewVisibility(R.id.ivReload, View.GONE);
			views.setViewVisibility(R.id.pbLoad, View.VISIBLE);
			appWidgetManager.updateAppWidget(appWidgetIds, views);

			uploadView(context);
			break;
		case TimesheetsWidget.UPDATE_ACTION_SIGN_IN:
			// Takes hour, action and account from the extras and shows them without a server
			// query.
			Bundle data = intent.getExtras();
			TimesheetsWidget.hour = data.getString("hour");
			TimesheetsWidget.action = data.getString("action");
			TimesheetsWidget.accountsName = data.getString("account");
			if (accountsName != null) {
				// Keeps only the part after the last slash, so "Sales/Support" becomes "Support";
				// with no slash lastIndexOf gives -1 and substring(0) keeps the whole string. A
				// missing account becomes empty.
				int indexPath = accountsName.lastIndexOf('/');
				TimesheetsWidget.accountsName = TimesheetsWidget.accountsName
						.substring(indexPath + 1);
			}else
				TimesheetsWidget.accountsName="";
			updateSignin(TimesheetsWidget.hour, TimesheetsWidget.action,
					TimesheetsWidget.accountsName, context);
			// Binds the tap handlers again after updateSignin pushed new views.
			refresh(context, appWidgetManager, appWidgetIds);
			break;

		}
	}

	// Refresh widget
	public void refresh(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Only binds tap handlers through updateAppWidget and sets no text, so it can follow any
		// content update.
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	// Shows the last attendance action on every widget
	protected void updateSignin(String hour, String action,
			String accountsName, Context context) {

		// Copies the arguments into the shared static fields, which onReceive also writes before
		// calling here.
		TimesheetsWidget.hour = hour;
		TimesheetsWidget.action = action;
		TimesheetsWidget.accountsName = accountsName;
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat d1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date date = null;
		// The server time is read as GMT while d1 keeps the device zone, so 08:30:00 GMT shows as
		// 09:30 on a device one hour ahead of GMT.
		d.setTimeZone(TimeZone.getTimeZone("GMT"));
		System.out.println(hour);
		// An empty, null or unparsable hour leaves date null and shows as an empty time; a null
		// hour fails in equals inside this try and is caught.
		try {
			if (!hour.equals(""))
				date = d.parse(hour);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String dateString = date != null ? d1.format(date) : "";

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				TimesheetsWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.timesheets_widget);
		views.setTextViewText(R.id.tvHour, dateString);
		views.setTextViewText(R.id.tvLastAction, action);
		views.setTextViewText(R.id.tvAccount, accountsName);
		// After a sign-in or the generic btAction text the account line is cleared and the out
		// image is shown; any other action, such as the sign-out title, keeps the account and
		// shows the in image.
		if (action.equals(context.getString(R.string.btSignIn))
				|| action.equals(context.getString(R.string.btAction))) {
			views.setImageViewResource(R.id.ivSign, R.drawable.out);
			views.setTextViewText(R.id.tvAccount, "");
		} else {
			views.setImageViewResource(R.id.ivSign, R.drawable.in);
		}
		// Pushes to every widget instance, not only one id.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	public void uploadView(final Context context) {
		// getLastAction makes blocking server calls, so it runs on a new thread; the widget
		// manager calls below are made from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] result = getLastAction(context);
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				ComponentName thisWidget = new ComponentName(context,
						TimesheetsWidget.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.timesheets_widget);
				if (result != null) {
					// anyAction means no attendance was found, so the widget invites a first
					// action instead of showing a time.
					if (result[0].equals("anyAction")) {
						views.setTextViewText(R.id.tvAccount,
								context.getString(R.string.firstAction));
						views.setTextViewText(R.id.tvHour, "");
						views.setTextViewText(R.id.tvLastAction, "");
						views.setImageViewResource(R.id.ivSign, R.drawable.in);
					} else {
						try {
							// The result holds action, date and account in that order, which
							// updateSignin takes as hour, action, account. The one-element
							// {"sign_out"} result makes result[1] throw, and the catch shows the
							// first-action prompt instead.
							updateSignin(result[1], result[0], result[2],
									context);
						} catch (ArrayIndexOutOfBoundsException e) {
							views.setTextViewText(R.id.tvAccount,
									context.getString(R.string.firstAction));
							views.setTextViewText(R.id.tvHour, "");
							views.setTextViewText(R.id.tvLastAction, "");
							views.setImageViewResource(R.id.ivSign, R.drawable.in);
						}
					}
				} else {
					// A null result means no connection or no user, shown with the unavailable
					// icon.
					views.setImageViewResource(R.id.ivSign,
							R.drawable.ic_state_unavailable);
					views.setTextViewText(R.id.tvAccount,
							context.getString(R.string.tvImpossibleConnection));
					views.setTextViewText(R.id.tvHour, "");
					views.setTextViewText(R.id.tvLastAction, "");
				}

				// Ends the loading state set by onUpdate or the broadcasts, then binds the tap
				// handlers on every instance.
				views.setViewVisibility(R.id.ivReload, View.VISIBLE);
				views.setViewVisibility(R.id.pbLoad, View.GONE);
				appWidgetManager.updateAppWidget(appWidgetIds, views);
				refresh(context, appWidgetManager, appWidgetIds);
			}

		}).start();
	}

	/**
	 * Returns null when no connection or user is available, {"anyAction", "", ""} when no
	 * attendance can be read, a single {"sign_out"} when the older timesheet chain fails at its
	 * first step or an outer error occurs, and otherwise {localized action, server date string,
	 * account or project name}. Each lookup reads the first record a search_read returns.
	 */
	public String[] getLastAction(Context context) {
		try {
			connection = Odoo.getOdoo(context);
			OUser user = connection.getmUser();
			// Without a logged-in user there is nothing to query, so the caller shows the
			// no-connection state.
			if (user == null) {
				return null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			// Employee id of the current user
			int userId = 0;
			JSONObject jsonResult;
			try {
				JSONObject params = new JSONObject();
				JSONObject kwArgs = new JSONObject();
				// Looks up the employee linked to the current user; org.json reads the unquoted
				// user_id in the domain text as a string, giving [["user_id","=",id]].
				params.accumulate("fields", "id");
				// Add Domain
				JSONArray domain = new JSONArray("[[" + "user_id" + ","
						+ "\"="
						+ "\"," + " " + connection.getmUser().getUserId()
						+ "]]");
				kwArgs.accumulate("domain", domain);
				jsonResult = connection.search_read("hr.employee", params,
						kwArgs);
				userId = jsonResult.getJSONArray("records").getJSONObject(0)
						.getInt("id");

			} catch (Exception e) {
				// On failure userId stays 0, so the attendance queries below filter on employee id
				// 0.
				e.printStackTrace();
			}

			// Last SignIn; from version 10 an attendance holds check_in and check_out instead of
			// name and action
			String actionDate = "";
			String dateField = "name";
			try {
				// Version 10 and later keep the start time in check_in; earlier versions keep it
				// in name.
				if (connection.getOdooVersion().getVersionNumber() >= 10) dateField = "check_in";
				JSONObject params = new JSONObject();
				JSONObject kwArgs = new JSONObject();
				params.accumulate("fields", dateField);
				// Add Domain
				JSONArray domain = new JSONArray("[[" + "\"employee_id"
						+ "\"," + "\"=" + "\"," + String.valueOf(userId) + "]]");
				kwArgs.accumulate("domain", domain);
				jsonResult = connection.search_read("hr.attendance", params,
						kwArgs);
				actionDate = jsonResult.getJSONArray("records").getJSONObject(0)
						.getString(dateField);

			} catch (Exception e) {
				// Also reached when records is empty, since getJSONObject(0) then throws.
				e.printStackTrace();
				// The list of the attends is empty
				return new String[] { "anyAction", "", "" };
			}

			// Action

			String action = "";
			try {
				JSONObject jsonResult2 = null;
				JSONObject params = new JSONObject();
				JSONObject kwArgs = new JSONObject();
				params.accumulate("fields", "name");
				// Add Domain
				JSONArray domain = new JSONArray("[[" + "\"employee_id"
						+ "\"," + "\"=" + "\"," + String.valueOf(userId) + "]]");
				kwArgs.accumulate("domain", domain);

				// accumulate on an existing key turns fields into the list ["name", "action"] or
				// ["name", "check_out"].
				params.accumulate("fields", dateField.equals("name") ? "action" : "check_out");
				try {
					// If this call fails, jsonResult still holds the earlier whole response, which
					// has no action or check_out key, so the read below throws and the outer catch
					// returns anyAction.
					jsonResult2 = connection.search_read("hr.attendance",
							params, kwArgs, 0, 1, null, null);

					jsonResult = jsonResult2.getJSONArray("records")
							.getJSONObject(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// From version 10 an empty check_out arrives as JSON false, read as still signed
				// in; any other value means signed out. Before version 10 the stored action value
				// is used as is.
				action = dateField.equals("name") ? jsonResult.getString("action")
						: jsonResult.get("check_out").equals(false) ? "sign_in" : "sign_out";
				// For a sign-out the shown time becomes the check_out time instead of the check_in
				// time.
				if (action.equals("sign_out") && !dateField.equals("name")) actionDate = jsonResult.getString("check_out");

			} catch (Exception e) {
				e.printStackTrace();
				// The list of the attends is empty
				return new String[] { "anyAction", "", "" };
			}

			String accountsName = "";
			// Turns the raw action into the widget's localized text; only a sign-out looks up an
			// account name.
			switch (action) {
			case "sign_in":
				action = context.getString(R.string.btSignIn);
				break;
			case "sign_out":
				// Name of the analytic account of the last timesheet line
				action = context.getString(R.string.tvTitleSignout);
				// From version 10 the hours are booked in account.analytic.line, on a project
				if (!dateField.equals("name")) {
					// Reads project_id, a pair like [7, "Website"], from the user's first analytic
					// line and keeps the name at index 1; on failure the name stays empty, and the
					// break below leaves the switch either way.
					try {
						JSONObject params = new JSONObject();
						JSONObject kwArgs = new JSONObject();
						params.accumulate("fields", "project_id");
						kwArgs.accumulate("domain", new JSONArray("[[\"user_id\", \"=\", "
								+ connection.getmUser().getUserId() + "]]"));
						accountsName = connection.search_read("account.analytic.line", params, kwArgs)
								.getJSONArray("records").getJSONObject(0).getJSONArray("project_id").getString(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Before version 10 the name comes from a chain: timesheet id, then its line_id,
				// then that line's account_id, then the account's name, each query keyed on the id
				// found by the one before.
				int idHrTimesheets = 0;
				try {
					JSONObject params = new JSONObject();
					JSONObject kwArgs = new JSONObject();
					params.accumulate("fields", "id");
					// Add Domain
					JSONArray domain = new JSONArray("[[" + "user_id" + ","
							+ "\"=" + "\"," + " "
							+ connection.getmUser().getUserId() + "]]");
					kwArgs.accumulate("domain", domain);
					jsonResult = connection.search_read(
							"hr.analytic.timesheet", params, kwArgs);
					jsonResult = jsonResult.getJSONArray("records")
							.getJSONObject(0);

				} catch (Exception e) {
					e.printStackTrace();
					// A one-element result, which uploadView shows as the first-action prompt.
					return new String[] { "sign_out" };
				}

				int idAccount = 0;
				int idAnalyticAccounts = 0;
				try {
					idHrTimesheets = jsonResult.getInt("id");
					JSONObject params = new JSONObject();
					JSONObject kwArgs = new JSONObject();
					params.accumulate("fields", "line_id");
					// Add Domain
					JSONArray domain = new JSONArray("[[" + "id" + "," + "\"="
							+ "\"," + " " + idHrTimesheets + "]]");
					kwArgs.accumulate("domain", domain);
					jsonResult = connection.search_read(
							"hr.analytic.timesheet", params, kwArgs);

					jsonResult = jsonResult.getJSONArray("records")
							.getJSONObject(0);
					idAccount = (Integer) jsonResult.getJSONArray("line_id")
							.get(0);

				} catch (Exception e) {
					e.printStackTrace();
					// Leaves the switch with an empty account name; the action and date are still
					// returned.
					break;
				}

				try {
					JSONObject params = new JSONObject();
					JSONObject kwArgs = new JSONObject();
					params.accumulate("fields", "account_id");
					// Add Domain
					JSONArray domain = new JSONArray("[[" + "id" + "," + "\"="
							+ "\"," + " " + idAccount + "]]");
					kwArgs.accumulate("domain", domain);
					jsonResult = connection.search_read(
							"account.analytic.line", params, kwArgs);

					jsonResult = jsonResult.getJSONArray("records")
							.getJSONObject(0);
					idAnalyticAccounts = (Integer) jsonResult
							.getJSONArray("account_id").get(0);

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

				try {
					JSONObject params = new JSONObject();
					JSONObject kwArgs = new JSONObject();
					params.accumulate("fields", "name");
					// Add Domain
					JSONArray domain = new JSONArray("[[" + "id" + "," + "\"="
							+ "\"," + " " + idAnalyticAccounts + "]]");
					kwArgs.accumulate("domain", domain);
					jsonResult = connection.search_read(
							"account.analytic.account", params, kwArgs);
					jsonResult = jsonResult.getJSONArray("records")
							.getJSONObject(0);
					accountsName = jsonResult.getString("name");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				// Any other action value is shown with the generic btAction text.
				action = context.getString(R.string.btAction);
				break;
			}
			return new String[] { action, actionDate, accountsName + "" };
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the outer try throws outside the inner catches.
		return new String[] { "sign_out" };

	}

	/**
	 * Shared by all instances; written by onReceive and updateSignin.
	 */
	private static String hour;
	private static String action;
	private static String accountsName;

	/**
	 * Broadcast carrying hour, action and account extras, which onReceive passes to updateSignin.
	 */
	public static final String UPDATE_ACTION_SIGN_IN = "be.alvato.android.timesheets.UPDATE_SIGN_IN";

}
