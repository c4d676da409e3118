/*
 * Collects a winner's mailing details, sends them to the server and shows the outcome. The submit
 * button runs submit, which puts up a progress dialog and checks the fields. If a field fails,
 * submit removes that dialog and shows a toast; otherwise it hands the values to submitData.
 * submitData runs a GameProfileUpdateTask whose onPostExecute removes the progress dialog and
 * reads the answer's "result" to show either the prize dialog or the not-a-winner dialog. Building
 * either of those dialogs resets the app's redeem flag and win date, and their buttons close the
 * activity.
 */
package com.dornezo.theclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dornezo.theclub.data.tasks.GameProfileUpdateTask;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity to enter the winner's mailing details and upload them to the server
 */
public class GameRedeemActivity extends SherlockActivity {
	/** Log tag, apps Log tag should be 23 bytes or less */
    private static final String TAG = GameRedeemActivity.class.getSimpleName();

    /* Dialog IDs */
    private static final int DIALOG_SEND_INVALID_WINNER = 1;
    /**
     * IDs passed to showDialog and removeDialog; onCreateDialog builds one dialog per ID, and the
     * activity keeps it until removeDialog discards it.
     */
    private static final int DIALOG_SEND = 2;
    private static final int DIALOG_DONE = 3;

    /* Content */
    private EditText mAddress;
    private EditText mCity;
    private Spinner mState;
    private EditText mZip;
    private EditText mPhone;
    /**
     * The spinner's adapter shows this very array, so the selected position indexes straight into
     * it; index 0 is the empty prompt.
     */
    private String[] mStateCodes;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gameredeem);
        getSupportActionBar().setTitle("Play-A-Day");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mAddress = (EditText) findViewById(R.id.address);
        mCity = (EditText) findViewById(R.id.city);
        mZip = (EditText) findViewById(R.id.zip);
        mPhone = (EditText) findViewById(R.id.phone_edittext);
        mState = (Spinner) findViewById(R.id.state);
        // Must run after mState is looked up, since it sets the adapter on that spinner.
        setupStateNames();
        
        Button submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Before Eclair the platform does not route the back key to onBackPressed, so the first
    	// press (not a repeat) calls it by hand; newer platforms call it themselves.
    	if (!TheClubApplication.isEclairOrGreater()) {
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            onBackPressed();
	        }
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }

    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {    	
        // Stays null for any ID not handled below.
        Dialog d = null;
        
        // Wrapping the context makes all three dialogs use DialogBaseTheme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(
                this, R.style.DialogBaseTheme);
        
        switch (id) {
	        case DIALOG_SEND: {
                ProgressDialog pd = new ProgressDialog(wrapper);
                pd.setIndeterminate(true);
                // Not cancelable, so the user cannot close it while the request is out; only
                // removeDialog in submit or onPostExecute takes it down.
                pd.setCancelable(false);
                pd.setMessage("Sending details");
                d = pd;
                break;
    		}
    		
    		case DIALOG_SEND_INVALID_WINNER: {
                // The redeem flag and win date are reset as the dialog is built, before the user
                // taps anything, not from the OK button.
                TheClubApplication.needsToRedeemPrize(false);
                TheClubApplication.padWinDate(0);
                AlertDialog.Builder builderFail = new AlertDialog.Builder(wrapper);
                builderFail.setMessage("You did not win the game so submitting your details is not necessary.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// OK closes the whole screen, not just the dialog.
                        	GameRedeemActivity.this.finish();
                        }
                    });
                d = builderFail.create();
                break;    	        
    		}
            
    		case DIALOG_DONE: {
                // Same reset as the not-a-winner dialog, done at build time.
                TheClubApplication.needsToRedeemPrize(false);
                TheClubApplication.padWinDate(0);
                AlertDialog.Builder builderDone = new AlertDialog.Builder(wrapper);
                builderDone.setMessage("Your $50 Shop Etc. Mall Gift Card will arrive via UPS in the next week. Keep coming back to The Club's mobile app for more chances to win EVERY DAY!")
                	.setTitle("Your Prize Is On Its Way!")
                	.setPositiveButton("Close", null)
                    .setNeutralButton("Rules", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// AlertDialog buttons dismiss the dialog after their listener runs, so
                        	// the dismiss listener below also finishes this activity while the
                        	// rules screen opens.
                        	startActivity(new Intent(GameRedeemActivity.this, PlayADayRulesActivity.class));
                        }
                    });
                d = builderDone.create();
                
                // Close has no listener of its own, but its dismissal reaches here, as does that
                // of Rules, so either button ends the activity.
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
                        GameRedeemActivity.this.finish();                    	
                    }
                });
                // Back cannot cancel it, so only its buttons close it.
                d.setCancelable(false);
                break;    	        
    		}
        }
        return d;
    }

	private void submit() {
        hideKeyboard();

        // The progress dialog goes up before validation, so the failure branch below has to take
        // it down again.
        showDialog(DIALOG_SEND);
               
        // The zip passes only as exactly 5 characters, all digits: "12345" passes, "1234" fails on
        // length and "1234a" on the pattern.
        boolean zipcodeValidated = false;
        if (mZip.getText() != null) {
			if (mZip.getText().length() == 5) {
				if (mZip.getText().toString().matches("[0-9]+")) {
					zipcodeValidated = true;
				}
			}
		}
        // Position 0 of the state spinner is the empty prompt, so a real state must be picked;
        // city, address and phone only need to be non-empty.
        if (zipcodeValidated
        		&& mCity.getText() != null && mCity.getText().length() != 0
        		&& mState.getSelectedItemPosition() != 0
		        && mAddress.getText() != null && mAddress.getText().length() != 0
		        && mPhone.getText() != null && mPhone.getText().length() != 0) {
        	submitData();
        } else {
            Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
       		// removeDialog discards the cached dialog, so the next submit builds a fresh one.
       		GameRedeemActivity.this.removeDialog(DIALOG_SEND);
        }
	}

	private void hideKeyboard() {
		// Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window gives the token needed; the address field is used.
        imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
	}
    
    private void submitData() {
        // The task gets, in order, the value of getUdid, address, city, state code, zip and phone;
        // the state code is looked up by spinner position, which submit has already checked is not
        // 0.
        new GameProfileUpdateTask() {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // Removed before any branch, so the progress dialog never outlives the request.
                GameRedeemActivity.this.removeDialog(DIALOG_SEND);
            	
            	super.onPostExecute(jsonObject);
            	// No answer: the network message, and the form stays for another try.
            	if (jsonObject == null) {
            		Toast.makeText(GameRedeemActivity.this, "Could not submit this form. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
            		return;
            	}

            	boolean isWinner = false;
            	
				try {
					// Only a "result" of 1 counts as a win. A missing "result" key throws and ends
					// with the network toast, as no answer does: the form stays for another try.
					if (jsonObject.getInt("result") == 1) {
						isWinner = true;
	            	} else {
	            		isWinner = false;
	            	}
					// The value is not used, and an answer may leave the "error" key out.
					jsonObject.optString("error");
				} catch (JSONException e) {
		            Toast.makeText(GameRedeemActivity.this, "Could not submit this form. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
		            return;
				}
            	// Only here does an outcome dialog appear; the earlier returns leave the form
            	// filled in for another try.
            	GameRedeemActivity.this.showDialog(isWinner ? DIALOG_DONE : DIALOG_SEND_INVALID_WINNER);
            }
        }.execute(TheClubApplication.getUdid(), mAddress.getText().toString(), mCity.getText().toString(),
        		mStateCodes[mState.getSelectedItemPosition()], mZip.getText().toString(), mPhone.getText().toString());
	}
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	private void setupStateNames() {
		// 52 slots: the prompt at 0, then 51 two-letter codes with DC at 48; the order here is the
		// order the spinner shows.
		mStateCodes = new String[52];
		// This first entry is the prompt
		mStateCodes[0] = "";
		mStateCodes[1] = "AL";
		mStateCodes[2] = "AK";
		mStateCodes[3] = "AZ";
		mStateCodes[4] = "AR";
		mStateCodes[5] = "CA";
		mStateCodes[6] = "CO";
		mStateCodes[7] = "CT";
		mStateCodes[8] = "DE";
		mStateCodes[9] = "FL";
		mStateCodes[10] = "GA";
		mStateCodes[11] = "HI";
		mStateCodes[12] = "ID";
		mStateCodes[13] = "IA";
		mStateCodes[14] = "IL";
		mStateCodes[15] = "IN";
		mStateCodes[16] = "KS";
		mStateCodes[17] = "KY";
		mStateCodes[18] = "LA";
		mStateCodes[19] = "ME";
		mStateCodes[20] = "MD";
		mStateCodes[21] = "MA";
		mStateCodes[22] = "MI";
		mStateCodes[23] = "MN";
		mStateCodes[24] = "MS";
		mStateCodes[25] = "MO";
		mStateCodes[26] = "MT";
		mStateCodes[27] = "NE";
		mStateCodes[28] = "NV";
		mStateCodes[29] = "NH";
		mStateCodes[30] = "NJ";
		mStateCodes[31] = "NM";
		mStateCodes[32] = "NY";
		mStateCodes[33] = "NC";
		mStateCodes[34] = "ND";
		mStateCodes[35] = "OH";
		mStateCodes[36] = "OK";
		mStateCodes[37] = "OR";
		mStateCodes[38] = "PA";
		mStateCodes[39] = "RI";
		mStateCodes[40] = "SC";
		mStateCodes[41] = "SD";
		mStateCodes[42] = "TN";
		mStateCodes[43] = "TX";
		mStateCodes[44] = "UT";
		mStateCodes[45] = "VT";
		mStateCodes[46] = "VA";
		mStateCodes[47] = "WA";
		mStateCodes[48] = "DC";
		mStateCodes[49] = "WV";
		mStateCodes[50] = "WI";
		mStateCodes[51] = "WY";
		
        // The adapter displays the codes themselves, so spinner position and array index always
        // agree.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_dropdown_item, mStateCodes);
        mState.setAdapter(adapter);
	    // Starts on the empty prompt, which submit rejects until a state is chosen.
	    mState.setSelection(0);
	}
}
