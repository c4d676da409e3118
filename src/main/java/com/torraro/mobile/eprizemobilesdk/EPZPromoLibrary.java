package com.torraro.mobile.eprizemobilesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code EPZPromoLibrary} is a singleton class that defines and implements the
 * interface through which promotions can be retrieved and launched, client
 * keys and application contexts can be set, to be used by the library.
 * <p>
 * In order to properly configure the library, a client key must be specified.
 * <p>
 * The {@code EPZPromoLibrary} class also includes a {@code EPZListener}
 * interface which defines methods that can be implemented to respond to certain
 * actions occurring.
 * <p>
 * {@code NO_SENDER_KEY_SET, NO_APP_CONTEXT_SET, NO_CLIENT_KEY_SET} and
 * {@code PREFERENCE_ITEM_DATA_EXCEPTION} are error identifiers that are
 * returned by various methods.
 * <p>
 * {@code VERSION} is the version of the library.
 */
public class EPZPromoLibrary {

	/**
	 * The error raised when there is no sender key set.
	 */
	public static final String NO_SENDER_KEY_SET = "No Sender Key Set";
	/**
	 * The error raised when there is no application context set.
	 */
	public static final String NO_APP_CONTEXT_SET = "No Application Context Set";
	/**
	 * The error raised when there is no client key set.
	 */
	public static final String NO_CLIENT_KEY_SET = "No Client Key Set";
	/**
	 * Error stating that there was a data exception.
	 */
	public static final String PREFERENCE_ITEM_DATA_EXCEPTION = "EPZPreferenceItem Data Exception";
	/**
	 * The version of the library.
	 */
	public static final float VERSION = 1.0f;
	/**
	 * Defines the field names for the {@link Cursor} returned by the
	 * {@link #getConfigurationsCursor()} method.
	 */
	public static final String[] CONFIGURATION_FIELDS = new String[] { "_id",
			"configKey", "configType", "displayURL", "endpointURL",
			"promoTitle", "assetURLs", "openInNativeBrowser", "endDate",
			"launchDate" };
	/**
	 * The endpoint URL to fetch the promotion(s) configuration for the specific
	 * client's apps.
	 */
	private static final String CONFIG_URL = "https://torraro.promo.torraro.com/v2/(CLIENTKEY)/apikey/activeConfigs/configuration";
	/**
	 * The name of the {@link SharedPreferences} file used to store the app's
	 * unique identifier.
	 */
	private static final String SHARED_PREFS_NAME = "EPZPromoLibrary_UserDevice";
	/**
	 * The singleton instance of the library.
	 */
	private static EPZPromoLibrary sharedLibrary;
	/**
	 * The callback listener associated with the {@link EPZPromoLibrary}.
	 */
	private EPZListener listener = null;
	/**
	 * The cached client key.
	 */
	private String clientKey;
	/**
	 * The client's context.
	 */
	private Context appContext;
	/**
	 * This map holds a reference to all of the promotion configurations
	 * retrieved for the current application.
	 */
	private Map<Integer, EPZPromoConfiguration> promoConfigurations;
	/**
	 * An array of strings containing all of the promotion keys for the
	 * retrieved promotion configurations.
	 */
	private String[] promoKeys;
	/**
	 * A map that holds the index of each promotion configuration linked to its
	 * configuration key.
	 */
	private Map<String, Integer> promoKeyIndex;
	/**
	 * The background drawable to use for the bottom toolbar in the web view.
	 */
	private int toolbarBackground;
	/**
	 * The toolbar's divider image.
	 */
	private int toolbarDivider = R.drawable.epz_webview_toolbar_divider;
	/**
	 * The toolbar's divider visibility.
	 */
	private Integer toolbarDividerVisibility = View.INVISIBLE;
	/**
	 * The configuration key of the currently selected promotion.
	 */
	private String selectedConfigKey = "";
	/**
	 * The URL to be loaded in the web view, if
	 * {@code webViewShouldLoadWithConfigKey} is false.
	 */
	private String urlToLoadInWebView = "";
	/**
	 * Defines whether or not the web view should display a certain
	 * configuration or a specified URL.
	 */
	private Boolean webViewShouldLoadWithConfigKey = true;
	/**
	 * The intent used to launch the web view controller.
	 */
	private Intent webViewIntent;
	/**
	 * The toolbar's close button.
	 */
	private Button closeButton;
	/**
	 * The web view's back button.
	 */
	private Button backButton;
	/**
	 * The web view's forward button.
	 */
	private Button forwardButton;
	/**
	 * The web view's refresh button.
	 */
	private Button refreshButton;
	/**
	 * The toolbar's loading icon.
	 */
	private ViewGroup loadingIcon;
	/**
	 * The thread used to retrieve promotion configurations from the endpoint.
	 */
	private Thread promoFetchThread;

