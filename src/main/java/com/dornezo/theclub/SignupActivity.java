/*
 * Collects a member's profile (names, email, birthday, gender, phone, city, state, zip and two
 * opt-ins) in a form, refills it from the application's stored values and submits it. The "from
 * settings" intent extra picks between a sign-up form, which asks about email notifications once
 * after resuming, and a preferences form with a Save button and extended fields. Submitting stores
 * the values locally, passes age, gender and location to Flurry and the Localpoint profile, then
 * starts two HttpAsyncTask POSTs whose results return through the HttpAsyncTaskDelegate callbacks.
 * mServerReqRunning and the two task fields are shared by the submit path, the back key, the
 * progress dialog's Cancel button and those callbacks.
 */
package com.dornezo.theclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.digby.localpoint.sdk.core.impl.LPAttributeValue;
import com.digby.localpoint.sdk.core.impl.LPLocalpointService;
import com.digby.localpoint.sdk.core.profile.ILPAttributeManager;
import com.digby.localpoint.sdk.core.profile.ILPAttributeValue;
import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class SignupActivity extends SherlockActivity implements
		HttpAsyncTaskDelegate {
	/**
	 * Dialog ids passed to showDialog/removeDialog and switched on in onCreateDialog, so each
	 * value must stay distinct.
	 */
	private static final int DIALOG_EMAIL_NOTIFICATIONS = 0;
	private static final int DIALOG_SIGNUP_FAIL = 1;
	private static final int DIALOG_SIGNING_UP = 2;
	private static final int DIALOG_SIGNUP_SUCCESS = 3;
	private static final int DIALOG_SIGNUP_FAIL_INVALID_GGP_MALL_NAME_ID = 4;
	/**
	 * Set by every case of onCreateDialog and returned from it; the email-notification show
	 * listener reads its buttons back through this field.
	 */
	private AlertDialog d;
	private Venue mVenue;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmail;
	private EditText mPhoneNum;
	private EditText mCity;
	private EditText mState;
	private EditText mZipcode;
	private EditText mBirthday;
	private CheckBox mEmailOptIn;
	private CheckBox mPhoneOptIn;
	private Spinner mGenderSpinner;
	private DatePicker mDatePicker;
	/**
	 * Read once in onCreate and never changed. It selects the Save or Sign Up button, skips the
	 * notification prompt, picks the Flurry event name and changes how email_opt_in is sent.
	 */
	private boolean mFromSettings;
	/**
	 * Both come from the current venue. signup() refuses to submit unless the name is non-null and
	 * the id is exactly four digits, and saveToSilverPop sends both.
	 */
	private String mGGPMallName;
	private String mGGPMallId;
	/**
	 * True from the end of save() until a callback or a cancel clears it; while it is true and a
	 * task field is set, the back key cancels the requests instead of closing the screen.
	 */
	private boolean mServerReqRunning = false;
	private HttpAsyncTask mServerPrefReq;
	private HttpAsyncTask mServerSilverpopReq;
	private String mSilverpopSessionId = "";
	/**
	 * Request tags. Only TAG_SILVERPOP and TAG_PREF_SAVE are set on tasks here, and
	 * onHttpAsyncTaskSuccess treats any other tag as a failure.
	 */
	private static final int TAG_SILVERPOP_LOGIN = 0;
	private static final int TAG_SILVERPOP_SUBMIT_DATA = 1;
	private static final int TAG_PREF_SAVE = 2;
	private static final int TAG_SILVERPOP = 3;
	//flag indicating email notification dialog already shown - so we won't show it multiple times
	private boolean mShownEmailNotifications = false;
	//flag indicating we are saving preferences
	private boolean mSavingPreferences;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The current venue must already be set, because its name and mall id are read straight
		// away and mVenue is used again in onStart.
		super.onCreate(savedInstanceState);
		mVenue = TheClubApplication.getCurrentVenue();
		setContentView(R.layout.signup);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mGGPMallName = mVenue.getName();
		mGGPMallId = mVenue.getMallId();
		
		//noticing this was called from settings
		Intent intent = getIntent();
		// Defaults to false, so an intent without this extra opens the sign-up form.
		mFromSettings = intent.getBooleanExtra("from settings", false);
		
		//capture touch events so that if user touches the content when the date picker is open (but not the date picker)
		//then hide the date picker
		View scrollView = findViewById(R.id.scroll);
		// Returning false leaves the touch unconsumed, so the scroll view still scrolls while the
		// picker is closed.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideDatePicker();
				return false;
			}
		});
		
		// Every text field follows the same pattern: focusing it closes the date picker, and its
		// text is refilled from the "Signup_" key that save() writes.
		mPhoneNum = (EditText) findViewById(R.id.mobile_number_edittext);
		mPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });

		//restore mobile number
		String mobileNumber = TheClubApplication.getStoredValue("Signup_MobileNumber", null);
		if(mobileNumber != null) {
			mPhoneNum.setText(mobileNumber);
		}
		
		mCity = (EditText) findViewById(R.id.city_edittext);
		mCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore city
		String city = TheClubApplication.getStoredValue("Signup_City", null);
		if(city != null) {
			mCity.setText(city);
		}
		
		mState = (EditText) findViewById(R.id.state_edittext);
		mState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore state
		String state = TheClubApplication.getStoredValue("Signup_State", null);
		if(state != null) {
			mState.setText(state);
		}
		
		
		mZipcode = (EditText) findViewById(R.id.zipcode_edittext);
		mZipcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore zipcode
		String zipcode = TheClubApplication.getStoredValue("Signup_Zipcode", null);
		if(zipcode != null) {
			mZipcode.setText(zipcode);
		}
		
		
		mBirthday = (EditText) findViewById(R.id.birthday);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		
		//opt-in checkboxes
		String phoneOpt = TheClubApplication.getStoredValue("Signup_MobileOptIn", null);
		String emailOpt = TheClubApplication.getStoredValue("Signup_EmailOptIn", null);
		mPhoneOptIn = (CheckBox)findViewById(R.id.phone_optIn_checkbox);
		mEmailOptIn = (CheckBox)findViewById(R.id.email_optIn_checkbox);
		// save() stores the opt-ins as the strings "true" or "false"; a missing value or any other
		// value leaves the box unchecked.
		if(phoneOpt != null && phoneOpt.equalsIgnoreCase("true")) {
			mPhoneOptIn.setChecked(true);
		}
		if(emailOpt != null && emailOpt.equalsIgnoreCase("true")) {
			mEmailOptIn.setChecked(true);
		}
		
		//setCalendarViewShown is only available on Honeycomb (3.0) and greater
		if(TheClubApplication.isHoneycombOrGreater()){
			mDatePicker.setCalendarViewShown(false);
		}
		
		Date date = new Date();
		Date newDate = new Date();
		final SimpleDateFormat formatter = DateUtils.getPrefCenterFormatter();
		String birthdayStored = TheClubApplication.getStoredValue("Signup_Birthday", null);
		//default to 16 years before now, otherwise to the saved birthday
		int year = date.getYear()+1900-16;
		int month = date.getMonth();
		int day = date.getDate();
		
		// The stored text is split on "-" as year, month, day. Tokens Y, 7, 4 give month index 6,
		// because Date and DatePicker count months from 0. Any parse error, a text shorter than 8
		// characters or a split that does not give three tokens keeps the default and leaves the
		// field empty.
		if(birthdayStored != null && birthdayStored.length()>= 8) {
			try {
				String[] tokens = birthdayStored.split("-");
				if(tokens.length == 3) {
					month = Integer.parseInt(tokens[1])-1;
					day = Integer.parseInt(tokens[2]);
					year = Integer.parseInt(tokens[0]);
					newDate = new Date(year-1900, month, day);
					mBirthday.setText(formatter.format(newDate));
				}
			} catch (Exception e) {
				
			}
		}
		
		// maxCalendar is the moment onCreate ran. The GregorianCalendar constructor takes a
		// zero-based month, so the lower bound is day 1 of month index 1 of 1900.
		final Calendar maxCalendar = new GregorianCalendar();
		final Calendar minCalendar = new GregorianCalendar(1900, 1, 1);
		
		// Every change re-renders the birthday text with the same formatter. Out-of-range picks
		// are clamped by re-initialising the picker, and passing this listener back in keeps later
		// changes clamped too.
		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year1, int monthOfYear1,
					int dayOfMonth1) {
				// getInstance keeps the current time of day. Picking today therefore compares as
				// after maxCalendar, which was made earlier, and clamps to that same day, so the
				// shown text does not change.
				Calendar cal = Calendar.getInstance();
				cal.set(year1, monthOfYear1, dayOfMonth1);
				Date selectedDate;
				
				if(cal.after(maxCalendar)) {
					//user selected day after max day
					view.init(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH), this);
					selectedDate = new Date(maxCalendar.get(Calendar.YEAR)-1900, maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));
				} else if(cal.before(minCalendar)) {
					//user selected day before min day
					view.init(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH), this);
					selectedDate = new Date(minCalendar.get(Calendar.YEAR)-1900, minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH));
				} else {
					//user selected valid date
					selectedDate = new Date(year1-1900, monthOfYear1, dayOfMonth1);
				}
		 		mBirthday.setText(formatter.format(selectedDate));
			}
		});
		
		// Each focus gain toggles the picker and hides the keyboard, since the date is chosen
		// rather than typed. When closing, focus moves to mEmail so that touching the birthday
		// field again fires a new focus gain. mEmail is only assigned further down, but this
		// listener cannot run before onCreate returns.
		mBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					hideKeyboard();
					//toggle the date picker
					if(mDatePicker.getVisibility()==View.VISIBLE) {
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
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore Email
		String email = TheClubApplication.getStoredValue("Signup_Email", null);
		if(email != null) {
			mEmail.setText(email);
		}
		
		
		mFirstName = (EditText) findViewById(R.id.firstname);
		mFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore First Name
		String firstName = TheClubApplication.getStoredValue("Signup_FirstName", null);
		if(firstName != null) {
			mFirstName.setText(firstName);
		}
		
		mLastName = (EditText) findViewById(R.id.lastname);
		mLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					//hide the date picker
					SignupActivity.this.hideDatePicker();
				}
			}
        });
		//restore Last Name
		String lastName = TheClubApplication.getStoredValue("Signup_LastName", null);
		if(lastName != null) {
			mLastName.setText(lastName);
		}
		
		mGenderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender_array, R.layout.spinner_item);
		mGenderSpinner.setAdapter(adapter);
		
		//restore Gender
		String gender = TheClubApplication.getStoredValue("Signup_Gender", null);
		// Selection 0 is used for Male and 1 for Female. The request builders map positions 0 and
		// 1 to M and F, so the order of gender_array must match.
		if(gender != null) {
			if(gender.equalsIgnoreCase("Male")) {
				mGenderSpinner.setSelection(0);
			} else if(gender.equalsIgnoreCase("Female")) {
				mGenderSpinner.setSelection(1);
			}
		}
		TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),PrivacyPolicyActivity.class);
				SignupActivity.this.startActivity(intent);
			}
		});
		Button signup = (Button)findViewById(R.id.signup);
		// Settings mode saves without signup()'s checks and keeps the extended fields visible;
		// sign-up mode validates first and hides the extended layout.
		if(mFromSettings) {
			//display alternative intro text - save button instead of signup
			TextView view = (TextView)findViewById(R.id.signup_intro_textview);
			view.setText(getResources().getString(R.string.pref_intro));
			TextView view1 = (TextView)findViewById(R.id.signup_legal_textview);
			view1.setVisibility(View.GONE);
			EditText editView = (EditText) findViewById(R.id.birthday);
			editView.setHint("");
			
			getSupportActionBar().setTitle("Personal Preferences");
			signup.setText("Save");
			signup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					save();
				}
			});
		} else {
			getSupportActionBar().setTitle("Sign Up");
			signup.setText("Sign Up");
			signup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					signup();
				}
			});
			
			//hide extended preferences
			RelativeLayout extendedPrefs = (RelativeLayout) findViewById(R.id.extended_pref_layout);
			extendedPrefs.setVisibility(View.GONE);
		}
	}	
	/**
	 * The Flurry session opened here is closed in onStop; the event name records which mode was
	 * shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_config_id));
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("mall", mVenue.getName());
		if(mFromSettings) {
			FlurryAgent.logEvent("profile page", articleParams);
		} else {
			FlurryAgent.logEvent("email signup", articleParams);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The prompt appears at most once per activity instance, and never in settings mode.
		// Posting it 100 ms later runs showDialog after onResume has returned. "Yes" has no
		// listener, so it only closes the prompt and leaves the form open.
		if(!mFromSettings && !mShownEmailNotifications) {
			mShownEmailNotifications = true;
			//post runnable for showing the dialog shortly after resuming
			Handler h = new Handler();
			final Runnable showDialog = new Runnable() {
				public void run() {
					showDialog(DIALOG_EMAIL_NOTIFICATIONS);
				}
			};
			h.postDelayed(showDialog, 100);
		}
		
	}
	
	//Handle the back key on Android < 2.0
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   // Before Android 2.0 the framework does not call onBackPressed itself, so the first back
	   // press is sent there by hand; the super call still follows.
	   if (!TheClubApplication.isEclairOrGreater() && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	   {
		   onBackPressed();
	   }
	   return super.onKeyDown(keyCode, event);
	 }
	  
	/**
	 * Back is handled in this order: close an open picker, else cancel running requests and stay
	 * on the form, else finish.
	 */
	@Override
	public void onBackPressed(){
		//if datepicker is displayed hide it
		if(mDatePicker.getVisibility() == View.VISIBLE) {
			hideDatePicker();
		} else if(mServerReqRunning && (mServerPrefReq!=null || mServerSilverpopReq!=null)){
			if(mServerPrefReq!=null) {
				mServerPrefReq.cancel(true);
			}
			if(mServerSilverpopReq!=null) {
				mServerSilverpopReq.cancel(true);
			}
			mServerReqRunning = false;
		} else {
			SignupActivity.this.finish();
		}
	}
		
	/**
	 * showDialog caches each dialog by id until removeDialog drops it, so each case normally
	 * builds its dialog only once.
	 */
	protected Dialog onCreateDialog(int id) {
		ContextThemeWrapper theme = new ContextThemeWrapper(SignupActivity.this, R.style.DialogBaseTheme);
		switch (id) {
		case DIALOG_EMAIL_NOTIFICATIONS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		    builder.setMessage("Do you want to receive email notifications?")
		           .setTitle("Email Notifications")
		           .setNegativeButton("No", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   skip();
		               }
		           })
		           .setNeutralButton("No, already a member", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   alreadyMember();
		               }
		           })
		           .setPositiveButton("Yes", null);
		    d = builder.create();
		    // From Froyo on, buttons are enlarged in an OnShowListener because their height is
		    // known only after layout; a 60-pixel neutral button gives (int)(60*1.3) = 78 for all
		    // three.
		    if(TheClubApplication.isFroyoOrGreater()) {
		    	d.setOnShowListener(new DialogInterface.OnShowListener() {
	
					@Override
					public void onShow(DialogInterface dialog) {
						Button neutral = d.getButton(Dialog.BUTTON_NEUTRAL);
						int newHeight = (int)(neutral.getHeight()*1.3);
						neutral.setHeight(newHeight);
						Button positive = d.getButton(Dialog.BUTTON_POSITIVE);
						positive.setHeight(newHeight);
						Button negative = d.getButton(Dialog.BUTTON_NEGATIVE);
						negative.setHeight(newHeight);
					}
				});
		    }
		    // This case shows its own dialog inside onCreateDialog. Before Froyo only the neutral
		    // button is resized, to a fixed 90 after showing.
		    d.show();
		    if(!TheClubApplication.isFroyoOrGreater()) {
		    	Button neutral = d.getButton(Dialog.BUTTON_NEUTRAL);
		    	neutral.setHeight(90);
		    }
			break;
		}
		case DIALOG_SIGNUP_FAIL: {
			AlertDialog.Builder builderFail = new AlertDialog.Builder(theme);
			builderFail.setMessage("Send did not succeed. Check your data and network connection and then try again.")
				   .setPositiveButton("OK", null);
			d = builderFail.create();
			break;
		}
		// setCancelable(false) blocks the back key and outside touches, so Cancel is the only way
		// out. It cancels whichever tasks are still referenced and clears the running flag before
		// dismissing.
		case DIALOG_SIGNING_UP: {
			ProgressDialog pd = new ProgressDialog(theme);
			pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
						if(mServerReqRunning){
							if(mServerPrefReq!=null || mServerSilverpopReq!=null){
								if(mServerPrefReq!=null) {
									mServerPrefReq.cancel(true);
								}
								if(mServerSilverpopReq!=null) {
									mServerSilverpopReq.cancel(true);
								}
						
							}
							mServerReqRunning = false;
						}
						dialogInterface.dismiss();
					}
				});
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setMessage("Sending details");
			d = pd;
			break;
		}
		// Pressing OK on the success message closes the whole activity.
		case DIALOG_SIGNUP_SUCCESS: {
			AlertDialog.Builder builderSuccess = new AlertDialog.Builder(theme);
			builderSuccess.setMessage("Thank You for signing up")
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   	SignupActivity.this.finish();
			           }
				   });
			
			d = builderSuccess.create();
			break;
		}
		// Shown by signup() when the venue's mall name or id fails its check; OK closes the
		// activity without submitting.
		case DIALOG_SIGNUP_FAIL_INVALID_GGP_MALL_NAME_ID: {
			AlertDialog.Builder builderFailGGPMallNameId = new AlertDialog.Builder(theme);
			builderFailGGPMallNameId.setMessage("Sorry, an error occurred, please try again later.")
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	SignupActivity.this.finish();
		           }
			   });
			d = builderFailGGPMallNameId.create();
			break;
		}
			default:
				break;
		}

		return d;
	}
	
	private void skip() {
		SignupActivity.this.finish();
	}
	
	/**
	 * Records the member as signed up for notifications without sending anything, then closes.
	 */
	private void alreadyMember() {
		flagSignedUp();
		SignupActivity.this.finish();
	}
	
	private void flagSignedUp() {
		TheClubApplication.setSignedUpForEmailNotifications(true);
	}
	
	private void hideDatePicker() {
		mDatePicker.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	//make home button act like back
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	   case android.R.id.home:
		   SignupActivity.this.finish();
		   return true;
	   default:
		   return super.onOptionsItemSelected(item);
	   }
	}
	
	//Hide soft keyboard
	private void hideKeyboard() {
		// Any view's token identifies the window; the date picker's token is used here.
		InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mDatePicker.getWindowToken(), 0);
	}
	
	//validate and submit sign up 
	private void signup() {
		hideKeyboard();
		if(mFirstName.getText() == null || mFirstName.getText().length() == 0) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else if(mLastName.getText() == null || mLastName.getText().length() == 0) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else if(mBirthday.getText() == null || mBirthday.getText().length() == 0) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else if(mEmail.getText() == null || mEmail.getText().length() == 0) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else if(mGenderSpinner.getSelectedItem().toString() == null || mGenderSpinner.getSelectedItem().toString().length() == 0) {
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		} else {
			boolean mallIdOK = false;
			// The id must be exactly four ASCII digits: "0123" passes, while "123" and "12a4"
			// fail.
			if(mGGPMallId != null && mGGPMallId.length()==4 && mGGPMallId.matches("[0-9]+")) {
				mallIdOK = true;
			}
			if(mGGPMallName != null && mallIdOK) {
				showDialog(DIALOG_SIGNING_UP);
				save();
			} else {
				showDialog(DIALOG_SIGNUP_FAIL_INVALID_GGP_MALL_NAME_ID);
			}
		}
		
		
	}
	
	/**
	 * Called by signup() once its checks pass, and directly by the Save button in settings mode.
	 * It writes every field locally first, so the form is restored on the next visit even if the
	 * network requests fail.
	 */
	private void save() {
		showDialog(DIALOG_SIGNING_UP);
		
	  //store profile information locally & save to server
		TheClubApplication.setStoredValue("Signup_FirstName", mFirstName.getText().toString());
		TheClubApplication.setStoredValue("Signup_LastName", mLastName.getText().toString());
		TheClubApplication.setStoredValue("Signup_Email", mEmail.getText().toString());
		TheClubApplication.setStoredValue("Signup_Birthday", mBirthday.getText().toString());
		TheClubApplication.setStoredValue("Signup_MobileNumber", mPhoneNum.getText().toString());
		TheClubApplication.setStoredValue("Signup_City", mCity.getText().toString());
		TheClubApplication.setStoredValue("Signup_State", mState.getText().toString());
		TheClubApplication.setStoredValue("Signup_Zipcode", mZipcode.getText().toString());
		if(mPhoneOptIn.isChecked()) {
			TheClubApplication.setStoredValue("Signup_MobileOptIn", "true");
		} else {
			TheClubApplication.setStoredValue("Signup_MobileOptIn", "false");
		}
		if(mEmailOptIn.isChecked()) {
			TheClubApplication.setStoredValue("Signup_EmailOptIn", "true");
		} else {
			TheClubApplication.setStoredValue("Signup_EmailOptIn", "false");
		}
		
		// The gender is stored as the spinner's label, which onCreate matches back to a position
		// with a case-insensitive compare.
		TheClubApplication.setStoredValue("Signup_Gender", mGenderSpinner.getSelectedItem().toString());
		TheClubApplication.setSignedUpForEmailNotifications(true);
		
		//Set flurry properties also
		FlurryAgent.setAge(DateUtils.ageFromDate(mBirthday.getText().toString()));

		if(((String)mGenderSpinner.getSelectedItem()).equalsIgnoreCase("Male")) {
			FlurryAgent.setGender((byte)1);
		}
		if(((String)mGenderSpinner.getSelectedItem()).equalsIgnoreCase("Female")) {
			FlurryAgent.setGender((byte)0);
		}
		
		//store city, state, zip, age to local point profile
		ILPAttributeManager manager = LPLocalpointService.getInstance(getApplicationContext()).getUser().getAttributeManager();
		//create map of attributes
		Map<String, ILPAttributeValue<?>> attrMap = new HashMap<String, ILPAttributeValue<?>>();
		attrMap.put("city", new LPAttributeValue<String>(mCity.getText().toString()));
		attrMap.put("state", new LPAttributeValue<String>(mState.getText().toString()));
		attrMap.put("zip", new LPAttributeValue<String>(mZipcode.getText().toString()));
		attrMap.put("age", new LPAttributeValue<Integer>(DateUtils.ageFromDate(mBirthday.getText().toString())));
		if(attrMap.size()>0) {
			manager.updateProfileAttributes(attrMap);
		}
		// The flag is set before either task starts, so the back key and the Cancel button can
		// stop both requests from this point on.
		mServerReqRunning = true;
		// Both requests run at the same time, and each reports through the same delegate
		// callbacks.
		savePreferencesToServer();
		saveToSilverPop();
	}
	
	//save email form information to silverpop
	private void saveToSilverPop() {
		//save the to the server - POST
		StringBuilder queryString = new StringBuilder();
		queryString.append("&");
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String email = mEmail.getText().toString();
		String bday = mBirthday.getText().toString();
		String gender;
		// Position 0 is sent as M and every other position as F.
		if (mGenderSpinner.getSelectedItemPosition()==0){
			gender="M";
		} else { //1
			gender="F";
		}
		if(email != null && email.length()>0) {
			queryString.append("email=");
			queryString.append(encodeParam(email));
			queryString.append("&");
		}
		if(bday != null && bday.length()>0) {
			queryString.append("birth_day=");
			// Day, month and year go out unencoded, split from the birthday text by getBirthInfo,
			// which needs two delimiters in that text.
			queryString.append(getBirthInfo(mBirthday.getText().toString(), "day"));
			queryString.append("&");
			queryString.append("birth_month=");
			queryString.append(getBirthInfo(mBirthday.getText().toString(), "month"));
			queryString.append("&");
			queryString.append("birth_year=");
			queryString.append(getBirthInfo(mBirthday.getText().toString(), "year"));
			queryString.append("&");
		}
		if(firstName != null && firstName.length()>0) {
			queryString.append("first_name=");
			queryString.append(encodeParam(firstName));
			queryString.append("&");
		}
		if(lastName != null && lastName.length()>0) {
			queryString.append("last_name=");
			queryString.append(encodeParam(lastName));
			queryString.append("&");
		}
		
		// The mall id goes out as is, while the mall name is form-encoded.
		queryString.append("mall_id=");
		queryString.append(mGGPMallId);
		queryString.append("&");
		
		queryString.append("mall=");
		queryString.append(encodeParam(mGGPMallName));
		queryString.append("&");
		
		if(gender != null && gender.length()>0) {
			queryString.append("sex=");
			queryString.append(gender);
			queryString.append("&");
		}

		queryString.append("request_type=email");

		String url = String.format("%s%s","https://service.example/3.0/?action=silverpop_login", queryString.toString());
		URL sURL = null;
		try {
			sURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		URI uri = null;
		try {
			//the values are form-encoded above, so the url is read as it is: re-encoding its query
			//would quote their "%" a second time
			uri = new URI(url);
			// Parsing through URI and back gives the URL that the task receives as a string.
			sURL = uri.toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		

		mServerSilverpopReq = new HttpAsyncTask(sURL.toString(), "POST", "");
		mServerSilverpopReq.setTag(TAG_SILVERPOP);
		mServerSilverpopReq.setDelegate(this);
		mServerSilverpopReq.execute();
	}
	
	/**
	 * Returns one part of a date in either "Y-M-D" or "M/D/Y" form. Text with neither delimiter
	 * after its first character returns an empty string for every part, and the text must contain
	 * two delimiters of the form it matches.
	 */
	private String getBirthInfo(String birthDate, String info) {
		//Split dates
		String year = "";
		String month = "";
		String day = "";
		if(birthDate.indexOf("-")>0){ // yyyy-mm-dd
			// get first delimiter index 2012-01-25 = 4 -> substring(0, 4) = year
			//get second delimiter index 2012-01-25 = 7 -> substring(5, 7) = month
			//get last value -> substring(8) = day
			int index = birthDate.indexOf("-");
			year = birthDate.substring(0,index);
			int index2 = birthDate.indexOf("-",index+1);
			month = birthDate.substring(index+1, index2);
			day = birthDate.substring(index2+1);
		} else if(birthDate.indexOf("/")>0){ // mm/dd/yyyy
			int index = birthDate.indexOf("/");
			month = birthDate.substring(0, index);
			int index2 = birthDate.indexOf("/",index+1);
			day =  birthDate.substring(index+1, index2);
			year = birthDate.substring(index2+1);
		}
		// Any info value other than "day" or "month" returns the year.
		if (info.equals("day"))
			return day;
		if (info.equals("month"))
			return month;
		else //anything else returns the year
			return year;
		

	}
	
	//URL-encode a query parameter value
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Sends the device udid unencoded, then every non-empty field form-encoded, then the gender
	 * letter and both opt-ins as 1 or 0. Unlike saveToSilverPop, the birthday goes out as the
	 * whole field text under birthdate.
	 */
	private void savePreferencesToServer() {
		// Save preferences to the server
		mSavingPreferences = true;
		String udid = TheClubApplication.getUdid();
		StringBuilder queryString = new StringBuilder();
		queryString.append("&udid=");
		queryString.append(udid);
		queryString.append("&");
		
		String firstName = mFirstName.getText().toString();
		String lastName = mLastName.getText().toString();
		String email = mEmail.getText().toString();
		String phone = mPhoneNum.getText().toString();
		String bday = mBirthday.getText().toString();
		String city = mCity.getText().toString();
		String state = mState.getText().toString();
		String zipcode = mZipcode.getText().toString();
		boolean emailOptIn = mEmailOptIn.isChecked();
		boolean mobileOptIn = mPhoneOptIn.isChecked();
		String gender;
		// Uses the same position-to-letter mapping as saveToSilverPop, so both servers get the
		// same gender.
		if (mGenderSpinner.getSelectedItemPosition()==0){
			gender="M";
		} else { //1
			gender="F";
		}
		if(firstName != null && firstName.length()>0) {
			queryString.append("first_name=");
			queryString.append(encodeParam(firstName));
			queryString.append("&");
		}
		if(lastName != null && lastName.length()>0) {
			queryString.append("last_name=");
			queryString.append(encodeParam(lastName));
			queryString.append("&");
		}
		if(email != null && email.length()>0) {
			queryString.append("email=");
			queryString.append(encodeParam(email));
			queryString.append("&");
		}
		if(phone != null && phone.length()>0) {
			queryString.append("mobile_number=");
			queryString.append(encodeParam(phone));
			queryString.append("&");
		}
		if(bday != null && bday.length()>0) {
			queryString.append("birthdate=");
			queryString.append(encodeParam(bday));
			queryString.append("&");
		}
		if(city != null && city.length()>0) {
			queryString.append("city=");
			queryString.append(encodeParam(city));
			queryString.append("&");
		}
		if(state != null && state.length()>0) {
			queryString.append("state=");
			queryString.append(encodeParam(state));
			queryString.append("&");
		}
		if(zipcode != null && zipcode.length()>0) {
			queryString.append("zip=");
			queryString.append(encodeParam(zipcode));
			queryString.append("&");
		}
		if(gender != null && gender.length()>0) {
			queryString.append("gender=");
			queryString.append(gender);
			queryString.append("&");
		}
		
		queryString.append("mobile_opt_in=");
		if(mobileOptIn) {
			queryString.append("1");
		} else {
			queryString.append("0");
		}
		queryString.append("&");
		queryString.append("email_opt_in=");
		// Email opt-in is sent as 1 when the checkbox is ticked or, in the sign-up form where the
		// box is hidden, when the stored sign-up flag is set. Sending 0 (only from settings) also
		// clears that flag, which a successful save sets again.
		if(emailOptIn || (!mFromSettings && TheClubApplication.hasSignedUpForEmailNotifications())) {
			queryString.append("1");
		} else {
			queryString.append("0");
			TheClubApplication.setSignedUpForEmailNotifications(false);
		}
		
		String url = String.format("%s%s","https://service.example/3.0/?action=save_preferences", queryString.toString());
		mServerPrefReq = new HttpAsyncTask(url, "POST", "");
		mServerPrefReq.setTag(TAG_PREF_SAVE);
		mServerPrefReq.setDelegate(this);
		mServerPrefReq.execute();
	}

	/**
	 * Whichever of the two requests answers first clears the running flag and both task
	 * references, then takes the success path. The running flag and task fields are cleared before
	 * the tag is checked.
	 */
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		//here we get the response 
		boolean success = false; 
		mServerReqRunning = false;
		mServerPrefReq = null;
		mServerSilverpopReq = null;
		// Every task started here sets an Integer tag before execute, which this unboxing cast
		// relies on.
		switch ((Integer)httpRequest.getTag()) {
			case TAG_PREF_SAVE: {
				success = true;
				flagSignedUp();
				signupSuccess(); // we have completed the signup process
				break;
			} case TAG_SILVERPOP: {
				success = true;
				flagSignedUp();
				signupSuccess();//we have completed the signup process
				break;
			}
			default:
				break;
		}
		// Only a tag outside the two known ones reaches this branch. It drops the progress dialog
		// and shows the generic failure message.
		if(!success) { //show the error for an unknown request
			removeDialog(DIALOG_SIGNING_UP);
			showDialog(DIALOG_SIGNUP_FAIL);
		} 
	}
	
	/**
	 * removeDialog drops the cached progress dialog, so the next submit builds a fresh one. The
	 * success dialog's OK then finishes the activity. The core profile values and Flurry
	 * properties are written again here.
	 */
	private void signupSuccess() {
		flagSignedUp();
		removeDialog(DIALOG_SIGNING_UP);
		showDialog(DIALOG_SIGNUP_SUCCESS);
		TheClubApplication.setStoredValue("Signup_FirstName", mFirstName.getText().toString());
		TheClubApplication.setStoredValue("Signup_LastName", mLastName.getText().toString());
		TheClubApplication.setStoredValue("Signup_Email", mEmail.getText().toString());
		TheClubApplication.setStoredValue("Signup_Birthday", mBirthday.getText().toString());
		TheClubApplication.setStoredValue("Signup_Gender", (String)mGenderSpinner.getSelectedItem());

		FlurryAgent.setAge(DateUtils.ageFromDate(mBirthday.getText().toString()));

		if(((String)mGenderSpinner.getSelectedItem()).equalsIgnoreCase("Male")) {
			FlurryAgent.setGender((byte)1);
		}
		if(((String)mGenderSpinner.getSelectedItem()).equalsIgnoreCase("Female")) {
			FlurryAgent.setGender((byte)0);
		}
	}
	/**
	 * Resets the shared request state without touching any dialog, so the progress dialog stays
	 * until a success or fail callback removes it.
	 */
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		mServerReqRunning = false;
		mServerPrefReq = null;
		mServerSilverpopReq = null;
	}

	/**
	 * A failed request closes the progress dialog and shows a toast instead of DIALOG_SIGNUP_FAIL.
	 * The activity stays open with the form filled, so the user can retry.
	 */
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable error) {
		removeDialog(DIALOG_SIGNING_UP);
		Toast.makeText(this, "Could not submit this form. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
		mServerReqRunning = false;
		mServerPrefReq = null;
		mServerSilverpopReq = null;
	}
}
