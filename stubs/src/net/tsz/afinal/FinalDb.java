/*
 * Working replacement for afinal's net.tsz.afinal.FinalDb (not the vendor's code): the few
 * members this app calls, over android.database.sqlite. One table per entity class, one
 * column per String/int/long/double/boolean field; a field "id" or "_id" of type int or long
 * is the primary key, given by the database when it is 0.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** 简单的对象数据库 */
public class FinalDb {
	private final Context mContext;
	private final String mDbName;

	private FinalDb(Context context, String dbName) {
		mContext = context.getApplicationContext();
		mDbName = dbName;
	}

	/** 使用应用的数据库文件 dbName */
	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	/** 保存对象；主键为 0 时由数据库生成并写回对象 */
	public void save(Object entity) {
		SQLiteDatabase db = open(entity.getClass());
		try {
			ContentValues values = new ContentValues();
			Field key = null;
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if (isKey(f)) {
					key = f;
					if (((Number) v).longValue() == 0) {
						continue;
					}
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Double) {
					values.put(f.getName(), (Double) v);
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
			// This stub writes the generated row id back into a key field that was 0. In afinal,
			// only saveBindId does that, and save leaves the object's id unchanged.
			if (key != null && ((Number) key.get(entity)).longValue() == 0) {
				if (key.getType() == long.class) {
					key.setLong(entity, rowId);
				} else {
					key.setInt(entity, (int) rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
	}

	/** 按保存顺序取出全部对象；表里没有数据时返回 null */
	public <T> List<T> findAll(Class<T> clazz) {
		SQLiteDatabase db = open(clazz);
		Cursor c = db.rawQuery("SELECT * FROM " + table(clazz) + " ORDER BY rowid", null);
		try {
			if (c.getCount() == 0) {
				return null;
			}
			List<Field> fields = fields(clazz);
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(entity, c.getString(i));
					} else if (t == int.class || t == Integer.class) {
						f.set(entity, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, c.getLong(i));
					} else if (t == double.class || t == Double.class) {
						f.set(entity, c.getDouble(i));
					} else {
						f.set(entity, c.getInt(i) != 0);
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
			db.close();
		}
	}

	/** 删除该类的全部对象 */
	public void deleteAll(Class<?> clazz) {
		SQLiteDatabase db = open(clazz);
		try {
			db.delete(table(clazz), null, null);
		} finally {
			db.close();
		}
	}

	/** 打开数据库，并在需要时建表 */
	private SQLiteDatabase open(Class<?> clazz) {
		// Every call opens the database file and closes it again before returning. In afinal,
		// FinalDb instead keeps one SQLiteDatabase open for its whole life, obtained through its
		// own SQLiteOpenHelper.
		SQLiteDatabase db = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(table(clazz)).append(" (");
		List<Field> fields = fields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Class<?> t = f.getType();
			sql.append(i > 0 ? ", " : "").append(f.getName());
			if (isKey(f)) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (t == String.class) {
				sql.append(" TEXT");
			} else if (t == double.class || t == Double.class) {
				sql.append(" REAL");
			} else {
				sql.append(" INTEGER");
			}
		}
		db.execSQL(sql.append(')').toString());
		return db;
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static boolean isKey(Field f) {
		return (f.getName().equals("id") || f.getName().equals("_id"))
				&& (f.getType() == int.class || f.getType() == long.class);
	}

	/** 可保存的字段：String、int、long、double、boolean（及其包装类） */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
					|| f.isSynthetic()) {
				continue;
			}
			if (t == String.class || t == int.class || t == Integer.class || t == long.class
					|| t == Long.class || t == double.class || t == Double.class
					|| t == boolean.class || t == Boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
