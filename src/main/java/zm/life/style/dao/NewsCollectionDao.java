/*
 * Saves, looks up, pages through, counts and deletes a user's saved news items in the
 * NewsCollection table through one SQLiteHelper. Inserts and channel deletes bind their values to
 * ? placeholders. The other queries are built as SQL strings, with text passed through escape, and
 * run through findQuery. Each row read is copied into a NewsCollection by populateNewsCollection.
 * The paged reads also run the unpaged query through rowCount and store that total on the Pager.
 * The helper is static, so each new instance replaces the helper every instance uses, and one must
 * be constructed before any method runs.
 */
package zm.life.style.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zm.life.style.domain.Enums;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.Pager;

public class NewsCollectionDao {

	/**
	 * Shared by all instances and reassigned by every constructor call, so all of them talk to the
	 * helper made last.
	 */
	private static SQLiteHelper sqlHelper;

	
	public NewsCollectionDao(Context context) {
		sqlHelper = new SQLiteHelper(context);
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns true only when sqlHelper.insert reports 1. A null news skips the insert and returns
	 * false. The order of the values array must match the column list in the statement, with
	 * userName first and contentHref last.
	 */
	public boolean add(NewsInPart news,String collectionDate,String userName) {
		int ret = 0;
		if (news != null) {
			Object[] values = new Object[] {
					userName,
					news.getNewsId(),
					news.getChannelId(),
					news.getTitle(),
					news.getCreateDate(),
					collectionDate,
					news.getAbstractString(), 
					news.getSource(), 
					news.getImageHref(),
					news.getContentHref()};
			// The ten placeholders are bound in order to the ten values above.
			String sql = "insert into NewsCollection(userName, newsId, channelId, title, createDate, collectionDate,abstract, source, imageHref, contentHref) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			
			ret = sqlHelper.insert( sql, values);
		}
		if (ret != 1) {
			return false;
		} else {
			return true;
		}

	}
	
	 /**
	  * True as soon as at least one row matches both userName and title. The NewsCollection built
	  * for each row is discarded, and only the flag is returned.
	  */
	 public boolean isCollection(String userName, String title)
	 {
		 String query = "select * from NewsCollection where userName = '" + escape(userName)+"' and title = '"+escape(title)+"'";
		 Cursor cursor = sqlHelper.findQuery(query);
		 boolean ret = false;
		 if(cursor != null && cursor.getCount()>0)	{
			 NewsCollection user = null;
			 for ( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() )
			 {	
				 user = new NewsCollection();
				 populateNewsCollection(cursor, user);
				 ret = true;
			 }
		}
		 cursor.close();
		 return ret;
	 }

	public boolean addone(List<NewsInPart> news) {
		int ret = 0;
		if (news != null) {
			Object[] values = new Object[] {1,1,1,1,1,1,1,1,1,1};
			String sql = "insert into NewsCollection(userName,newsId, channelId, title,createDate,collectionDate,abstract,source, imageHref,contentHref) values(?, ?, ?, ?,?,?,?,?,?,?)";

			ret = sqlHelper.insert(sql, values);
		}
		if (ret == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A channelId of 0 skips the delete and returns false. Otherwise the result is true only when
	 * sqlHelper.delete returns exactly 1.
	 */
	public boolean deleteByChannel(int channelId) {
		int ret = 0;
		if (channelId != 0) {
			Object[] values = new Object[] { channelId };
			String sql = "delete from NewsCollection where channelId = ?";
			ret = sqlHelper.delete(sql, values);
		}
		if (ret != 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * newsId is compared as a quoted text literal. When several rows match, the loop overwrites
	 * News each time, so the last row read wins. It returns null when nothing matches.
	 */
	public NewsCollection get(String newsId, int channelId) {
		String query = "select * from NewsCollection where newsId = '"
				+ escape(newsId) + "' and channelId = " + channelId;
		Cursor cursor = sqlHelper.findQuery(query);
		NewsCollection News = null;
		if (cursor != null && cursor.getCount()>0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				News = new NewsCollection();
				populateNewsCollection(cursor, News);
				News.setChannelId(channelId);
			}
		}
		cursor.close();
		return News;
	}

	/**
	 * Same last-row-wins lookup as get, but it matches on title instead of newsId.
	 */
	public NewsCollection getByName(String title, int channelId) {
		String query = "select * from NewsCollection where title = '"
				+ escape(title) + "' and channelId = " + channelId;
		Cursor cursor = sqlHelper.findQuery(query);
		NewsCollection News = null;
		if (cursor != null && cursor.getCount()>0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				News = new NewsCollection();
				populateNewsCollection(cursor, News);
				News.setChannelId(channelId);
			}
		}
		cursor.close();
		return News;
	}

	/**
	 * Returns a single NewsCollection: the last row the cursor visits across the whole table. It
	 * returns null when the table is empty.
	 */
	public NewsCollection getAll() {
		String query = "select * from NewsCollection ";
		Cursor cursor = sqlHelper.findQuery(query);
		NewsCollection News = null;
		if (cursor != null && cursor.getCount()>0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				News = new NewsCollection();
				populateNewsCollection(cursor, News);
			}
		}
		cursor.close();
		return News;
	}

	/**
	 * Runs the delete statement through findQuery and closes the cursor it gets back. It returns
	 * null in every case.
	 */
	public NewsCollection DeleteByName(String title, int channelId) {
		String query = "delete from NewsCollection where title = '"+ escape(title) + "' and channelId = " + channelId;
		Cursor cursor = sqlHelper.findQuery(query);
		cursor.close();
		return null;
	}

	/**
	 * True only when sqlHelper.deleteAll returns 1.
	 */
	public boolean deleteAll() {
		String sql = "delete from NewsCollection";
		return sqlHelper.deleteAll(sql) == 1;
	}

	
	
	/**
	 * Lists the user's rows newest createDate first. It returns null rather than an empty list
	 * when nothing matches. Each item's userName is set from the argument.
	 */
	public List<NewsCollection> getNewsCollections(String user_name) {

		String query = String.format("%s '%s' %s",
									 "select * from NewsCollection where userName =",
									 escape(user_name),
									 "order by createDate DESC" );
		
		Cursor cursor = sqlHelper.findQuery(query);
		if (cursor != null && cursor.getCount()>0) {
			List<NewsCollection> NewsCollectionList = new ArrayList<NewsCollection>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				NewsCollection News = new NewsCollection();
				populateNewsCollection(cursor, News);
				News.setuserName(user_name);
				NewsCollectionList.add(News);
			}
			cursor.close();
			return NewsCollectionList;
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	public List<NewsCollection> getNewsCollections(int channelId,
			Enums.NewsFocus newsFocus, Pager pager) {
		if (pager != null) {
			// currentPage counts from 1. For example, page 3 with pageSize 10 gives offset 20 and
			// limit 10, which covers rows 21 to 30.
			int offset = (pager.getCurrentPage() - 1) * pager.getPageSize();
			int limit = pager.getPageSize();
			// The '%s' wraps channelId in quotes, so channelId 5 becomes channelId = '5'.
			String query = String.format("%s '%s' %s",
										 "select * from NewsCollection where channelId =",
										 channelId,
										 "order by createDate DESC" );
			String pagedQuery = String.format("%s limit %s, %s",
								  query, String.valueOf(offset),
								  String.valueOf(limit));
			Cursor cursor = sqlHelper.findQuery(pagedQuery);
			if (cursor != null && cursor.getCount()>0) {
				List<NewsCollection> NewsList = new ArrayList<NewsCollection>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					NewsCollection News = new NewsCollection();
					populateNewsCollection(cursor, News);
					News.setChannelId(channelId);
					NewsList.add(News);
				}
				cursor.close();
				// Counts rows with the unpaged query, so the total covers the whole channel and
				// not just this page. An empty page instead sets the total to 0.
				int count = sqlHelper.rowCount(query);
				pager.setTotalNum(count);
				return NewsList;
			} else {
				if (cursor != null) cursor.close();
				pager.setTotalNum(0);
			}
		}

		return null;
	}

	
	/**
	 * Works like the page-number version, but the offset comes straight from
	 * pager.getStartIndex(). It also returns null and sets a total of 0 when no rows come back.
	 */
	public List<NewsCollection> getNewsCollectionsByStartIndex(int channelId,Enums.NewsFocus newsFocus,
															   Pager pager) {
		if (pager != null) {
			// startIndex is the index of the page's first row, so startIndex 4 starts at the
			// fifth row.
			int offset = pager.getStartIndex();
			int limit = pager.getPageSize();
			String query =  String.format("%s '%s' %s",
										  "select * from NewsCollection where channelId =",
										  channelId,
										  "order by createDate DESC");		
			// SQLite reads LIMIT a, b as skip a rows and return at most b. With startIndex 4 and
			// pageSize 10, this becomes LIMIT 4, 10: it skips four rows and returns up to ten.
			String pagedQuery = String.format("%s LIMIT %s,%s", query, String.valueOf(offset),
									String.valueOf(limit));
			
			Cursor cursor = sqlHelper.findQuery(pagedQuery);
			if (cursor != null && cursor.getCount()>0) {
				List<NewsCollection> NewsList = new ArrayList<NewsCollection>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					NewsCollection News = new NewsCollection();
					populateNewsCollection(cursor, News);
					News.setChannelId(channelId);
					NewsList.add(News);
				}
				cursor.close();
				int count = sqlHelper.rowCount(query);
				pager.setTotalNum(count);
				return NewsList;
			} else {
				if (cursor != null) cursor.close();
				pager.setTotalNum(0);
			}
		}

		return null;
	}
	
	
	

	/**
	 * Picks the row in the channel whose createDate is the nearest one later than that of newsId.
	 * isTop DESC is sorted first, so rows with a higher isTop come ahead. If newsId does not
	 * exist, the subquery yields NULL, no row compares true, and the method returns null.
	 */
	public NewsCollection getNextNewsCollection(int channelId, long newsId) {
		String query = String.format("%s %s %s %s %s",
									 "select * from NewsCollection where channelId =",
									 channelId,
									 "and createDate > (select createDate from NewsCollection where newsId = ",
									 newsId,
									 ") order by isTop DESC,createDate asc limit 1");
		
		Cursor cursor = sqlHelper.findQuery(query);
		NewsCollection News = null;
		if (cursor != null && cursor.getCount()>0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				News = new NewsCollection();
				populateNewsCollection(cursor, News);
				News.setChannelId(channelId);
			}
		}
		if (cursor != null) cursor.close();
		return News;
	}

