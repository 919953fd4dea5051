/*
 * Keeps the user's profile, a user_id/channel_id pair and an install flag in three private
 * SharedPreferences files, named userInfo, phone and install. setUserInfo and getUserInfo map
 * UserInfo fields to the same 25 string keys, and updateUserInfo edits single keys in place, so a
 * key name changed in one method must change in the others too. getSharedPreferences needs the
 * activity's attached context, so these methods work on an instance the system created, not on one
 * made with new.
 */
package com.belverel.preschool.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class UserGetHelp  extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Overwrites the 25 stored profile keys in one batch; UserInfo fields outside that set, such
	 * as the school id or the class name, are not saved. Under the SharedPreferences contract,
	 * putting a null string removes the key, so a null field later reads back as an empty string.
	 */
	public void setUserInfo(UserInfo ui)
	{
		SharedPreferences userInfo=getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor userEditor=userInfo.edit();
		userEditor.putString("uid", ui.getUid());
		userEditor.putString("userName",ui.getUserName());
		userEditor.putString("userPass",ui.getUserPass());
		userEditor.putString("city",ui.getCity());
		userEditor.putString("province",ui.getProvince());
		userEditor.putString("userHeadPic",ui.getHeadPath());
		userEditor.putString("credit",ui.getCredit());
		userEditor.putString("nickName",ui.getNickName());
		userEditor.putString("sign",ui.getSign());
		userEditor.putString("sex",ui.getSex());
		userEditor.putString("childId",ui.getChildId());
		userEditor.putString("childName",ui.getChildName());
		userEditor.putString("childSex",ui.getChildSex());
		userEditor.putString("childBirthday",ui.getChildBirthday());
		userEditor.putString("schoolName",ui.getSchoolName());
		userEditor.putString("type",ui.getType());
		userEditor.putString("contUrl",ui.getContUrl());
		userEditor.putString("yj",ui.getYJ());
		userEditor.putString("userId",ui.getUserId());
		userEditor.putString("iLockGroup",ui.getILockGroup());
		userEditor.putString("sGroupId",ui.getSGroupId());
		userEditor.putString("iPrivateChat",ui.getIPrivateChat());
		userEditor.putString("sForbidGroupId",ui.getSForbidGroupId());
		userEditor.putString("sNoForbid",ui.getSNoForbid());
		userEditor.putString("userSig",ui.getUserSig());
		// commit writes the whole batch synchronously and blocks the calling thread until the disk
		// write ends.
		userEditor.commit();
	}
	
	/**
	 * Writes key[i] to value[i] for each index in one batch. For example, key {"nickName"} with
	 * value {"abc"} changes only the nickname that getUserInfo returns. A repeated key keeps its
	 * last value.
	 */
	public void updateUserInfo(String[] key,String[] value)
	{
		SharedPreferences userInfo=getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor userEditor=userInfo.edit();
		// The loop length comes from key, so a shorter value array throws
		// ArrayIndexOutOfBoundsException before commit and none of the batch is saved.
		for(int i=0;i<key.length;i++)
		{
			//key[i]对应的是持久化xml文件中的name
			userEditor.putString(key[i], value[i]);
		}
		userEditor.commit();
	}
	
	/**
	 * Builds a new UserInfo from the 25 keys, each defaulting to an empty string when absent;
	 * fields that setUserInfo does not store stay null.
	 */
	public UserInfo getUserInfo()
	{
		UserInfo ui = new UserInfo();
		SharedPreferences userInfo=getSharedPreferences("userInfo", MODE_PRIVATE);
		String uid = userInfo.getString("uid", "");
		String userName = userInfo.getString("userName", "");
		String userPass = userInfo.getString("userPass", "");
		String city = userInfo.getString("city", "");
		String province = userInfo.getString("province", "");
		String headPicPath = userInfo.getString("userHeadPic", "");
		String credit = userInfo.getString("credit", "");
		String nickName = userInfo.getString("nickName", "");
		String sign = userInfo.getString("sign", "");
		String sex = userInfo.getString("sex", "");
		String childId = userInfo.getString("childId", "");
		String childName = userInfo.getString("childName", "");
		String childSex = userInfo.getString("childSex", "");
		String childBirthday = userInfo.getString("childBirthday", "");
		String schoolName = userInfo.getString("schoolName", "");
		String type = userInfo.getString("type", "");
		String userId=userInfo.getString("userId", "");
		String yj=userInfo.getString("yj", "");
		String cont_url=userInfo.getString("contUrl", "");
		String iLockGroup=userInfo.getString("iLockGroup", "");
		String sGroupId=userInfo.getString("sGroupId", "");
		String iPrivateChat=userInfo.getString("iPrivateChat", "");
		String sForbidGroupId=userInfo.getString("sForbidGroupId", "");
		String sNoForbid=userInfo.getString("sNoForbid", "");
		String userSig=userInfo.getString("userSig", "");
		ui.setUid(uid);
		ui.setUserName(userName);
		ui.setUserPass(userPass);
		ui.setCity(city);
		ui.setProvince(province);
		ui.setHeadPath(headPicPath);
		ui.setCredit(credit);
		ui.setNickName(nickName);
		ui.setSign(sign);
		ui.setSex(sex);
		ui.setChildId(childId);
		ui.setChildName(childName);
		ui.setChildSex(childSex);
		ui.setChildBirthday(childBirthday);
		ui.setSchoolName(schoolName);
		ui.setType(type);
		ui.setUserId(userId);
		ui.setYJ(yj);
		ui.setContUrl(cont_url);
		ui.setILockGroup(iLockGroup);
		ui.setSGroupId(sGroupId);
		ui.setIPrivateChat(iPrivateChat);
		ui.setSForbidGroupId(sForbidGroupId);
		ui.setSNoForbid(sNoForbid);
		ui.setUserSig(userSig);
		return ui;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	public void setPhone(String user_id,String channel_id)
	{
		SharedPreferences phone = getSharedPreferences("phone", MODE_PRIVATE);
		SharedPreferences.Editor spEdit = phone.edit();
		spEdit.putString("user_id",user_id);
		spEdit.putString("channel_id",channel_id);
		spEdit.commit();
	}
	/**
	 * Index 0 holds user_id and index 1 holds channel_id; each is an empty string if setPhone
	 * never ran.
	 */
	public String[] getPhone()
	{
		SharedPreferences phone =	getSharedPreferences("phone", MODE_PRIVATE);	
		String[] phoneMsg = new String[2];
		String user_id=phone.getString("user_id", "");			
		String channel_id=phone.getString("channel_id", "");
		phoneMsg[0]=user_id;
		phoneMsg[1]=channel_id;
		return phoneMsg;
	}
	/**
	 * Stores one string flag under isInstall, replacing any earlier value.
	 */
	public void setInstall(String msg)
	{
		SharedPreferences isInstall = getSharedPreferences("install", MODE_PRIVATE);
		SharedPreferences.Editor installEdit = isInstall.edit();
		installEdit.putString("isInstall",msg);
		installEdit.commit();
	}
	/**
	 * Returns an empty string until setInstall has been called.
	 */
	public String getInstall()
	{
		SharedPreferences isInstall = getSharedPreferences("install", MODE_PRIVATE);
		String message = isInstall.getString("isInstall", "");
		return message;
	}
}
