/*
 * Fetches a JSON object over HTTP GET and returns it to the caller or hands it to the
 * TaMeteredPaywall singleton. The synchronous method returns the parsed object directly on the
 * calling thread. The asynchronous method runs the same fetch on a new thread, then uses the
 * callback type given at construction to pick which singleton receiver gets the result. Both paths
 * share one HTTP context per instance, and both yield null on any failure.
 */
package com.quadevia.paywall;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class TaMeteredPaywallHttpRequest { 
    InputStream inputStream = null; 
    String result = ""; 
    BasicHttpContext httpContext = new BasicHttpContext(); 
    /**
     * Selects the receiver for the asynchronous path; the default of -1 matches no case, so a
     * fetched result would be dropped.
     */
    int callback = -1;
    public final static int CALLBACK_TYPE_RXCONFIG = 0;
    public final static int CALLBACK_TYPE_VALIDATION = 1;
    public final static int CALLBACK_TYPE_VALIDATION_JSON = 2;
    public final static int CALLBACK_TYPE_LOGOUT = 3;
	boolean debugMode = false;
	
	public TaMeteredPaywallHttpRequest(int callbackType){
		httpContext = new BasicHttpContext(); 
		callback = callbackType;
		// Debug mode is read once here, so changing the singleton's mode later does not affect
		// logging for this instance.
		debugMode = TaMeteredPaywall.getInstance().getDebugMode();		
	}
	
	/**
	 * Blocks the calling thread until the body is read or the request fails, and returns null on
	 * failure.
	 */
	public JSONObject getJSONSynchronouslyFromUrl (final String url){
		debugLog("TAPaywallDebug getJSONSynchronouslyFromUrl reached url="+url);
		return getJSONFromUrl(url);
	}
	public void getJSONAsynchronouslyFromUrl (final String url){
		debugLog("TAPaywallDebug getJSONAsynchronouslyFromUrl reached url="+url);
		// The receiver runs on this worker thread, not on the thread that called this method.
		Thread t = new Thread() {
	         public void run() {
	        	 debugLog("TAPaywallDebug getJSONAsynchronouslyFromUrl thread firing");
				JSONObject result = getJSONFromUrl(url);
				
				switch(callback){
				case CALLBACK_TYPE_RXCONFIG:
					debugLog("TAPaywallDebug TaMeteredPaywallHttpRequest calling ta_receiveConfigJSON");
					TaMeteredPaywall.getInstance().ta_receiveConfigJSON(result);
					break;
				case CALLBACK_TYPE_VALIDATION:
					try{
						debugLog("TAPaywallDebug CALLBACK_TYPE_VALIDATION result="+(result==null ? "null" : result.toString()));
						TaMeteredPaywall.getInstance().ta_receiveValidation(result,null,null);
					}
					catch(JSONException e){
						e.printStackTrace();
					}
					break;
				case CALLBACK_TYPE_VALIDATION_JSON:
					TaMeteredPaywall.getInstance().ta_receiveUserValidationJSON(result);					
					break;
				case CALLBACK_TYPE_LOGOUT:
					try {
						TaMeteredPaywall.getInstance().ta_receiveLogoutConfirmation(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				
	         }
	      };

	      t.start();
	}
	
	private JSONObject getJSONFromUrl(String url) {	 
		debugLog("TAPaywallDebug getJSONFromUrl reached url="+url);
		JSONObject jsonToReturn;
		 
		try { 
			debugLog("TAPaywallDebug getJSONFromUrl 1");
			HttpGet httpGet = new HttpGet(url);
			debugLog("TAPaywallDebug getJSONFromUrl 1.1");
			HttpClient httpClient = new DefaultHttpClient(); 
			debugLog("TAPaywallDebug getJSONFromUrl 1.2"); 
			// A new client is created for each call, but httpContext is reused by every request
			// this instance makes.
			HttpResponse httpResponse = httpClient.execute(httpGet,httpContext); 
			debugLog("TAPaywallDebug getJSONFromUrl 1.3");
			
			debugLog("TAPaywallDebug getJSONFromUrl 2"); 
			
			HttpEntity httpEntity = httpResponse.getEntity();
			 InputStream inputStream = httpEntity.getContent(); 
			BufferedReader bufferedReader = new    
			BufferedReader(new InputStreamReader(inputStream),16384); 
		StringBuilder stringBuilder = new StringBuilder(); 
		String line = null; 
		debugLog("TAPaywallDebug getJSONFromUrl 3"); 
		// readLine drops line breaks, so a body of {"a":, newline, 1} is joined into {"a":1},
		// which is still valid JSON.
		while ((line = bufferedReader.readLine()) != null) { 
			stringBuilder.append(line); 
			} 
		inputStream.close(); 
		httpResponse.getEntity().consumeContent();
		String result = stringBuilder.toString(); 
		debugLog("TAPaywallDebug getJSONFromUrl result="+result);
		jsonToReturn = new JSONObject(result); 
		}catch(Exception e){ 
			e.printStackTrace();
			debugLog("TAPaywallDebug getJSONFromUrl 4"); 
			jsonToReturn=null;
	} 
		debugLog("TAPaywallDebug getJSONFromUrl returning "+(jsonToReturn==null ? "null" : jsonToReturn.toString()));
		return jsonToReturn; 
	}
	
	private void debugLog(String m){
		// Messages are logged under the tag "D", and only in debug mode.
		if (!debugMode){return;}
		if (m==null){return;}
		Log.d("D",m);
	}
}
