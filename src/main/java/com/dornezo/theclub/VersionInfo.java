/*
 * Shows the app's version name, version code and stored push registration ID, and offers a button
 * that opens an email chooser with the same three values in the subject. Every value is read again
 * each time it is needed, from the PackageManager or from the app's private SharedPreferences. So
 * the on-screen text and the email are built separately from the same sources. The action bar's up
 * arrow closes the screen.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class VersionInfo extends SherlockActivity {
	/**
	 * Key read from the preferences file named by R.string.prefs_key.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "app_version";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info);

		getSupportActionBar().setTitle("Version Info");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView versionNameTextview = (TextView) findViewById(R.id.version_name_textview);
		TextView versionCodeTextview = (TextView) findViewById(R.id.version_code_textview);
		TextView gcmTokenTextview = (TextView) findViewById(R.id.gcm_token_textview);
		Button emailVersionInfoButton = (Button) findViewById(R.id.email_version_info_button);

		gcmTokenTextview.setText(getGCMRegID());
		versionCodeTextview.setText(Integer.toString(getAppVersionCode()));
		versionNameTextview.setText(getAppVersionName());

		emailVersionInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty mailto address leaves the recipient for the user to fill in, and the
				// chooser lets them pick which mail app handles it.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "", null));

				// All three values go into the subject line, separated by blank lines; no body
				// text is set.
				StringBuilder subject = new StringBuilder();
				subject.append("Version Name: ").append(getAppVersionName()).append("\n\n");
				subject.append("Version Code: ").append(getAppVersionCode()).append("\n\n");
				subject.append("GCM Token: ").append(getGCMRegID());

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
	}

	/**
	 * The default of "" makes a missing key and a stored empty string the same case, and both show
	 * the placeholder text instead of a blank field.
	 */
	private String getGCMRegID() {
		final SharedPreferences prefs =
				getApplicationContext().getSharedPreferences(getApplicationContext()
						.getString(R.string.prefs_key), Context.MODE_PRIVATE);
		String registrationId =
				prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			registrationId = "Registration not found.";
		}
		return registrationId;
	}


	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersionCode() {
		// Stays -1 only when the lookup throws a NullPointerException, which is swallowed; a
		// missing package becomes a RuntimeException instead.
		int nVersionCode = -1;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			nVersionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		} catch (NullPointerException e) {
			// Do nothing!
		}
		return nVersionCode;
	}


	/**
	 * @return Application's version name from the {@code PackageManager}.
	 */
	private String getAppVersionName() {
		// Stays "" only when a NullPointerException is caught and logged under the class name.
		String strVersion = "";
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			strVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		} catch (NullPointerException e) {
			Log.e(getClass().getSimpleName(), e.toString());
		}
		return strVersion;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow just finishes, returning to whatever activity is beneath this one on
			// the back stack.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
