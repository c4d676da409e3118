/*
 * Runs one HTTP GET or POST on a background thread with Apache HttpClient and reports the outcome
 * through an HttpAsyncTaskDelegate. A caller builds the task with a URL, a method and an optional
 * raw body or form data, sets headers, credentials, a tag or the delegate, and then calls execute.
 * doInBackground builds a fresh client and sends the request. It records the status, the response
 * headers and the final URL after redirects, and reads the body into a string. onPostExecute then
 * picks the fail or success callback from mSuccess and follows it with onHttpAsyncTaskComplete,
 * and the getters expose the results afterwards.
 */
package com.dornezo.theclub.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class HttpAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final String LOGTAG = "HttpAsyncTask";

	/**
	 * Static, so calling setLogging on any instance switches verbose logging for every
	 * HttpAsyncTask.
	 */
	private static boolean mLogging = false;

	/**
	 * Private Instance Members
	 */

	private HttpAsyncTaskDelegate mHttpAsyncTaskDelegate = null;
	/**
	 * False until doInBackground has read a 2xx response in full; onPreExecute clears it again
	 * before each run.
	 */
	private boolean mSuccess = false;
	private String mResponseText = null;
	private boolean mIgnoreNontrustedCert = false;
	/**
	 * Stays null when the request completes but the status is not 2xx, which onPostExecute handles
	 * separately.
	 */
	private Exception mLastException  = null;
	/**
	 * Only a value equal to "post", ignoring case, selects POST; every other value, such as "PUT",
	 * sends a GET.
	 */
	private String mHttpMethod = "GET";
	/**
	 * Set to mUrl before sending, then replaced by the URL rebuilt after redirects whenever that
	 * rebuild succeeds.
	 */
	private String mFinalUrl = "";
	private String mHttpBody = null;
	private Object mTag = null;
	private Header [] mHeaders = null;
	private Header [] mResponseHeaders = null;
	private boolean mDebugProxy = false;
	/**
	 * Stays -1 until a response arrives, so it still reads -1 if the request threw before execute
	 * returned.
	 */
	private int mResponseStatusCode = -1;
	private boolean mBasicAuthentication = false;
	private String mUsername = null;
	private String mPassword = null;
	private String mUrl = null;
	private List<NameValuePair> mPostData = null;

	/**
	 * Public Instance Constructors
	 */

	public HttpAsyncTask(String url, String httpMethod) {
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = null;
		mHttpBody = null;
	}

	/**
	 * The raw body is sent only when the method is POST and no form data is set.
	 */
	public HttpAsyncTask(String url, String httpMethod, String httpBody) {
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = null;
		mHttpBody = httpBody;
	}

	/**
	 * Form pairs are URL-encoded as UTF-8 and take precedence over a raw body, but only for POST.
	 */
	public HttpAsyncTask(String url, String httpMethod, List<NameValuePair> postData) {
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = postData;
		mHttpBody = null;
	}

	/**
	 * Public Instance Methods
	 */

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * Used as given; with basic authentication, doInBackground replaces this field with a longer
	 * copy.
	 */
	public void setHeaders(Header [] headers) {
		mHeaders = headers;
	}

	/**
	 * When true, every request is routed through a fixed proxy host on port 8888.
	 */
	public void setDebugProxy(boolean value) {
		mDebugProxy = value;
	}

	/**
	 * AsyncTask Overrides
	 */

	@Override
	protected String doInBackground(Void... params) {
		if (mLogging) Log.v(LOGTAG, String.format("HttpAsyncTask request: %s", mUrl));
		String result = null;
		mLastException = null;
		// Declared outside the try so that the finally block can shut it down even when building
		// the request throws.
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();

			if (mDebugProxy) {
				HttpHost proxy = new HttpHost("10.0.2.2", 8888);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			// Only https URLs get the extra scheme registration; plain http requests are left
			// unchanged.
			if (mIgnoreNontrustedCert && mUrl.startsWith("https://")) {
				installAllTrustingManager(httpClient);
			}

			HttpContext localContext = new BasicHttpContext();

			HttpUriRequest httpRequest;

			//POST
			mFinalUrl = mUrl;
			if (mHttpMethod.equalsIgnoreCase("post")) {
				HttpPost post = new HttpPost(mUrl);
				// Form data wins when both form data and a raw body exist; with neither, the POST
				// is sent without an entity.
				if (mPostData != null) {
					post.setEntity(new UrlEncodedFormEntity(mPostData, "UTF-8"));
				} else {
					if (mHttpBody != null) post.setEntity(new StringEntity(mHttpBody));
				}
				httpRequest = post;
			} else {
				//GET
				httpRequest = new HttpGet(mUrl);
			}

			// Appends an Authorization header after any caller headers. For example, two headers
			// in give a three-slot array: the two are copied to slots 0 and 1 and the auth header
			// goes to slot 2.
			if (mBasicAuthentication) {
				String base64Encoded = Base64.encodeBytes(String.format("%s:%s", mUsername, mPassword).getBytes());
				Header authenticationHeader = new BasicHeader("Authorization", String.format("Basic %s", base64Encoded));
				int length = mHeaders != null ? mHeaders.length : 0;
				length++;
				Header [] newHeaders = new Header[length];
				if (mHeaders != null) {
					System.arraycopy(mHeaders, 0, newHeaders, 0, length - 1);
				}
				newHeaders[length - 1] = authenticationHeader;
				mHeaders = newHeaders;
			}

			if (mHeaders != null) httpRequest.setHeaders(mHeaders);

			// The final URL (after any redirects) is rebuilt from the target host and request in the execution context.
			HttpResponse response = httpClient.execute(httpRequest, localContext);
			// HttpClient fills these attributes with the last host and request it used, which
			// differ from the originals after a redirect.
			HttpHost currentHost = (HttpHost)  localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpUriRequest currentReq = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
			// A MalformedURLException keeps mFinalUrl at mUrl, while a URISyntaxException from the
			// URI constructor is not caught here and goes to the outer handler.
			try {
				URI curi = new URI(currentHost.toURI());
				URL hosturl = curi.toURL();
				URL abs = new URL(hosturl, currentReq.getURI().toString());
				mFinalUrl = abs.toExternalForm();
			} catch (MalformedURLException e) {
			}

			mResponseHeaders = response.getAllHeaders();
			mResponseStatusCode = response.getStatusLine().getStatusCode();
			// The body is read even for a non-2xx status, so result can be non-null there;
			// onPostExecute then discards it.
			result = convertStreamToString(response.getEntity().getContent());
			if (mLogging) {
			}
			// Set only after the whole body is read, and only for a 2xx status. Any exception before
			// this leaves mSuccess false and keeps the exception in mLastException.
			mSuccess = mResponseStatusCode >= 200 && mResponseStatusCode < 300;
		} catch (Exception e) {
			// Any failure, including one while reading the body, ends here with mSuccess still
			// false.
			mLastException = e;
		} finally {
			// Each task makes its own client, so its connection manager is shut down on every path
			// to release the connections.
			if (null != httpClient) httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground and resets the outcome fields that the
		// getters expose.
		mSuccess = false;
		mResponseText = null;
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// mResponseText is filled only on success, so getResponseText returns null after a failure
		// even when result holds an error body.
		if (mSuccess) {
			mResponseText = result;
		}
		if (mHttpAsyncTaskDelegate != null) {
			//only 1 or the other, both not both.
			if (!mSuccess) {
				// A non-2xx status leaves no exception. For example, a 404 reaches
				// onHttpAsyncTaskFail as a generic "Unknown error", while getResponseStatusCode
				// still returns 404.
				if(mLastException == null) mLastException = new Exception("Unknown error");
				mHttpAsyncTaskDelegate.onHttpAsyncTaskFail(this, mLastException);
			} else {
				try {
					mHttpAsyncTaskDelegate.onHttpAsyncTaskSuccess(this, result);
				} catch (Exception e) {
					// Exceptions thrown by the delegate's success handler are ignored.
				}
			}
			// Called after either callback, including when the success handler threw.
			mHttpAsyncTaskDelegate.onHttpAsyncTaskComplete(this);
		}

		super.onPostExecute(result);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/***
	 * Registers an https scheme that uses the platform's default SSL socket factory.
	 */

	@SuppressWarnings("unused")
	private void installAllTrustingManager(DefaultHttpClient httpClient) {
		if (mLogging) Log.v(LOGTAG, "Installing default SSL socket factory");

		// Registered on port 443 in this client's own scheme registry, so only this task's client
		// is affected.
		SSLSocketFactory defaultFactory = SSLSocketFactory.getSocketFactory();
		Scheme httpsAllTrustScheme = new Scheme("https", defaultFactory, 443);
		httpClient.getConnectionManager().getSchemeRegistry().register(httpsAllTrustScheme);
	}


	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine drops each line terminator and a newline is appended, so "a\r\nb" becomes
		// "a\nb\n". The reader decodes with the platform default charset.
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	public int getResponseStatusCode() {
		return mResponseStatusCode;
	}

	/**
	 * Only stores the pair; doInBackground builds the header, so this must be called before
	 * execute.
	 */
	public void setBasicAuthentication(String username, String password) {
		mBasicAuthentication = true;
		mUsername = username;
		mPassword = password;
	}

	public HttpAsyncTaskDelegate getDelegate() {
		return mHttpAsyncTaskDelegate;
	}

	public void setDelegate(HttpAsyncTaskDelegate delegate) {
		mHttpAsyncTaskDelegate = delegate;
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public String getResponseText() {
		return mResponseText;
	}

	public Header [] getResponseHeaders() {
		return mResponseHeaders;
	}

	public String getFinalUrl() {
		return mFinalUrl;
	}

	public void setIgnoreNontrustedCert(boolean ignoreNontrustedCert) {
		mIgnoreNontrustedCert = ignoreNontrustedCert;
	}

	public void setLogging(boolean logging) {
		// Writes the static flag, which changes logging for all instances.
		HttpAsyncTask.mLogging = logging;
	}
}
