/*
 * A user's profile row in the Bmob store, tied to an account by userId and saved and read as a
 * whole through the inherited BmobObject calls. Birth year, month and day are strings, as in
 * Birthday, and the contact and place fields are free text. show is a plain boolean flag and pic
 * an optional stored file. No field is checked here, so callers must check values themselves.
 */
package com.valsanex.birthday.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 用户的个人信息，以userId关联到账号；show为true时可被同一天生日的用户看到
 */
public class UserInfo extends BmobObject {
	private String userId;
	private String nickname;
	private String sex;
	private String year;
	private String month;
	private String day;
	private String qq;
	private String phone;
	private String province;
	private String city;
	private String district;
	/**
	 * Defaults to false for a new object, so a profile stays hidden until setShow(true) is called.
	 */
	private boolean show;
	private BmobFile pic;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public BmobFile getPic() {
		return pic;
	}

	public void setPic(BmobFile pic) {
		this.pic = pic;
	}
}
