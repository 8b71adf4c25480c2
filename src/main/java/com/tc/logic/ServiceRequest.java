package com.tc.logic;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;

import com.tc.TCData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A form POST to the guide web service. Every reply is one XML element whose attributes carry the
 * answer, e.g. {@code <reply status="OK" count="2" average="7.5"/>}.
 */
public class ServiceRequest {
	private static final String TAG = ServiceRequest.class.getSimpleName();

	/**
	 * Posts the name/value pairs to SERVER_URL + path and returns the reply's attributes, or null
	 * when the service cannot be reached or does not answer 200 with XML.
	 */
	public static Map<String, String> post(String path, String... fields) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// fields alternate name and value. Their count must be even, and no value may be null.
			for (int i = 0; i < fields.length; i += 2) {
				// Each part is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(TCData.SERVER_URL + path).openConnection();
			// Ten seconds for connecting and ten for each read, so a dead network fails in bounded
			// time instead of blocking the caller.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Sending a body makes HttpURLConnection use POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as no answer, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(connection.getInputStream(), "UTF-8");
			// Skips the prolog and whitespace to the root start tag. Only its attributes are kept,
			// and child elements are ignored.
			parser.nextTag();
			// A root element without attributes gives an empty map, not null.
			Map<String, String> reply = new HashMap<String, String>();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				reply.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			return reply;
		} catch (IOException e) {
			Log.w(TAG, path + ": " + e);
		} catch (XmlPullParserException e) {
			Log.w(TAG, path + ": " + e);
		} finally {
			// Runs on every path, including the early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * ANDROID_ID is the device key sent with logins, registrations, positions and comments.
	 */
	static String device(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
