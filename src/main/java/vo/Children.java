/*
 * Plain bean for one child record, stored through the afinal database layer. All fields are free
 * text, and the setters do no checks.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A child of a parent (parentid is the parent's uid).
 */
public class Children {
	/**
	 * Table key: saving a second Children with an equal childid targets the same row, not a new
	 * one.
	 */
	@Id
	private String childid;
	private String parentid;
	private String childname;
	private String childpic;
	private String school;
	private String classname;

	public String getChildid() {
		return childid;
	}

	public void setChildid(String childid) {
		this.childid = childid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getChildpic() {
		return childpic;
	}

	public void setChildpic(String childpic) {
		this.childpic = childpic;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
