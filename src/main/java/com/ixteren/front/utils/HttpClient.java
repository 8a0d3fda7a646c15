/*
 * Runs one HTTP request off the UI thread and hands the response text to a callback. The caller
 * passes execute() a header map (URL, method, optional token) and, for POST, a form map.
 * doInBackground builds a GET, a form-encoded POST or a multipart upload, adds common headers, and
 * turns the status into the body or a Constants error string. onPostExecute passes that string to
 * the JSONObjectCallback on the UI thread. As an AsyncTask, each instance runs once.
 */
package com.ixteren.front.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixteren.front.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 向服务端提交请求
 */
@SuppressWarnings("deprecation")
public class HttpClient extends AsyncTask<Map<String, Object>, Integer, String> {

	/**
	 * 服务端返回的json格式数据
	 */
	private String json;
	protected SharedPreferencesUtils mPrefUtils = null;
	//用于获取服务端返回的json数据
	private JSONObjectCallback callback;
	private Activity context;
	/**
	 * 用于父类获取子类中的json数据
	 *
	 */
	public interface JSONObjectCallback {
		public void setServerResult(String result);
	}

	/**
	 * onPostExecute calls the callback with no null check, so it must be non-null; the activity
	 * also supplies resources and device and network info for the headers.
	 */
	public HttpClient(Activity context, JSONObjectCallback callback) {
		super();
		this.callback = callback;
		this.context = context;
		mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Argument 0 carries Constants.URL, Constants.METHOD and an optional "token"; argument 1, the
	 * form map, is read only for POST. The connect timeout is 15 s and the read timeout 30 s.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	protected String doInBackground(Map<String, Object>... hashMaps) {
		Map<String, Object> headParams = hashMaps[0];
		String url = (String) headParams.get(Constants.URL);
		Log.d("HttpClient", url);
		String method = (String) headParams.get(Constants.METHOD);
		this.json = "";

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			httpClient.getParams().setParameter("http.protocol.content-charset", HTTP.UTF_8);
			HttpUriRequest httpMethod = null;

			// Any method other than Constants.POST, including a missing one, becomes a GET with no
			// body.
			if (!Constants.POST.equals(method)) {
				httpMethod = new HttpGet(url);
			} else {
				Map<String, Object> formParams = null;
				try {
					// A POST without a form map returns an empty string, which still reaches the
					// callback.
					formParams = hashMaps[1];
				} catch (ArrayIndexOutOfBoundsException e1) {
					e1.printStackTrace();
					return "";
				}

				httpMethod = new HttpPost(url);
				File file = (File) formParams.get("file");
				String key = "";
				Object value = null;
				// A non-null "file" entry switches the whole body to multipart.
				if (file != null) {
					fileUpload(httpMethod, formParams, file);
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Iterator<?> iter = formParams.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
						key = entry.getKey();
						value = entry.getValue();
						// Null values are dropped; every other value, Integer or not, is sent as
						// its toString().
						if (value != null) {
							if (value instanceof Integer) {
								params.add(new BasicNameValuePair(key, value.toString()));
							} else {
								params.add(new BasicNameValuePair(key, value.toString()));
							}
						}
					}

					for (int i = 0; i < params.size(); i++) {
						Log.d("HttpClient", params.get(i).getName()); // 编码前log
					}

					((HttpPost) httpMethod).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				}

			}

			// The session token header is sent only when the token is present and non-empty.
			if (headParams != null && headParams.get("token")!=null && headParams.get("token").toString().length()>0){
				httpMethod.addHeader("x-session-token", (String) headParams.get("token"));
			}
			httpMethod.addHeader("network",NetWorkUtil.getCurrentNetworkType(context));
			httpMethod.addHeader("version", CommonUtil.getVersionName(context));
			httpMethod.addHeader("device", CommonUtil.getPhoneInfo(context));
			// With no saved community id the header goes out with an empty value.
			String community = mPrefUtils.getData(R.string.pref_community_id, "");
			httpMethod.addHeader("communityId",community);
			// onProgressUpdate only calls super, so this value reaches no UI here.
			publishProgress(10);
			HttpResponse response = httpClient.execute(httpMethod);
			int status = response.getStatusLine().getStatusCode();

			// Status 200 yields the body; 403 maps to Constants.ERRORSESSIONTIME, 406 to
			// Constants.ERRORUSER, and any other status to Constants.ERROR, so callers always get
			// a string.
			if (status == HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else if (status == HttpStatus.SC_FORBIDDEN) {
				json = Constants.ERRORSESSIONTIME;
			}else if (status == HttpStatus.SC_NOT_ACCEPTABLE) {
				json = Constants.ERRORUSER;
			} else {
				json = Constants.ERROR;
			}
			Log.d("HttpClient",json+status);


		} catch (Exception e) {
			e.printStackTrace();
			// Timeouts, I/O errors and other exceptions all become Constants.ERROR.
			this.json = Constants.ERROR;
		}
		return json;
	}

	/**
	 * 上传单个文件
	 */
	@SuppressWarnings("unchecked")
	private void fileUpload(HttpUriRequest httpMethod, Map<String, Object> formParams, File file) {

		// Each form entry except "file" becomes a UTF-8 text part. Unlike the form-encoded path, a
		// null value is not skipped; it throws from toString(), and doInBackground turns that into
		// Constants.ERROR.
		MultipartEntity reqEntity = new MultipartEntity();
		String key = "";
		Object value = null;
		Iterator<?> iter = formParams.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
			key = entry.getKey();
			value = entry.getValue();
			if ("file".equals(key)) {
				continue;
			}

			try {
				reqEntity.addPart(new FormBodyPart(key, new StringBody(value.toString(), Charset.forName(HTTP.UTF_8))));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		FileBody fb = new FileBody(file, "application/octet-stream", HTTP.UTF_8);
		// The server receives the file under the part name "upload", not "file".
		reqEntity.addPart(new FormBodyPart("upload", fb));

		((HttpPost) httpMethod).setEntity(reqEntity);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		callback.setServerResult(result);
	}

	@Override
	protected void onCancelled() {
		// After cancel, AsyncTask calls this instead of onPostExecute, so the callback gets no
		// result.
		super.onCancelled();
	}

}
