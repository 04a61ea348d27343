// Stand-in for afinal's FinalDb: one SQLite table a bean class, named by the class's full name with
// dots as underscores, made on first use. Columns are the fields that are not static, @Transient or
// lists; the key is the @Id field, else the field named id. Values go through getters and setters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class FinalDb {
	private SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null));
	}

	/** Plain insert; an existing key throws SQLiteConstraintException. */
	public void save(Object entity) {
		db.insertOrThrow(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		db.update(table(clazz), values(entity), key(clazz).getName() + "=?",
				new String[] { String.valueOf(read(entity, key(clazz))) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where,
			String orderBy) {
		String sql = "SELECT * FROM " + table(clazz);
		if (where != null)
			sql += " WHERE " + where;
		if (orderBy != null)
			sql += " ORDER BY " + orderBy;
		return query(clazz, sql, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "SELECT * FROM " + table(clazz)
				+ " WHERE " + key(clazz).getName() + "=?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	/**
	 * A SELECT gives its first row, or null when there is none; any other statement is executed
	 * and gives null.
	 */
	public DbModel findDbModelBySQL(String sql) {
		if (!sql.trim().toLowerCase().startsWith("select")) {
			db.execSQL(sql);
			return null;
		}
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			DbModel model = new DbModel();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				model.values.put(cursor.getColumnName(i), cursor.getString(i));
			return model;
		} finally {
			cursor.close();
		}
	}

	/** Whether the class's table exists; does not make it. */
	public boolean tableIsExist(Class<?> clazz) {
		Cursor cursor = db.rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { tableName(clazz) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/** Drops every table of the database. */
	public void dropDb() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table'"
						+ " AND name<>'android_metadata' AND name NOT LIKE 'sqlite_%'",
				null);
		try {
			while (cursor.moveToNext())
				names.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		for (String name : names)
			db.execSQL("DROP TABLE IF EXISTS " + name);
	}

	/** The key value of an entity, read as save and update read it. */
	public Object getId(Object entity) {
		return read(entity, key(entity.getClass()));
	}

	/** One row of findDbModelBySQL. */
	public static class DbModel {
		private HashMap<String, String> values = new HashMap<String, String>();

		public int getInt(String column) {
			String value = values.get(column);
			return value == null ? 0 : Integer.parseInt(value);
		}
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : columns(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i))
						continue;
					Class<?> type = f.getType();
					Object value;
					if (type == boolean.class || type == Boolean.class)
						value = cursor.getInt(i) != 0;
					else if (type == int.class || type == Integer.class)
						value = cursor.getInt(i);
					else if (type == long.class || type == Long.class)
						value = cursor.getLong(i);
					else
						value = cursor.getString(i);
					write(entity, f, value);
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** The table name, after making the table when it is missing. */
	private String table(Class<?> clazz) {
		Field key = key(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(tableName(clazz)).append(" (");
		List<Field> fields = columns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Class<?> type = f.getType();
			boolean integer = type == boolean.class || type == Boolean.class
					|| type == int.class || type == Integer.class
					|| type == long.class || type == Long.class;
			sql.append(i == 0 ? "" : ", ").append(f.getName())
					.append(integer ? " INTEGER" : " TEXT")
					.append(f.equals(key) ? " PRIMARY KEY" : "");
		}
		db.execSQL(sql.append(")").toString());
		return tableName(clazz);
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c
				.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class)
						|| List.class.isAssignableFrom(f.getType()))
					continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field key(Class<?> clazz) {
		Field named = null;
		for (Field f : columns(clazz)) {
			if (f.isAnnotationPresent(Id.class))
				return f;
			if (f.getName().equals("id"))
				named = f;
		}
		return named;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			Object value = read(entity, f);
			if (value == null)
				values.putNull(f.getName());
			else if (value instanceof Boolean)
				values.put(f.getName(), ((Boolean) value) ? 1 : 0);
			else if (value instanceof Number)
				values.put(f.getName(), ((Number) value).longValue());
			else
				values.put(f.getName(), value.toString());
		}
		return values;
	}

	private static String capital(Field f) {
		String name = f.getName();
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/** Through getX or isX where the bean has one, else the field. */
	private static Object read(Object entity, Field f) {
		try {
			for (String prefix : new String[] { "get", "is" }) {
				try {
					Method m = entity.getClass().getMethod(prefix + capital(f));
					return m.invoke(entity);
				} catch (NoSuchMethodException e) {
				}
			}
			return f.get(entity);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Through setX where the bean has one, else the field. */
	private static void write(Object entity, Field f, Object value) {
		try {
			try {
				entity.getClass().getMethod("set" + capital(f), f.getType())
						.invoke(entity, value);
			} catch (NoSuchMethodException e) {
				f.set(entity, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
