/*
 * Builds a promo configuration from a JSON object with "details", "appearance" and "lifecycle"
 * sections and exposes the values through getters. The constructor reads each field with
 * JSONObject.get and casts, so a missing key throws JSONException and a wrong type throws
 * ClassCastException. It parses the lifecycle dates, flattens the asset URLs into a string map,
 * and finally builds the endpoint URL with tracking parameters. Those parameters use configType,
 * promoTitle and configKey, so that step must stay after those fields are set.
 */
package com.torraro.mobile.eprizemobilesdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EPZPromoConfiguration {

	private String configType;
	private String configKey;
	private String promoTitle;
	private String displayURL;
	private String endpointURL;
	private Map<String, String> assetURLs;
	private Boolean openInNativeBrowser;
	private Date launchDate;
	private Date endDate;

	public EPZPromoConfiguration(String key, JSONObject jsonConfig) throws JSONException {

		this.configKey = key;
		Integer version = (Integer)((JSONObject)jsonConfig.get("details")).get("version");
		this.configType = (String)jsonConfig.get("configType");
		this.displayURL = (String)((JSONObject)jsonConfig.get("details")).get("displayUrl");
		this.promoTitle = (String)((JSONObject)jsonConfig.get("details")).get("promoTitle");
	
		// openInNativeBrowser may arrive either as the string "1"/"0" or as a boolean.
		this.openInNativeBrowser = ((JSONObject)jsonConfig.get("details")).get("openInNativeBrowser").equals("1");
		// A string "1" gives true and any other string gives false; when the value isn't a string,
		// it is cast to Boolean and used directly.
		if (!this.openInNativeBrowser && !(((JSONObject)jsonConfig.get("details")).get("openInNativeBrowser") instanceof String)) {
			this.openInNativeBrowser = (Boolean)((JSONObject)jsonConfig.get("details")).get("openInNativeBrowser");
		}

		this.assetURLs = jsonToMap((JSONObject)((JSONObject)jsonConfig.get("appearance")).get("assetUrls"));

		// The pattern reads the UTC offset ("Z" or "+hh:mm"), so times keep their instant in any
		// device zone.
		SimpleDateFormat rfc3339DateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
		try {
			// endDate is parsed first, so a bad endDate leaves both dates null, while a bad
			// launchDate leaves only launchDate null.
			this.endDate = rfc3339DateFormatter.parse((String)((JSONObject)jsonConfig.get("lifecycle")).get("endDate"));
			this.launchDate = rfc3339DateFormatter.parse((String)((JSONObject)jsonConfig.get("lifecycle")).get("launchDate"));
		} catch (ParseException ignored) {
		}

		this.endpointURL = urlWithMetrics((String)((JSONObject)jsonConfig.get("details")).get("endpointUrl"));
	}

	/**
	 * Each value is cast to String. The empty default survives only if get throws JSONException,
	 * which keys taken from keys() shouldn't cause.
	 */
	private Map<String, String> jsonToMap(JSONObject json)  {
		Map<String, String> map = new HashMap<String, String>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = json.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			String value = "";
			try {
				value = (String)json.get(key);
			} catch (JSONException ignored) {
			}
			map.put(key, value);
		}
		return map;
	}

	public String getConfigKey() {
		return configKey;
	}

	public String getConfigType() {
		return configType;
	}

	public String getDisplayURL() {
		return displayURL;
	}

	public String getEndpointURL() {
		return endpointURL;
	}

	public String getPromoTitle() {
		return promoTitle;
	}

	public Map<String, String> getAssetURLs() {
		return assetURLs;
	}

	public Boolean getOpenInNativeBrowser() {
		return openInNativeBrowser;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getLaunchDate() {
		return launchDate;
	}

	private String urlWithMetrics(String url) {
		String params = "";
		Integer counter = 0;
		// Five slots, one per possible parameter; filled slots are packed from index 0, so the
		// join loop stops at the first null.
		String[] paramsArray = new String[5];

		if (!url.contains("utm_source")) {
			paramsArray[counter] = "utm_source=" + EPZString.encodedString(EPZDataStore.getAppName());
			counter++;
		}

		if (!url.contains("utm_medium")) {
			paramsArray[counter] = "utm_medium=" + EPZString.encodedString(this.configType);
			counter++;
		}

		if (!url.contains("utm_campaign")) {
			paramsArray[counter] = "utm_campaign=" + EPZString.encodedString(this.promoTitle);
			counter++;
		}

		if (!url.contains("utm_content")) {
			paramsArray[counter] = "utm_content=" + EPZString.encodedString(this.configKey);
			counter++;
		}
	
		if (!url.contains("app_uuid")) {
			paramsArray[counter] = "app_uuid=" + EPZDataStore.getInstance().uuid;
			counter++;
		}

		if (paramsArray[0] != null) {
			for (int i = 0; i < paramsArray.length && paramsArray[i] != null; i++) {
				if (i > 0) {
					params = params.concat("&" + paramsArray[i]);
				} else {
					params = paramsArray[i];
				}
			}
		}

		// params stays empty when all five names are already present, and then the URL is returned
		// unchanged.
		if (!params.equals("")) {
			if (url.contains("?")) {
				url = url + "&" + params;
			} else {
				url = url + "?" + params;
			}
		}

		return url;
	}

	@Override
	public String toString() {
		return "EPZPromoConfiguration: \n{\n   configType: " + this.configType + 
			"\n   configKey: " + this.configKey +
			"\n   promoTitle: " + this.promoTitle +
			"\n   displayURL: " + this.displayURL +
			"\n   endpointURL: " + this.endpointURL +
			"\n   assetURLs: " + this.assetURLs +
			"\n   openInNativeBrowser: " + this.openInNativeBrowser +
			"\n   launchDate: " + this.launchDate +
			"\n   endDate: " + this.endDate +
			"\n}";
	}

}
