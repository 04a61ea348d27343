/*
 * Holds one message-box entry per notice type, id type and user, mapped to a SQLite table through
 * afinal's @Id and @Transient annotations. Plain getters and setters carry the read and delete
 * flags and the newest message's id, title and times; getId builds the row key and toString logs a
 * few fields.
 */
package vo;

import config.UserConfig;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 消息推送接收的消息类型
 */
public class ReceiveNoticetype {
	// 记录 消息是否已读(已读 1 未读0)
	private String hasRead;

	public String getNotifysid() {
		return notifysid;
	}

	public void setNotifysid(String notifysid) {
		this.notifysid = notifysid;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	// 记录 消息是否已删除(已删除 1/未删除0)
	private String hasDelete;
	@Transient
	private String notifysid;
	private String senderid;
	/**
	 * idtype has package access, so code in package vo can read it directly as well as through
	 * getIdtype.
	 */
	String idtype;

	@Id
	private String id; // 以noticetypeId、idtype和账号userId区分的消息盒子信息
	private String userId;

	/**
	 * 对应 pushService idtype--索引
	 */
	private String noticetypeId;
	private String noticetypeName;

	// 如果noticetypePic=0或null使用本地图片
	private String noticetypePic;
	private String newNoticetime;// 当前新消息的时间--显示用

	private String newNoticeId;// 当前新消息的ID
	private String newNoticeTitle;// 当前新消息的 标题
	private String newNoticMStime; // 当前新消息时间点 毫秒--比较用

	public String getHasDelete() {
		return hasDelete;
	}

	public void setHasDelete(String hasDelete) {
		this.hasDelete = hasDelete;
	}

	public String getId() {
		// The key is rebuilt from three fields on every call, so a value passed to setId does not
		// change it; for example noticetypeId "5", idtype "2" and userId "u1" give "5-2-u1", and
		// an unset field appears as the text "null".
		return noticetypeId+"-"+idtype+"-"+userId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticetypeId() {
		return noticetypeId;
	}

	public void setNoticetypeId(String noticetypeId) {
		this.noticetypeId = noticetypeId;
	}

	public String getNoticetypeName() {
		return noticetypeName;
	}

	public void setNoticetypeName(String noticetypeName) {
		this.noticetypeName = noticetypeName;
	}

	public String getNoticetypePic() {
		return noticetypePic;
	}

	public void setNoticetypePic(String noticetypePic) {
		this.noticetypePic = noticetypePic;
	}

	public String getNewNoticetime() {
		return newNoticetime;
	}

	public void setNewNoticetime(String newNoticetime) {
		this.newNoticetime = newNoticetime;
	}

	public String getNewNoticeId() {
		return newNoticeId;
	}

	public void setNewNoticeId(String newNoticeId) {
		this.newNoticeId = newNoticeId;
	}

	public String getNewNoticeTitle() {
		return newNoticeTitle;
	}

	public void setNewNoticeTitle(String newNoticeTitle) {
		this.newNoticeTitle = newNoticeTitle;
	}

	public String getNewNoticMStime() {
		return newNoticMStime;
	}

	public void setNewNoticMStime(String newNoticMStime) {
		this.newNoticMStime = newNoticMStime;
	}

	@Override
	public String toString() {
		
		// These lines log the stored id field rather than getId(); the returned string is still
		// Object's default class-and-hash form.
		UserConfig.p(this, "id======" + id);
		UserConfig.p(this, "noticetypeId======" + noticetypeId);
		UserConfig.p(this, "noticetypeName======" + noticetypeName);
		return super.toString();
	}
	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}
}