	/**
	 * Drawable resource IDs handed back by the getters at the end of the class, so the web view
	 * can fall back to them when no custom control was configured.
	 */
	private final int defaultCloseButtonIcon = R.drawable.epz_menu_close_clear_cancel;
	private final int defaultBackButtonIcon = R.drawable.epz_menu_back;
	private final int defaultForwardButtonIcon = R.drawable.epz_menu_forward;
	private final int defaultRefreshButtonIcon = R.drawable.epz_menu_refresh;
	private final int defaultLoadingIcon = R.drawable.epz_loading_icon;
	private final int defaultLoadingIconPlaceholder = R.drawable.epz_menu_loading_1;
	/**
	 * The analytics service used to track whether the app was opened or
	 * initialized.
	 */
	private EPZAnalyticsService analytics = EPZAnalyticsService.getInstance();

	/**
	 * Sets up the {@code EPZPromoLibrary} instance for first use and populates
	 * its properties with it's default values.
	 */
	private EPZPromoLibrary() {
		// Set here rather than at the declaration; configure() can overwrite it with an Integer
		// drawable ID passed as "toolbarBackground".
		toolbarBackground = R.drawable.epz_webview_toolbar_bg;
	}

	/**
	 * Retrieves the singleton instance of the {@code EPZPromoLibrary} class.
	 */
	public static synchronized EPZPromoLibrary getInstance() {
		// The method is synchronized, so concurrent first calls still create exactly one instance.
		if (sharedLibrary == null) {
			sharedLibrary = new EPZPromoLibrary();
		}
		return sharedLibrary;
	}

