/*
 * Callbacks an HttpAsyncTask makes on the UI thread: success or fail, then complete.
 */
package com.dornezo.theclub.util;

public interface HttpAsyncTaskDelegate {

	void onHttpAsyncTaskSuccess(HttpAsyncTask client, String response);
	void onHttpAsyncTaskFail(HttpAsyncTask client, Throwable e);
	void onHttpAsyncTaskComplete(HttpAsyncTask client);
}
