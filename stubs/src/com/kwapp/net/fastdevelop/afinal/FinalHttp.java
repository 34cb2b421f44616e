/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.afinal;

import android.os.Handler;
import android.os.Looper;

import com.kwapp.net.fastdevelop.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * GETs url off the main thread and hands the body, as text, to callBack on the main thread.
	 */
	public <T> void get(final String url, final AjaxCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						status = conn.getResponseCode();
						if (status >= 300) {
							throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
						}
						final String body = read(conn.getInputStream());
						handler.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess((T) body);
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final IOException e) {
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
