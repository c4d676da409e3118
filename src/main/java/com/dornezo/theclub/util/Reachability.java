package com.dornezo.theclub.util;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.theclub.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Tests off the main thread whether a host answers, then tells the callback on the main thread.
 * With no URL given, the service's host is tested.
 */
public class Reachability extends AsyncTask<Void, Void, Boolean> {

	public interface Callback {
		void onReachabilityTestFailed();

		void onReachabilityTestPassed();
	}

	private final String mUrl;
	private final Callback mCallback;

	public Reachability(Context context, String url, Callback callback) {
		mUrl = url != null ? url : context.getString(R.string.torraro_service_url);
		mCallback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Socket socket = new Socket();
		try {
			URL url = new URL(mUrl);
			// A URL without a port uses its protocol's default, 443 for https and 80 for http.
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			// This is only a TCP connect with a 5000 ms limit; no request is sent.
			socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
			return true;
		} catch (Exception e) {
			// A malformed URL also counts as unreachable.
			return false;
		} finally {
			try {
				// The socket is closed on every path, including a failed connect.
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean reachable) {
		if (reachable) {
			mCallback.onReachabilityTestPassed();
		} else {
			mCallback.onReachabilityTestFailed();
		}
	}
}
