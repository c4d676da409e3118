/*
 * Collects a player's name, email and birthday for the daily game, stores them on the device and
 * marks the player as signed up. onCreate prefills the fields from stored values and sets up a
 * date picker that toggles under the birthday field and clamps picks to a window of 13 to about
 * 100 years back. The signup button checks the fields and calls saveToSilverPop, which builds a
 * query URL. When the venue's mall ID is four digits and its name is present, it posts that URL
 * through an HttpAsyncTask with this activity as delegate. Whether the request succeeds, fails or
 * is skipped, signupSuccess saves the values, flags the signup, sets result 1 and finishes.
 */
package com.dornezo.theclub;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Activity to enter the player's signup details for the game and upload them to the server
 */
public class GameSignupActivity extends SherlockActivity implements HttpAsyncTaskDelegate {

    /**
     * Keys under which signupSuccess stores the entered values; onCreate reads other, "Signup_"
     * keys to prefill the form.
     */
    public static final String PAD_FIRST_NAME = "torraro_PlayADay_FirstName";
    public static final String PAD_LAST_NAME = "torraro_PlayADay_LastName";
    public static final String PAD_EMAIL = "torraro_PlayADay_Email";
    public static final String PAD_DOB = "torraro_PlayADay_Birthdate";
    
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mBirthday;
    private DatePicker mDatePicker;
    
    private boolean mServerReqRunning = false;
    /**
     * Set from the current venue in onCreate; the mall ID and name go into the signup query and
     * decide whether the request is sent at all.
     */
    private Venue mVenue;
    private String mGGPMallId;
	private String mGGPMallName;
    private HttpAsyncTask mServerPrefReq;
    /**
     * Holds the signup request; its outcome arrives through the delegate methods at the end of the
     * class.
     */
    private HttpAsyncTask mServerSilverpopReq;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVenue = TheClubApplication.getCurrentVenue();

