/*
 * Bean for one like on a wall post, carrying the post id, the liker's uid and name, and a time.
 */
package vo;

/**
 * A like of a post; id is the post id and uid joined by "_".
 */
public class YuandiThumb {
	/**
	 * Since id joins post id and uid with "_", post 12 liked by uid 5 gives "12_5".
	 */
	private String id;
	private String yuandiid;
	private String uid;
	private String name;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYuandiid() {
		return yuandiid;
	}

	public void setYuandiid(String yuandiid) {
		this.yuandiid = yuandiid;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
