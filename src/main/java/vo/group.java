/*
 * Bean for one selectable recipient entry in the notice target lists, stored by the afinal
 * database layer. It carries a class id, name, member count, pid, a students string, the owning
 * uid, and two flags: ischeck holds the current selection and innormal is part of the key.
 */
package vo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A class, group or student that a notice can go to; the key joins classid and innormal.
 */
public class group {
	/**
	 * Key combining classid and innormal, so one classid can appear as two rows, one per innormal
	 * value.
	 */
	@Id
	private String classidandinnormal;
	private String classid;
	private String name;
	/**
	 * A primitive int defaults to 0, whereas the String fields default to null.
	 */
	private int num;
	private String pid;
	private String students;
	private String classname;
	private String uid;
	private boolean ischeck;
	private boolean innormal;

	public String getClassidandinnormal() {
		return classidandinnormal;
	}

	public void setClassidandinnormal(String classidandinnormal) {
		this.classidandinnormal = classidandinnormal;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getStudents() {
		return students;
	}

	public void setStudents(String students) {
		this.students = students;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public boolean isInnormal() {
		return innormal;
	}

	public void setInnormal(boolean innormal) {
		this.innormal = innormal;
	}
}
