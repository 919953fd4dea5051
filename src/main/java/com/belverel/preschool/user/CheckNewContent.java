/*
 * Checks a server for new content on a background thread and reports the result through a Handler.
 * The constructor only builds a CheckNewTask; the caller gets it from getCheckNewTast and starts
 * it. The task reads uid, type, yj, userId and contUrl from the "userInfo" preferences, posts them
 * as a multipart form with action=task, and parses the XML reply with getUpdataInfo. It sends
 * NEW_UNREAD when status is 1, UPDATE_ERR on a non-200 reply or any exception, and nothing for any
 * other status.
 */
package com.belverel.preschool.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.belverel.preschool.ConstSet;
import com.belverel.preschool.utils.InputStreamUtils;
import com.belverel.preschool.utils.LogHepler;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckNewContent {

	/**
	 * One task per CheckNewContent; a Thread can be started only once, so each new check needs a
	 * new CheckNewContent.
	 */
	CheckNewTask checkTask;

	public CheckNewContent(Context context, Handler handler) {
		super();

		checkTask = new CheckNewTask(context, handler);
	}

	public CheckNewTask getCheckNewTast() {
		return checkTask;
	}

	public class CheckNewTask extends Thread {

		Context ctx;
		Handler Hdl;

		CheckNewTask(Context ctx, Handler Hdl) {
			super();
			this.ctx = ctx;
			this.Hdl = Hdl;

		}

		@Override
		public void run() {
			try {

				// Missing keys come back as empty strings. An empty contUrl makes the request
				// fail, and that failure ends in the catch block as UPDATE_ERR.
				SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//初始化配置文件
				String uid = sharedPreferences.getString("uid", "");
				String type = sharedPreferences.getString("type", "");
				String yj = sharedPreferences.getString("yj", "");
				String userId = sharedPreferences.getString("userId", "");
				String ContUrl = sharedPreferences.getString("contUrl", "");
				
				
				HttpPost httpPost = new HttpPost(ContUrl);
				HttpParams httpParemeters = new BasicHttpParams();

				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("action", new StringBody("task"));
				multipartEntity.addPart("uid", new StringBody(uid));
				multipartEntity.addPart("type", new StringBody(type));
				multipartEntity.addPart("yj", new StringBody(yj));
				multipartEntity.addPart("user_id", new StringBody(userId));

				httpPost.setParams(httpParemeters);
				httpPost.setEntity(multipartEntity);

				HttpClient httpClient = new DefaultHttpClient();

				// set timeout
				httpClient.getParams().setParameter("http.connection.timeout", 5000);
				httpClient.getParams().setParameter("http.socket.timeout", 5000);

				// Blocks this thread for at most the 5000 ms connect and read timeouts. A timeout
				// throws and is reported as UPDATE_ERR.
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					UpdataInfo updata = getUpdataInfo(httpResponse.getEntity().getContent());
					LogHepler.d("tata", "task status: " + updata.getStatus());
					// parseInt throws when the reply had no status tag (null) or non-numeric text,
					// which leads to UPDATE_ERR. Example: status "0" sends no message at all.
					if (Integer.parseInt(updata.getStatus()) == 1){
						Hdl.sendEmptyMessage(ConstSet.NEW_UNREAD);
					}
				} else {
					Hdl.sendEmptyMessage(ConstSet.UPDATE_ERR);
				}
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
				Hdl.sendEmptyMessage(ConstSet.UPDATE_ERR);
			}
		}
	}

	/**
	 * Reads the whole stream into memory, logs it, then parses the bytes as UTF-8. Tag names are
	 * lowercased before comparing, so <STATUS> also matches. When the reply has several status
	 * tags, the last one wins. Example: "<r><status>1</status></r>" yields status "1".
	 */
	public UpdataInfo getUpdataInfo(InputStream is) throws Exception {

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

		byte[] contents = new InputStreamUtils().InputStreamTOByte(is, 0);
		// The log uses the platform default charset; only the parser is told the bytes are UTF-8.
		LogHepler.d("tata", "update info: " + new String(contents));
		ByteArrayInputStream bais = new ByteArrayInputStream(contents);
		parser.setInput(bais, "utf-8");
		int type = parser.getEventType();
		UpdataInfo updatainfo = new UpdataInfo();

		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName().toLowerCase(Locale.getDefault());
				if ("status".equals(tagName)) {
					updatainfo.setStatus(parser.nextText());
				}
				break;

			}
			type = parser.next();
		}

		return updatainfo;
	}

	/**
	 * getUpdataInfo fills only status; version, url and description remain null on this path.
	 */
	public class UpdataInfo {

		private String status;

		private String version;

		private String url;

		private String description;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

}
