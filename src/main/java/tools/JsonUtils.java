/*
 * Turns server JSON replies into value objects for contacts, notice groups, notice types, wall
 * posts, the user profile, received notice types and notice details. Each parse method reads the
 * "msg" member of the reply, walks its array, builds objects one by one and saves each through the
 * MomeryModel singleton, so items saved before a failure stay stored. Most methods also fill a
 * caller-supplied list, and several clear that list first, so they replace its contents rather
 * than append. Group rows are looked up and saved under a key built from the id plus the innormal
 * flag, for example "ng5true", so a later parse of the same id reuses the stored row.
 */
package tools;

import android.content.Context;
import android.database.DatabaseUtils;

import cn.qy.xxt.yuandi.MyYuandiModel;
import cn.qy.xxt.yuandi.YuandiModel;

import config.UserConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.MomeryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vo.Children;
import vo.Contacts;
import vo.LoginUser;
import vo.NoticeType;
import vo.NotifyDetail;
import vo.ReceiveNoticetype;
import vo.User;
import vo.Yuandi;
import vo.YuandiComment;
import vo.YuandiThumb;
import vo.group;

public class JsonUtils {
	/**
	 * Used for MomeryModel access in the methods that take no context of their own
	 * (parsejsonTocontact and parsejson_getNoticeDetail); the other methods take a context
	 * parameter that shadows this field.
	 */
	Context context;
	private SimpleDateFormat simpleDateFormat;
	public JsonUtils(Context context) {
		this.context = context;
		// Parses the wall "time" strings into milliseconds, read in the device's default time
		// zone; only parsejsonToYuandi uses it.
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析通讯录的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonTocontact(String jsonString,
			ArrayList<Contacts> contactviewNodes, LoginUser loginUser)
			throws JSONException {
		// Malformed JSON or a missing key throws JSONException to the caller; contacts saved and
		// added before the failing one stay in the database and in the list.
		JSONObject jsonobject = new JSONObject(jsonString);

		JSONArray jsoncontacts = jsonobject.getJSONObject("msg").getJSONArray(
				"contacts");
		for (int i = 0; i < jsoncontacts.length(); i++) {
			Contacts contactsvo = new Contacts();
			JSONObject contacts = jsoncontacts.getJSONObject(i);
			// The login idtype is appended to the server id, so the same contact seen under two
			// identity types gets two ids; for example contactid "15" with idtype 2 becomes "152".
			contactsvo.setContactid(contacts.getString("contactid")
					+ loginUser.getIdtype());
			contactsvo.setEmail(contacts.getString("email"));
			contactsvo.setEmailshow(contacts.getString("emailshow"));
			contactsvo.setMobile(contacts.getString("mobile"));
			contactsvo.setMobileshow(contacts.getString("mobileshow"));
			contactsvo.setName(contacts.getString("name"));
			contactsvo.setImageUrl(contacts.getString("pic"));
			contactsvo.setUid(loginUser.getUid());
			contactsvo.setIdtype(loginUser.getIdtype());
			// Only the first character of the name is converted to pinyin, and the first letter of
			// that result becomes the index letter; an empty name throws here and ends the loop.
			String pyname = pinyin4j.makeStringByStringSet(pinyin4j
					.getPinyin(contactsvo.getName().substring(0, 1)));
			contactsvo.setFirstChar(pyname.substring(0, 1));
			MomeryModel.getinstance(context).save(contactsvo);
			contactviewNodes.add(contactsvo);
		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析发布通知所有分组的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToAllgroup(String jsonString, Context context,
			List<group> group, ArrayList<ArrayList<group>> children,
			LoginUser loginUser) throws JSONException {
		// Only parsing the string itself can throw to the caller; any failure inside the try below
		// ends the loop quietly and keeps what was parsed so far.
		JSONObject jsonobject = new JSONObject(jsonString);
		// Both outputs are cleared, so after the call they hold only this response.
		group.clear();
		children.clear();
		ArrayList<group> templist = new ArrayList<group>();
		try {
			JSONObject jsonmsg = jsonobject.getJSONObject("msg");
			String schoolname = jsonmsg.getString("school");
			// A school node with classid and pid "-2" is saved but never added to the group list.
			// Its key is built from the uid rather than the classid, e.g. uid "7" with innormal
			// false gives "7-2false".
			group schoolGroup = new group();
			schoolGroup.setName(schoolname);
			schoolGroup.setClassid("-2");
			schoolGroup.setPid("-2");
			schoolGroup.setClassidandinnormal(loginUser.getUid() + "-2"
					+ schoolGroup.isInnormal());
			schoolGroup.setUid(loginUser.getUid());
			MomeryModel.getinstance(context).save(schoolGroup);

			JSONArray jsa = jsonmsg.getJSONArray("group");

			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jsongroup = jsa.getJSONObject(i);
				group g = new group();
				g.setClassid(jsongroup.getString("classid"));
				g.setName(jsongroup.getString("name"));
				g.setNum(jsongroup.getInt("num"));
				g.setPid(jsongroup.getString("pid"));
				g.setStudents(jsongroup.getString("students"));
				g.setIscheck(false);
				g.setUid(loginUser.getUid());
				// The key is the classid plus whatever innormal flag the new group holds, since it
				// is not set here; e.g. classid "31" with false gives "31false".
				g.setClassidandinnormal(g.getClassid() + g.isInnormal());
				// A pid of "0" marks a top-level group; every other group waits in templist until
				// it is attached under its parent below.
				if (g.getPid().equals("0"))
					group.add(g);
				else
					templist.add(g);
				// If the save throws, the same group is written with update instead, so a repeated
				// download still refreshes stored rows.
				try {
					MomeryModel.getinstance(context).getDb().save(g);
				} catch (Exception e) {
					MomeryModel.getinstance(context).getDb().update(g);
				}
			}
		} catch (Exception e) {

		}

		// Only the first position is checked: a top-level group with classid "-1" at the front is
		// moved to the end of the list.
		if (group.size() != 0) {
			if (group.get(0).getClassid().equals("-1")) {
				group ptemp = group.get(0);
				group.remove(0);
				group.add(ptemp);
			}
		}
		// This runs even if parsing stopped early. Each top-level group gets its own child list at
		// the same index, so children.get(i) belongs to group.get(i). A child is attached when its
		// pid equals the parent's classid, and a child whose parent is not in the list is dropped.
		for (int i = 0; i < group.size(); i++) {
			group parentgroup = group.get(i);

			ArrayList<group> list = new ArrayList<group>();
			children.add(list);
			for (int j = 0; j < templist.size(); j++) {
				group childGroup = templist.get(j);
				if (parentgroup.getClassid().equals(childGroup.getPid())) {

					children.get(i).add(childGroup);
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析发布通知所有常用分组的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToNormalgroup(String jsonString, Context context,
			List<group> group, ArrayList<ArrayList<group>> children,
			LoginUser loginUser) throws JSONException {
		// Malformed JSON throws to the caller; a missing key inside the try ends parsing and keeps
		// the groups already added.
		JSONObject jsonobject = new JSONObject(jsonString);
		group.clear();
		children.clear();
		ArrayList<group> templist = new ArrayList<group>();
		try {
			JSONObject jsonmsg = jsonobject.getJSONObject("msg");
			JSONArray jsa = jsonmsg.getJSONArray("group");
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jsongroup = jsa.getJSONObject(i);
				group g = new group();
				// The "ng" prefix keeps these ids apart from class ids in the stored keys; groupid
				// "5" becomes classid "ng5" and key "ng5true".
				g.setClassid("ng" + jsongroup.getString("groupid"));
				g.setName(jsongroup.getString("groupname"));
				g.setPid(jsongroup.getString("pid"));
				g.setIscheck(false);
				g.setInnormal(true);
				g.setUid(loginUser.getUid());
				g.setClassidandinnormal(g.getClassid() + g.isInnormal());
				group.add(g);
				MomeryModel.getinstance(context).save(g);
				ArrayList<group> studentlist = new ArrayList<group>();
				// One student list is added per group, in the same order and before its students
				// are parsed, so the indexes of group and children match even if a student fails.
				children.add(studentlist);
				JSONArray jsonArray = jsongroup.getJSONArray("student");
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonstudent = jsonArray.getJSONObject(j);
					String classid = jsonstudent.getString("studentid");
					// The lookup key is studentid plus true, the same value set as
					// classidandinnormal below, so a student seen before reuses its stored row and
					// is then overwritten with this group's data.
					group student = MomeryModel.getinstance(context)
							.get(group.class, classid + true);
					if (student == null)
						student = new group();
					student.setName(jsonstudent.getString("studentname"));
					student.setStudents(jsonstudent.getString("studentid"));
					student.setClassid(jsonstudent.getString("studentid"));
					// The pid links the student to this normal group's "ng" id. A student who
					// appears in several groups shares one stored row, so that row keeps the pid
					// of the last group parsed.
					student.setPid(g.getClassid());
					student.setInnormal(true);
					student.setIscheck(false);
					student.setClassidandinnormal(student.getClassid()
							+ student.isInnormal());
					student.setUid(loginUser.getUid());
					MomeryModel.getinstance(context).save(student);
					studentlist.add(student);
				}
			}
		} catch (Exception e) {

		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析发布通知搜索分组的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToSearchgroup(String jsonString, Context context,
			List<group> group, LoginUser loginUser) throws JSONException {
		// The output list is cleared first; malformed JSON throws, and a failure on any result
		// ends the loop and keeps the earlier ones.
		JSONObject jsonobject = new JSONObject(jsonString);
		group.clear();
		try {
			// Here "msg" is itself the array of matching students, not an object.
			JSONArray jsonmsg = jsonobject.getJSONArray("msg");

			for (int i = 0; i < jsonmsg.length(); i++) {
				JSONObject jsb = jsonmsg.getJSONObject(i);
				String classid = jsb.getString("studentid");
				// This uses the same studentid+true key as the normal-group students, so a search
				// hit updates the same stored row and adds the class name to it.
				group g = MomeryModel.getinstance(
						context).get(group.class, classid + true);
				if (g == null)
					g = new group();

				g.setClassid(jsb.getString("studentid"));
				g.setStudents(jsb.getString("studentid"));
				g.setName(jsb.getString("name"));
				g.setClassname(jsb.getString("class"));
				g.setInnormal(true);
				g.setUid(loginUser.getUid());

				g.setClassidandinnormal(g.getClassid() + g.isInnormal());

				group.add(g);
				MomeryModel.getinstance(context).save(g);
			}
		} catch (Exception e) {

		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析消息发布的通知类别的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToNotifyType(String jsonString, Context context,
			List<NoticeType> nt) throws JSONException {
		// The type list is cleared first; each type is saved before it is added, and a failure on
		// one entry ends the loop.
		JSONObject jsonobject = new JSONObject(jsonString);
		nt.clear();
		try {
			JSONArray jsonmsg = jsonobject.getJSONArray("msg");

			for (int i = 0; i < jsonmsg.length(); i++) {
				JSONObject jsb = jsonmsg.getJSONObject(i);
				NoticeType g = new NoticeType();

				g.setId(jsb.getString("noticeid"));
				g.setName(jsb.getString("name"));
				MomeryModel.getinstance(context).save(g);

				nt.add(g);
			}
		} catch (Exception e) {

		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析信息墙的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToYuandi(String jsonString, Context context,
			List<Yuandi> yudi, String stampid, String isMyself,
			LoginUser loginUser) {
		// The list is cleared and the JSON is parsed inside the try, so a non-JSON reply such as
		// "false" only prints a trace and leaves the list empty before the cache fallback below.
		yudi.clear();
		try {
			JSONObject jsonobject = new JSONObject(jsonString);
			JSONArray jsonmsg = jsonobject.getJSONArray("msg");
			for (int i = 0; i < jsonmsg.length(); i++) {
				Yuandi g = new Yuandi();
				JSONObject jsb = jsonmsg.getJSONObject(i);
				JSONObject info = jsb.getJSONObject("info");
				// The last array element counts as the newest post, and its id becomes the stamp
				// in MyYuandiModel for the user's own wall ("1") or in YuandiModel otherwise. The
				// stamp is set before the rest of that post is read, so it changes even if the
				// post then fails to parse.
				if (isMyself.equals("1")) {
					if (i == jsonmsg.length() - 1) {
						// 说明是最后一个，即是最新的，获取ID设置到配置类
						MyYuandiModel.getInstance(context).setStampid(
								Integer.parseInt(info.getString("id")));
					}
				} else {
					if (i == jsonmsg.length() - 1) {
						// 说明是最后一个，即是最新的，获取ID设置到配置类
						YuandiModel.getInstance(context).setStampid(
								Integer.parseInt(info.getString("id")));
					}
				}
				g.setName(info.getString("name"));
				g.setUid(info.getString("uid"));
				String timeString = info.getString("time");
				// The stored time is the epoch milliseconds as a string, so the cache query below
				// can sort by "time desc".
				long time = simpleDateFormat.parse(timeString).getTime();
				g.setTime(time + "");
				// The dbid combines the poster uid with the raw time text, e.g. "7_" followed by
				// the time string.
				g.setDbid(info.getString("uid") + "_" + info.getString("time"));
				g.setId(info.getString("id"));
				// The picture array is stored as its JSON text, not as separate rows.
				g.setPic(info.getJSONArray("pic").toString());
				g.setUserpic(info.getString("userpic"));
				g.setContent(info.getString("content"));
				JSONArray thumb = jsb.getJSONArray("thumb");
				for (int j = 0; j < thumb.length(); j++) {
					JSONObject thumbjsb = thumb.getJSONObject(j);
					YuandiThumb yuandiThumb = new YuandiThumb();
					yuandiThumb.setName(thumbjsb.getString("name"));
					yuandiThumb.setTime(thumbjsb.getString("time"));
					yuandiThumb.setUid(thumbjsb.getString("uid"));
					yuandiThumb.setYuandiid(g.getId() + "");
					// The thumb id is post id + "_" + uid, so one user's like on one post always
					// maps to the same id.
					yuandiThumb.setId(yuandiThumb.getYuandiid() + "_"
							+ yuandiThumb.getUid());
					MomeryModel.getinstance(context).save(yuandiThumb);
					g.getThumbList().add(yuandiThumb);
				}
				JSONArray comment = jsb.getJSONArray("comment");
				for (int j = 0; j < comment.length(); j++) {
					JSONObject commentjsb = comment.getJSONObject(j);
					YuandiComment yuandiComment = new YuandiComment();
					yuandiComment.setName(commentjsb.getString("name"));
					yuandiComment.setYuandiid(g.getId() + "");
					yuandiComment.setUid(commentjsb.getString("uid"));
					yuandiComment.setTime(commentjsb.getString("time"));
					yuandiComment.setContent(commentjsb.getString("content"));
					yuandiComment.setId(commentjsb.getString("id"));
					MomeryModel.getinstance(context).save(yuandiComment);
					g.getCommentList().add(yuandiComment);
				}
				// The post is saved only after all its thumbs and comments have been saved.
				MomeryModel.getinstance(context).save(g);
				yudi.add(g);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cache is used only when the reply is exactly "false" and stampid is "0". Cached
		// posts come newest first, limited to the login uid when isMyself is "1". Each post gets
		// its comments and thumbs back from the database by yuandiid, and its counts are taken
		// from those list sizes.
		if (jsonString.equals("false") && stampid.equals("0")) {
			// 服务器无数据且是首次加载，从本地数据库读取缓存
			ArrayList<Yuandi> yuandiList = null;
			if (isMyself.equals("1")) {
				yuandiList = (ArrayList) MomeryModel.getinstance(context)
						.getDb()
						.findAllByWhere(Yuandi.class,
								"uid = " + DatabaseUtils.sqlEscapeString(
										String.valueOf(loginUser.getUid())),
								"time desc");
			} else {
				yuandiList = (ArrayList) MomeryModel.getinstance(context).getDb()
						.findAll(Yuandi.class, "time desc");
			}

			for (int i = 0; i < yuandiList.size(); i++) {
				Yuandi yuandi = yuandiList.get(i);
				String messageid = yuandi.getId() + "";
				ArrayList<YuandiComment> commentslist = (ArrayList) MomeryModel
						.getinstance(context)
						.getDb()
						.findAllByWhere(YuandiComment.class,
								"yuandiid = " + DatabaseUtils.sqlEscapeString(messageid));
				yuandi.setCommentList(commentslist);
				yuandi.setComment_count(commentslist.size() + "");
				ArrayList<YuandiThumb> thumblist = (ArrayList) MomeryModel.getinstance(context)
						.getDb()
						.findAllByWhere(YuandiThumb.class,
								"yuandiid = " + DatabaseUtils.sqlEscapeString(messageid));
				yuandi.setThumbList(thumblist);
				yuandi.setThumb_count(thumblist.size() + "");
			}
			yudi.addAll(yuandiList);
		}
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析用户信息的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejsonToUser(String jsonString, Context context,
			LoginUser loginUser) throws JSONException {
		// Malformed JSON or a missing "msg" throws to the caller.
		JSONObject jsonobject = new JSONObject(jsonString);
		JSONArray jsonchildern = null;
		JSONObject jsonmsg = jsonobject.getJSONObject("msg");
		// The "children" array is optional; when it is absent, the stored children are left as
		// they are.
		try {
			jsonchildern = jsonmsg.getJSONArray("children");
		} catch (Exception e) {

		}
		User user = new User();

		if (jsonchildern != null) {
			// All stored children of this parent are deleted before the new ones are inserted, so
			// children no longer in the reply disappear.
			MomeryModel
					.getinstance(context)
					.getDb()
					.deleteByWhere(Children.class,
							"parentid = " + DatabaseUtils.sqlEscapeString(
									String.valueOf(loginUser.getUid())));
			for (int i = 0; i < jsonchildern.length(); i++) {
				JSONObject child = jsonchildern.getJSONObject(i);
				Children children = new Children();
				children.setParentid(loginUser.getUid());
				children.setChildid(child.getString("childid"));
				children.setChildname(child.getString("childname"));
				children.setChildpic(child.getString("childpic"));
				children.setSchool(child.getString("school"));
				children.setClassname(child.getString("class"));
				MomeryModel.getinstance(context).save(children);
			}
		}
		// Unlike the children, any missing profile key below throws to the caller, after the
		// children have already been replaced.
		user.setUid(loginUser.getUid());
		user.setAddress(jsonmsg.getString("address"));
		user.setEmail(jsonmsg.getString("email"));
		user.setEmailshow(jsonmsg.getString("emailshow"));
		// The keys "moble" and "mobleshow" are read exactly as the server names them.
		user.setMoble(jsonmsg.getString("moble"));
		user.setMobleshow(jsonmsg.getString("mobleshow"));
		user.setName(jsonmsg.getString("name"));
		user.setPhone(jsonmsg.getString("phone"));
		user.setPic(jsonmsg.getString("pic"));
		user.setSex(jsonmsg.getString("sex"));
		// The user's key is uid plus idtype, so one uid under two identity types gives two rows.
		user.setUididtype(user.getUid() + loginUser.getIdtype());
		user.setIdtype(loginUser.getIdtype());
		MomeryModel.getinstance(context).save(user);
	}

	// ----------------------------------------------------------------------------------------------
	// ---------------------这里执行解析接收通知类别的json工作---------------------
	// ----------------------------------------------------------------------------------------------
	public void parsejson_getNoticeType(String jsonString, Context context,
			String uid, final LoginUser loginUser) {
		// A parse error only prints a trace; jarr stays null and nothing is saved.
		JSONArray jarr = null;
		try {
			JSONObject jsb = new JSONObject(jsonString);
			jarr = jsb.getJSONObject("msg").getJSONArray("noticetype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jarr != null && jarr.length() >= 0) {
			UserConfig.p(this, "jarrde 长度======" + jarr.length());
			try {
				for (int i = 0; i < jarr.length(); i++) {
					// 遍历 jsonarry数组
					ReceiveNoticetype info = new ReceiveNoticetype();
					info.setNewNoticeId(jarr.getJSONObject(i).getString(
							"newsid"));
					String tString = jarr.getJSONObject(i).getString("newstime");
					// The server sends seconds, and adding "000" turns them into milliseconds; for
					// example "1400000000" becomes 1400000000000.
					tString = tString + "000";
					String typeid = jarr.getJSONObject(i).getString("typeid");
					long time = Long.parseLong(tString);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					Date date = new Date(time);
					String newstime = formatter.format(date);

					info.setNewNoticetime(newstime);
					info.setNewNoticMStime(time + "");
					info.setHasDelete("1");
					info.setUserId(uid);
					info.setNewNoticeTitle(jarr.getJSONObject(i).getString(
							"newstitle"));
					info.setNoticetypeId(typeid);
					info.setNotifysid(info.getNoticetypeId());
					info.setNoticetypeName(jarr.getJSONObject(i).getString(
							"typename"));
					String senderid = jarr.getJSONObject(i)
							.getString("senderid");
					info.setSenderid(senderid);
					info.setNoticetypePic(jarr.getJSONObject(i).getString(
							"typepic"));
					info.setIdtype(loginUser.getIdtype());
					// This finds the stored row for the same user, notice type and idtype; each
					// text value is quoted by sqlEscapeString.
					ReceiveNoticetype rp = MomeryModel
							.getinstance(context)
							.getFromDataBase(
									ReceiveNoticetype.class,
									"userId = " + DatabaseUtils.sqlEscapeString(uid)
											+ " and noticetypeId="
											+ DatabaseUtils.sqlEscapeString(typeid)
											+ " and idtype="
											+ DatabaseUtils.sqlEscapeString(
													String.valueOf(loginUser.getIdtype())));
					if (rp != null) {
						long storedTime = Long.parseLong(rp
								.getNewNoticMStime());

						// A newer time replaces the stored entry. hasRead is "0" when the login
						// user sent the notice and "1" otherwise.
						if (time > storedTime) {
							// 说明数据有更新

							if (loginUser.getUid().equals(senderid)) {
								info.setHasRead("0");
							} else
								info.setHasRead("1");

							MomeryModel.getinstance(context).save(info);
						} else {
							// When the time is not newer, only a changed type name is copied onto
							// the stored row, and the rest of that row stays as it was.
							if (!info.getNoticetypeName().equals(
									rp.getNoticetypeName())) {
								// 说明分类名称改变了，但还是保存
								rp.setNoticetypeName(info.getNoticetypeName());
								MomeryModel.getinstance(context).save(rp);
							}

						}
					} else {
						// No stored row yet, so the entry is saved with the same hasRead rule as
						// an update.
						if (loginUser.getUid().equals(senderid)) {
							info.setHasRead("0");
						} else
							info.setHasRead("1");

						MomeryModel.getinstance(context).save(info);
					}

				}
			} catch (Exception e) {
				// One bad entry ends the loop; entries saved before it stay stored.
				e.printStackTrace();
			}
		}
	}

	// 解析通知详情并保存，返回最后一条的时间（毫秒），失败返回0
	public long parsejson_getNoticeDetail(String jsonString, String uid,
			final LoginUser loginUser) {

		// info is kept outside the loop so that the last parsed notice is still available after
		// it.
		JSONArray jarr = null;
		NotifyDetail info = null;
		try {
			JSONObject jsb = new JSONObject(jsonString);

			jarr = jsb.getJSONArray("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long lastTime = 0;
		// A missing, malformed or empty "msg" array skips everything and returns 0.
		if (jarr != null && jarr.length() > 0) {
			UserConfig.p(this, "jarrde 长度======" + jarr.length());
			try {
				for (int i = 0; i < jarr.length(); i++) {
					// 遍历 jsonarry数组
					info = new NotifyDetail();
					info.setContent(jarr.getJSONObject(i).getString("content"));
					info.setImg(jarr.getJSONObject(i).getString("img"));
					info.setNoticeid(jarr.getJSONObject(i)
							.getString("noticeid"));
					info.setNoticetypeid(jarr.getJSONObject(i).getString(
							"noticetypeid"));
					info.setTeacheremail(jarr.getJSONObject(i).getString(
							"teacheremail"));
					info.setTeachermobile(jarr.getJSONObject(i).getString(
							"teachermobile"));
					info.setNoticetypeName(jarr.getJSONObject(i).getString(
							"noticetype"));
					String tString = jarr.getJSONObject(i).getString("time");
					tString = tString + "000";
					long time = Long.parseLong(tString);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					Date date = new Date(time);
					String newstime = formatter.format(date);
					info.setTime(newstime);

					info.setHasDelete("1");
					info.setHasRead("1");
					info.setUserId(uid);
					info.setMStime(time + "");

					info.setTitle(jarr.getJSONObject(i).getString("title"));
					info.setLink(jarr.getJSONObject(i).getString("link"));
					info.setIdtype(loginUser.getIdtype());

					// Each notice is stored through saveNotUpdate_detail, not through save.
					MomeryModel.getinstance(context)
							.saveNotUpdate_detail(info);
				}

				// The return value is the time of the last array element, not the largest time;
				// for "1400000000" it is 1400000000000.
				lastTime = Long.parseLong(info.getMStime());
			} catch (Exception e) {
				// Any failure returns 0 even though the notices before it were already saved.
				lastTime = 0;
			}
		}
		return lastTime;
	}


}
