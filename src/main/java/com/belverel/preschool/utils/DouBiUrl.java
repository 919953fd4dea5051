/*
 * Collects the server endpoint strings, each built by appending a script name to BASE_URL.
 * BASE_URL and PICTURE_URL are read once, at class load, from system properties, with a built-in
 * fallback for each. Many endpoints share the same script, so the URL alone does not tell those
 * requests apart.
 */
package com.belverel.preschool.utils;

public class DouBiUrl
{
	/**
	 * Created eagerly at class initialisation; getIns returns this same object.
	 */
	static DouBiUrl url = new DouBiUrl(); 
	//服务器链接
	public static final String BASE_URL = System.getProperty("preschool.server", "http://203.0.113.10/");
	//用户头像图片服务器
	public static final String PICTURE_URL = System.getProperty("preschool.pictures", "http://203.0.113.20/");
	//头像图片
	public static final String SERVER_URL = BASE_URL + "app.php";
	//聊天图片
	public static final String UPLOAD_IMAGE = BASE_URL + "app.php";
	//上传语音
	public static final String UPLOAD_VOICE = BASE_URL + "app.php";
	//登录
	public static final String LOGON_URL = BASE_URL + "app1.php";
	//注册
	public static final String REGISTER_URL = BASE_URL + "app1.php";
	//登出
	public static final String CRASH_URL = BASE_URL + "app1.php";
	//朋友圈信息获取
	public static final String FRIEND_URL = BASE_URL + "app.php";
	//发朋友圈
	public static final String COMMENT_FINISH_URL = BASE_URL + "app.php";
	//发送评论
	public static final String SEND_COMMENT_URL = BASE_URL + "app.php";
	//朋友圈内评论信息获取
	public static final String FRIEND_FINISH_URL = BASE_URL + "app.php";
	//上传用户头像
	public static final String USERHEAD_URL = BASE_URL + "app.php";
	//找回密码链接
	public static final String FORGET_URL = BASE_URL + "app1.php";
	//绑定链接
	public static final String CHECK_URL = BASE_URL + "app.php";
	//修改昵称
	public static final String NICK_URL = BASE_URL + "app1.php";
	/**
	 * Resolves to the same script as the login, register and nickname endpoints.
	 */
	public static final String UPDATE_USER = BASE_URL + "app1.php";
	public static DouBiUrl getIns()
	{
		return url;
	}
}
