/*
 * Performs the login request. It posts a multipart form with the action "logon", the uid, the
 * already-hashed password and the device manufacturer, model and Android release to
 * DouBiUrl.LOGON_URL, and parses the reply with UserLoginXml. getUserInfo runs this synchronously,
 * so callers must set uid and userPass first and call it off the main thread. The result is the
 * parsed info for a 200 reply with a body, null for an empty body, a new UserInfo after any
 * exception, and the previous value for other HTTP statuses.
 */
package com.belverel.preschool.user;

import android.os.Build;

import com.belverel.preschool.utils.ClsLogic;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.InputStreamUtils;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.UserInfo;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * 获取用户登陆信息
 *
 */
public final class UserLoginLogic extends ClsLogic{
	private String uid;
	private String userPass;
	/**
	 * Starts as an empty UserInfo, so a first request that gets a non-200 status returns this
	 * object rather than null.
	 */
	private UserInfo userInfo = new UserInfo();
	private UserLoginXml xmlParser = new UserLoginXml();
	public UserLoginLogic(){
		
	}
	
	@Override
	public void init() {}
	
	
	/*
	 * 获得用户名
	 */
	public String getUid() {
		return uid;
	}

	/*
	 * 设置用户名
	 * 
	 * @param uId 用户名
	 */
	public void setUid(String uId) {
		this.uid = uId;
	}
	
	/*
	 * 获得用户密码
	 */
	public String getUserPass() {
		return userPass;
	}

	/*
	 * 设置用户密码
	 * 
	 * @param userPass 用户密码
	 */
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	private static class SingletonHolder { 
		private static final UserLoginLogic INSTANCE = new UserLoginLogic();
	}
	

	@Override
	public boolean updateData(boolean flag) {
		return false;
	}

	@Override
	public void requestData() {
		try{
			HttpPost httpPost = new HttpPost(DouBiUrl.LOGON_URL);
			HttpParams params = new BasicHttpParams();
			MultipartEntity entity = new MultipartEntity();
			StringBody actionStringBody = new StringBody("logon");
			entity.addPart("action",actionStringBody);
			entity.addPart("uid", new StringBody(getUid()));
			entity.addPart("pwd", new StringBody(getUserPass()));
			entity.addPart("pp", new StringBody(android.os.Build.MANUFACTURER));
			entity.addPart("xh", new StringBody(android.os.Build.MODEL));
			entity.addPart("androidV", new StringBody(Build.VERSION.RELEASE));

			httpPost.setParams(params);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			// Connect and read timeouts are both 5000 ms, so a stalled server fails after about 5
			// s and lands in the catch branch.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			
			HttpResponse mHttpResponse = httpClient.execute(httpPost);
			LogHepler.d("tata", "getStatusCode() " +mHttpResponse.getStatusLine().getStatusCode());
			// Only a 200 response replaces userInfo.
			if ((mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
				//用字节数组接收
				InputStream inputStream = mHttpResponse.getEntity().getContent();
				byte[] data = new InputStreamUtils().InputStreamTOByte(inputStream, 0);
				if (data != null && data.length > 0) {
					userInfo = xmlParser.parse(data);
				}else
					userInfo = null;
			}
			// A new client is built for each request, so its connection manager is closed after
			// each call.
			httpClient.getConnectionManager().shutdown();
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including a timeout or a parse error, leaves an empty UserInfo, which
			// the activity reports as a network failure.
			userInfo = new UserInfo();
		}
	}
	
	public UserInfo getUserInfo(){
		requestData();
		return userInfo;
	}

	@Override
	public void release() {
		
	}
	
}
