/*
 * Holds static helpers for the plan screens. They shift a date string by whole days, count the
 * days in an inclusive date range, and write a day number as a Chinese ordinal from string
 * resources. The last helper uploads a plan XML file over HTTP and saves the server's reply next
 * to it.
 */
package com.tc.plan;

import android.content.Context;

import com.tc.TCData;
import com.tc.sg.hongjiang.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlanUtil {

	/**
	 * The underscore pattern is used for both parsing and formatting.
	 */
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy_MM_dd" );

	/**
	 * Day 1 returns beginDate itself, and day 3 adds two days of milliseconds; underscores become
	 * slashes in the result. A string that fails to parse yields an empty string.
	 */
	public static String getDate( String beginDate, int day ) {
		String date_tostring = "";
		try {
			final long DAY_MS = 1000 * 60 * 60 * 24;
			Date date = DATE_FORMAT.parse( beginDate );
			long date_ms = date.getTime();
			date.setTime( date_ms + ( day - 1 ) * DAY_MS );
			date_tostring = DATE_FORMAT.format( date );
		}
		catch ( ParseException e ) {
			e.printStackTrace();
		}

		return date_tostring.replace( '_', '/' );
	}
	
	public static int getDays( final String begindate, final String enddate ) {
		long beginTime;
		long endTime;
		long betweendays = 0;
		try {
			beginTime = DATE_FORMAT.parse( begindate ).getTime();
			endTime = DATE_FORMAT.parse( enddate ).getTime();
			// Whole days between the two dates, truncated; adding 1 makes the range inclusive, so
			// equal dates give 1. If either date fails to parse, the difference stays 0 and the
			// result is 1.
			betweendays = ( endTime - beginTime ) / ( 24 * 60 * 60 * 1000 );
		}
		catch ( ParseException e ) {
			
		}
		return (int)betweendays + 1;
	}
	
	/**
	 * For 23 this joins di, strings[2], chinese_unit_ten, strings[3] and tian. For 10 both digit
	 * parts are empty, for 5 it uses di, strings[5] and tian, and above 99 the number's digits sit
	 * between di and tian.
	 */
	public static String num2Chinese( Context context, int num ) {
		String ret = "";
		if ( num > 99 )
			ret = context.getString( R.string.di ) + num + context.getString( R.string.tian );
		else {
			String[] strings = context.getResources().getStringArray( R.array.chinese_nums );
			if ( num >= 10 ) {
				ret = context.getString( R.string.di ) + (  num / 10 == 1 ? "" : strings[num / 10] ) +
						context.getResources().getString( R.string.chinese_unit_ten ) + (  num % 10 == 0 ? "" : strings[num % 10] ) +
						context.getString( R.string.tian );
			}
			else
				ret = context.getString( R.string.di ) + strings[num % 10] + context.getString( R.string.tian );
		}
		return ret;
	}
	
	
	/**
	 * Returns true only when the server answered and its reply was written in full.
	 */
	public static boolean postMyPlan2Check(String myPlanPath, int interest, long currentTime) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(TCData.SERVER_URL + "plansvcs/check");
		MultipartEntity entity = new MultipartEntity();
		// The uploaded file is the path plus interest, an underscore, the time and ".xml", sent as
		// the part named planxml.
		entity.addPart( "planxml", new FileBody( new File( myPlanPath + interest + "_" + currentTime + ".xml" ) ) ); 
		httpPost.setEntity( entity );
		try {
			HttpResponse response = httpClient.execute( httpPost );
			int code = response.getStatusLine().getStatusCode();
			if ( code == HttpStatus.SC_OK ) {
				InputStream inputStream = response.getEntity().getContent();
				
				// The reply goes to the same name without ".xml"; deleting any old copy first
				// means no bytes are left from a longer earlier reply.
				new File(myPlanPath + interest + "_" + currentTime).delete();
				RandomAccessFile file = new RandomAccessFile(myPlanPath + interest + "_" + currentTime, "rw");
				try {
					file.seek(0);
					byte[] buffer = new byte[1024];
					int position = 0;
					// Copies the body in 1024-byte chunks until read returns -1.
					while(inputStream != null) {
						position = inputStream.read(buffer, 0, 1024);
						if(position == -1) {
							break;
						}
						file.write(buffer, 0, position);
					}
				} finally {
					file.close();
					inputStream.close();
				}
				return true;
			}
		}
		catch ( ClientProtocolException e ) {
			e.printStackTrace();
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		return false;
	}
}
