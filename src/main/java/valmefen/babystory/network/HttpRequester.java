/*
 * Performs blocking HTTP calls and reports each outcome to a ResponseCallback on the calling
 * thread. get and post each build a new client with 30-second connect and read timeouts. On status
 * 200 they decode the body with the GBK charset and pass it to onStringResponse, which parses
 * JSON. Any other status becomes a ServerErrorException sent to onError. post sends a form-encoded
 * action call to do.asp on baseUrl, while download streams a URL in chunks to onProgress and
 * checks the callback's cancelled flag between reads.
 */
package valmefen.babystory.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import valmefen.babystory.util.AppHelper;

/**
 * HTTP请求类
 * 
 */
public class HttpRequester {
	private String baseUrl;
	/**
	 * Encodes the POST form fields and decodes response bodies; charset names match
	 * case-insensitively, so this selects GBK.
	 */
	private String charset = "GBk";

	public HttpRequester() {

	}

	public HttpRequester(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Takes a full URL and ignores baseUrl; every callback here gets null as its request.
	 */
	public void get(String url, ResponseCallback callback) {
		HttpGet get = new HttpGet(url);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String res = EntityUtils.toString(response.getEntity(),
						charset);
				callback.onStringResponse(this, null, res);
			} else {
				callback.onError(this,
						null,
						new ServerErrorException("Server error code:"
								+ response.getStatusLine().getStatusCode()));
			}

		} catch (UnsupportedEncodingException e1) {
			AppHelper.logError(e1);
			callback.onError(this, null, e1);
		} catch (ClientProtocolException e) {
			AppHelper.logError(e);
			callback.onError(this, null, e);
		} catch (IOException e) {
			AppHelper.logError(e);
			callback.onError(this, null, e);
		}
	}

	/**
	 * POST服务器
	 */
	public void post(RequestData reqData, ResponseCallback callback) {
		String url = "http://" + baseUrl + "/do.asp";
		
		// 服务器地址
		HttpPost post = new HttpPost(url);
		List params = new ArrayList();
		params.add(new BasicNameValuePair("ClientOS", reqData.clientOs));
		params.add(new BasicNameValuePair("Action", reqData.action));
		System.out.print("Request(" + Thread.currentThread().getId() + "):"
				+ "do?Action=" + reqData.action);
		// Arguments follow ArgLen, numbered from 1 in list order and sent via toString: args ["a",
		// 5] send ArgLen=2, Arg1=a, Arg2=5.
		params.add(new BasicNameValuePair("ArgLen", String
				.valueOf(reqData.args.size())));
		for (int i = 0; i < reqData.args.size(); i++) {
			params.add(new BasicNameValuePair("Arg" + (i + 1), reqData
					.getArg(i).toString()));
			System.out.print("&Arg" + (i + 1) + "="
					+ reqData.getArg(i).toString());
		}
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, charset));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The regex removes, on each line, everything from the first < to the last > plus
				// the surrounding whitespace, so {"a":1}<b>x</b> becomes {"a":1} before JSON
				// parsing.
				String res = EntityUtils.toString(response.getEntity(),
						charset);
				// 去除塞入网页的干扰
				res = res.replaceAll("\\s*<.*>\\s*", "");
				System.out.println("Response(" + Thread.currentThread().getId()
						+ "):" + res);
				callback.onStringResponse(this, reqData, res);
			} else {
				callback.onError(this,
						reqData,
						new ServerErrorException("Server error code:"
								+ response.getStatusLine().getStatusCode()));
			}

		} catch (UnsupportedEncodingException e1) {
			AppHelper.logError(e1);
			callback.onError(this, reqData, e1);
		} catch (ClientProtocolException e) {
			AppHelper.logError(e);
			callback.onError(this, reqData, e);
		} catch (IOException e) {
			AppHelper.logError(e);
			callback.onError(this, reqData, e);
		}
	}

	/**
	 * 下载数据
	 * 
	 * @param url
	 * @param callback
	 */
	public void download(String url, ResponseCallback callback) {
		InputStream is = null;
		int len = 0;
		int i = 0;
		try {
			URL u = new URL(url);
			URLConnection con = u.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.connect();
			is = con.getInputStream();
			// getContentLength returns -1 when the length is unknown, and then loaded >= total
			// always holds, so onSuccess runs.
			int total = con.getContentLength();
			// One 8 KB buffer is reused for every read, so onProgress must use or copy
			// data[0..readed) before it returns.
			byte[] data = new byte[8192];
			int loaded = 0;
			// 调用回调函数
			while ((len = is.read(data)) >= 0) {
				// The base onStart clears cancelled, and neither onSuccess nor onError runs on
				// this path.
				if (callback.cancelled) {
					is.close();
					callback.onStart(this, null);
					return;
				}
				if (len != 0) {
					loaded += len;
					// i counts non-empty chunks from 1; reading 20000 bytes as 8192, 8192 and 3616
					// gives loaded 8192, 16384 and 20000.
					i++;
					callback.onProgress(this, total, i, loaded, data, len);
				}
			}
			// If the stream ends short of the declared length, onError runs. onSuccess receives
			// total, not the data.
			if (loaded >= total) {
				callback.onSuccess(this, null, total);
			} else {
				callback.onError(this, null, new IOException("stream ended after " + loaded + " of " + total + " bytes"));
			}
		} catch (MalformedURLException e) {
			AppHelper.logError(e);
			callback.onError(this, null, e);
		} catch (IOException e) {
			// An IOException thrown by onProgress also lands here and goes to onError.
			AppHelper.logError(e);
			callback.onError(this, null, e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					AppHelper.logError(e);
				}
		}
	}

}
