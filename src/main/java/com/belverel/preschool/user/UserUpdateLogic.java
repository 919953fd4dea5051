/*
 * Sends a profile update (new password, signature text and an optional head image) to the server
 * as a multipart POST and parses the XML reply with UserUpdateXml. Callers fill the uid, password,
 * sign and image through the setters, then call getUserInfo. That call runs requestData on the
 * calling thread and returns the UserInfo it left behind. The object keeps its state between
 * calls, so the last result stays in userInfo until the next request replaces it.
 */
package com.belverel.preschool.user;

import android.os.Environment;

import com.belverel.preschool.utils.ClsLogic;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.InputStreamUtils;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.UserInfo;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public final class UserUpdateLogic extends ClsLogic {
	/**
	 * Result of the latest request: the parsed reply, null for an empty response body, a fresh
	 * empty UserInfo after an exception, and unchanged when the server answers with a non-200
	 * status.
	 */
	private UserInfo userInfo = new UserInfo();
	private UserUpdateXml xmlParser = new UserUpdateXml();

	private String uid;
	private String userPass = null;
	private String userName;
	private String nickname;
	private String headPath;
	private String code;
	private String province;
	private String city;
	private byte[] bd;
	private String sex;
	private String sign;
	private String school_name;
	private String class_name;
	
	public UserUpdateLogic() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uId) {
		this.uid = uId;
	}

	public String getUserPass() {
		return userPass;
	}
	public void setNickName(String nickName){
		this.nickname = nickName;
	}
	public String getNickName(){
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

	/**
	 * Raw bytes of the head image; when non-null, requestData writes them to a file and uploads
	 * that file as the ico part.
	 */
	public void setDrawable(byte[] drawable) {
		this.bd = drawable;
	}

	public byte[] getDrawable() {
		return bd;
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	
	public String getSchoolName() {
		return school_name;
	}

	public void setSchoolName(String schoolName) {
		this.school_name = schoolName;
	}
	
	public String getClassName() {
		return class_name;
	}

	public void setClassName(String schoolName) {
		this.class_name = schoolName;
	}

	@Override
	public void init() {
	}

	@Override
	public void requestData() {
		try {
			String sUrl = DouBiUrl.UPDATE_USER;
			HttpPost httpRequest = new HttpPost(sUrl);

			HttpParams params = new BasicHttpParams();
			MultipartEntity reqEntity = new MultipartEntity();
			// The action part is always "repwd", whichever other fields are set.
			reqEntity.addPart("action", new StringBody("repwd"));
			reqEntity.addPart("uid", new StringBody(getUid()));
			// A null password or sign is sent as an empty part, so the server always receives both
			// fields.
			if (getUserPass() == null) {
				reqEntity.addPart("newpwd", new StringBody(""));
			} else {
				reqEntity.addPart("newpwd", new StringBody(getUserPass()));
			}

			if(getSign() == null){
				reqEntity.addPart("info", new StringBody(""));
			}else{
				// Only the sign part is given an explicit UTF-8 charset, so non-ASCII signature
				// text reaches the server as written.
				reqEntity.addPart("info", new StringBody(getSign(),Charset.forName("UTF-8")));
			}
			File file = null;
			if(getDrawable() != null){
				// The head image bytes are written to a temporary file so they can be sent as a file part.
				BufferedOutputStream out = null;
				try {
					// The file sits at the root of external storage and is overwritten on every
					// request that carries an image.
					file = new File(Environment.getExternalStorageDirectory()+"/head.png");
					out = new BufferedOutputStream(new FileOutputStream(file));
					out.write(getDrawable());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Flushing and closing in finally pushes all bytes to the file before its
					// length is checked below.
					if(out != null){
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// If writing failed, the file is empty or missing, length() returns 0, and the
				// request goes out without an image part.
				if(file.length()>0){
					reqEntity.addPart("ico", new FileBody(file));
				}
			}
			
			httpRequest.setParams(params);
			httpRequest.setEntity(reqEntity);
			HttpClient httpClient = new DefaultHttpClient();
			// 5 * 1000 gives 5000 ms for connecting and the same for waiting on data; a slower
			// server ends in the catch below.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5 * 1000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			LogHepler.d("tata", "getStatusCode() "+httpResponse.getStatusLine().getStatusCode());
			// Only a 200 reply is parsed; any other status leaves userInfo holding whatever the
			// previous call stored.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStreamUtils inputStreamUtils = new InputStreamUtils();
				byte[] data = inputStreamUtils.InputStreamTOByte(httpResponse
						.getEntity().getContent(), 0);

				if (null != data && data.length > 0) {
					userInfo = xmlParser.parse(data);
				} else {
					userInfo = null;
				}
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Any failure, from file writing to timeouts to XML parsing, yields an empty UserInfo,
			// which callers can tell apart from the null stored for an empty body.
			e.printStackTrace();
			userInfo = new UserInfo();
		}
	}

	/**
	 * Performs the network request on every call, blocking the calling thread until it finishes or
	 * fails.
	 */
	public UserInfo getUserInfo() {
		requestData();

		return userInfo;
	}

	@Override
	public void release() {
	}

	/**
	 * Always reports false; this object does no incremental update.
	 */
	@Override
	public boolean updateData(boolean clearAllOld) {
		return false;
	}
}
