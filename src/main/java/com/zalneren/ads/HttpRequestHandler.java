/*
 * Performs a blocking HTTP GET with the Apache client and returns the body as a string. It returns
 * null on any status other than 200 or on any exception. SettingsStore uses it to fetch the ad
 * configuration JSON.
 */
package com.zalneren.ads;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestHandler
{
	public String sendGetRequest(String getUrl)
	{
		try
		{
			HttpClient client = new DefaultHttpClient();
	
			if (AdLog.debugEnabled)
				AdLog.info("HttpRequestHandler", "REQ : " + getUrl);
			
			URLEncoder.encode(getUrl);
			
			if (AdLog.debugEnabled)
				AdLog.info("HttpRequestHandler", "Encoded REQ : " + getUrl);
			
			HttpGet request = new HttpGet(getUrl);
			// execute blocks the calling thread until the response arrives.
			HttpResponse response = client.execute(request);
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			if (AdLog.debugEnabled)
				AdLog.info("HttpRequestHandler", "Response status code is " + statusCode);
			
			if( statusCode == 200 )
			{
				BufferedReader rd = new BufferedReader
						(new InputStreamReader(response.getEntity().getContent()));
	
				StringBuilder result = new StringBuilder();
				String line = "";
				// readLine drops line terminators, so a multi-line body comes back as one joined
				// line.
				while ((line = rd.readLine()) != null) 
				{
					result.append(line);
				}
				
				if (AdLog.debugEnabled)
					AdLog.info("HttpRequestHandler", "RSP : " + result.toString());
				
				return result.toString();
	        }
		} 
		catch (Exception e)
		{
			// Network and read errors are swallowed here, so callers see only the null return.
			if (AdLog.debugEnabled)
				AdLog.error("HttpRequestHandler", "Error sendGetRequest to " + getUrl + " : " + e.getMessage(), e);
		}
		
		return null;
	}

}
