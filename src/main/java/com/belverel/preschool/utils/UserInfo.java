/*
 * Serializable bag of String properties for a user and related data, with plain getters and
 * setters and one check, canAddOrChat. UserGetHelp persists and restores only 25 of these fields,
 * under its own key names. The rest, for example score, district or im_uid, live only as long as
 * the object or its serialized copy. No setter validates or converts its input.
 */
package com.belverel.preschool.utils;

import com.tencent.qcloud.timchat.utils.StringUtil;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization works without extra code.
 */
public class UserInfo implements Serializable
{

	/**
	 * 用户信息实体类
	 * 
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Separate from user_id and im_uid; UserGetHelp stores uid and user_id under different keys,
	 * uid and userId.
	 */
	private String uid;//用户登陆账号
	private String userName;//用户登陆名
	private String userPass;//登陆密码
	private String city;//城市
	private String province;//省份
	/**
	 * Read and written through getSchoolId and setSchoolId; UserGetHelp does not persist it,
	 * unlike school_name.
	 */
	private String school_id;//学校ID
	private String school_name;//学校名称
	/**
	 * Reached through getClasslId and setClasslId; UserGetHelp persists neither class field.
	 */
	private String class_id;//班级ID
	private String class_name;//班级名称
	/**
	 * UserGetHelp stores this under the key userHeadPic, not headPath.
	 */
	private String headPath;//头像路径
	private String credit;//信用信息
	private String mp;//手机号
	private String type;//0为 老师用户 1为 园长/管理 2为家长
	private String content;
	private String nickName;//昵称
	private String sex;//性别
	private String district;//区
	private String job;//职务
	private String sign;//个性签名
	private String child_id;//子女id
	private String child_name;//子女名称
	private String child_sex;//子女性别
	private String child_birthday;//子女出生日期
	private String yj;//座右铭
	/**
	 * UserGetHelp does not persist this, so a profile restored with getUserInfo has it null.
	 */
	private String headUpdate;//最后修改头像的时间
	private String row_id;
	private String fid;//对方uid
	private String score;//积分
	private String stamina;//体力
	private String msg_num;
	/**
	 * The channel_id that setPhone writes to the phone file is a separate value; neither method
	 * fills this field.
	 */
	private String channel_id;//通道ID
	private String phone_id;//设备代码
	private String user_id;
	/**
	 * The accessors are getContUrl and setContUrl, and UserGetHelp uses the key contUrl.
	 */
	private String cont_url;//内容链接
	private String rt;
	private String code;
	private String isFriend;
	private String friend_type;
	private String remarkName;//备注名
	//--------------设置权限------------//
	private String iLockGroup;
	private String sGroupId;
	/**
	 * canAddOrChat reads this field, and UserGetHelp persists it under iPrivateChat.
	 */
	private String iPrivateChat;
	private String sForbidGroupId;
	private String sNoForbid;
	private String userSig;
	/**
	 * Not among the keys UserGetHelp saves, so it does not survive a getUserInfo round trip.
	 */
	private String im_uid;

	public String getIm_uid() {
		return im_uid;
	}

	public void setIm_uid(String im_uid) {
		this.im_uid = im_uid;
	}

	public String getUserSig() {
		return userSig;
	}

	public void setUserSig(String userSig) {
		this.userSig = userSig;
	}

	/**
	 * Accessor names capitalise the letter after the s or i prefix, as getSNoForbid does for
	 * sNoForbid; UserGetHelp calls them by these names.
	 */
	public String getSNoForbid() {
		return sNoForbid;
	}

	public void setSNoForbid(String sNoForbid) {
		this.sNoForbid = sNoForbid;
	}

	public String getSForbidGroupId() {
		return sForbidGroupId;
	}

	public void setSForbidGroupId(String sForbidGroupId) {
		this.sForbidGroupId = sForbidGroupId;
	}

	public String getIPrivateChat() {
		return iPrivateChat;
	}

	public void setIPrivateChat(String iPrivateChat) {
		this.iPrivateChat = iPrivateChat;
	}

	public String getILockGroup() {
		return iLockGroup;
	}

	public void setILockGroup(String iLockGroup) {
		this.iLockGroup = iLockGroup;
	}

	public String getSGroupId() {
		return sGroupId;
	}

	public void setSGroupId(String sGroupId) {
		this.sGroupId = sGroupId;
	}

	//-------------------------------------------//

