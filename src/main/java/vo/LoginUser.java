/*
 * Plain bean for the signed-in account: the entered credentials, the session token and its time,
 * the role code idtype, sid and the display name. The afinal database layer keys it by uid, so
 * saving it again for the same uid updates that row rather than adding one.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * The logged-in account, stored at login. Its key is the uid, which getId() also gives.
 */
public class LoginUser {
	private String loginusername;
	private String loginpassword;
	private String tokenkey;
	private String tokentime;
	private String idtype;
	private String sid;
	@Id
	private String uid;
	private String name;

	public String getLoginusername() {
		return loginusername;
	}

	public void setLoginusername(String loginusername) {
		this.loginusername = loginusername;
	}

	public String getLoginpassword() {
		return loginpassword;
	}

	public void setLoginpassword(String loginpassword) {
		this.loginpassword = loginpassword;
	}

	public String getTokenkey() {
		return tokenkey;
	}

	public void setTokenkey(String tokenkey) {
		this.tokenkey = tokenkey;
	}

	public String getTokentime() {
		return tokentime;
	}

	public void setTokentime(String tokentime) {
		this.tokentime = tokentime;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Alias of getUid with no field of its own, so setUid changes both results at once.
	 */
	public String getId() {
		return uid;
	}
}
