/*
 * Collects analytics events in a shared in-memory queue and posts each one as JSON to a per-client
 * endpoint. queueEvent copies the caller's data, adds device, app and SDK fields plus a "sent"
 * flag of "0", and enqueues the map. trackQueuedEvents drains the queue only when a client key is
 * set, passing each unsent event to trackEvent, which posts it on a new thread. A 2xx reply drains
 * anything queued since; any other status or exception re-queues the event and schedules a later
 * drain through a Handler. getInstance must run before the static methods, because only the
 * constructor creates the queue.
 */
package com.torraro.mobile.eprizemobilesdk;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class EPZAnalyticsService {

	/**
	 * trackEvent replaces "(CLIENTKEY)" with the current client key when it builds each request.
	 */
	final static String torraRoAnalyticsURL = "https://promo-analytics.example/v2/(CLIENTKEY)/event/mobileSdkAnalytics";

	private static EPZAnalyticsService sharedService;
	private static ConcurrentLinkedQueue<Map<String, Object>> queuedEvents;

	/**
	 * Index into failedQueueTimeIntervals, shared by every failure; it only rises and stops at the
	 * last index.
	 */
	private static Integer currentFailedQueueAttempt = 0;

	/**
	 * Retry delays in seconds. The timer increments before reading, so index 0 is skipped: the
	 * first failure waits 5 s, the second 10 s, and the eighth and later ones 600 s.
	 */
	final static List<Integer> failedQueueTimeIntervals = Arrays.asList(0, 5, 10, 15, 30, 60, 120, 300, 600);

	private static final int TRACK_QUEUED_EVENTS = 1;

	/**
	 * Created when the class loads, so it attaches to that thread's Looper, and handleMessage runs
	 * there.
	 */
	static QueueHandler queueHandler = new QueueHandler(sharedService);

	private EPZAnalyticsService() {
		queuedEvents = new ConcurrentLinkedQueue<Map<String, Object>>();
	}

	public synchronized static  EPZAnalyticsService getInstance() {
		if (sharedService == null)
			sharedService = new EPZAnalyticsService();
		return sharedService;
	}

	/**
	 * Copies the data so later changes by the caller don't reach the queued event; the fixed keys
	 * below overwrite caller keys of the same name.
	 */
	public void queueEvent(String event, Map<String, Object> data) {
		Map<String, Object> eventData = new HashMap<String, Object>();

		if (data != null) {
			Iterator<?> iterator = data.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> pairs = (Map.Entry<String, Object>)iterator.next();
				eventData.put(pairs.getKey(), pairs.getValue());
			}
		}

		eventData.put("event", event);
		eventData.put("time", System.currentTimeMillis());
		eventData.put("device_uuid", EPZDataStore.getInstance().uuid);
		eventData.put("device_model", EPZDataStore.getDeviceName());
		eventData.put("device_platform", "Android");
		eventData.put("device_platform_version_number", Build.VERSION.RELEASE);
		eventData.put("sdk_version_number", EPZPromoLibrary.VERSION);
		eventData.put("app_name", EPZDataStore.getAppName());
		// A string flag: trackQueuedEvents parses it, and trackEvent strips it before sending.
		eventData.put("sent", "0");

		queuedEvents.add(eventData);
	}

	public static void trackQueuedEvents() {
		String clientKey = EPZPromoLibrary.getInstance().getClientKey();

		if (clientKey != null && !clientKey.equals("")) {
			Map<String, Object> eventData;
			// A post thread and the retry handler may drain at the same time; poll() then returns
			// null once the other one has emptied the queue, which ends the loop.
			while ((eventData = queuedEvents.poll()) != null) {
				// Events already marked "1" are dropped; the flag is set before posting, so a
				// concurrent drain cannot send the same map twice.
				if (Integer.parseInt((String)eventData.get("sent")) == 0) {
					eventData.put("sent", "1");
					trackEvent((String)eventData.get("event"), eventData);
				}
			}
		}
	}

	private static void trackEvent(String event, final Map<String, Object> data) {
		final String clientKey = EPZPromoLibrary.getInstance().getClientKey();

		new Thread() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(EPZAnalyticsService.torraRoAnalyticsURL.replace("(CLIENTKEY)", clientKey));
				httpRequest.setHeader("Content-Type", "application/json");

				// Works on a copy so that removing "sent" leaves data intact, because
				// onFailedEvent re-queues that same map.
				Map<String, Object> finalData = mapCopy(data);

				finalData.remove("sent");

				// serializeNulls writes null values as JSON null instead of omitting them, and
				// disableHtmlEscaping keeps characters such as < and & literal.
				Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
				String json = gson.toJson(finalData);

				try {
					httpRequest.setEntity(new StringEntity(json, "UTF-8"));
					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					HttpResponse response = mHttpClient.execute(httpRequest);

					if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {

						// After a success, any events that were queued or re-queued meanwhile get
						// sent.
						if (EPZAnalyticsService.queuedEvents.size() > 0) {
							EPZAnalyticsService.trackQueuedEvents();
						}
					} else {
						onFailedEvent(null);
					}
				} catch (Exception e) {
					onFailedEvent(e);
				}
			}

			// The same map goes back with "sent" reset to "0", and a timed drain later retries the
			// whole queue, not just this event.
			private void onFailedEvent(Exception e) {
				data.put("sent", "0");
				EPZAnalyticsService.queuedEvents.add(data);
				EPZAnalyticsService.startFailedQueueEventTimer();
			}
		}.start();
	}

	private static void startFailedQueueEventTimer() {
		if (currentFailedQueueAttempt < failedQueueTimeIntervals.size() - 1)
			currentFailedQueueAttempt += 1;

		queueHandler.sendEmptyMessageDelayed(TRACK_QUEUED_EVENTS, failedQueueTimeIntervals.get(currentFailedQueueAttempt) * 1000);
	}

	private static Map<String, Object> mapCopy(Map<String, Object> origMap) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		Iterator<?> copyIt = origMap.entrySet().iterator();
		while (copyIt.hasNext()) {
			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>)copyIt.next();
			rtnMap.put(pairs.getKey(), pairs.getValue());
		}

		return rtnMap;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed.");
	}

	/**
	 * The WeakReference is stored but never read; handleMessage acts only on TRACK_QUEUED_EVENTS
	 * and calls the static drain.
	 */
	static class QueueHandler extends Handler {
		private final WeakReference<EPZAnalyticsService> qService;

		QueueHandler(EPZAnalyticsService queueService) {
			qService = new WeakReference<EPZAnalyticsService>(queueService);
		}

		@Override
		public void handleMessage(Message msg){
			if (msg.what == TRACK_QUEUED_EVENTS) {
				trackQueuedEvents();
			}
		}
	}

}
