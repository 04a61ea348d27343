/*
 * Plain bean for one address-book entry, stored by the afinal database layer under its annotated
 * key. It keeps raw and display forms of the mobile number and email, a picture URL, a first
 * character, and the uid and idtype the key is built from. Nothing in the class builds or checks
 * that key, so callers must set contactid themselves.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A contact book row; the key is the server id with the idtype appended.
 */
public class Contacts {
	/**
	 * Because the key combines server id and idtype, the same server id under two idtypes gives
	 * two distinct rows.
	 */
	@Id
	private String contactid;
	private String name;
	private String mobile;
	/**
	 * Paired with mobile: the class keeps both values and never derives one from the other, so
	 * each must be set separately.
	 */
	private String mobileshow;
	private String email;
	private String emailshow;
	private String imageUrl;
	private String firstChar;
	private String uid;
	private String idtype;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobileshow() {
		return mobileshow;
	}

	public void setMobileshow(String mobileshow) {
		this.mobileshow = mobileshow;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailshow() {
		return emailshow;
	}

	public void setEmailshow(String emailshow) {
		this.emailshow = emailshow;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}
}
