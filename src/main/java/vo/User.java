/*
 * Plain bean for the current user's profile as stored by the afinal database layer. It carries uid
 * and idtype separately as well as the combined key, plus name, sex, contact details with display
 * forms, address and picture. Nothing here keeps uididtype in step with uid and idtype; whoever
 * fills the bean must set all three.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * The profile of the logged-in user; the key is uid with idtype appended.
 */
public class User {
	/**
	 * Because the key joins uid and idtype, the same uid under two roles gives two separate rows.
	 */
	@Id
	private String uididtype;
	private String uid;
	private String idtype;
	private String name;
	private String sex;
	/**
	 * Field and accessors use the spelling moble, so any code that maps this bean by name must use
	 * that spelling.
	 */
	private String moble;
	private String mobleshow;
	private String email;
	private String emailshow;
	private String phone;
	private String address;
	private String pic;

	public String getUididtype() {
		return uididtype;
	}

	public void setUididtype(String uididtype) {
		this.uididtype = uididtype;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMoble() {
		return moble;
	}

	public void setMoble(String moble) {
		this.moble = moble;
	}

	public String getMobleshow() {
		return mobleshow;
	}

	public void setMobleshow(String mobleshow) {
		this.mobleshow = mobleshow;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
