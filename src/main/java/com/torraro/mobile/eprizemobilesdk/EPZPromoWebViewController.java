package com.torraro.mobile.eprizemobilesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * JavaScript is enabled on every EPZWebView this activity creates.
 */
@SuppressLint("SetJavaScriptEnabled")
public class EPZPromoWebViewController extends Activity implements EPZWebViewToolbar.EPZWebViewToolbarListener {

	
	/**
	 * A Handler that allows actions to be posted to run on the thread from
	 * which it was instantiated.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * A reference to the {@link JavaScriptInterface} object used to bridge
	 * communication between the JavaScript context and the web view controller.
	 */
	private JavaScriptInterface jsBridge;
	/**
	 * The main layout.
	 */
	private RelativeLayout mainLayout;
	/**
	 * The toolbar at the bottom of the web view.
	 */
	private EPZWebViewToolbar toolbar;
	/**
	 * A reference to the library's singleton instance.
	 */
	private final EPZPromoLibrary library;
	/**
	 * The height of the tool bar.
	 */
	private int toolbarHeight = 72;
	/**
	 * The root layout that is the parent of all of the child {@link WebView}'s.
	 */
	private RelativeLayout webViewLayout;
	/**
	 * The reference ID to be assigned to the {@link EPZWebView}.
	 */
	private final int WEB_VIEW = 10;
	/**
	 * The reference ID to be assigned to the {@link EPZWebViewToolbar}.
	 */
	private final int TOOLBAR = 11;
	/**
	 * A reference to the current activity.
	 */
	private Activity thisActivity;
	/**
	 * The configuration relating to the web view.
	 */
	private EPZPromoConfiguration config;

	/**
	 * Instantiates a new instance of the {@link EPZPromoWebViewController} class.
	 */
	public EPZPromoWebViewController() {
		// The singleton carries the state chosen before launch: the mode, the key or URL, and the
		// toolbar styling.
		library = EPZPromoLibrary.getInstance();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Save a reference to the current activity
		thisActivity = this;
		
		// set the toolbar height based on the device dpi.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Every density except the listed ones, low and medium included, falls to the default of
		// 108 pixels.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_XHIGH:
			toolbarHeight = 108;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
		case DisplayMetrics.DENSITY_XXXHIGH:
			toolbarHeight = 144;
			break;
		default:
			toolbarHeight = 108;
			break;
		}

		// check if the activity is being launched by a config key
		if (library.webViewShouldLoadWithConfigKey()) {
			// get the config associated with the specified configKey
			config = library.promotionConfigurationForKey(library.getSelectedConfigKey());
		}

		// create the layout and set the parameters
		mainLayout = new RelativeLayout(this);
		// RelativeLayout.LEFT_OF with no subject below adds the rule without an anchor view.
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Bridges communication between JavaScript and your native app
		jsBridge = new JavaScriptInterface(library.getAppContext());

		// Prepare the parameters for the web view layout.
		webViewLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The web view area is placed above the toolbar's ID, so it never extends under the bar.
		wvLayoutParams.addRule(RelativeLayout.ABOVE, TOOLBAR);
		wvLayoutParams.addRule(RelativeLayout.LEFT_OF);
		webViewLayout.setLayoutParams(wvLayoutParams);

		// preparing the web view
		EPZWebView webView = new EPZWebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The first and only initial child; later popup windows are stacked above it, and the last
		// child is the visible page.
		webViewLayout.addView(webView);

		// Prepare the toolbar
		toolbar = new EPZWebViewToolbar(this, toolbarHeight);
		// This ID must be set so the ABOVE rule on webViewLayout can resolve to the toolbar.
		toolbar.setId(TOOLBAR);
		toolbar.setListener(this);