	/**
	 * Mirror of getNextNewsCollection. It takes rows with an earlier createDate, sorts them
	 * descending, and keeps the first one.
	 */
	public NewsCollection getPreNewsCollection(int channelId, long newsId) {
		String query = String.format("%s %s %s %s %s", 
									 "select * from NewsCollection where channelId =",
									 channelId,
									 "and createDate < (select createDate from NewsCollection where newsId = ",
									 newsId,
									 ") order by isTop DESC,createDate DESC limit 1");
		Cursor cursor = sqlHelper.findQuery(query);
		NewsCollection News = null;
		if (cursor != null && cursor.getCount()>0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				News = new NewsCollection();
				populateNewsCollection(cursor, News);
				News.setChannelId(channelId);
			}
		}
		if (cursor != null) cursor.close();
		return News;
	}

	

	// 得到该点击项目前面新闻条数并计算该项目在收藏夹中的位置
	public int getRemainNewsCollectionsCount(long newsId, int channelId) {

		// Counts the channel's rows dated before newsId. If three rows predate it, total is 3. An
		// unknown newsId gives 0.
		String query = String.format("%s %s %s %s %s",
									 "select count(*) total from NewsCollection where channelId =",
									 channelId,
									 "and createDate < (select createDate from NewsCollection where newsId = ",
									 newsId,
									 ") order by isTop DESC,createDate DESC");
		Cursor cursor = sqlHelper.findQuery(query);

		int total = 0;
		if (cursor != null && cursor.getCount()>0) {

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				// A count query yields a single row, so this assignment runs once.
				total = cursor.getInt(cursor.getColumnIndex("total"));
			}
		}
		if (cursor != null) cursor.close();
		return total;

	}

	/*
	 * 得到所有收藏的总数
	 */

	public int getTotalNewsCount() {

		// Counts every row in the table, whatever its user or channel.
		String query = String.format("%s %s", "select count(*) total from NewsCollection ",
									 "order by createDate desc" );
		Cursor cursor = sqlHelper.findQuery(query);

		int count = 0;
		if (cursor != null && cursor.getCount()>0) {

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
		}
		if (cursor != null) cursor.close();
		return count;

	}

	/**
	 * Counts the channel's rows whose createDate is earlier than that of newsId. It returns 0 when
	 * there are none or when the cursor is null.
	 */
	public int getRemainItemsCount(long newsId, int channelId) {

		String query = String.format("%s %s %s %s %s",
									 "select count(*) total from NewsCollection where channelId =",
									 channelId,
									 "and createDate < (select createDate from NewsCollection where newsId = ",
									 newsId,
									 ") order by createDate desc" );
		
		Cursor cursor = sqlHelper.findQuery(query);

		int count = 0;
		if (cursor != null && cursor.getCount()>0) {

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
		}
		if (cursor != null) cursor.close();
		return count;
	}

	/**
	 * Copies ten columns, looked up by name, into the object. Callers that filter by channel or
	 * user then set channelId or userName again from their arguments, which gives the same values
	 * the WHERE clause matched.
	 */
	public void populateNewsCollection(Cursor cursor, NewsCollection NewsCollection) {
		NewsCollection.setAbstractString(cursor.getString(cursor.getColumnIndex("abstract")));
		NewsCollection.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
		NewsCollection.setImageHref(cursor.getString(cursor.getColumnIndex("imageHref")));
		NewsCollection.setContentHref(cursor.getString(cursor.getColumnIndex("contentHref")));
		NewsCollection.setSource(cursor.getString(cursor.getColumnIndex("source")));
		NewsCollection.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		NewsCollection.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
		NewsCollection.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
		NewsCollection.setuserName(cursor.getString(cursor.getColumnIndex("userName")));
		NewsCollection.setCollectionDate(cursor.getString(cursor.getColumnIndex("collectionDate")));
	}
}
