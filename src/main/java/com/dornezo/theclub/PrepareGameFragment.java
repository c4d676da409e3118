package com.dornezo.theclub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dornezo.theclub.data.GameConfig;
import com.dornezo.theclub.data.Venue;
import com.dornezo.theclub.data.json.JSONTaskParams;
import com.dornezo.theclub.data.tasks.PlayGameTask;
import com.dornezo.theclub.services.ImageStorageService;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.MyLocationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows an indeterminate progress dialog while it fetches a game config and its images, then
 * starts the game activity and dismisses itself. A GPS-backed location fix is tried first so the
 * request can carry a distance to the venue.
 */
public class PrepareGameFragment extends DialogFragment implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Static so the started game activity can read the result through getGameResult() and
	 * getGameBitmaps() after this fragment is gone.
	 */
	private static GameConfig mGameConfig;
	/**
	 * Cache of image URL to bitmap, shared across plays; a null value marks an image whose
	 * download is pending or failed.
	 */
	private static HashMap<String, Bitmap> mPADGameBitmaps;
	private ProgressDialog mProgressDialog;
	/**
	 * Counts finished image loads, successes and failures alike, to tell when every image of the
	 * config has been handled.
	 */
	private int mLoadedImageCount = 0;
	private Venue mVenue;
	private PlayGameTask mPlayGameTask;

	// Global variable to hold the current location
	private Location mCurrentLocation;
	// Definition of a request to send to LocationServices
	private LocationRequest mLocationRequest;
	// Stores the current instantiation of the location client in this object
	private LocationClient mLocationClient;

	public static GameConfig getGameResult() {
		return mGameConfig;
	}

	public static HashMap<String, Bitmap> getGameBitmaps() {
		return mPADGameBitmaps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the previous play's config so getGameResult() returns null until a new game
		// loads.
		mGameConfig = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),
				R.style.DialogBaseTheme);
		mProgressDialog = new ProgressDialog(wrapper);
		mProgressDialog
				.setMessage("Please wait while we prepare the game.");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIcon(0);
		mProgressDialog.setCanceledOnTouchOutside(false);
		return mProgressDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The task is only created in playGame(); cancelled before that point (while the location
		// client connects) there is no task to cancel yet.
		if (mPlayGameTask != null) {
			mPlayGameTask.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Send the start flurry event
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(getActivity().getApplicationContext(),
				getResources().getString(R.string.flurry_config_id));

		// Before we do anything else, ensure Play Services are available..
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity()
						.getApplicationContext());
		// If Google Play services is available

		if (resultCode == ConnectionResult.SUCCESS) {
			// Create a new location client, using the enclosing class
			// to handle callbacks.
			mLocationClient = new LocationClient(getActivity()
					.getApplicationContext(), this, this);

			// Check if we have any kind of location service running...
			LocationManager lm = (LocationManager) getActivity()
					.getApplicationContext().getSystemService(
							Context.LOCATION_SERVICE);
			// Only the GPS provider is checked; with GPS off the game starts at once with the
			// cached or default distance.
			boolean locationServiceEnabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (locationServiceEnabled) {
				// We have a location service...
				mLocationClient.connect();
			} else {
				// We have no location service..just play
				playGame();
			}
		}
		// Google Play services was not available for some reason
		else {
			// Get the error dialog from Google Play services and show it
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, getActivity(), 1122);
			// Play Services unavailable means neither connect() nor playGame() runs, so the
			// progress dialog goes and only this error dialog stays.
			errorDialog.show();
			dismiss();
		}
	}

	@Override
	public void onStop() {
		// Disconnecting the client invalidates it, discontinuing location
		// updates. The client is created only when Play Services is available, so otherwise
		// mLocationClient is null here.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	private void playGame() {
		mVenue = TheClubApplication.getCurrentVenue();
		String firstName = TheClubApplication.getStoredValue(
				GameSignupActivity.PAD_FIRST_NAME, null);
		String lastName = TheClubApplication.getStoredValue(
				GameSignupActivity.PAD_LAST_NAME, null);
		final String email = TheClubApplication.getStoredValue(
				GameSignupActivity.PAD_EMAIL, null);
		String dob = TheClubApplication.getStoredValue(
				GameSignupActivity.PAD_DOB, null);
		// These stored values may be null when never saved; they go to the task as they are.
		String udid = TheClubApplication.getUdid();

		String distance = getDistance();
		mPlayGameTask = new PlayGameTask() {

			@Override
			protected JSONObject doInBackground(JSONTaskParams... params) {
				JSONObject gameResultObject = super.doInBackground(params);
				// Loading the cached bitmaps happens on the background thread, after the network
				// call, so the file read stays off the UI thread.
				if (mPADGameBitmaps == null) {
					mPADGameBitmaps = ImageStorageService.readBitmaps(
							getActivity(),
							"torraro_com.dornezo.theclub.pad_game_image_file");
					// Falls back to an empty map so loadImage() can always use mPADGameBitmaps.
					if (mPADGameBitmaps == null) {
						mPADGameBitmaps = new HashMap<String, Bitmap>();
					}
				}
				return gameResultObject;
			}

			@Override
			protected void onPostExecute(JSONObject jsonObject) {
				super.onPostExecute(jsonObject);
				// A null result (no answer) and an invalid config both end with the toast and
				// dismiss the dialog.
				if (jsonObject != null) {
					GameConfig gameConfig = new GameConfig(jsonObject);
					if (gameConfig == null || !gameConfig.validateGameConfig()) {
						Toast.makeText(
								getActivity(),
								"We were unable to load the game.  Please try again later.",
								Toast.LENGTH_LONG).show();
						dismiss();
					} else {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("email", email);
						articleParams.put("win",
								String.valueOf(gameConfig.isWinner()));
						articleParams.put("mall", mVenue.getName());
						FlurryAgent.logEvent("playgame", articleParams, true);
						initializeGame(gameConfig);
					}
				} else {
					Toast.makeText(getActivity(), "We were unable to load the game.  Please try again later.",
							Toast.LENGTH_LONG).show();
					dismiss();
				}

			}
		};

		String version = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The order of these arguments is the order PlayGameTask receives them in.
		mPlayGameTask.execute(firstName, lastName, email, dob, udid, distance,
				version);
	}

	/**
	 * Returns the distance from the venue in whole meters, as a string, capped at 10000. With no
	 * valid last known location it reports 10000, the same as being far away. For example, 12500.7
	 * m becomes "10000" and 842.9 m becomes "842".
	 */
	public String getDistance() {
		Location myLocation = MyLocationHelper
				.getMyLastKnownLocation(getActivity().getApplicationContext());
		int distance = 0;
		if (myLocation != null
				&& MyLocationHelper.isValidLocation(
						(float) myLocation.getLatitude(),
						(float) myLocation.getLongitude())) {
			// Get distance from venue in meters, capped at 10000 for the
			// play a day distance
			Location loc = new Location("");
			loc.setLatitude(mVenue.getLatitude());
			loc.setLongitude(mVenue.getLongitude());
			// distanceTo() returns a float in meters; the cast below truncates rather than rounds.
			double distanceToVenue = loc.distanceTo(myLocation);

			if (distanceToVenue > 10000.0) {
				distanceToVenue = 10000.0;
			}
			distance = (int) distanceToVenue;
		} else {
			distance = 10000;
		}

		return String.valueOf(distance);
	}

	/**
	 * Each image reports back through onImageLoaded(), and the last report decides whether to
	 * launch the game.
	 */
	private void initializeGame(GameConfig gameConfig) {
		mGameConfig = gameConfig;
		Iterable<String> gameImages = gameConfig.getAllImages();
		for (String s : gameImages) {
			loadImage(s);
		}
	}

	private void loadImage(String s) {
		// A null entry is skipped without counting it, so if any image is null the count never
		// reaches the total and the dialog is never dismissed.
		if (s == null)
			return;

		String id = s;

		// Cached bitmaps count as loaded right away, without a download.
		if (mPADGameBitmaps.containsKey(id) && mPADGameBitmaps.get(id) != null) {
			onImageLoaded();
		} else {
			// The null placeholder makes allImagesAreLoaded() fail for this URL unless the
			// download later replaces it.
			mPADGameBitmaps.put(id, null);

			ImageDownloader downloader = new ImageDownloader();
			downloader.download(s,
					new ImageDownloader.BitmapDownloaderDelegateWithStringToken() {

						@Override
						public void downloadComplete(Bitmap originalBitmap,
								String stringToken) {
							// scaleBitmap() returns null if the fragment has lost its activity,
							// and that null also counts as a failed image.
							mPADGameBitmaps.put(stringToken,
									scaleBitmap(originalBitmap));
							onImageLoaded();
						}

						@Override
						public void downloadFailed(Exception e,
								String stringToken) {
							// Failures still count toward the total, so the dialog always closes,
							// showing the error toast instead.
							onImageLoaded();
						}

					});
		}
	}

	private void onImageLoaded() {
		mLoadedImageCount++;
		// The comparison uses getAllImages().size(), so the check assumes each call yields the
		// same set of images. A fragment cancelled while its images load is no longer added, and
		// starts no game.
		if (isAdded() && mLoadedImageCount == mGameConfig.getAllImages().size()) {
			// This checks only this config's images, not those of earlier plays that the shared
			// map still holds.
			if (allImagesAreLoaded()) {
				// Writing the bitmaps to storage runs on its own thread so the game activity can
				// start without waiting for it. The context is taken here: by the time the thread
				// runs, dismiss() below may have detached the fragment from its activity.
				final Context context = getActivity().getApplicationContext();
				Thread storeImagesThread = new Thread(new Runnable() {

					@Override
					public void run() {
						ImageStorageService.writeBitmaps(context, mPADGameBitmaps,
								"torraro_com.dornezo.theclub.pad_game_image_file");

					}
				});
				storeImagesThread.start();
				startActivity(mGameConfig.getGameType().getIntent());
			} else {
				Toast.makeText(getActivity(),
						"We were unable to load the game.  Please try again later.", Toast.LENGTH_LONG)
						.show();
			}
			dismiss();
		}
	}

	private Bitmap scaleBitmap(Bitmap originalBitmap) {
		Bitmap bitmap = null;
		if (originalBitmap != null) {
			if (getActivity() != null) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Scales against the display density with 320 as the base density argument.
				bitmap = ImageUtils.createDensityScaledBitmap(metrics,
						originalBitmap, 320);
			}
		}
		return bitmap;
	}

	private boolean allImagesAreLoaded() {
		boolean allImagesAreLoaded = true;
		Iterator<String> iter = mGameConfig.getAllImages().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (mPADGameBitmaps.get(key) == null) {
				allImagesAreLoaded = false;
				break;
			}
		}
		return allImagesAreLoaded;
	}

	/**
	 * Debug picker that starts a chosen game activity directly. Each button's tag is its index
	 * into gameNames, and onClick maps that index to an activity.
	 */
	@SuppressWarnings("unused")
	private void showGameSelector() {

		// Game names.
		final CharSequence[] gameNames = { "Doors", "Snowglobe",
				"Wheel of Fortune", "Slots", "Scratch", "Windy Day",
				"Matchstick" };

		View padTest = View.inflate(getActivity(), R.layout.pad_selector, null);

		for (int j = 1; j <= gameNames.length; j++) {

			Button button = null;

			switch (j) {
			case 1:
				button = (Button) padTest.findViewById(R.id.button1);
				break;
			case 2:
				button = (Button) padTest.findViewById(R.id.button2);
				break;
			case 3:
				button = (Button) padTest.findViewById(R.id.button3);
				break;
			case 4:
				button = (Button) padTest.findViewById(R.id.button4);
				break;
			case 5:
				button = (Button) padTest.findViewById(R.id.button5);
				break;
			case 6:
				button = (Button) padTest.findViewById(R.id.button6);
				break;
			case 7:
				button = (Button) padTest.findViewById(R.id.button7);
				break;
			}

			button.setTag(j - 1);
			button.setText(gameNames[j - 1]);
			button.setTextColor(Color.WHITE);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = null;
					switch ((Integer) v.getTag()) {
					case 0:
						i = new Intent(TheClubApplication.getContext(),
								PlayADayDoorsActivity.class);
						break;
					case 1:
						i = new Intent(TheClubApplication.getContext(),
								SnowGlobeActivity.class);
						break;
					case 2:
						i = new Intent(TheClubApplication.getContext(),
								WheelOfFortuneActivity.class);
						break;
					case 3:
						i = new Intent(TheClubApplication.getContext(),
								PlayADaySlotsActivity.class);
						break;
					case 4:
						i = new Intent(TheClubApplication.getContext(),
								PlayADayScratchActivity.class);
						break;
					case 5:
						i = new Intent(TheClubApplication.getContext(),
								WindyDayActivity.class);
						break;
					case 6:
						i = new Intent(TheClubApplication.getContext(),
								MatchstickMysteryActivity.class);
						break;
					default:
						// who are you and how did you get here?
						throw new IllegalStateException(
								"The Eye of Sauron watches you...");
					}
					if (i != null) {
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TheClubApplication.getContext().startActivity(i);
					}
				}
			});
		}

		CheckBox autoWinCheckbox = (CheckBox) padTest
				.findViewById(R.id.pad_autowin_checkbox);
		autoWinCheckbox.setTextColor(Color.WHITE);
		autoWinCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox changes mGameConfig, so it needs a loaded config when it is
				// toggled.
				mGameConfig.padAutoWin(isChecked);
			}
		});

		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),
				R.style.DialogBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle("Pick a game");
		builder.setView(padTest);
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onConnected(Bundle arg0) {
		// A new fix is only saved when one exists; the distance is then read back through
		// MyLocationHelper in getDistance().
		mCurrentLocation = mLocationClient.getLastLocation();
		if (mCurrentLocation != null) {
			try {
				MyLocationHelper.writeMyLastKnownLocation(getActivity().getApplicationContext(), mCurrentLocation);
			}
			catch(NullPointerException ex) {
				ex.printStackTrace();
			}
		}

		// One fix is enough, so the client disconnects before the game starts instead of asking
		// for updates.
		mLocationClient.disconnect();
		playGame();
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// uses the default distance so we can still play the game without GPS
		playGame();
	}
}
