package com.dornezo.theclub;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.tasks.GameRulesTask;

/**
 * Shows the Play-A-Day rules that the service keeps, or a message when they can't be had.
 */
public class PlayADayRulesActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playaday_rules);
		getSupportActionBar().setTitle(R.string.pad_rules_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final TextView rules = (TextView) findViewById(R.id.rules_text);
		new GameRulesTask() {
			@Override
			protected void onPostExecute(CharSequence result) {
				rules.setText(result != null ? result : getString(R.string.pad_rules_unavailable));
			}
		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
