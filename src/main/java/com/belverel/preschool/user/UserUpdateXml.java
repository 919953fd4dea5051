/*
 * Builds an XML update request from a UserInfo and parses the short XML reply to a profile update.
 * parse reads three tags: <status> creates the UserInfo, <ico> becomes a full head-image URL and
 * <info> becomes the signature. Every other tag is ignored. UserUpdateLogic feeds the raw HTTP
 * body into parse.
 */
package com.belverel.preschool.user;

import com.belverel.preschool.utils.ClsXml;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UserUpdateXml extends ClsXml {

	/**
	 * Emits one <rt> element holding opType, user, pass, code, headpath, province and city, each
	 * passed through getString; a null req gives null.
	 */
	@Override
	public String create(Object req) {
		String result = null;
		if(req != null){
			UserInfo userInfo = (UserInfo) req;
			result = "<rt><opType>" + getString(userInfo.getOpType())+
					"</opType><user>" + getString(userInfo.getUserName())+
					"</user><pass>" + getString(userInfo.getUserPass()) +
					"</pass><code>" +getString(userInfo.getCode())+  
					"</code><headpath>"+ getString(userInfo.getHeadPath())+  
					"</headpath><province>"+getString(userInfo.getProvince())+
					"</province><city>"+getString(userInfo.getCity())+
					"</city></rt>";
		}
		return result;
	}

	/**
	 * Synchronized on this instance. Returns null when data is empty or no non-empty <status> is
	 * found.
	 */
	@Override
	public synchronized UserInfo parse(byte[] data) throws XmlPullParserException, IOException {
		UserInfo userInfo = null;
		
		String send = new String(data);
		LogHepler.d("tata", "update str: "+send);
		System.out.println(data);
		if (null != data && data.length > 0) {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			InputStream is = new ByteArrayInputStream(data);

			xmlParser.setInput(is, "UTF-8");

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName().toLowerCase(Locale.getDefault());
					String text = null;
					// Unlike the login parser, an empty <status> creates no UserInfo, so the
					// result stays null, and the <ico> and <info> branches rely on a non-empty
					// status having come first.
					if ("status".equals(tagName)) {
						text = xmlParser.nextText();
						if (null != text && !"".equals(text)) {
							userInfo = new UserInfo();
							userInfo.setStatus(text);
						}
					}else if ("ico".equals(tagName)) {
						text = xmlParser.nextText();
						if (null != text && !"".equals(text)) {
							// The relative icon path is prefixed with DouBiUrl.BASE_URL, so
							// "h/2.png" becomes BASE_URL + "h/2.png".
							userInfo.setHeadPath(DouBiUrl.BASE_URL+text);
						}
					}else if ("info".equals(tagName)) {
						text = xmlParser.nextText();
						if (null != text && !"".equals(text)) {
							userInfo.setSign(text);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				eventType = xmlParser.next();
			}
		}

		return userInfo;
	}
}
