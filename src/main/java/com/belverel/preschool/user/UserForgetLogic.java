/*
 * Runs the two server calls of a password reset against FORGET_URL as multipart POSTs. requestSMS
 * sends action "pwd_forget" with the given uid and returns the parsed reply. The caller then sets
 * the uid (via setUserName), the new password and the credit value, and getUserInfo runs
 * requestData, which sends action "pwd_check" with those three values. Of the stored fields, only
 * uid, userPass and credit are sent by these requests. Both calls parse the reply with
 * UserForgetXml into the shared userInfo field. It is null after a non-200 status, an empty body
 * or any exception.
 */
package com.belverel.preschool.user;

import com.belverel.preschool.utils.ClsLogic;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.InputStreamUtils;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.UserInfo;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;

public final class UserForgetLogic extends ClsLogic {
	
	/**
	 * Replaced by each request; null means that request failed or got no usable reply.
	 */
	private UserInfo userInfo = new UserInfo();
	private UserForgetXml xmlParser = new UserForgetXml();
	
	private String uid;
	private String userPass;
	private String code;
	private String headPath;
	private String province;
	private String city;
	private String nickname;
	private String credit;
	
	
	
	@Override
	public void init() {
	}
	
	public String getCredit() {
		return credit;
	}

	public void setCredit(String Credit) {
		this.credit = Credit;
	}
	
	public String getUid() {
		return uid;
	}

	/**
	 * Despite its name, this stores the uid that requestData sends as "uid".
	 */
	public void setUserName(String uId) {
		this.uid = uId;
	}
	public String getUserPass() {
		return userPass;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
	
	public String getNickName() {
		return nickname;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}


	/**
	 * Blocks for the network call with 5-second connect and read timeouts, so call it off the UI
	 * thread. It returns a UserInfo holding only the status from the reply, or null.
	 */
	public UserInfo requestSMS(String userName) {
		
		try {
			HttpPost httpRequest = new HttpPost(DouBiUrl.FORGET_URL);
			httpRequest.setParams(new BasicHttpParams());
			// 建立一个multipart entity
			MultipartEntity mpEntity = new MultipartEntity();
			// 添加相关的信息
			mpEntity.addPart("action", new StringBody("pwd_forget"));
			mpEntity.addPart("uid", new StringBody(userName));
			httpRequest.setEntity(mpEntity);
			HttpClient httpCLient = new DefaultHttpClient();
			httpCLient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpCLient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse httpResponse = httpCLient.execute(httpRequest);
			// 判断是否请求成功
			LogHepler.d("tata", "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStreamUtils isu = new InputStreamUtils();			
				// The whole body is read into a byte array before parsing; an empty body gives
				// null instead of parsing.
				byte[] bAll = isu.InputStreamTOByte(httpResponse.getEntity().getContent(), 0);
				if (bAll != null && bAll.length > 0) {
					userInfo = xmlParser.parse(bAll);
				} else {
					userInfo = null;
				}
			} else {
				userInfo = null;
			}
			httpCLient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		}
		return userInfo;
	}


	/**
	 * Needs the uid, new password and credit to be set first. It uses 10-second timeouts and
	 * leaves its result in userInfo instead of returning it.
	 */
	@Override
	public void requestData() {
		try {
			HttpPost httpRequest = new HttpPost(DouBiUrl.FORGET_URL);
			httpRequest.setParams(new BasicHttpParams());
			// 建立一个multipart entity
			MultipartEntity mpEntity = new MultipartEntity();
			// 添加相关的信息
			mpEntity.addPart("action", new StringBody("pwd_check"));	
			mpEntity.addPart("uid", new StringBody(getUid()));
			mpEntity.addPart("newpwd", new StringBody(getUserPass()));
			// The value set through setCredit goes to the server as "checksn".
			mpEntity.addPart("checksn", new StringBody(getCredit()));
			httpRequest.setEntity(mpEntity);
			HttpClient httpCLient = new DefaultHttpClient();
			httpCLient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpCLient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpCLient.execute(httpRequest);
			// 判断是否请求成功
			LogHepler.d("tata", "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStreamUtils isu = new InputStreamUtils();			
				byte[] bAll = isu.InputStreamTOByte(httpResponse.getEntity().getContent(), 0);
				if (bAll != null && bAll.length > 0) {
					userInfo = xmlParser.parse(bAll);
				} else {
					userInfo = null;
				}
			} else {
				userInfo = null;
			}
			httpCLient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		}
	}

	/**
	 * Makes a new blocking network request on every call, and returns the result of that call.
	 */
	public UserInfo getUserInfo() {
		requestData();
		return userInfo;
	}


	@Override
	public void release() {
	}
	

	/**
	 * No data refresh is done by this class; it always reports false.
	 */
	@Override
	public boolean updateData(boolean bClearOld) {
		return false;
	}
	
}
