/*
 * Holds two-level school and class data from a single shared instance created by getInstance,
 * which keeps the Context from its first call. Entries in parentList and allchildList match by
 * index: parent i is a map with key "parent", and child list i holds maps with key "child".
 * initData appends sample entries each time it runs, so calling it twice doubles the lists.
 */
package cn.qy.xxt.create;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储选择班级的数据
 */
public class ClassListModel {

	/**
	 * 二级班级列表属性
	 */
	private List<Map<String, Object>> parentList;
	private ArrayList<ArrayList<HashMap<String, Object>>> allchildList;

	public List<Map<String, Object>> getParentList() {
		return parentList;
	}

	public void setParentList(List<Map<String, Object>> parentList) {
		this.parentList = parentList;
	}

	public ArrayList<ArrayList<HashMap<String, Object>>> getAllchildList() {
		return allchildList;
	}

	public void setAllchildList(ArrayList<ArrayList<HashMap<String, Object>>> allchildList) {
		this.allchildList = allchildList;
	}
	
	/**
	 * 虚假数据
	 */
	public void initData() {
		// Adds 7 schools with 12 classes each; for example, j=2, i=5 gives the child text
		// "学校通2(5班)" in child list 2.
		for (int j = 0; j < 7; j++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("parent", " 学校通" + j);
			parentList.add(item);

			ArrayList<HashMap<String, Object>> childlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < 12; i++) {
				HashMap<String, Object> childitem = new HashMap<String, Object>();
				childitem.put("child", "学校通" + j + "(" + i + "班)");
				childlist.add(childitem);
			}
			allchildList.add(childlist);
		}
	}

	/**
	 * 单例模式
	 */
	private static ClassListModel model;
	private Context context;

	private ClassListModel(Context context) {
		this.context = context;
		// Both lists are created here, so initData can append without null checks.
		parentList = new ArrayList<Map<String, Object>>();
		allchildList = new ArrayList<ArrayList<HashMap<String, Object>>>();
	}

	public static ClassListModel getInstance(
			Context context) {
		// Only the first caller's Context is stored; later contexts passed to getInstance are
		// ignored.
		if (model == null) {
			model = new ClassListModel(context);
		}
		return model;
	}
}
