/*
 * One shared store over the FinalDb database "xxt", plus an in-memory map of entities. save writes
 * through FinalDb and records the object in the map. get reads the map first, falls back to the
 * database and caches what it finds. The other methods pass straight through to FinalDb.
 */
package model;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalDb;

/**
 * The app's local store: the database "xxt" through FinalDb, and a map of the entities that get
 * and save have seen, keyed by class name and key.
 */
public class MomeryModel {
	private static MomeryModel momeryModel;
	private FinalDb db;
	/**
	 * Keys join the class name and the entity key, so key 12 of vo.NoticeType becomes
	 * "vo.NoticeType12". ConcurrentHashMap holds no null values, which is why get stores only rows
	 * it found.
	 */
	private Map<String, Object> map = new ConcurrentHashMap<String, Object>();

	private MomeryModel(Context context) {
		db = FinalDb.create(context, "xxt");
	}

	/**
	 * Synchronized so that threads calling at the same moment still share one instance.
	 */
	public static synchronized MomeryModel getinstance(Context context) {
		if (momeryModel == null)
			momeryModel = new MomeryModel(context);
		return momeryModel;
	}

	public FinalDb getDb() {
		return db;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	/** Inserts the entity, or updates its row when the key is stored already. */
	public void save(Object o) {
		Object key = db.getId(o);
		// Looks the key up first, choosing an insert for a new key and an update for a stored one.
		if (db.findById(key, o.getClass()) == null)
			db.save(o);
		else
			db.update(o);
		// The map then holds this object, so a later get returns it without a query.
		map.put(o.getClass().getName() + key, o);
	}

	/** Inserts a notice only when its key is new, so a stored one keeps its flags. */
	public void saveNotUpdate_detail(Object notice) {
		// The map is left untouched here.
		if (db.findById(db.getId(notice), notice.getClass()) == null)
			db.save(notice);
	}

	public <T> List<T> getEntityListByWhere(Class<T> clazz, String where,
			String orderBy) {
		return db.findAllByWhere(clazz, where, orderBy);
	}

	/** The first row that matches, or null. */
	public <T> T getFromDataBase(Class<T> clazz, String where) {
		List<T> list = db.findAllByWhere(clazz, where);
		// Returns null when nothing matches, so an empty result is never indexed.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The entity of that key, from the map or else the database; null when there is none. */
	public <T> T get(Class<T> clazz, Object key) {
		// The map is checked first, so an object saved earlier comes back as that same instance.
		Object o = map.get(clazz.getName() + key);
		if (o == null) {
			o = db.findById(key, clazz);
			if (o != null)
				map.put(clazz.getName() + key, o);
		}
		return clazz.cast(o);
	}

	public boolean tableIsExist(Class<?> clazz) {
		return db.tableIsExist(clazz);
	}

	/** Drops every table (logout). */
	public void dropTable() {
		db.dropDb();
	}
}
