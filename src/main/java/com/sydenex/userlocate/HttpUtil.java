/*
 * Static HTTP helper that form-encodes parameters as UTF-8 and POSTs them to a base URL plus a
 * relative path. It returns the body only for status 200 and null otherwise. The static username
 * doubles as the login flag that isLogined reads.
 */
package com.sydenex.userlocate;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String mainUrl="http://192.168.137.1:8080/YltxServer/";
	public static String username=null;//用户名，标识登录状态
	/**
	 * One client instance is reused for every request made through this class.
	 */
	private static HttpClient httpClient=new DefaultHttpClient();
	
	public static String getUsername() {
		return username;
	}

	public static void setUsername(String acc) {
		username = acc;
	}

	public static boolean isLogined(){
		// Login state is only whether username is non-null, so an empty string counts as logged
		// in.
		if(username!=null){
			return true;
		}else{
			return false;
		}
	}
	
	public static String sendPost(String relativeUrl,Map<String,String> params) {
		// A set system property replaces the built-in base URL. relativeUrl is appended with no
		// separator added between them.
		HttpPost postMethod=new HttpPost(System.getProperty("yltx.server.url", mainUrl)+relativeUrl);
		
		try {
			// With null params, the POST carries no body.
			if (params!=null) {
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				for (String key : params.keySet()) {
					paramList.add(new BasicNameValuePair(key, params.get(key)));
				}
				postMethod.setEntity(new UrlEncodedFormEntity(paramList,
						"utf-8"));
			}

			HttpResponse response = httpClient.execute(postMethod);
			int resCode = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked, so the entity is consumed in every
			// case.
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.i("Tag", "resCode = " + resCode);
			Log.i("Tag", "result = " + result);
			if (resCode == 200) {
				return result;
			}

		} catch (Exception e) {
			// Any exception, such as an I/O or encoding error, is swallowed and yields null, the
			// same result as a non-200 reply.
			e.printStackTrace();
		}
		return null;
	}
	
}
