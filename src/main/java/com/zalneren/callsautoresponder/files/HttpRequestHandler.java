/*
 * Sends blocking HTTP requests through a new Apache DefaultHttpClient per call and returns the
 * response body as one string, or null on failure. Both methods read the body as UTF-8 line by
 * line and join the lines without line breaks, so a two-line body comes back with its lines run
 * together.
 */
package com.zalneren.callsautoresponder.files;

import com.zalneren.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestHandler {
	
	/**
	 * Returns the body whatever the status code, so an error page also comes back as text; only an
	 * exception yields null. isVerbose gates the debug logs.
	 */
	public String sendPostRequest(String url, List<NameValuePair> params, boolean isVerbose) {
		
		HttpClient client = new DefaultHttpClient(); 
		String responseText = null;
		try {  
			HttpPost post = new HttpPost(url);   
		    // Parameters are form-encoded as UTF-8 in the request body.
		    UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, "UTF-8");

		    post.setEntity(urlEntity);

		    HttpResponse response = client.execute(post);
		    BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		    StringBuilder total = new StringBuilder();
		    String line;
		    while ((line = br.readLine()) != null) {
		        total.append(line);
		    }
		    responseText = total.toString();
		    if (isVerbose && Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "server RSP : " + responseText);
            }
		} catch (Exception e) {
			if (isVerbose && Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "Error sending server request.", e);
            }
		}
		
		// Null here means the request or the read threw.
		return responseText;
	}
	
	/**
	 * Returns the body only for status 200; any other status or an exception yields null.
	 */
	public String sendGetRequest(String url) {
		String responseText = null;
		try {
			HttpClient client = new DefaultHttpClient();
			
			if (Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "REQ : " + url);
            }
			String encodeURL = URLEncoder.encode(url);
			if (Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "Encoded REQ : " + url);
            }
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			
			if (Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "Response status code is " + status);
            }
		  
		    // Any other code, such as 404 or 204, leaves responseText null.
		    if (status == HttpStatus.SC_OK) {
		        BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		        StringBuilder total = new StringBuilder();
		        String line;
			    while ((line = br.readLine()) != null) {
			        total.append(line);
			    }
			    responseText = total.toString();
			    if (Logger.DEBUG) {
                    Logger.log("HttpRequestHandler", "RSP : " + responseText);
                }
			}
		} 
		
		catch (Exception e) {
			// Catches network errors as well as the IllegalArgumentException that HttpGet throws
			// for a malformed url.
			if (Logger.DEBUG) {
                Logger.log("HttpRequestHandler", "Error sendGetRequest to " + url + " : " + e.getMessage(), e);
            }
		}
		
		return responseText;
	}
}
