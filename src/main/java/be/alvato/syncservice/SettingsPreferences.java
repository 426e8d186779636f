/*
 * Shows the sync settings screen, loaded from an XML preference resource, with a save button under
 * it. Tapping save or pressing back reads the "contactSync" and "calendarSync" booleans from the
 * default shared preferences. For each one set, it turns on automatic sync for contacts or
 * calendar on the first account of the app's account type, then closes the screen. Only the save
 * path also records a "dateSync" time in a private preferences file.
 */
package be.alvato.syncservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;

import be.alvato.R;
import be.branovex.core.utils.OPreferenceManager;

import com.gc.materialdesign.views.Button;

import java.sql.Date;

/*
 * Settings preferences to allow some actions as Contacts and Calendar synchronization
 */
public class SettingsPreferences extends PreferenceActivity {
	/**
	 * Name of the private preferences file where the save handler writes "dateSync".
	 */
	private static final String SYNC_INFO = "Sync_Info";

    private OPreferenceManager freqSync;

    private Button save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingsprefs);
		
		setContentView(R.layout.settingspreferences);
		
		save = (Button) findViewById(R.id.savePrefButton);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsPreferences.this);
			    
			    // Only accounts[0] is used; with no account of this type both blocks are skipped
			    // and the screen just closes.
			    final Account[] accounts = AccountManager.get(SettingsPreferences.this).getAccountsByType(getString(R.string.account_type));
			    
			    freqSync = new OPreferenceManager(SettingsPreferences.this);
				
		    	if(accounts.length > 0 && sp.getBoolean("contactSync", false)) {
		    		// 1000*60*60*24 is 86,400,000 ms, one day, which still fits in an int, so the
		    		// stored value is the current epoch millis minus 24 hours.
		    		Date dt = new java.sql.Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
		    		getSharedPreferences(SYNC_INFO, MODE_PRIVATE).edit().putLong("dateSync", dt.getTime()).apply();
		    		
		    		// Only ever enables sync; an unchecked preference leaves any earlier setting
		    		// as it was.
		    		ContentResolver.setSyncAutomatically(accounts[0], ContactsContract.AUTHORITY, true); // Contacts synchro
		    	}
		
		    	if(accounts.length > 0 && sp.getBoolean("calendarSync", false)) {
		    		ContentResolver.setSyncAutomatically(accounts[0], CalendarContract.AUTHORITY, true); // Calendar synchro
			
		    	}
		    	finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() { 
	    // Same enabling steps as the save button, but without writing "dateSync".
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    final Account[] accounts = AccountManager.get(this).getAccountsByType(getString(R.string.account_type));
	    
	    freqSync = new OPreferenceManager(this);
		
    	if(accounts.length > 0 && sp.getBoolean("contactSync", false))
    		ContentResolver.setSyncAutomatically(accounts[0], ContactsContract.AUTHORITY, true); // Contacts synchro
    	if(accounts.length > 0 && sp.getBoolean("calendarSync", false))
    		ContentResolver.setSyncAutomatically(accounts[0], CalendarContract.AUTHORITY, true); // Calendar synchro
    	
    	finish();
	}
}
