/*
 * Turns the app's HttpRequest into an OkHttp request, runs it through HttpClient and converts the
 * reply back into an HttpResponse. execute first checks for a special cookie-setting request,
 * which is written to the WebView CookieManager and returns null without touching the network.
 * Otherwise buildOkHttpRequest maps the method, body and sanitized headers, and toHttpResponse
 * copies the status code, size-limited body text and headers. Null is returned for a null request,
 * a handled cookie request, a missing response or a failed body read.
 */
package com.welrabex.videoderbeta.extractor;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.network.HttpClient;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import velrilix.norderia.com.net.HttpHeader;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;
import velrilix.norderia.com.net.PostData;

import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExtractorHttpBridge {

	public static HttpResponse execute(HttpRequest httpRequest, boolean secure) {
		if (httpRequest == null || applyCookieHeaders(httpRequest)) {
			return null;
		}
		Response response = null;
		Request request = buildOkHttpRequest(httpRequest);
		if (secure) {
			// Both client paths receive the request's follow-redirection flag; secure only selects
			// which HttpClient entry point runs.
			response = HttpClient.executeSecure(request, httpRequest.isFollowRedirection());
		} else {
			response = HttpClient.execute(request, httpRequest.isFollowRedirection());
		}
		if (response != null) return toHttpResponse(httpRequest, response);
		return null;
	}

	public static HttpResponse executeWithBaseUrl(HttpRequest httpRequest) {
		// The URL is rewritten in place on the passed object, so reusing that object here prepends
		// the endpoint again.
		if (httpRequest != null) httpRequest.setUrl(AppPreferences.getApiEndPoint() + httpRequest.getUrl());
		return execute(httpRequest, true);
	}


	private static HttpResponse toHttpResponse(HttpRequest httpRequest, Response okHttpResponse) {
		HttpResponse httpResponse = null;
		if (okHttpResponse != null) {
			// A failed body read discards the whole response, while a header copy failure is only
			// logged and the response is kept without headers.
			httpResponse = new HttpResponse(okHttpResponse.code());
			try {
				readBodyInto(httpRequest.getMaxBodySizeInBytes(), okHttpResponse, httpResponse);
				try {
					if (okHttpResponse.headers() != null && okHttpResponse.headers().size() > 0) {
						Headers headers = okHttpResponse.headers();
						ArrayList<HttpHeader> response = new ArrayList<>();
						for (int i = 0; i < headers.size(); i++)
							response.add(UrlUtils.buildHeader(headers.name(i), headers.value(i)));
						httpResponse.addAllHeaders(response);
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

			} catch (IOException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				httpResponse = null;
			}
		}
		return httpResponse;
	}

	private static void readBodyInto(int lSize, Response okHttpResponse, HttpResponse httpResponse) throws IOException {
		// Without a body the content stays unset; non-IO failures are wrapped so toHttpResponse's
		// IOException handler drops the response.
		if (okHttpResponse.body() != null) {
			try {
				String stringContent = VideoderUtils.readBodyAsString(okHttpResponse, lSize);
				httpResponse.setStringContent(stringContent);
			} catch (Exception e) {
				Crashlytics.logException(e);
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
		}
	}

	private static Request buildOkHttpRequest(HttpRequest httpRequest) {
		Request.Builder builder = new Request.Builder().url(httpRequest.getUrl());
		Request request = builder.build();
		String method = httpRequest.getMethod();
		// The starting value matches no case below, so an unknown method keeps the plain request
		// built from the URL alone.
		char c = 65535;
		// Each hash case still checks equals, so a colliding string cannot select the wrong
		// branch.
		switch (method.hashCode()) {
			case 70454:
				if (method.equals("GET")) {
					c = 1;
				}
				break;
			case 2213344:
				if (method.equals("HEAD")) {
					c = 2;
				}
				break;
			case 2461856:
				if (method.equals("POST")) {
					c = 0;
				}
				break;
		}
		switch (c) {
			case 0:
		 /*set post data in the form of post body if any*/
				if (!VideoderUtils.isNullOrEmpty(httpRequest.getData())) {
					// A marker in the first entry selects a raw body; otherwise every entry
					// becomes a form field.
					if (isRawPostData(httpRequest.getData())) {
						builder = builder.post(buildRawPostBody(httpRequest.getData()));
					} else {
						FormBody.Builder formBodyBuilder = new FormBody.Builder();
						for (PostData post : httpRequest.getData())
							formBodyBuilder.add(post.getName(), post.getValue());
						builder = builder.post(formBodyBuilder.build());
					}
					request = builder.build();
				}
				break;
			case 1:
				break;
			case 2:
				builder = builder.head();
				request = builder.build();
				break;
		}
		if (httpRequest.getHeaders() != null && !httpRequest.getHeaders().isEmpty()) {
			for (HttpHeader header : httpRequest.getHeaders())
				request = request.newBuilder().addHeader(sanitizeHeaderName(header.getName()), sanitizeHeaderValue(header.getValue())).build();
		}
		return request;
	}

	private static String sanitizeHeaderValue(String headerValue){
		if (StringUtils.isBlankOrInvalid(headerValue)) return headerValue;
		StringBuilder sanitizedBuilder = new StringBuilder();
		for (int i = 0, length = headerValue.length(); i < length; i++) {
			char c = headerValue.charAt(i);
			// Keeps tab and printable ASCII from 32 to 126, so "a\nb" becomes "ab"; blank or
			// invalid values are returned unchanged.
			if ((c > 31 || c == '\t') && c < 127)
				sanitizedBuilder.append(c);
		}
		return sanitizedBuilder.toString();
	}

	private static String sanitizeHeaderName(String headerName){
		if (StringUtils.isBlankOrInvalid(headerName)) return headerName;
		StringBuilder sanitizedBuilder = new StringBuilder();
		for (int i = 0, length = headerName.length(); i < length; i++) {
			char c = headerName.charAt(i);
			// Names also lose the space character, keeping only 33 to 126.
			if (c > 32 && c < 127) {
				sanitizedBuilder.append(c);
			}
		}
		return sanitizedBuilder.toString();
	}

	// the second entry carries the mime type as its name and the raw body as its value
	private static RequestBody buildRawPostBody(ArrayList<PostData> data) {
		PostData postData1 = data.get(1);
		String mimeType = postData1.getName();
		String rawData = postData1.getValue();
		return RequestBody.create(MediaType.parse(mimeType), rawData);
	}

	private static boolean isRawPostData(ArrayList<PostData> data) {
		// The second entry must have a non-null name and value, because buildRawPostBody reads the
		// mime type and body from it.
		return data.size() >= 2 && data.get(0).getName() != null && data.get(0).getName().equals("videoder_constant_postDataRaw") && data.get(1).getName() != null && data.get(1).getValue() != null;
	}

	// a request whose first header is the set-cookie hint only stores a cookie and is not sent
	private static boolean applyCookieHeaders(HttpRequest request) {
		String domain = null, name = null, value = null, expiration_time = null;
		if (request != null && !VideoderUtils.isNullOrEmpty(request.getHeaders()) && request.getHeaders().get(0).getName().equals("videoder_set_cookie")) {
			// Scanning starts after the marker header, and a repeated key keeps its last value.
			for (int i = 1; i < request.getHeaders().size(); i++) {
				HttpHeader header = request.getHeaders().get(i);
				if (header.getName().equals("videoder_domain")) {
					domain = header.getValue();
				} else if (header.getName().equals("videoder_name")) {
					name = header.getValue();
				} else if (header.getName().equals("videoder_value")) {
					value = header.getValue();
				} else if (header.getName().equals("videoder_expiration_time")) {
					expiration_time = header.getValue();
				}
			}
			// Without a domain, name and value the method returns false and the request is sent
			// with the marker headers still attached.
			if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				storeCookie(domain, name, value);
				return true;
			}
		}
		return false;

	}

	private static void storeCookie(String domain, String name, String value) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager != null) {
				String currentCookies = cookieManager.getCookie(domain);
				if (currentCookies == null) currentCookies = "";
				// Earlier entries for the name are removed before appending: for "a=1;b=2" and
				// name b, the first pattern finds no match because no ';' follows, the second
				// removes ";b=2", and the result becomes "a=1;b=new;".
				currentCookies = currentCookies.replaceAll(";?" + Pattern.quote(name) + "=.*?;", "");
				currentCookies = currentCookies.replaceAll(";?" + Pattern.quote(name) + "=.*;?", "");
				cookieManager.setCookie(domain, currentCookies + (currentCookies.endsWith(";") || currentCookies.length() == 0 ? "" : ";") + String.format("%s=%s;", name, value));
			}
		} catch (Exception e) {
			// Cookie store failures are swallowed, and applyCookieHeaders still reports the
			// request as handled.
			e.printStackTrace();
		}
	}
}
