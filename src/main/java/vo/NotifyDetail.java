/*
 * Plain bean for one received notice as kept by the afinal database layer, keyed by noticeid.
 * Besides title, content, image and link, it carries the type id and type name, the sender's
 * contact fields, per-user flags and the owning account. Every value, the flags and the
 * millisecond time included, is a String, so comparisons and sorting must parse or compare text
 * explicitly.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A received notice. MStime is its time in milliseconds; hasRead and hasDelete are "1" or "0".
 */
public class NotifyDetail {
	/**
	 * Key is noticeid alone, so one notice id is stored once whatever userId or idtype it carries.
	 */
	@Id
	private String noticeid;
	private String noticetypeid;
	private String noticetypeName;
	private String title;
	private String content;
	private String img;
	private String link;
	private String time;
	/**
	 * Milliseconds as text: string order only matches numeric order when all values have the same
	 * number of digits. For example, "999" sorts after "1000".
	 */
	private String MStime;
	private String teachermobile;
	private String teacheremail;
	/**
	 * Compared as text against "1" or "0"; a null here matches neither value.
	 */
	private String hasRead;
	private String hasDelete;
	private String userId;
	private String idtype;

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getNoticetypeid() {
		return noticetypeid;
	}

	public void setNoticetypeid(String noticetypeid) {
		this.noticetypeid = noticetypeid;
	}

	public String getNoticetypeName() {
		return noticetypeName;
	}

	public void setNoticetypeName(String noticetypeName) {
		this.noticetypeName = noticetypeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMStime() {
		return MStime;
	}

	public void setMStime(String MStime) {
		this.MStime = MStime;
	}

	public String getTeachermobile() {
		return teachermobile;
	}

	public void setTeachermobile(String teachermobile) {
		this.teachermobile = teachermobile;
	}

	public String getTeacheremail() {
		return teacheremail;
	}

	public void setTeacheremail(String teacheremail) {
		this.teacheremail = teacheremail;
	}

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public String getHasDelete() {
		return hasDelete;
	}

	public void setHasDelete(String hasDelete) {
		this.hasDelete = hasDelete;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}
}
