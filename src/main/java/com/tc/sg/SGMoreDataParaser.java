/*
 * Reads the asset sg_more_data.xml and turns it into an SGData.MoreData object with a SAX parser.
 * The public parse opens the asset stream through TCUtil and hands it to the private overload.
 * That overload runs an SGData.MoreData.Handler over the stream and returns what the handler
 * built. Parser configuration, XML and I/O errors are logged and give null, so callers have to
 * handle a null result.
 */
package com.tc.sg;

import android.content.Context;
import android.util.Log;

import com.tc.TCUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SGMoreDataParaser {
	private final static String TAG = SGMoreDataParaser.class.getSimpleName();
	public static SGData.MoreData parse(Context context) {
		InputStream inputStream = TCUtil
				.getFileInputStream(context,
						"file:///android_asset/sg_more_data.xml");
		return parse(context,inputStream);
	}

	private static SGData.MoreData parse(final Context context, InputStream inputStream) {

		SGData.MoreData moreData = null;
		try {
			SAXParserFactory sPF = SAXParserFactory.newInstance();
			SAXParser sp = sPF.newSAXParser();
			// The handler collects the data while the parser walks the document; it is read only
			// after parsing returns.
			SGData.MoreData.Handler parser = new SGData.MoreData.Handler();
			sp.parse(inputStream, parser);
			inputStream.close();
			// Reached only when parsing and closing both succeed; on any caught exception moreData
			// stays null.
			moreData = parser.getMoreData();
		} catch (ParserConfigurationException e) {
			Log.e(TAG, " static MoreData parse(Context context, InputStream inputStream) ", e);
		} catch (SAXException e) {
			Log.e(TAG, " static MoreData parse(Context context, InputStream inputStream) ", e);
		} catch (IOException e) {
			Log.e(TAG, " static MoreData parse(Context context, InputStream inputStream) ", e);
		}

		return moreData;
	}
}
