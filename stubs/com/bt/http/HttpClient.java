// Stand-in for the maker's HTTP helper (com.bt.http): a form POST through OkHttp.
package com.bt.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
	private static HttpClient client;
	private final OkHttpClient okHttp;

	private HttpClient() {
		okHttp = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	public static synchronized HttpClient defaultClient() {
		if (client == null) {
			client = new HttpClient();
		}
		return client;
	}

	/** Posts the params as a form; returns the body. A failed or non-2xx answer throws. */
	public String httpPost(String url, HttpParams params) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		try (Response response = okHttp.newCall(request).execute()) {
			String body = response.body() == null ? "" : response.body().string();
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " from " + url);
			}
			return body;
		}
	}
}
