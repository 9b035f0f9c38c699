/*
 * Fetches a URL body as a string on a background thread and hands it to subclass callbacks on the
 * main thread. Exceptions are retried after a 2-second pause, until five errors occur or the task
 * is cancelled. A non-200 response ends the loop at once, with its status and error body kept in
 * errorMessage. dispatchResult then sends errors, null and blank bodies to onFailure and anything
 * else to onSuccess.
 */
package com.lanvelor.chat.sdk.impl.download;

import android.os.AsyncTask;

import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.impl.util.NetworkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpGetTask extends AsyncTask<String, Integer, String> {
	String url = "";
	boolean cancelled = false;
	String errorMessage = null;
	final HttpClientImpl owner;
	
	public HttpGetTask(HttpClientImpl owner, final String url) {
		super();
		this.owner = owner;
		this.url = url + "";
	}
	
	abstract void onFailure(String error);
	abstract void onSuccess(String data);
	
	protected String fetchInBackground(final String... params) {
		String result = null;
		
		int errCount = 0;
		
		while (true) {
			HttpURLConnection conn = null;

			try {
				Logger.debug("get: " + url);
				
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.connect();
				
				int code = conn.getResponseCode();
				// Only status 200 counts as success. Any other code fails without a retry.
				if (code == 200) {
					InputStream is = conn.getInputStream();
					result = HttpClientImpl.readStream(is);
					// a successful retry clears the error left by an earlier attempt
					errorMessage = null;
					
				} else {
					InputStream es = conn.getErrorStream();
					String errStr = (es != null ? HttpClientImpl.readStream(es) : "");
					errorMessage = "response code: " + code + " -> " + errStr;
				}
				
			} catch (Exception e) {
				String noNetwork = NetworkUtil.isNetworkAvailable(owner.context) ? "" : " (no net) ";
				errorMessage = noNetwork + e.getClass() + ": " + e.getMessage();
				Logger.debug("get err: " + errorMessage);
				errCount ++;
				// errCount reaches 5 on the fifth exception. That ends the loop with result null
				// and the last error message.
				if (errCount < 5) {
					try {
						Thread.sleep(2000);
						
					} catch (InterruptedException ex) {
						
					}
				}
				
				if (errCount < 5 && !cancelled) {
					continue;
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			
			break;
		}
			
		return result;
	}
	
	protected void dispatchResult(String result) {
		if (cancelled) {
			return ;
		}
		
		// errorMessage from the last attempt takes precedence over the body. A cancelled task gets
		// no callback at all.
		if (errorMessage != null) {
			onFailure(errorMessage);
			
		} else if (result == null) {
    		onFailure("data is null!");
    		
    	} else if (result.trim().length() == 0) {
    		onFailure("data is empty!");
    		
    	} else {
    		onSuccess(result);
    	}
	}
	
	@Override  
    protected void onPostExecute(String result) {
		dispatchResult(result);
	}
	
	protected void updateProgress(Integer... values) {
		if (values == null) {
			return;
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		return fetchInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
 
    
}