        setContentView(R.layout.signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mGGPMallName = mVenue.getName();
        mGGPMallId = mVenue.getMallId();
        
        setContentView(R.layout.gamesignup);
        getSupportActionBar().setTitle("Play-A-Day");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        View scrollView = findViewById(R.id.scroll);
        // Touching the scroll area hides the date picker; returning false lets the touch go on to
        // scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideDatePicker();
				return false;
			}
		});
		
        Date date = new Date();
        // The same formatter writes the birthday text, both from the stored value and on each
        // picker change.
        final SimpleDateFormat dateFormatter = DateUtils.getPrefCenterFormatter();
		mBirthday = (EditText) findViewById(R.id.birthday);
		String birthday = TheClubApplication.getStoredValue("Signup_Birthday", null);
		
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        
        // From Honeycomb on, the picker can show a calendar beside its spinners; it is turned off
        // here so only the spinners show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mDatePicker.setCalendarViewShown(false);
        }

        // Date.getYear counts from 1900, so adding 1900 gives the current year; the picker opens
        // 16 years back on today's month and day unless a stored birthday replaces them.
        int year = date.getYear() + 1900 - 16;	// Default to 16
        int month = date.getMonth();
        int dayOfMonth = date.getDate();

        // A stored birthday is read as year-month-day split on "-", with a 1-based month: a middle
        // part of 7 becomes month 6 for Date and the picker. Any parse error is swallowed before
        // setText, leaving the field empty.
        if (birthday != null && birthday.length() >= 8) {
        	try {
	            String[] dateParts = birthday.split("-");
	            if (dateParts.length == 3) {
	            	month = Integer.parseInt(dateParts[1]) - 1;
	                dayOfMonth = Integer.parseInt(dateParts[2]);
	                year = Integer.parseInt(dateParts[0]);
	                Date newBirthdate = new Date(year - 1900, month, dayOfMonth);
	                mBirthday.setText(dateFormatter.format(newBirthdate));
	            }
        	} catch (Exception e) {	
        	}
        }

        final Calendar cal = new GregorianCalendar();
        // The newest allowed birthday is today 13 years back, so a player may sign up from their
        // 13th birthday on. The oldest is 1 February, 100 years back.
        final Calendar maxCalendar = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        maxCalendar.add(Calendar.YEAR, -13);
        final Calendar minCalendar = new GregorianCalendar(cal.get(Calendar.YEAR) - 100, Calendar.FEBRUARY, 1);
        
        // Each change is clamped: a date past maxCalendar resets the picker to it with a toast, a
        // date before minCalendar resets to it without one, and the kept date is written to the
        // birthday field.
        mDatePicker.init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Date newBirthdate;
				// Both this and maxCalendar sit at midnight and after() is strict, so the exact
				// day 13 years back passes and the day after it is clamped.
				Calendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				if (newDate.after(maxCalendar)) {
					// Re-initialising with this same listener keeps the clamping in force for
					// later changes.
					view.init(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH), this);
					newBirthdate = new Date(maxCalendar.get(Calendar.YEAR) - 1900, maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));
					Toast.makeText(GameSignupActivity.this, "You must be at least 13 years old to sign up", Toast.LENGTH_SHORT).show();
				} else if (newDate.before(minCalendar)) {
					view.init(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH), this);
					newBirthdate = new Date(minCalendar.get(Calendar.YEAR) - 1900, minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH));
				} else {
					newBirthdate = new Date(year - 1900, monthOfYear, dayOfMonth);
				}
				mBirthday.setText(dateFormatter.format(newBirthdate));
			}
		});

        // Focus on the birthday field toggles the picker instead of opening the keyboard; when the
        // picker closes, focus moves to email, so the birthday field can gain focus, and toggle,
        // again on the next tap.
        mBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideKeyboard();
					if (mDatePicker.getVisibility() == View.VISIBLE) {
						mDatePicker.setVisibility(View.GONE);
						mEmail.requestFocus();
						hideKeyboard();
					} else {
						mDatePicker.setVisibility(View.VISIBLE);
						mDatePicker.requestFocus();
					}
				}
			}
        	
        });
        
        mEmail = (EditText) findViewById(R.id.email);
        // Focus on any of the typed fields hides the picker, here and in the two listeners below.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (hasFocus) {
        			hideDatePicker();
        		}
        	}
        });
		
		// Prefills come from the "Signup_" keys, which this class does not write.
		String email = TheClubApplication.getStoredValue("Signup_Email", null);
		if (email != null) {
			mEmail.setText(email);
		}
		
        mFirstName = (EditText) findViewById(R.id.firstname);
        mFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (hasFocus) {
        			hideDatePicker();
        		}
        	}
        });
		
		String firstName = TheClubApplication.getStoredValue("Signup_FirstName", null);
		if (firstName != null) {
			mFirstName.setText(firstName);
		}
		
        mLastName = (EditText) findViewById(R.id.lastname);
        mLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (hasFocus) {
        			hideDatePicker();
        		}
        	}
        });
		
		String lastName = TheClubApplication.getStoredValue("Signup_LastName", null);
		if (lastName != null) {
			mLastName.setText(lastName);
		}
		
		TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(
                		GameSignupActivity.this.getApplicationContext(),
                		PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

		TextView rules = (TextView) findViewById(R.id.rules);
        rules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(GameSignupActivity.this, PlayADayRulesActivity.class));
            }
        });

        Button signup = (Button)findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signup();
            }
        });
    }

    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!TheClubApplication.isEclairOrGreater()) {
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	onBackPressed();
	        }
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed() {
		// Back first closes an open picker; only a back press with it hidden closes the activity.
		if (mDatePicker.getVisibility() == View.VISIBLE) {
			hideDatePicker();
		} else {
			finish();
		}
	}

	private void hideDatePicker(){
		mDatePicker.setVisibility(View.GONE);
	}

	private void hideKeyboard() {
		// Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token serves; the picker's is used.
        imm.hideSoftInputFromWindow(mDatePicker.getWindowToken(), 0);
	}
        
	private void signup() {
        hideKeyboard();

        // All four fields must be non-empty before the email is matched against Android's
        // EMAIL_ADDRESS pattern; either failure shows a toast and sends nothing.
        if (mFirstName.getText() != null && mFirstName.getText().length() != 0
		        && mLastName.getText() != null && mLastName.getText().length() != 0
		        && mBirthday.getText() != null && mBirthday.getText().length() != 0
		        && mEmail.getText() != null && mEmail.getText().length() != 0) {
        	if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
        		Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_LONG).show();
        	} else {
        		saveToSilverPop();
        	}
        } else {
        	Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
        }
	}

	private void saveToSilverPop () {

		// The query starts with "&" because it is appended to a base URL that already carries its
		// action parameter after "?".
		StringBuilder queryString = new StringBuilder("&");
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String email = mEmail.getText().toString();
		String bday = mBirthday.getText().toString();

		if (email != null && email.length() > 0) {
			queryString.append("email=");
			queryString.append(SignupActivity.encodeParam(email));
			queryString.append("&");
		}

		// The birthday text is split on "-" into year, month and day; if it does not give three
		// parts, the three birth_ keys are still sent, with empty values. These parts and the mall
		// ID go in unencoded, unlike the names, email and mall name.
		if (bday != null && bday.length() > 0) {
			String year = "";
			String month = "";
			String dayOfMonth = "";

	        try {
	            String[] dateParts = bday.split("-");
	            if (dateParts.length == 3) {
	                month = dateParts[1];
	                dayOfMonth = dateParts[2];
	                year = dateParts[0];
	            }
	        } catch (Exception e) {	
	        }
	        
			queryString.append("birth_day=");
			queryString.append(dayOfMonth);
			queryString.append("&");
			queryString.append("birth_month=");
			queryString.append(month);
			queryString.append("&");
			queryString.append("birth_year=");
			queryString.append(year);
			queryString.append("&");
		}

		if (firstName != null && firstName.length() > 0) {
			queryString.append("first_name=");
			queryString.append(SignupActivity.encodeParam(firstName));
			queryString.append("&");
		}

		if (lastName != null && lastName.length() > 0) {
	        queryString.append("last_name=");
	        queryString.append(SignupActivity.encodeParam(lastName));
	        queryString.append("&");
		}
		
        queryString.append("mall_id=");
        queryString.append(mGGPMallId);
        queryString.append("&");
        queryString.append("mall=");
        queryString.append(SignupActivity.encodeParam(mGGPMallName));
        queryString.append("&");
        // Last parameter, so no trailing "&".
        queryString.append("request_type=game");

		String urlString = String.format("%s%s", "https://apps.example/3.0/?action=silverpop_login", queryString.toString());
		URL url = null;
		try {
			url = new URL(urlString);
			// The values are form-encoded above, so the URL goes through URI as it is: the
			// multi-argument URI constructor would quote their "%" a second time. If this throws,
			// url keeps the value above, or stays null if the first parse fails.
			url = new URI(urlString).toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// The request is sent only when the mall name is set and the mall ID is exactly four
		// digits: "0123" passes, "123" or "12a4" does not; otherwise the signup completes on the
		// device with nothing sent.
		boolean mallIdOK = false;
		if (mGGPMallId != null && mGGPMallId.length() == 4) {
			if (mGGPMallId.matches("[0-9]+")) {
				mallIdOK = true;
			}
		}
		if (mGGPMallName == null || !mallIdOK) {
			// Skip if Mall ID or Name is missing or invalid
			signupSuccess();
		} else {
			// Empty POST body, as all data rides in the URL query; the result comes back through
			// the delegate methods below.
			mServerSilverpopReq = new HttpAsyncTask(url.toString(), "POST", "");
			mServerSilverpopReq.setDelegate(this);
			mServerSilverpopReq.execute();
		}
		
	}
	
	private void signupSuccess() {
		// Stores the values under the PAD_ keys, with each "/" in the birthday turned into "-",
		// then flags the signup and returns result code 1 to the caller before closing.
		TheClubApplication.setStoredValue(PAD_FIRST_NAME, mFirstName.getText().toString());
		TheClubApplication.setStoredValue(PAD_LAST_NAME, mLastName.getText().toString());
		TheClubApplication.setStoredValue(PAD_EMAIL, mEmail.getText().toString());
		TheClubApplication.setStoredValue(PAD_DOB, mBirthday.getText().toString().replace("/", "-"));
		flagSignedUp();
        setResult(1);
        finish();
	}
	
	private void flagSignedUp() {
		TheClubApplication.setSignedUpForGame(true);
	}
	
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action bar's up arrow closes the activity.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		// A successful request completes the signup.
		signupSuccess();
	}


	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
	}


	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
		// A failed request takes the same path as success: the values are stored and the player is
		// marked signed up.
		signupSuccess();
	}
}
