/*
 * Holds one parsed post as strings for the list and detail screens; getList fills it and the two
 * screens read it. toString prints every field for debug output.
 */
package com.dorrelix.wbshow;

public class TencentWeibo {
	   private String location;//地址
	   private String https_head;//头像
	   private String nick;//昵称
	   /**
	    * Seconds since the epoch as text; readers multiply by 1000 before formatting.
	    */
	   private String storetime;//发布时间
	   /**
	    * JSON array text or null; readers strip it down to one URL before loading.
	    */
	   private String image;//图片
	   private String origtext;//微博内容
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHttps_head() {
		return https_head;
	}

	public void setHttps_head(String https_head) {
		this.https_head = https_head;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getStoretime() {
		return storetime;
	}

	public void setStoretime(String storetime) {
		this.storetime = storetime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOrigtext() {
		return origtext;
	}

	public void setOrigtext(String origtext) {
		this.origtext = origtext;
	}

	@Override
	public String toString() {
		return "TencentWeibo [location=" + location + ", https_head=" + https_head
				+ ", nick=" + nick + ", storetime=" + storetime + ", image="
				+ image + ", origtext=" + origtext + "]";
	}

}
