/*
 * Runs the startup screen: it refreshes push registration, starts the LocalPoint service, loads
 * preferences, may post a yearly birthday notification, then checks reachability before loading
 * splash images and moving on to the venue overview or map screen. After the network check passes,
 * cached splash URLs are shown at once, a five-second timeout is posted, and SplashTask fetches
 * fresh URLs. Whichever finishes first, the timeout or the fresh bottom image's load or failure,
 * calls loadVenues. loadVenues checks isFinishing, so only the first of these calls opens a
 * screen.
 */
package com.dornezo.theclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.digby.localpoint.sdk.core.impl.LPLocalpointService;
import com.dornezo.theclub.data.tasks.PreferencesTask;
import com.dornezo.theclub.data.tasks.SplashTask;
import com.dornezo.theclub.data.tasks.VenuesTask;
import com.dornezo.theclub.push.PushRegistrationManager;
import com.dornezo.theclub.util.Reachability;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends SherlockActivity implements Animation.AnimationListener {

	/**
	 * Main-thread handler created in onCreate; it holds the pending splash timeout so the image
	 * callbacks can remove it.
	 */
	Handler mHandler;
	/**
	 * Cancels the pending Picasso requests and calls loadVenues, so a slow image server never
	 * keeps the user on the splash screen.
	 */
	Runnable mSplashTimeoutRunnable;
	ImageView mTopSplashView;
	ImageView mBottomSplashView;
	Animation animFadeIn;

	private ProgressBar mProgBar;
	/**
	 * Picasso holds targets only weakly, so this field keeps the bottom-image target alive. The
	 * timeout also uses it to cancel the request. The second load overwrites it, so the timeout
	 * can only cancel the newest target.
	 */
	private Target mTarget;
	private ProgressDialog mLoadingDialog;
	/**
	 * Assigned on the LocalPointServiceTask background thread.
	 */
	private LPLocalpointService mLocalPointService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animFadeIn.setAnimationListener(this);

		mProgBar = (ProgressBar) findViewById(R.id.splash_spinner);
		mTopSplashView = (ImageView) findViewById(R.id.top_splash);
		mBottomSplashView = (ImageView) findViewById(R.id.bottom_splash);

		PushRegistrationManager pushRegistrationManager = new PushRegistrationManager(
				getApplicationContext());
		pushRegistrationManager.updateRegistration();
		mHandler = new Handler();
		// Gives up on the splash images and moves on if they take too long
		mSplashTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
				Picasso.with(getApplicationContext()).cancelRequest(
						mTopSplashView);
				Picasso.with(getApplicationContext()).cancelRequest(
						mBottomSplashView);
				Picasso.with(getApplicationContext()).cancelRequest(mTarget);
				
				loadVenues();
			}
		};

		new LocalPointServiceTask().execute("");
		getPreferences();
		checkForUserBday();
		// Called last because the image flow is what eventually calls loadVenues and leaves this
		// screen.
		loadSplashImages();
	}

	private void getPreferences() {
		PreferencesTask prefs = new PreferencesTask();
		prefs.execute();
	}

	private void loadVenues() {
		// Once the splash is finishing (an earlier call has left it, or the user pressed back), a
		// late timeout or image callback opens nothing more.
		if (isFinishing()) {
			return;
		}
		// The property id comes from a resource and is set before any branch below, including the
		// null check in the VenuesTask result.
		TheClubApplication.setCurrentPropertyId(getResources().getString(R.string.venue_id));
		
		// A default of 0 means the venues were never updated, so the age check below treats them
		// as stale.
		long lastUpdate = TheClubApplication.getSharedPreferences().getLong("VENUE_UPDATE_DATE", 0);

		// 86400000 ms is 24 hours. Fresh and cached venue: open the overview at once. Stale but
		// cached: refresh in the background and still open at once. No cached venue: wait for
		// VenuesTask before choosing a screen.
		if ((new Date().getTime() - lastUpdate < 86400000)
				&& TheClubApplication.getCurrentVenue() != null) {
			
			// Posting delays the screen switch until the current callback has returned.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(),
							VenueOverviewActivity.class));
					finish();
				}
			});
		} else if (TheClubApplication.getCurrentVenue() != null) {
			new VenuesTask().execute();
			
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(),
							VenueOverviewActivity.class));
					finish();
				}
			});
		} else {
			VenuesTask task = new VenuesTask() {
				@Override
				protected void onPostExecute(JSONArray venuesArray) {
					super.onPostExecute(venuesArray);

					// A null array means the fetch failed; the dialog's Try Again button re-enters
					// loadVenues.
					if (venuesArray == null) {
						showDialog(DIALOG_NO_REFERENCE);
						return;
					}

					// The timeout path may already have left the screen. Starting another
					// activity only while not finishing avoids opening a second screen.
					if (!SplashActivity.this.isFinishing()) {
						// If there is no property id, the map screen is opened instead of a venue
						// overview.
						if (TheClubApplication.getCurrentPropertyId() != null) {
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									startActivity(new Intent(
											getApplicationContext(),
											VenueOverviewActivity.class));
									finish();
								}
							});
						} else {
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									startGoogleMapActivity();
									finish();
								}
							});
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_NO_REFERENCE = 1;
	private static final int DIALOG_NO_NETWORK = 2;

	private void loadSplashImages() {
		new Reachability(this, null, new Reachability.Callback() {
			public void onReachabilityTestFailed() {
				showDialog(DIALOG_NO_NETWORK);
			}

			public void onReachabilityTestPassed() {
				// Removed only when the fresh bottom image loads or fails. If SplashTask throws,
				// this timeout is what moves the app on.
				mHandler.postDelayed(mSplashTimeoutRunnable, 5000);

				// For a size name s, the keys are top_s and bottom_s. The same keys look up cached
				// URLs and read fields from the SplashTask JSON.
				String screenSize = TheClubApplication
						.getSizeName(getApplicationContext());
				final String topImageName = "top_" + screenSize;
				final String bottomImageName = "bottom_" + screenSize;
				String topImageURL = TheClubApplication
						.getSplashImageURL(topImageName);
				String bottomImageURL = TheClubApplication
						.getSplashImageURL(bottomImageName);

				// Shows URLs cached by an earlier launch while fresh ones are fetched. A null or
				// empty URL is skipped, leaving the layout's image.
				if (topImageURL != null && topImageURL.length() > 0) {
					Picasso.with(getApplicationContext()).load(topImageURL)
							.placeholder(R.drawable.top).into(mTopSplashView);
				}

				if(bottomImageURL != null && bottomImageURL.length() > 0) {
					
					Picasso.with(getApplicationContext()).load(bottomImageURL)
							.placeholder(R.drawable.splash)
							.into(mTarget = new Target() {

								@Override
								public void onPrepareLoad(Drawable drawable) {
								}

								@Override
								public void onBitmapLoaded(Bitmap bitmap,
										Picasso.LoadedFrom from) {
									// Borrows the nine-patch chunk of the bundled splash resource
									// and wraps the downloaded bitmap with it, so it stretches
									// using the bundled image's patch data.
									Bitmap bitmapSplash = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.splash);
									byte[] chunk = bitmapSplash
											.getNinePatchChunk();
									NinePatchDrawable splashNinePatch = new NinePatchDrawable(
											getResources(), bitmap, chunk,
											new Rect(), null);
									mBottomSplashView
											.setImageDrawable(splashNinePatch);

								}

								@Override
								public void onBitmapFailed(
										Drawable errorDrawable) {
								}
							});
				}

				// Caches non-empty fresh URLs for the next launch, then loads them. The bottom
				// image's outcome ends the splash.
				SplashTask splash = new SplashTask() {
					@Override
					protected void onPostExecute(JSONObject jsonObject) {
						super.onPostExecute(jsonObject);
						// Any exception is swallowed, for example a null result, or getString
						// throwing on a missing key. The posted timeout then calls loadVenues.
						try {
							String topImage = jsonObject.getString(topImageName);
							
							if (topImage != null && topImage.length() > 0) {
								TheClubApplication.setSplashImageURL(topImageName, topImage);
							}

							String bottomImage = jsonObject
									.getString(bottomImageName);
							
							if (bottomImage != null && bottomImage.length() > 0) {
								TheClubApplication.setSplashImageURL(bottomImageName, bottomImage);
							}
							Picasso.with(getApplicationContext())
									.load(topImage)
									.placeholder(R.drawable.top)
									.into(mTopSplashView);

							Picasso.with(getApplicationContext())
									.load(bottomImage)
									.placeholder(R.drawable.splash)
									.into(mTarget = new Target() {

										@Override
										public void onPrepareLoad(
												Drawable drawable) {
										}

										@Override
										public void onBitmapLoaded(
												Bitmap bitmap, Picasso.LoadedFrom from) {
											Bitmap bitmapSplash = BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.splash);
											byte[] chunk = bitmapSplash
													.getNinePatchChunk();
											NinePatchDrawable splashNinePatch = new NinePatchDrawable(
													getResources(),
													bitmap, chunk,
													new Rect(), null);
											mBottomSplashView
													.setImageDrawable(splashNinePatch);

											// The timeout is removed before leaving, so it does
											// not also run loadVenues later.
											mHandler.removeCallbacks(mSplashTimeoutRunnable);
											
											loadVenues();
										}

										@Override
										public void onBitmapFailed(
												Drawable errorDrawable) {
											// A failed image still moves on to the venues.
											mHandler.removeCallbacks(mSplashTimeoutRunnable);
											
											loadVenues();
										}
									});
						} catch (Exception e) {
						}
					}
				};

				// Spinner stays visible while SplashTask runs.
				mProgBar.setVisibility(View.VISIBLE);
				splash.execute(getResources().getString(R.string.venue_id));
			}
		}).execute();

	}

	/**
	 * Posts a birthday notification at most once per calendar year, and only on the day stored in
	 * Signup_Birthday.
	 */
	private void checkForUserBday() {

		String bdaySent = TheClubApplication.getStoredValue("bday_push_sent",
				null);

		// Default so that the comparison below matches no real year, and the first birthday seen
		// is always notified.
		if (bdaySent == null)
			bdaySent = "0000";

		Date date = new Date();

		int mm = -1, dd = -1, yyyy = -1;

		String birthday = TheClubApplication.getStoredValue(
				"Signup_Birthday", null);

		// Birthday is stored as yyyy-MM-dd
		if (birthday != null && birthday.length() >= 8) {
			try {
				String[] birthdayParts = birthday.split("-");

				if (birthdayParts.length == 3) {
					yyyy = Integer.parseInt(birthdayParts[0]);
					// Date.getMonth is zero-based. For example, "1990-03-15" gives mm 2 and dd 15,
					// which match on March 15.
					mm = Integer.parseInt(birthdayParts[1]) - 1;
					dd = Integer.parseInt(birthdayParts[2]);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// getYear counts years since 1900, so adding 1900 gives the calendar year. Once that year
		// is stored, later launches on the same day skip the notification.
		if (mm == date.getMonth() && dd == date.getDate()
				&& !bdaySent.equalsIgnoreCase(String.valueOf(date.getYear() + 1900))) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.icon)
					.setContentTitle("Happy Birthday!")
					.setContentText("Happy Birthday from The Club! Check out The Club for new sales and events at your favorite stores!")
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 0, so a later notify with id 0 replaces it.
			notificationManager.notify(0, mBuilder.build());

			TheClubApplication.setStoredValue("bday_push_sent",
					String.valueOf(date.getYear() + 1900));

		}
	}

	private void startGoogleMapActivity() {
		Intent mapActivityIntent = new Intent(getApplicationContext(),
				GoogleMapActivity.class);
		startActivity(mapActivityIntent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An id matching neither case returns null.
		Dialog d = null;
		switch (id) {
		case DIALOG_NO_REFERENCE:
			d = new AlertDialog.Builder(this)
					.setMessage(
							"Could not access content. Check your network connection and try again.")
					.setPositiveButton("Try Again",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									loadVenues();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();

								}
							}).create();
			break;
		case DIALOG_NO_NETWORK:
			d = new AlertDialog.Builder(this)
					.setMessage(
							"Could not access content. Check your network connection and try again.")
					.setPositiveButton("Try Again",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// This dialog retries the reachability check and image flow.
									// The no-reference dialog retries only loadVenues.
									loadSplashImages();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();

								}
							}).create();
		}

		return d;
	}

	/**
	 * Gets and starts the LocalPoint service off the main thread.
	 */
	private class LocalPointServiceTask extends
			AsyncTask<String, Void, String> {
		/**
		 * The String parameter is ignored. getInstance and start run here, off the main thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			mLocalPointService = LPLocalpointService
					.getInstance(getApplicationContext());
			mLocalPointService.start();

			return null;
		}

	}

	/**
	 * Left empty. The listener is registered on animFadeIn in onCreate, and nothing here starts
	 * that animation.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
