/*
 * Bean for one class-wall post: author fields, text, pictures as a JSON string, server counts, and
 * the likes and comments attached to it. Unlike the stored beans it has no key annotation. Its
 * counts are text, not numbers.
 */
package vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A post on the class wall. time is milliseconds as text; pic is a JSON array of URLs.
 */
public class Yuandi {
	private String id;
	private String uid;
	private String name;
	private String userpic;
	private String time;
	private String content;
	private String pic;
	private String dbid;
	/**
	 * Both counts are independent of the sizes of thumbList and commentList; a server count and
	 * the loaded list can differ.
	 */
	private String thumb_count;
	private String comment_count;
	/**
	 * Both lists start empty rather than null, so a freshly built post can be iterated at once.
	 * The setters can still put null or a shared list in their place.
	 */
	private List<YuandiThumb> thumbList = new ArrayList<YuandiThumb>();
	private List<YuandiComment> commentList = new ArrayList<YuandiComment>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDbid() {
		return dbid;
	}

	public void setDbid(String dbid) {
		this.dbid = dbid;
	}

	public String getThumb_count() {
		return thumb_count;
	}

	public void setThumb_count(String thumb_count) {
		this.thumb_count = thumb_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public List<YuandiThumb> getThumbList() {
		return thumbList;
	}

	public void setThumbList(List<YuandiThumb> thumbList) {
		this.thumbList = thumbList;
	}

	public List<YuandiComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<YuandiComment> commentList) {
		this.commentList = commentList;
	}
}
