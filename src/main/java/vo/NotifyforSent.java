/*
 * Holds an outgoing notice in memory only: title, content, type, and the recipients as user ids
 * and class ids. The recipient lists are single Strings, so callers must agree on how several ids
 * are joined.
 */
package vo;

/**
 * A notice to send; not stored.
 */
public class NotifyforSent {
	private String title;
	private String content;
	private String noticetype;
	private String userids;
	private String classids;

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

	public String getNoticetype() {
		return noticetype;
	}

	public void setNoticetype(String noticetype) {
		this.noticetype = noticetype;
	}

	public String getUserids() {
		return userids;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

	public String getClassids() {
		return classids;
	}

	public void setClassids(String classids) {
		this.classids = classids;
	}
}
