package com.dornezo.theclub.util;

/**
 * A thread that can be asked to wrap up: requestCancel() hands the request to onRequestCancel().
 */
public abstract class CancelableThread extends Thread {

	public void requestCancel() {
		// This only notifies the subclass; it neither interrupts nor stops the thread.
		onRequestCancel();
	}

	protected abstract void onRequestCancel();
}
