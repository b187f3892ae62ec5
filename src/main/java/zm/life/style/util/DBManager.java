package zm.life.style.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import zm.life.style.dao.SQLiteHelper;

/**
 * Creates app_news.db and every table the app reads. Opening the database through SQLiteHelper
 * makes its own tables (Channel, NewsInPart) on first creation; this class adds NewsCollection and
 * DrinkTime, and the default drinking reminders.
 */
public class DBManager {

	private static final String CREATE_NEWS_COLLECTION = "create table if not exists NewsCollection ("
			+ "userName text, newsId text, channelId integer, title text, createDate text, "
			+ "collectionDate text, abstract text, source text, imageHref text, contentHref text, "
			+ "isTop integer default 0)";

	private static final String CREATE_DRINK_TIME = "create table if not exists DrinkTime ("
			+ "id integer primary key autoincrement, hour integer, min integer, flag integer)";

	private static final String INSERT_DRINK_TIME = "insert into DrinkTime(hour,min,flag) values(?,?,?)";

	/**
	 * 默认喝水提醒: 8:00 to 20:00 every two hours, all switched off (flag 0) until the user turns
	 * one on.
	 */
	private static final int[][] DEFAULT_DRINK_TIMES = { { 8, 0 }, { 10, 0 }, { 12, 0 }, { 14, 0 },
			{ 16, 0 }, { 18, 0 }, { 20, 0 } };

	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * Safe to run at every start: existing tables and reminders are kept. Runs in one transaction,
	 * so a failure leaves nothing half made; the failure is thrown to the caller.
	 */
	public void createDatabase() throws SQLException {
		SQLiteDatabase db = SQLiteHelper.getHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(CREATE_NEWS_COLLECTION);
			db.execSQL(CREATE_DRINK_TIME);
			if (countRows(db, "DrinkTime") == 0) {
				for (int[] time : DEFAULT_DRINK_TIMES) {
					db.execSQL(INSERT_DRINK_TIME, new Object[] { time[0], time[1], 0 });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private int countRows(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("select count(*) from " + table, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
