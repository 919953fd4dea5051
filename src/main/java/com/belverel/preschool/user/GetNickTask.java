/*
 * Looks up nicknames for a list of user ids on its own thread and hands the results either to a
 * Handler or, when there is none, to the comment database. run joins the ids, posts them as a
 * multipart form to NICK_URL with 5-second connect and read timeouts, and passes a non-empty 200
 * reply to parse_plus. parse_plus turns each row element of the XML into a usercomment. With a
 * handler, a parsed list arrives as SHOW_NEW_NICK, an unparsed or failed reply sends SHOW_NEW_USER
 * carrying the original ids, and any exception sends SHOW_NICK_ERR.
 */
package com.belverel.preschool.user;

import android.os.Handler;
import android.os.Message;

import com.belverel.preschool.ConstSet;
import com.belverel.preschool.DemoApplication;
import com.belverel.preschool.db.CommentDBHelper;
import com.belverel.preschool.db.usercomment;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.InputStreamUtils;
import com.belverel.preschool.utils.LogHepler;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetNickTask extends Thread {
	private List<String> userNameList = new ArrayList<String>();
	
	private Handler Hdl = null;

	/**
	 * Copies the ids into its own list, so later changes to the caller's list do not reach run;
	 * list must not be null because its size is logged first, while hdl may be null.
	 */
	public GetNickTask(List<String> list,Handler hdl) {
		super();
		LogHepler.d("tata", "list size: "+list.size());
		userNameList.addAll(list);
		Hdl = hdl;
	}

	/**
	 * Pull-parses UTF-8 XML made of row elements whose uid, name, ico and type children fill a
	 * usercomment; for example, <row><uid>7</uid><name>Ann</name></row> yields one entry with uid
	 * 7 and nickname Ann. Returns null for empty data, and on a parse or IO error returns whatever
	 * rows were already complete.
	 */
	public List<usercomment> parse_plus(byte[] xmldata) {

		String str = new String(xmldata);
		// 存放解析出的用户信息
		List<usercomment> userList = null;

		System.out.println(xmldata);

		if (null != xmldata && xmldata.length > 0) {
			// 创建xml解析器
			XmlPullParser parser;
			// 当前解析的用户信息
			usercomment user = null;
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				// 输入流对象
				ByteArrayInputStream ins = new ByteArrayInputStream(xmldata);
				parser.setInput(ins, "UTF-8");
				// 获得当前的事件类型
				int Type = parser.getEventType();
				while (Type != XmlPullParser.END_DOCUMENT) {
					
					try {
						String name = parser.getName();
						switch (Type) {
						case XmlPullParser.START_DOCUMENT:
							// The first event is START_DOCUMENT, so the list exists before any row
							// is added.
							userList = new ArrayList<usercomment>();
							break;
						case XmlPullParser.START_TAG:
							if ("row".equals(name)) {
								user = new usercomment();
							}
							// 判断当前节点的名字是否为uid
							else if ("uid".equals(name)) {
								// 获取节点的文本值
								user.setUid(parser.nextText());
							} else if ("name".equals(name)) {
								user.setNickName(parser.nextText());
							}
							else if ("ico".equals(name)) {
								user.setIconUrl(parser.nextText());
							}
							else if ("type".equals(name)) {
								user.setType(parser.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							// row结束标签表示一条数据已封装完，加入list中
							if ("row".equals(name)) {
								userList.add(user);
							}
							break;
						default:
							break;
						}
						// After nextText the current event is the child's end tag, so this call
						// moves past it; only a row end tag adds to the list.
						Type = parser.next();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return userList;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	@Override
	public void run() {

		final int SUCCESS_CODE = 200; // 成功的状态码

		String uids = "";

		// Each id gets a trailing comma, so ["a", "b"] becomes "a,b,"; an empty list sends an
		// empty string.
		for (String str : userNameList) {
			uids = uids + str + ",";
		}
		LogHepler.d("tata", "uids: "+uids);
		
		Message msg;
		try {
			HttpPost post = new HttpPost(DouBiUrl.NICK_URL);
			// 设置post的request参数
			HttpParams httpParams = new BasicHttpParams();

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("action", new StringBody("getNickName"));
			reqEntity.addPart("uids", new StringBody(uids));

			post.setParams(httpParams);
			post.setEntity(reqEntity);

			// 使用DefaultHttpclient发送post请求
			HttpClient client = new DefaultHttpClient();
			// 设置超时连接5秒
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			// 设置超时响应5秒
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			// 发送post请求
			HttpResponse httpExecute = client.execute(post);

			msg = new Message();

			// Only a 200 status with a non-empty body is parsed; every other outcome falls back to
			// SHOW_NEW_USER with the ids as sent.
			if (httpExecute.getStatusLine().getStatusCode() == SUCCESS_CODE) {

				InputStream ins = httpExecute.getEntity().getContent();
				InputStreamUtils utils = new InputStreamUtils();

				// 调用输入流工具类方法
				byte[] bt = utils.InputStreamTOByte(ins, 0);
				String str = new String(bt);

				LogHepler.d("tata", "nick result: "+str);
				if (null != bt && bt.length > 0) {
					List<usercomment> userNickList = parse_plus(bt);
					if (userNickList != null) {
						msg.what = ConstSet.SHOW_NEW_NICK;
						msg.obj = userNickList;
						// Without a handler, parsed entries are saved one by one through
						// CommentDBHelper, and the fallback messages are simply dropped.
						if(Hdl != null){
							Hdl.sendMessage(msg);
						}
						else{
							for(usercomment user:userNickList){
								CommentDBHelper.getDbInstance(DemoApplication.getInstance()).Db_comment_save(user);
							}
						}
					} else {
						msg.what = ConstSet.SHOW_NEW_USER;
						msg.obj = userNameList;
						if(Hdl != null){
							Hdl.sendMessage(msg);
						}
					}
				} else {
					msg.what = ConstSet.SHOW_NEW_USER;
					msg.obj = userNameList;
					if(Hdl != null){
						Hdl.sendMessage(msg);
					}
				}
			} else {
				msg.what = ConstSet.SHOW_NEW_USER;
				msg.obj = userNameList;
				if(Hdl != null){
					Hdl.sendMessage(msg);
				}
			}
			// Reached only when no exception was thrown.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// SHOW_NICK_ERR carries no object.
			msg = new Message();
			msg.what = ConstSet.SHOW_NICK_ERR;
			if(Hdl != null){
				Hdl.sendMessage(msg);
			}
		}
	}
}
