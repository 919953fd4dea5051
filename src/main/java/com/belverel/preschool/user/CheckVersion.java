/*
 * Asks the server whether the installed app needs an update, on a background thread, and reports
 * the answer through a Handler. The caller gets the task from getCheckVersionTast and starts it.
 * The task posts action=update with the local version code to BASE_URL + "app1.php" and parses the
 * XML reply into a versionInfo. Status 0 sends NO_UPDATE, status 1 sends SHOW_UPDATE, and any
 * other integer sends MUST_UPDATE; both update messages carry the versionInfo as obj. A non-200
 * reply or any exception sends UPDATE_ERR.
 */
package com.belverel.preschool.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.belverel.preschool.ConstSet;
import com.belverel.preschool.utils.CommonUtils;
import com.belverel.preschool.utils.DouBiUrl;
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

public class CheckVersion {

	CheckVersionTask checkTask;

	public CheckVersion(Context context, Handler handler) {
		super();

		checkTask = new CheckVersionTask(context, handler);
	}

	public CheckVersionTask getCheckVersionTast() {
		return checkTask;
	}

	public class CheckVersionTask extends Thread {

		Context ctx;
		Handler Hdl;

		CheckVersionTask(Context ctx, Handler Hdl) {
			super();
			this.ctx = ctx;
			this.Hdl = Hdl;

		}

		@Override
		public void run() {
			try {

				String ContUrl = DouBiUrl.BASE_URL + "app1.php";

				// The installed version code is sent so that the server decides which status to
				// return.
				int versionCode = CommonUtils.getVersionCode(ctx);

				HttpPost httpPost = new HttpPost(ContUrl);
				HttpParams httpParemeters = new BasicHttpParams();

				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("action", new StringBody("update"));
				multipartEntity.addPart("v_update", new StringBody(String.valueOf(versionCode)));

				httpPost.setParams(httpParemeters);
				httpPost.setEntity(multipartEntity);

				HttpClient httpClient = new DefaultHttpClient();

				// set timeout
				httpClient.getParams().setParameter("http.connection.timeout", 5000);
				httpClient.getParams().setParameter("http.socket.timeout", 5000);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					versionInfo updata = getUpdataInfo(httpResponse.getEntity().getContent());
					LogHepler.d("tata", "getUrl: " + updata.getUrl());
					// The value parsed is the reply's status text, held in the version field.
					// Example: "2" or "-1" both become MUST_UPDATE; a missing status throws
					// NumberFormatException and ends as UPDATE_ERR.
					if (Integer.parseInt(updata.getVersion()) != 0){						
						// obtainMessage binds the message to Hdl, so sendToTarget delivers it
						// there with the URL and description attached in obj.
						Message updateflag = Hdl.obtainMessage();
						if (Integer.parseInt(updata.getVersion()) == 1){
							updateflag.what = ConstSet.SHOW_UPDATE;
						}else{
							updateflag.what = ConstSet.MUST_UPDATE;
						}
						updateflag.obj = updata;
						updateflag.sendToTarget();						
					}else{
						Hdl.sendEmptyMessage(ConstSet.NO_UPDATE);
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
	 * Maps <status> to version, <url_update> to url and <info> to description, comparing
	 * lowercased tag names. A tag that is absent leaves its field null. nextText throws if one of
	 * these elements contains child tags, and that exception is reported by run as UPDATE_ERR.
	 */
	public versionInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		
		byte[] contents = new InputStreamUtils().InputStreamTOByte(is, 0);
		LogHepler.d("tata", "input: " + new String(contents));
		ByteArrayInputStream bais = new ByteArrayInputStream(contents);
		parser.setInput(bais, "utf-8");
		
		int type = parser.getEventType();
		versionInfo info = new versionInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName().toLowerCase(Locale.getDefault());
				if ("status".equals(tagName)) {
					info.setVersion(parser.nextText());
				} else if ("url_update".equals(tagName)) {
					info.setUrl(parser.nextText());
				} else if ("info".equals(tagName)) {
					info.setDescription(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}
		return info;
	}

	/**
	 * version holds the server's status code (0, 1 or other), not a version number; url and
	 * description come from url_update and info.
	 */
	public class versionInfo {
		private String version;
		private String url;
		private String description;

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
