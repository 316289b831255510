/*
 * Sends one request to the collector server and returns the response body as a string, or null.
 * The int type passed to the constructor picks a path and an HTTP method in initUrlAndMethod,
 * which getResponse runs before sending. The request then goes through the app's own OkHttp client
 * when the agent config supplies one, and through HttpURLConnection otherwise. url, method,
 * headers and content are package-visible so OkHttpRequest can read them, and both paths decode
 * the body through readStream.
 */
package com.netease.mam.agent.net;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.util.DeviceUtils;
import com.netease.mam.agent.util.LocationUtils;
import com.netease.mam.agent.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest2 {
	private static final String GET_METHOD = "GET";
	static final String POST_METHOD = "POST";
	public static final String BASE_URL = "https://collector.example/";

	private static final String DATA_PATH = "data";
	private static final String DIAGNOSE_PATH = "diagnose";
	private static final String INTERACTION_PATH = "interaction";
	private static final String LOG_PATH = "api/v1/log";
	private static final String CONFIG_PATH = "api/v1/getconfig";
	private static final String CLIENT_IP_PATH = "api/config/getClientIp";
	/**
	 * This is the only absolute URL; it serves TYPE_INFO_JS, whose body readStream decodes
	 * differently.
	 */
	private static final String INFO_JS_URL = "http://tools.example/info.js";

	private static final String ANR_START_USER_PATH = "anr/startUser";
	private static final String ANR_PATH = "anr";

	/**
	 * 5 s to connect and 30 s per read, used by the HttpURLConnection path only.
	 */
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 30000;
	/**
	 * These codes drive initUrlAndMethod; a value outside 0..8 leaves url and method null, and
	 * sending then fails.
	 */
	public static final int TYPE_DATA = 0;
	public static final int TYPE_DIAGNOSE = 1;
	public static final int TYPE_INTERACTION = 2;
	public static final int TYPE_LOG = 3;
	public static final int TYPE_CONFIG = 4;
	public static final int TYPE_CLIENT_IP = 5;
	public static final int TYPE_INFO_JS = 6;
	public static final int TYPE_ANR = 7;
	public static final int TYPE_ANR_START_USER = 8;

	private int type;
	Map<String, String> headers;
	byte[] content;
	/**
	 * Both stay null until initUrlAndMethod runs.
	 */
	String url;
	String method;

	public HttpRequest2(int type, Map<String, String> headers, byte[] content) {
		this.type = type;
		this.headers = headers;
		this.content = content;
	}

	/**
	 * Plain concatenation, so "data" becomes BASE_URL followed by "data".
	 */
	private String buildUrl(String path) {
		return BASE_URL + path;
	}
	
	/**
	 * Needs an initialised agent, because MamAgent.get().getConfig() is not null-checked.
	 * ProductDeviceId, Geo and Location are added only when non-null. Other values may be null,
	 * and both send paths skip header entries whose value is null. ClientTime is the time in
	 * milliseconds at which the map was built.
	 */
	public static Map<String, String> getCommonHeaders() {
		AgentConfig config = MamAgent.get().getConfig();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-MAM-ProductKey", config.getProductKey());
		headers.put("X-MAM-DeviceId", config.getDeviceId());
		headers.put("X-MAM-ChannelInfo", config.getChannel());
		if (config.getProductDeviceId() != null) {
			headers.put("X-MAM-ProductDeviceId", config.getProductDeviceId());
		}

		headers.put("X-MAM-ProductUserId", config.getProductUserId());
		headers.put("X-NAPM-SDKVersion", AgentConfig.getSdkVersion());
		headers.put("X-NAPM-DeviceVersion", DeviceUtils.getDeviceVersion());
		headers.put("X-NAPM-AppVersion",
				DeviceUtils.getAppVersion(MamAgent.get().getAgentContext()));
		headers.put("X-NAPM-Platform", DeviceUtils.getPlatform());
		headers.put("X-NAPM-DeviceName", DeviceUtils.getModel());
		headers.put("X-MAM-ClientTime",
				String.valueOf(System.currentTimeMillis()));
		String locationString = LocationUtils.getLastKnownLocation();
		if (locationString != null) {
			headers.put("X-NAPM-Geo", locationString);
		}
		String locationStringFind = LocationUtils.getLocation(MamAgent.get()
				.getAgentContext());
		if (locationStringFind != null) {
			headers.put("X-NAPM-Location", locationStringFind);
		}
		// The logged map includes the location values.
		LogUtils.debug("getCommonHeader : " + headers.toString());
		return headers;
	}

	/**
	 * Returns the body only for status 200; any other status or any exception gives null, and the
	 * exception is logged rather than thrown. The connection is always disconnected in finally.
	 */
	private String getResponseWithUrlConnection() {
		HttpURLConnection connection = null;
		try {
			URL httpurl = new URL(url);
			connection = (HttpURLConnection) httpurl.openConnection();
			connection.setRequestMethod(method);
			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					// Entries with a null value are skipped.
					if (e.getValue() != null)
						connection.addRequestProperty(e.getKey(), e.getValue());
				}
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);

			// POST writes content as the body; a null content throws inside the try, so the method
			// returns null.
			if (method.equals(POST_METHOD)) {
				connection.setDoOutput(true);
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setReadTimeout(READ_TIMEOUT_MS);
				OutputStream output = connection.getOutputStream();
				output.write(content);
				output.close();
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				String response = readStream(in);
				return response;
			}
		} catch (Exception e) {
			LogUtils.error("getResponseWithURLConnection Exception : "
					+ e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Unlike the HttpURLConnection path, failures here reach the caller of getResponse.
	 */
	private String getResponseWithOkHttp() throws Exception {
		Object httpClient = MamAgent.get().getConfig().getUserHttpClient()
				.getHttpClient();
		return new OkHttpRequest(httpClient, this).execute2();
	}

	private void initUrlAndMethod() {
		switch (type) {
		case TYPE_DATA:
			url = buildUrl(DATA_PATH);
			method = POST_METHOD;
			break;
		case TYPE_DIAGNOSE:
			url = buildUrl(DIAGNOSE_PATH);
			method = POST_METHOD;
			break;
		case TYPE_INTERACTION:
			url = buildUrl(INTERACTION_PATH);
			method = POST_METHOD;
			break;
		case TYPE_LOG:
			url = buildUrl(LOG_PATH);
			method = POST_METHOD;
			break;
		case TYPE_CONFIG:
			url = buildUrl(CONFIG_PATH);
			method = GET_METHOD;
			break;
		case TYPE_CLIENT_IP:
			url = buildUrl(CLIENT_IP_PATH);
			method = GET_METHOD;
			break;
		case TYPE_INFO_JS:
			url = INFO_JS_URL;
			method = GET_METHOD;
			break;
		case TYPE_ANR:
			url = buildUrl(ANR_PATH);
			method = POST_METHOD;
			break;
		case TYPE_ANR_START_USER:
			url = buildUrl(ANR_START_USER_PATH);
			method = POST_METHOD;
			break;
		default:
			break;
		}
	}

	/**
	 * TYPE_INFO_JS bodies are read line by line as GB2312, with "\n" after every line, so the
	 * result always ends with a newline. Other bodies are copied in 1 KB chunks and decoded with
	 * the platform default charset by ByteArrayOutputStream.toString. Both branches close the
	 * input stream.
	 */
	String readStream(InputStream in) throws IOException {
		if (type == TYPE_INFO_JS) {
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"GB2312"));
			String strTemp = "";
			String strss = "";
			while ((strTemp = br.readLine()) != null) {
				strss = strss + strTemp + "\n";
			}
			in.close();
			br.close();
			return strss;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		String response = bos.toString();
		bos.close();
		return response;
	}

	/**
	 * Recomputes url and method from type on every call.
	 */
	public String getResponse() throws Exception {
		initUrlAndMethod();

		// If MamAgent.get() is null, the request goes through HttpURLConnection.
		if (MamAgent.get() != null
				&& MamAgent.get().getConfig().getUserHttpClient() != null) {
			return getResponseWithOkHttp();
		} else {
			return getResponseWithUrlConnection();
		}
	}

}