		// preparing the parameters for the toolbar
		RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
		tbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, WEB_VIEW);
		tbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		toolbar.setBackgroundResource(library.getToolbarBackground());
		toolbar.setLayoutParams(tbParams);

		// set the theme
		setTheme(R.style.WebViewTheme);

		// add the web view layout to the main layout
		mainLayout.addView(webViewLayout);
		// add the toolbar view to the main layout
		mainLayout.addView(toolbar);

		// attach the main layout to the current window
		setContentView(mainLayout);
		if (webView != null) {
			if (library.webViewShouldLoadWithConfigKey()) {
				// config is null if the selected key was not found; there is then nothing to
				// show, so the web view closes.
				if (config != null) {
					webView.loadUrl(config.getEndpointURL());
				} else {
					closeWebView();
				}
			} else {
				webView.loadUrl(library.getURLToLoadInWebView());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	protected void onStop() {
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Assumes onCreate got as far as creating the toolbar.
		toolbar.destroy();
		toolbar.removeAllViews();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes to the page history, the popup stack or a close, so it never
			// reaches the default Activity handling.
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Notifies the library that the web view closed and finishes the activity.
	 */
	public void closeWebView() {
		library.promoWebViewDidClose();
		this.finish();
	}

	/**
	 * Goes back to the last available page in the EPZWebView's history.
	 */
	public void goBack() {
		// Acts on the topmost child, which is the most recently opened popup window or the
		// original view.
		WebView webView = (WebView) webViewLayout.getChildAt(webViewLayout
				.getChildCount() - 1);
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (webViewLayout.getChildCount() > 1) {
			webViewLayout
					.removeViewAt(webViewLayout.getChildCount() - 1);
			webView.destroy();
			toolbar.refresh(webViewLayout);
		} else { // if we can't go back, treat this as a close request
			closeWebView();
		}
	}

	/**
	 * Goes forward to the last available page in the EPZWebView's history.
	 */
	public void goForward() {
		WebView webView = (WebView) webViewLayout.getChildAt(webViewLayout
				.getChildCount() - 1);
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Reloads the EPZWebView's contents.
	 */
	public void reload() {
		WebView webView = (WebView) webViewLayout.getChildAt(webViewLayout
				.getChildCount() - 1);
		webView.reload();
	}

	/**
	 * This class permits creation of customized WebView objects by permitting
	 * access to the {@link WebView} class itself and implementing the
	 * {@link WebChromeClient} and {@link WebViewClient} classes used to
	 * override default {@code WebView} behaviors.
	 */
	final class EPZWebView extends WebView {
		/**
		 * A simple boolean property used to determine if the EPZWebView is in
		 * the process of loading.
		 */
		public boolean isLoading;

		/**
		 * Creates an instance of a {@code EPZWebView} forcing it to instantiate
		 * its parent's constructor, provides it a {@code EPZWebChromeClient},
		 * provides it a {@code EPZWebViewClient}, determines its properties,
		 * and requests focus.
		 * 
		 * @param context
		 *            The context that is calling the constructor.
		 */
		public EPZWebView(Context context) {
			super(context);
			setWebChromeClient(new EPZWebChromeClient());
			setWebViewClient(new EPZWebViewClient());
			// Multiple-window support together with automatic window opening routes window.open
			// calls to onCreateWindow.
			getSettings().setLightTouchEnabled(true);
			getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			getSettings().setJavaScriptEnabled(true);
			getSettings().setSupportMultipleWindows(true);
			this.setFocusable(true);
			// Before API 17 every public method of a bridged object, including
			// those inherited from Object, can be reached from JavaScript.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// On older releases the bridge is not registered at all, so pages there cannot
				// reach it.
				this.addJavascriptInterface(jsBridge, "EPZAndroidJSInterface");
			}
			this.requestFocus();
		}
	}

	/**
	 * This class permits creation of customized {@link WebChromeClient} used by
	 * the {@link WebView} class to override default chrome behaviors.
	 */
	final class EPZWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The dialog cannot be cancelled, so the page resumes only after the user taps OK and
			// confirm() is called.
			new AlertDialog.Builder(mainLayout.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {
			// Returning true consumes console messages, so they are not passed to the default log
			// handling.
			return true;
		}

		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			// Create a new webview
			WebView webView = new EPZWebView(thisActivity);
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The new view goes on top of the stack and becomes the target of goBack, goForward
			// and reload.
			webViewLayout.addView(webView);

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(webView);
			// The transport must carry the new view before the message is sent, or the popup has
			// nowhere to load.
			resultMsg.sendToTarget();

			// Update the Toolbar
			toolbar.refresh(webViewLayout);

			// Return true since a new window was created
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Remove the closed popup window from webViewLayout; the original view, at index 0,
			// stays
			if (webViewLayout.indexOfChild(window) > 0) {
				webViewLayout.removeView(window);
				window.destroy();
			}

			// Update the Toolbar
			toolbar.refresh(webViewLayout);
		}
	}

	/**
	 * This class permits creation of customized {@link WebViewClient} used by
	 * the {@link WebView} class to override default page loading behaviors.
	 */
	final class EPZWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, including non-HTTP schemes, is loaded in the same view instead of
			// being handed to another app.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			// Mark the view as no longer loading if it is an EPZWebView
			if (view instanceof EPZWebView) {
				((EPZWebView) view).isLoading = false;
			}

			// Update the Toolbar
			toolbar.refresh(webViewLayout);
		}

		public void onPageStarted(WebView view, String url, Bitmap icon) {
			// Mark the view as loading if it is an EPZWebView
			if (view instanceof EPZWebView) {
				((EPZWebView) view).isLoading = true;
			}

			// Update the Toolbar
			toolbar.refresh(webViewLayout);
		}
	}

	/**
	 * The object used to bridge communication between JavaScript, in the
	 * webview, and JAVA, on the host.
	 */
	final class JavaScriptInterface {
		Context mContext;

		/**
		 * A constructor used to instantiate the {@link JavaScriptInterface}
		 * object.
		 */
		JavaScriptInterface(Context c) {
			mContext = c;
		}
	}
}
