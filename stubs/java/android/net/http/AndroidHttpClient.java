// Plain local stand-in for the platform's android.net.http.AndroidHttpClient (dropped from the SDK jar): hands on
// to Apache HttpClient's DefaultHttpClient with the given user agent; close() shuts its connections down.
package android.net.http;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {
	private final DefaultHttpClient mClient = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return mClient.execute(request, responseHandler);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