	//用于存放排序后首字母信息
	private String sortLetters;
	/**
	 * setStatus takes a parameter named state but writes this field.
	 */
	private String status;//email 验证状态
	private String opType;//版本更新类型
	/**
	 * The accessors for fid are getFId and setFId, with a capital I.
	 */
	public String getFId() {
		return fid;
	}
	public void setFId(String fid) {
		this.fid = fid;
	}
	public String getRowId() {
		return row_id;
	}
	public void setRowId(String row_id) {
		this.row_id = row_id;
	}
	public String getFriendType() {
		return friend_type;
	}
	public void setFriendType(String friend_type) {
		this.friend_type = friend_type;
	}
	public String getChildBirthday() {
		return child_birthday;
	}
	public void setChildBirthday(String childBirthday) {
		this.child_birthday = childBirthday;
	}
	public String getChildSex() {
		return child_sex;
	}
	public void setChildSex(String childSex) {
		this.child_sex = childSex;
	}
	public String getChildId() {
		return child_id;
	}
	public void setChildId(String childId) {
		this.child_id = childId;
	}
	public String getChildName() {
		return child_name;
	}
	public void setChildName(String childName) {
		this.child_name = childName;
	}
	public String getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getStamina() {
		return stamina;
	}
	public void setStamina(String stamina) {
		this.stamina = stamina;
	}
	public String getMsg_num() {
		return msg_num;
	}
	public void setMsg_num(String msg_num) {
		this.msg_num = msg_num;
	}


	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getPhone_id() {
		return phone_id;
	}

	public void setPhone_id(String phone_id) {
		this.phone_id = phone_id;
	}

	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String state) {
		this.status = state;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getOpType() {
		return opType;
	}
	public void setOpType(String opType) {
		this.opType = opType;
	}
	public String getUid()
	{
		return uid;
	}
	public void setUid(String uId)
	{
		this.uid = uId;
	}
	public String getCity()
	{
		return city;
	}
	public void setCity(String city)
	{
		this.city = city;
	}
	public String getHeadPath()
	{
		return headPath;
	}
	public void setHeadPath(String headPath)
	{
		this.headPath = headPath;
	}
	public String getHeadUpdate()
	{
		return headUpdate;
	}
	public void setHeadUpdate(String headUpdate)
	{
		this.headUpdate = headUpdate;
	}
	public void setYJ(String yj)
	{
		this.yj = yj;
	}
	public String getYJ()
	{
		return yj;
	}
	public void setContUrl(String cont_url)
	{
		this.cont_url = cont_url;
	}
	public String getContUrl()
	{
		return cont_url;
	}
	public void setUserId(String user_id)
	{
		this.user_id = user_id;
	}
	public String getUserId()
	{
		return user_id;
	}
	public String getProvince()
	{
		return province;
	}
	public void setProvince(String province)
	{
		this.province = province;
	}
	public String getDistrict()
	{
		return district;
	}
	public void setDistrict(String district)
	{
		this.district = district;
	}
	public String getSchoolId()
	{
		return school_id;
	}
	public void setSchoolId(String schoolId)
	{
		this.school_id = schoolId;
	}
	public String getSchoolName()
	{
		return school_name;
	}
	public void setSchoolName(String schoolName)
	{
		this.school_name = schoolName;
	}
	public String getClasslId()
	{
		return class_id;
	}
	/**
	 * Despite the parameter name schoolId, this sets class_id and leaves school_id unchanged.
	 */
	public void setClasslId(String schoolId)
	{
		this.class_id = schoolId;
	}
	public String getClassName()
	{
		return class_name;
	}
	/**
	 * Writes class_name; the parameter named schoolName does not touch school_name.
	 */
	public void setClassName(String schoolName)
	{
		this.class_name = schoolName;
	}
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public String getUserPass()
	{
		return userPass;
	}
	public void setUserPass(String userPass)
	{
		this.userPass = userPass;
	}
	public String getCredit()
	{
		return credit;
	}
	public void setCredit(String credit)
	{
		this.credit = credit;
	}
	/**
	 * Returns the fixed serialVersionUID of 1. Keeping it fixed lets streams written before a
	 * field was added still deserialize, with the new field left null.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	public String getMp() {
		return mp;
	}
	public void setMp(String mp) {
		this.mp = mp;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getJob()
	{
		return  job;
	}
	public void setJob(String job)
	{
		this.job=job;
	}

	/**
	 * Returns true when StringUtil.isEmpty accepts iPrivateChat or when it equals "0" exactly; any
	 * other text, such as "1" or " 0", returns false.
	 */
	public boolean canAddOrChat() {
		// The empty check runs first, so equals is reached only when that check fails.
		return StringUtil.isEmpty(iPrivateChat) || iPrivateChat.equals("0");
	}

}
