/*
 * Manages the app_news.db SQLite database and wraps its write and query calls. onCreate builds the
 * Channel and NewsInPart tables. Each data method calls open(), which stores the shared getHelper
 * instance's writable database in the static db field, runs its SQL, then calls close(), which
 * leaves that handle open. Most write methods return 1 on success or the exception's hash code on
 * SQLException, and queries return a cursor already moved to its first row.
 */
package zm.life.style.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zm.life.style.util.Logger;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final int version = 1; 
	private static final String DB_NAME = "app_news.db";

	public Context context;
	/**
	 * Created lazily by getHelper; db below is shared by every SQLiteHelper object, including ones
	 * built directly with the constructor.
	 */
	private static SQLiteHelper instance;
	private static SQLiteDatabase db; 
	
	public static synchronized SQLiteHelper getHelper(Context context) {
		if (instance == null) {
			instance = new SQLiteHelper(context);
		}
		return instance;
	}
	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, version);
		this.context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists Channel (channelId integer primary key,text text,sortFlag integer,parentID integer)");
		db.execSQL("create table if not exists NewsInPart (newsId text primary key,channelId integer not null ,title text,createDate text,abstract text,source text,imageHref text,contentHref text,readCount integer default 0)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Adds readCount inside a transaction; if any exception is logged, the transaction was never
	 * marked successful, so endTransaction rolls it back.
	 */
	protected void upgradeTables(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			db.execSQL("ALTER TABLE NewsInPart ADD COLUMN readCount integer default 0");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.e(e);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			db.endTransaction();
		}
	}	
	public void open() {
		db = getHelper(context).getWritableDatabase();
	}
	@Override
	public void close() {

	}
	
	public int insert(String sql, Object[] bindArgs) {
		this.open();
		try {
			db.execSQL(sql, bindArgs);   
		} catch (SQLException e) {			
			e.printStackTrace();
			return e.hashCode();
		} finally {
			this.close();
		}
		return 1;
	}

	public int insert(String table,  String nullColumnHack,
			ContentValues values) {
		this.open();
		long row = 0;
		try {
			// Returns the new row id, or -1 when the insert fails without throwing; the id is then
			// cast to int.
			row = db.insert(table,  nullColumnHack,  values);
		} catch (SQLException e) {
			e.printStackTrace();
			return e.hashCode();
		} finally {
			this.close();
		}

		return (int) row;
	}

	public int update(String sql, Object[] bindArgs) {
		this.open();
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			return e.hashCode();
		} finally {
			this.close();
		}

		return 1;
	}

	public int updateBySqlStatement(String sql) {
		this.open();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			return e.hashCode();
		} finally {

			this.close();
		}

		return 1;
	}

	/**
	 * The caller owns the returned cursor and must close it; it already sits on the first row, so
	 * single-row readers need not move it.
	 */
	public Cursor findQuery(String sql, String[] selectionArgs) {
		this.open();
		Cursor cur = db.rawQuery(sql, selectionArgs);
		if (cur != null)
			cur.moveToFirst();
		this.close();
		return cur;
	}

	public Cursor findQuery(String sql) {
		this.open();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null)
			cur.moveToFirst();
		this.close();
		return cur;
	}

	public int deleteAll(String sql) {
		this.open();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			return e.hashCode();
		} finally {
			this.close();
		}
		return 1;
	}

	public int deleteOne(String deleteOneSql, int id) {
		this.open();
		Object[] objs = new Object[] { id };
		try {
			db.execSQL(deleteOneSql, objs);
		} catch (SQLException e) {
			return e.hashCode();
		} finally {
			this.close();
		}
		return 1;
	}

	public int delete(String sql, Object[] objs) {
		this.open();
		try {
			db.execSQL(sql, objs);
		} catch (SQLException e) {
			return e.hashCode();
		} finally {
			this.close();
		}
		return 1;
	}
	/**
	 * Counts rows via getCount on the query's cursor; stays -1 if a SQLException is thrown.
	 */
	public int rowCount(String sql) {
		int rows = -1;
		this.open();
		try {
			Cursor rs = findQuery(sql);
			rows = rs.getCount();
			rs.close();
		} catch (SQLException e) {
			Logger.e(e);
		} finally {
			this.close();
		}
		return rows;
	}
	public SQLiteDatabase GetSQLiteDatabase() {
		this.open();
		return db;
	}
}
