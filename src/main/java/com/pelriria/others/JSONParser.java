package com.pelriria.others;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

// Reads a JSON object from a url; gives an empty object when the request or the parsing fails.
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			return new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
		} catch (IOException e) {
			Log.e("JSONParser", "Error reading " + url, e);
		} catch (JSONException e) {
			Log.e("JSONParser", "Error parsing data from " + url, e);
		}
		return new JSONObject();
	}
}