	/**
	 * Configures the library before making any requests, this is required first
	 * configure step before any request
	 * 
	 * @param options
	 *            A Map containing the options values. The following values are
	 *            valid:<br>
	 *            {@code clientKey} - The Client Key.<br>
	 *            {@code appContext} - The application context from the current
	 *            {@code Activity}.<br>
	 * @throws Exception
	 *             If any required values are missing.
	 */
	public void configure(Map<String, Object> options) throws Exception {
		// The options that are required
		if (options.get("clientKey") == null
				|| !(options.get("clientKey") instanceof String)) {
			// The key must be a non-null String; an existing clientKey is left unchanged when this
			// throws.
			throw new Exception(NO_CLIENT_KEY_SET);
		} else {
			// The key is substituted into CONFIG_URL by fetchPromotionConfigurations().
			clientKey = (String) options.get("clientKey");
		}
		if (options.get("appContext") == null
				|| !(options.get("appContext") instanceof Context)) {
			// The client key is already stored by the time this throws, so a failed call can leave
			// the key set but the context unset.
			throw new Exception(NO_APP_CONTEXT_SET);
		} else {
			// The context is kept for the life of the singleton and used to start the browser and
			// web view activities.
			appContext = (Context) options.get("appContext");
		}

		// The options that are optional
		if (options.get("toolbarBackground") != null
				&& options.get("toolbarBackground") instanceof Integer) {
			// Optional values are applied only when their type matches; a value of the wrong type
			// is silently ignored and the previous setting stays.
			toolbarBackground = (Integer) options.get("toolbarBackground");
		}

		// Optional toolbar controls stay null unless supplied; the web view reads them through the
		// getters.
		if (options.get("closeButton") != null
				&& options.get("closeButton") instanceof Button) {
			closeButton = (Button) options.get("closeButton");
		}

		if (options.get("backButton") != null
				&& options.get("backButton") instanceof Button) {
			backButton = (Button) options.get("backButton");
		}

		if (options.get("forwardButton") != null
				&& options.get("forwardButton") instanceof Button) {
			forwardButton = (Button) options.get("forwardButton");
		}

		if (options.get("refreshButton") != null
				&& options.get("refreshButton") instanceof Button) {
			refreshButton = (Button) options.get("refreshButton");
		}

		if (options.get("loadingIcon") != null
				&& options.get("loadingIcon") instanceof ViewGroup) {
			loadingIcon = (ViewGroup) options.get("loadingIcon");
		}

		if (options.get("toolbarDivider") != null
				&& options.get("toolbarDivider") instanceof Integer) {
			toolbarDivider = (Integer) options.get("toolbarDivider");
		}

		if (options.get("dividerVisibility") != null
				&& options.get("dividerVisibility") instanceof Integer) {
			// Expected to be a View visibility constant; it defaults to View.INVISIBLE.
			toolbarDividerVisibility = (Integer) options
					.get("dividerVisibility");
		}

		// Both values are non-null here, because the checks above would otherwise have thrown.
		if (appContext != null && clientKey != null) {
			// fetch the user's identity
			SharedPreferences settings = appContext.getSharedPreferences(
					SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			// An empty string stands for "no identifier stored yet", which the next check tests
			// for.
			EPZDataStore.getInstance().uuid = settings.getString("uuid", "");

			// This compares references, not contents, so it depends on getString returning the
			// same "" instance that was passed as the default.
			if (EPZDataStore.getInstance().uuid == "") {
				// create a unique identifier
				EPZDataStore.getInstance().uuid = UUID.randomUUID().toString()
						.toUpperCase(Locale.ENGLISH);

				// save the uuid to the app's preferences
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("uuid", EPZDataStore.getInstance().uuid);
				// commit() writes synchronously, so the identifier is on disk before the install
				// event is queued.
				editor.commit();

				// add the appinitialize event to the tracking queue
				analytics.queueEvent("appinitialize", null);
			}

			// add the appopen event to the tracking queue
			analytics.queueEvent("appopen", null);

			// track any queued events
			EPZAnalyticsService.trackQueuedEvents();
		}
	}

	/**
	 * Retrieves the {@code EPZPromoConfiguration} object associated with the
	 * specified configuration key.
	 * 
	 * @param configKey
	 *            The configuration key associated with the configuration that
	 *            you would like to retrieve.
	 * @return The {@code EPZPromoConfiguration} object associated with the
	 *         given key.
	 */
	public EPZPromoConfiguration promotionConfigurationForKey(String configKey) {
		// Stays null when the key is unknown; callers that dereference the result must handle
		// that.
		EPZPromoConfiguration result = null;
		// promoKeyIndex is only created by a successful fetch, so before one completes no key is
		// found.
		if (promoKeyIndex != null && promoKeyIndex.containsKey(configKey)) {
			result = promoConfigurations.get(promoKeyIndex.get(configKey));
		}
		return result;
	}

	/**
	 * Fires the {@code promoWebViewDidClose} event on the current listener.
	 */
	public void promoWebViewDidClose() {
		if (listener != null) {
			listener.promoWebViewDidClose();
		}
	}

	/**
	 * Retrieves all active configurations associated with the client key.
	 * 
	 * @throws Exception
	 *             If any required values are missing.
	 */
	public void fetchPromotionConfigurations() throws Exception {
		// check for a valid client key and app context
		if (clientKey != null && appContext != null) {
			// create a new thread to run get the promotion configurations
			promoFetchThread = new Thread() {
				// used to run functions on the main thread from any thread
				Handler handler = new Handler();

				/**
				 * Begin a call to the configurations endpoint and if data is
				 * returned, convert the data into a list of event
				 * configurations.
				 */
				public void run() {
					// format the URL
					HttpGet httpRequest = new HttpGet(CONFIG_URL.replace(
							"(CLIENTKEY)", clientKey));

					// An empty object stands in for a response with no entity, giving zero keys
					// and a successful callback with an empty array.
					JSONObject json = new JSONObject();
					InputStream instream = null;

					try {
						// make the request to the endpoint
						HttpClient httpclient = new DefaultHttpClient();
						// get the response
						HttpResponse response = httpclient.execute(httpRequest);
						// check the status of the response
						if (response.getStatusLine().getStatusCode() < 200
								|| response.getStatusLine().getStatusCode() >= 300) {
							// Any status outside 2xx is reported as "<code> <reason>", for example
							// "404 Not Found", and nothing is parsed.
							onPromotionConfigurationsFailedWithError(new Exception(
									response.getStatusLine().getStatusCode()
											+ " "
											+ response.getStatusLine()
													.getReasonPhrase()));
						} else {
							// check to see if there's an entity (for the
							// data)
							if (response.getEntity() != null) {
								// get the contents
								instream = response.getEntity()
										.getContent();
								// A read or close failure here is sent to the listener directly,
								// on this background thread, and parsing then goes on with
								// whatever text was read.
								String result = convertStreamToString(instream);
								// build a JSON object from the results
								json = new JSONObject(result);
								// close the input stream
								instream.close();
							}

							// create string array that will hold all the
							// event keys
							promoKeys = new String[json.length()];
							// The three collections are replaced on every successful response, so
							// earlier configurations disappear even if the new parse fails.
							promoConfigurations = new HashMap<Integer, EPZPromoConfiguration>();
							promoKeyIndex = new HashMap<String, Integer>();

							// create a counter to hold the index
							int counter = 0;
							// The JSON keys appear in whatever order the parser supplies, so the
							// cursor _id values follow that order.
							Iterator<?> keys = json.keys();

							// loop through all retrieved promotions clearing
							// old data and creating configuration objects
							while (keys.hasNext()) {
								String key = (String) keys.next();
								// An entry that fails to parse is reported but skipped, and later
								// entries still receive consecutive indexes.
								try {
									// checks if it's an promotional
									// configuration
									EPZPromoConfiguration config = new EPZPromoConfiguration(
											key, (JSONObject) json.get(key));
									// counter advances only after a successful parse, so indexes
									// run from 0 with no gaps; with 3 keys and one bad entry they
									// are 0 and 1.
									promoConfigurations.put(counter, config);
									promoKeys[counter] = key;
									promoKeyIndex.put(key, counter);
									// advance to the next index
									counter++;
								} catch (JSONException e) {
									// the data contained a problem
									onPromotionConfigurationsFailedWithError(e);
								}
							}

							// check if every configuration was parsed
							if (counter == promoKeys.length) {
								// pass all of the retrieved promotion keys to
								// the
								// listener on the main thread.
								if (listener != null) {
									// The Handler was created when the thread object was built, so
									// results are delivered on the caller's looper thread.
									handler.post(new Runnable() {

										public void run() {
											listener.promotionConfigurationsRetrieved(promoKeys);
										}
									});
								}
							}
						}
					} catch (Exception e) {
						// catch any exceptions and fail out
						onPromotionConfigurationsFailedWithError(e);
					}
				}

				/**
				 * In the event that an error occurs while trying to retrieve
				 * promotion configurations, this method returns the error on
				 * the main thread using the
				 * promotionConfigurationsFailedWithError() method of the
				 * current listener.
				 */
				private void onPromotionConfigurationsFailedWithError(
						final Exception e) {
					// pass the error to the listener
					if (listener != null) {
						// call the listeners error method on the main thread
						handler.post(new Runnable() {

							public void run() {
								// The listener is read again when this runs, so it must still be
								// set at that moment.
								listener.promotionConfigurationsFailedWithError(e);
							}
						});
					}

				}
			};
			// start the thread for the promotion configurations
			promoFetchThread.start();
		}
	}

	/**
	 * Launches either the web view controller or the native browser, depending
	 * on the settings in the JSON definition for the promotion associated with
	 * the given key to display the associated promotion.
	 * 
	 * @param configKey
	 *            The configuration key associated with the configuration that
	 *            you would like to launch.
	 */
	public void launchPromotionForKey(String configKey) {
		// make sure that the lib loads the URL from the supplied configKey
		// instead of a url passed in from the launchWebViewWithURL() method
		webViewShouldLoadWithConfigKey = true;

		// store the config key in a variable to use in the web view controller
		selectedConfigKey = configKey;

		// get the associated promo configuration based on the supplied key
		EPZPromoConfiguration config = getInstance()
				.promotionConfigurationForKey(configKey);

		// check to see if we should launch the native browser instead of the
		// web view using the openInNativeBrowser property from the
		// configuration object; a key without a configuration goes to the
		// web view, which closes as there is nothing to show
		if (config != null && config.getOpenInNativeBrowser()) {
			// Launch the user's default browser to display the specified url
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(config.getEndpointURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(launchBrowser);
		} else {
			// Build an intent and launch the supplied EPZPromoWebViewController
			if (webViewIntent == null) {
				// The intent is created once and reused; the activity reads the selected key or
				// URL from the singleton rather than from intent extras.
				webViewIntent = new Intent(appContext,
						EPZPromoWebViewController.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// The web view reads selectedConfigKey and webViewShouldLoadWithConfigKey, so both
			// must be set before this call.
			appContext.startActivity(webViewIntent);
		}
	}

	/**
	 * Launches the web view controller and displays the specified url. You
	 * should only use this method if you do NOT want to load a promotion
	 * configuration.
	 * 
	 * @param url
	 *            The url to load in the EPZPromoWebViewController.
	 */
	public void launchWebViewWithURL(String url) {
		// make sure that the lib loads the URL from the supplied urlToLoad
		// instead of a config key passed in from the launchPromotionForKey()
		// method
		webViewShouldLoadWithConfigKey = false;

		// store the url in a variable to use in the web view controller
		urlToLoadInWebView = url;

		// Build an intent and launch the supplied EPZPromoWebViewController
		if (webViewIntent == null) {
			// The same cached intent is shared with launchPromotionForKey; only the flag and URL
			// fields tell the two modes apart.
			webViewIntent = new Intent(appContext,
					EPZPromoWebViewController.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		appContext.startActivity(webViewIntent);
	}

	/**
	 * Dispatches an event with the specified name and data object to the
	 * current listener.
	 * 
	 * @param eventName
	 *            The name of the event to dispatch.
	 * @param data
	 *            A JSON object containing an information that should be passed
	 *            with the event.
	 */
	public void dispatchWebViewEvent(final String eventName,
			final JSONObject data) {
		if (listener != null) {
			// use a handler to successfully run processes on the correct thread
			Handler handler = new Handler();
			// new Handler() binds to the calling thread's looper, so this must be called from a
			// thread that has one.
			handler.post(new Runnable() {
				public void run() {
					listener.webViewDidFireEvent(eventName, data);
				}
			});
		}
	}

	/**
	 * Builds a {@link Cursor} containing all of the configurations for easy
	 * iteration and retrieval in a {@link android.widget.ListView}.
	 * <p>
	 * The following fields are available to the cursor: _id (positive integer),
	 * configKey, configType, displayURL, endpointURL, promoTitle, assetURLs,
	 * openInNativeBrowser, endDate, launchDate.
	 * 
	 * @return Configrations cursor.
	 */
	public Cursor getConfigurationsCursor() {
		// The column order must match mapPromoConfigToObjectArray.
		MatrixCursor cursor = new MatrixCursor(CONFIGURATION_FIELDS);

		// Grab the active configurations
		Map<Integer, EPZPromoConfiguration> configs = this
				.getPromoConfigurations();
		// No fetch has completed yet, so there are no rows.
		if (configs == null) {
			return cursor;
		}
		// The HashMap gives no ordering guarantee, so rows may not come out sorted by _id.
		for (Integer i : configs.keySet()) {
			// create a configuration listing using the EPZPromoConfiguration
			// class and add them to the map of promo configurations
			EPZPromoConfiguration c = configs.get(i);
			cursor.addRow(mapPromoConfigToObjectArray(i, c));
		}

		return cursor;
	}

	/**
	 * Retrieves the currently cached client key.
	 */
	public String getClientKey() {
		return clientKey;
	}

	/**
	 * Retrieves the currently cached application context.
	 */
	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Returns the currently cached promotion configurations as a Map.
	 */
	public Map<Integer, EPZPromoConfiguration> getPromoConfigurations() {
		// Null until the first successful response is received, and replaced as a whole on each
		// later fetch.
		return promoConfigurations;
	}

	/**
	 * Returns the currently cached promotion configurations as an array of
	 * keys.
	 */
	public String[] getPromoKeys() {
		// After a partial parse this array can hold null entries at the end.
		return promoKeys;
	}

	/**
	 * Sets the value of the promotion listener.
	 */
	public void setListener(EPZListener targetListener) {
		this.listener = targetListener;
	}

	/**
	 * Retrieves the configuration key of the currently selected promotion.
	 */
	public String getSelectedConfigKey() {
		return selectedConfigKey;
	}

	/**
	 * If a configuration key is not defined, this method will return the URL
	 * that should be loaded in the web view.
	 */
	public String getURLToLoadInWebView() {
		return urlToLoadInWebView;
	}

	/**
	 * Determines whether selected web view should be driven by a configuration
	 * key or a url.
	 */
	public Boolean webViewShouldLoadWithConfigKey() {
		return webViewShouldLoadWithConfigKey;
	}

	/**
	 * Retrieves the currently cached close button for the web view.
	 */
	public Button getCloseButton() {
		return closeButton;
	}

	/**
	 * Retrieves the currently cached back button for the web view.
	 */
	public Button getBackButton() {
		return backButton;
	}

	/**
	 * Retrieves the currently cached forward button for the web view.
	 */
	public Button getForwardButton() {
		return forwardButton;
	}

	/**
	 * Retrieves the currently cached refresh button for the web view.
	 */
	public Button getRefreshButton() {
		return refreshButton;
	}

	/**
	 * Retrieves the currently cached loading icon for the web view.
	 */
	public ViewGroup getLoadingIcon() {
		return loadingIcon;
	}

	/**
	 * Retrieves the currently cached toolbar background icon for the web view.
	 */
	public int getToolbarBackground() {
		return toolbarBackground;
	}

	/**
	 * Retrieves the currently cached toolbar divider icon for the web view.
	 */
	public int getToolbarDivider() {
		return toolbarDivider;
	}

	/**
	 * Retrieves the currently cached toolbar divider visibility for the web
	 * view.
	 */
	public Integer getToolbarDividerVisibility() {
		return toolbarDividerVisibility;
	}

	// constants
	public int getDefaultCloseButtonIcon() {
		return defaultCloseButtonIcon;
	}

	public int getDefaultBackButtonIcon() {
		return defaultBackButtonIcon;
	}

	public int getDefaultForwardButtonIcon() {
		return defaultForwardButtonIcon;
	}

	public int getDefaultRefreshButtonIcon() {
		return defaultRefreshButtonIcon;
	}

	public int getDefaultLoadingIcon() {
		return defaultLoadingIcon;
	}

	public int getDefaultLoadingIconPlaceholder() {
		return defaultLoadingIconPlaceholder;
	}

	/**
	 * Converts an {@link InputStream} to a {@code String} equivalent.
	 * 
	 * @param is
	 *            The target input stream.
	 * @return The contents of the stream, each line followed by a newline.
	 */
	private String convertStreamToString(InputStream is) {
		// Uses the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// get the contents line by line using the buffer
			while ((line = reader.readLine()) != null) {
				// add them to the stringbuilder
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// Called on the fetch thread; this throws NullPointerException if no listener is set.
			listener.promotionConfigurationsFailedWithError(e);
		} finally {
			try {
				// close the stream
				is.close();
			} catch (IOException e) {
				listener.promotionConfigurationsFailedWithError(e);
			}
		}
		// return the string builder as a string
		return sb.toString();
	}

	private Object[] mapPromoConfigToObjectArray(Integer id,
			EPZPromoConfiguration config) {
		// Each position matches CONFIGURATION_FIELDS, with id as the _id column.
		return new Object[] { id, config.getConfigKey(),
				config.getConfigType(), config.getDisplayURL(),
				config.getEndpointURL(), config.getPromoTitle(),
				config.getAssetURLs(), config.getOpenInNativeBrowser(),
				config.getEndDate(), config.getLaunchDate() };
	}

	/**
	 * Clone is not allowed exception.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Blocks cloning so a second instance of the singleton cannot be made.
		throw new CloneNotSupportedException("Clone is not allowed.");
	}

	/**
	 * Callback interface for the {@link EPZPromoLibrary} class, it contains
	 * various listeners that can help respond to specific actions occurring
	 * with the {@code EPZPromoLibrary} class.
	 */
	public interface EPZListener {
		/**
		 * Fires when the web view is closed.
		 */
		public void promoWebViewDidClose();

		/**
		 * A method that will be triggered following a successful call to
		 * fetchPromotionConfigurations().
		 * 
		 * @param configKeys
		 *            A string array that contains a list of all promotion
		 *            configuration keys retrieved by the configuration call.
		 */
		public void promotionConfigurationsRetrieved(String[] configKeys);

		/**
		 * A method that will be triggered if fetchPromotionConfigurations()
		 * fails due to an error.
		 * 
		 * @param error
		 *            The exception describing the error.
		 */
		public void promotionConfigurationsFailedWithError(Exception error);

		/**
		 * A method that will be triggered with the resulting event name and data
		 * object when the web view fires an event.
		 * 
		 * @param eventName
		 *            the name of the event.
		 * @param data
		 *            A JSON containing any additional data included with the
		 *            event.
		 */
		public void webViewDidFireEvent(String eventName, JSONObject data);
	}
}
