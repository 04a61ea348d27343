// Stand-in for the school platform's server: the plain records it keeps in memory.
package server;

import java.util.ArrayList;
import java.util.List;

/** Plain records of the school's state. */
class Records {
	/** A teacher (idtype "3") or a parent (idtype "2"); pwd is the lower-case md5 hex. */
	static class User {
		String uid, login, pwd, idtype, name;
		String sex = "1", mobile = "", mobileshow = "1", email = "", emailshow = "1";
		String phone = "", address = "", pic = "";

		User(String uid, String login, String pwd, String idtype, String name,
				String mobile, String email) {
			this.uid = uid;
			this.login = login;
			this.pwd = pwd;
			this.idtype = idtype;
			this.name = name;
			this.mobile = mobile;
			this.email = email;
		}
	}

	static class Student {
		String id, name, classId, parentId, pic = "";

		Student(String id, String name, String classId, String parentId) {
			this.id = id;
			this.name = name;
			this.classId = classId;
			this.parentId = parentId;
		}
	}

	/** A grade (pid "0") or a class (pid = its grade's id). */
	static class Group {
		String id, name, pid;

		Group(String id, String name, String pid) {
			this.id = id;
			this.name = name;
			this.pid = pid;
		}
	}

	/** A teacher's frequent group of students (getgroups group_type 1). */
	static class Frequent {
		String id, name, ownerUid;
		List<String> studentIds = new ArrayList<String>();
	}

	/** One recipient's copy of a notice; the sender keeps a copy too. */
	static class Notice {
		int id;
		String ownerUid, senderUid, typeId, title, content;
		long time;
	}

	static class Post {
		int id;
		String uid, content;
		long time;
		List<String> pics = new ArrayList<String>();
		List<String> thumbUids = new ArrayList<String>();
		List<Long> thumbTimes = new ArrayList<Long>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		int id;
		String uid, content;
		long time;
	}
}
