package com.lanvelor.chat.sdk.impl.download;

import android.content.Context;

import com.lanvelor.chat.sdk.impl.service.HttpClient2;
import com.lanvelor.chat.sdk.impl.service.ResultCallback;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClientImpl implements HttpClient2 {
	
	Context context;
	
	@Override
	public void init(Context context) {
		this.context = context;
	}
	
	@Override
	public void post(String url, ChatParam param, ResultCallback<String> callback) {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : param.map().entrySet()) {
			if (data.length() > 0) {
				data.append('&');
			}
			data.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		postRaw(url, data.toString(), callback);
	}
	
	@Override
	public void postRaw(String url, String data, ResultCallback<String> callback) {
		new PostTask(this, url, data, callback).execute();
	}
	
	@Override
	public void get(String url, ResultCallback<String> callback) {
		new GetTask(this, url, callback).execute();
	}
	
	@Override
	public void download(String url, String filePath, ChatBack callback) {
		new DownloadTask(this, url, filePath, callback).execute();
	}
	
	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int count;
		while ((count = is.read(buff)) != -1) {
			out.write(buff, 0, count);
		}
		is.close();
		return out.toString("UTF-8");
	}
	
	static class GetTask extends HttpGetTask {
		final ResultCallback<String> callback;
		
		GetTask(HttpClientImpl owner, String url, ResultCallback<String> callback) {
			super(owner, url);
			this.callback = callback;
		}
		
		@Override
		void onFailure(String error) {
			callback.onResult(0, error, null);
		}
		
		@Override
		void onSuccess(String data) {
			callback.onResult(1, "succ", data);
		}
	}
	
	static class PostTask extends GetTask {
		private final String data;
		
		PostTask(HttpClientImpl owner, String url, String data, ResultCallback<String> callback) {
			super(owner, url, callback);
			this.data = data;
		}
		
		@Override
		protected String fetchInBackground(String... params) {
			try {
				Logger.debug("post: " + url);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes(StandardCharsets.UTF_8));
				os.close();
				
				int code = conn.getResponseCode();
				if (code == 200) {
					return readStream(conn.getInputStream());
				}
				errorMessage = "response code: " + code;
				
			} catch (Exception e) {
				errorMessage = e.getClass() + ": " + e.getMessage();
			}
			return null;
		}
	}
	
	static class DownloadTask extends FileDownloadTask {
		private final ChatBack callback;
		
		DownloadTask(HttpClientImpl owner, String url, String filePath, ChatBack callback) {
			super(owner, url, filePath);
			this.callback = callback;
		}
		
		@Override
		void onProgress(int progress, int downloadedBytes, int totalLen) {
			Logger.debug("down " + progress + "% " + downloadedBytes + "/" + totalLen);
		}
		
		@Override
		void onFailure(String error) {
			Logger.error("down fail: " + error);
			callback.onBack(0, error, new ChatParam());
		}
		
		@Override
		void onSuccess(String path) {
			callback.onBack(1, "succ", new ChatParam().put("path", path));
		}
	}
}
