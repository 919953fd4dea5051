/*
 * Builds a request XML string from a UserInfo and parses server replies into a UserInfo that
 * carries only a status. Parsing walks every event with a pull parser and reads the text of each
 * status tag. Tag names are lowercased before comparison, so STATUS or Status also match. The
 * result is null when the data is empty or no status tag has text.
 */
package com.belverel.preschool.user;

import com.belverel.preschool.utils.ClsXml;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UserForgetXml extends ClsXml {

	@Override
	public String create(Object data) {
		String xml = null;
		if (data == null) {
			return null;
		}
		UserInfo userInfo = (UserInfo) data;
		xml = "<rt><opType>" + getString(userInfo.getOpType())
				+ "</opType><user>"	+ getString(userInfo.getUserName())
				+ "</user><pass>"+ getString(userInfo.getUserPass())
				+ "</pass><code>"+ getString(userInfo.getCode())
				+ "</code><headpath>"+ getString(userInfo.getHeadPath())
				+ "</headpath><province>"+ getString(userInfo.getProvince())
				+ "</province><city>"+ getString(userInfo.getCity())
				+ "</city></rt>";
		return xml;
	}

	@Override
	public synchronized UserInfo parse(byte[] data) throws
			XmlPullParserException, IOException {
		UserInfo userInfo = null;
		String str = new String(data);
		LogHepler.d("tata", "forget result: " + str);
		System.out.println(data);
		if (data != null && data.length > 0) {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			// The bytes are always decoded as UTF-8, whatever the reply declares.
			xmlParser.setInput(bai, "UTF-8");
			int event = xmlParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					String tagName = xmlParser.getName()
							.toLowerCase(Locale.getDefault());
					if ("status".equals(tagName)) {
						String text = xmlParser.nextText();
						// An empty status leaves the result unchanged; if several status tags have
						// text, the last one wins.
						if (text != null && !"".equals(text)) {
							userInfo = new UserInfo();
							userInfo.setStatus(text);
						}
					}
				}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = xmlParser.next();
			}
		} else {
			return null;
		}
		return userInfo;
	}
	
	public synchronized void upload(byte[] data) throws XmlPullParserException,
			IOException {
		new String(data);
	}

}
