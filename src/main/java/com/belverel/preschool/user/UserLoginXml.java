/*
 * Turns a UserInfo into a small XML login request and turns the server's XML reply back into a
 * UserInfo. create joins the operation type, uid and password into one <rt> element. parse walks
 * the reply with an XmlPullParser, lowercases each start-tag name and matches it against a fixed
 * set of tags. A <status> tag creates the UserInfo, and each later recognised tag copies its
 * non-empty text into one setter. The result is null when the data is empty or no <status> tag
 * appears.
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

public final class UserLoginXml extends ClsXml {
	private String test = "<rs><rt>0</rt><id>1</id><user>王小明</user><headpath>aaaaa.jpg</headpath><province>江苏</headpath>"
			+ "<city>1111</city><lng>210.000000</lng></rs>";

	/**
	 * Builds the request as <rt><action>…</action><uid>…</uid><pwd>…</pwd></rt>, passing the op
	 * type, uid and password each through the inherited getString; a null req yields null rather
	 * than a document.
	 */
	@Override
	public String create(Object req) {
		String result = null;
		if (req != null) {
			UserInfo userInfo = (UserInfo) req;

			result = "<rt><action>" + getString(userInfo.getOpType())
					+ "</action><uid>" + getString(userInfo.getUid())
					+ "</uid><pwd>" + getString(userInfo.getUserPass())
					+ "</pwd></rt>";
		}

		return result;
	}

	/**
	 * Synchronized on this instance, so callers sharing one parser object run one at a time.
	 * Returns the UserInfo built from the reply, or null if data is empty or holds no <status>
	 * element.
	 */
	@Override
	public synchronized UserInfo parse(byte[] data)
			throws XmlPullParserException, IOException {
		UserInfo userInfo = null;

		String send = new String(data);
		// The logged copy is decoded with the platform default charset, while the parser below is
		// told the bytes are UTF-8.
		LogHepler.d("tata", "user login str: " + send);
		System.out.println(send);
		if (null != data && data.length > 0) {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			InputStream is = new ByteArrayInputStream(data);

			// The bytes are decoded as UTF-8, so non-ASCII values such as names and place names
			// come through as characters.
			xmlParser.setInput(is, "UTF-8");

			int eventType = xmlParser.getEventType();
			// Visits every event until END_DOCUMENT; only START_TAG does work, and text and
			// end-tag events are just stepped over by next().
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					// Lowercased with the default locale so that tags like <Status> or <UID> still
					// match the lowercase names below.
					String tagName = xmlParser.getName().toLowerCase(
							Locale.getDefault());
					String text = null;
					if ("status".equals(tagName)) {
						// Each <status> tag starts a fresh UserInfo, and every other branch writes
						// into this object, so those branches rely on <status> having appeared
						// earlier in the document; a second <status> would discard the fields read
						// so far.
						userInfo = new UserInfo();
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() at the bottom of the loop moves past the element.
						text = xmlParser.nextText();

						// Empty text leaves the field as the new UserInfo set it instead of
						// storing an empty string.
						if (null != text && !"".equals(text)) {
							userInfo.setStatus(text);
						}
					} else if ("uid".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setUid(text);
						}
					} else if ("name".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setUserName(text);
						}
					} else if ("nickname".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setNickName(text);
						}
					} else if ("mp".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setMp(text);
						}
					} else if ("headpath".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setHeadPath(text);
						}
					} else if ("sheng".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setProvince(text);
						}
					} else if ("shi".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setCity(text);
						}
					} else if ("xian".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setDistrict(text);
						}
					} else if ("sex".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSex(text);
						}
					} else if ("child_sex".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setChildSex(text);
						}
					} else if ("child_birthday".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setChildBirthday(text);
						}
					} else if ("child".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setChildName(text);
						}
					}  else if ("school".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSchoolName(text);
						}
					}else if ("class_name".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setClassName(text);
						}
					}  else if ("type".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setType(text);
						}
					}
					 else if ("job".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setJob(text);
						}
					}  
					else if ("ico".equals(tagName)) {
						// <ico> carries a relative path that is prefixed with DouBiUrl.BASE_URL,
						// e.g. "u/1.png" becomes BASE_URL + "u/1.png". It writes the same field as
						// <headpath>, so whichever of the two comes later in the reply wins.
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setHeadPath(DouBiUrl.BASE_URL+text);
						}
					}else if ("ico_update".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setHeadUpdate(text);
						}
					} else if ("yj".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setYJ(text);
						}
					} 
					else if ("cont_url".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							LogHepler.d("tata", "cont_url: "+text);
							userInfo.setContUrl(text);
						}
					} 
					else if ("user_id".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setUserId(text);
						}
					} 
					else if ("info".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSign(text);
						}
					} 
					else if ("ilockgroup".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setILockGroup(text);
						}
					} 
					else if ("sgroupid".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSGroupId(text);
						}
					} 
					else if ("iprivatechat".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setIPrivateChat(text);
						}
					} 
					else if ("sforbidgroupid".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSForbidGroupId(text);
						}
					} 
					else if ("snoforbid".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setSNoForbid(text);
						}
					} 
					else if ("usersig".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setUserSig(text);
						}
					}  
					else if ("im_uid".equals(tagName)) {
						text = xmlParser.nextText();

						if (null != text && !"".equals(text)) {
							userInfo.setIm_uid(text);
						}
					}
					// Unrecognised start tags are ignored, but the parser still descends into
					// them, so recognised tags nested inside a wrapper element are still read.
					break;
				}
				case XmlPullParser.END_TAG: {
					break;
				}
				default:
					break;
				}

				// Advances to the next event; after a nextText call this steps past the element's
				// end tag.
				eventType = xmlParser.next();
			}
		}

		return userInfo;
	}
}
