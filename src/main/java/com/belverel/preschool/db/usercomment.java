/*
 * Plain Serializable holder for the six text columns that CommentDBHelper writes and reads, one
 * field per column. Every field starts null, and a null field is stored as SQL NULL through
 * ContentValues.
 */
package com.belverel.preschool.db;

import java.io.Serializable;

public class usercomment implements Serializable {

	private String uid = null;
	private String nickName = null;
	private String iconUrl = null;
	private String iconUpdate = null;
	private String info = null;
	private String type = null;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return this.uid;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return this.nickName;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}
	
	public void setIconUpdate(String iconUpdate) {
		this.iconUpdate = iconUpdate;
	}

	public String getIconUpdate() {
		return this.iconUpdate;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return this.info;
	}


}
