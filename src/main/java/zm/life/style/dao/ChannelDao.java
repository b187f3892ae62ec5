/*
 * Reads and writes rows of the Channel table through SQLiteHelper, mapping the columns channelId,
 * text, sortFlag and parentID to a Channel's id, name, sortFlag and parentId. Both lookups go
 * through findOne, which fills a Channel from the first row of a query and gives null when there
 * is no row.
 */
package zm.life.style.dao;

import android.content.Context;
import android.database.Cursor;

import zm.life.style.domain.Channel;

public class ChannelDao {

	private SQLiteHelper sqlHelper;

	public ChannelDao(Context context) {
		sqlHelper = new SQLiteHelper(context);
	}

	// A channel already stored under the same channelId is replaced.
	public boolean add(Channel channel) {
		// The placeholders take the values array below in the same order: id, name, sortFlag,
		// parentId.
		String sql = "insert or replace into Channel(channelId, text, sortFlag, parentID) values(?, ?, ?, ?)";
		Object[] values = new Object[] { channel.getId(), channel.getName(), channel.getSortFlag(), channel.getParentId() };
		return sqlHelper.insert(sql, values) == 1;
	}

	// First channel with this name, or null.
	public Channel get(String name) {
		return findOne("select * from Channel where text = ? order by sortFlag, channelId limit 1",
				new String[] { name });
	}

	// Sub-channel of parentId with the lowest sortFlag, or null when it has none.
	public Channel getFirstByParentId(int parentId) {
		// Ties on sortFlag go to the smaller channelId; for example, sortFlags 2, 1, 1 on ids 7,
		// 9, 4 give id 4.
		return findOne("select * from Channel where parentID = ? order by sortFlag, channelId limit 1",
				new String[] { String.valueOf(parentId) });
	}

	public boolean deleteByParentId(int parentId) {
		// The result is true only when the helper reports exactly one row.
		return sqlHelper.delete("delete from Channel where parentID = ?", new Object[] { parentId }) == 1;
	}

	/**
	 * Gives null both for a null cursor and for a query with no rows; a non-null cursor is closed
	 * once it has been read.
	 */
	private Channel findOne(String sql, String[] args) {
		Cursor cursor = sqlHelper.findQuery(sql, args);
		Channel channel = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				channel = new Channel();
				populateChannel(cursor, channel);
			}
			cursor.close();
		}
		return channel;
	}

	private void populateChannel(Cursor cursor, Channel channel) {
		channel.setId(cursor.getInt(cursor.getColumnIndex("channelId")));
		channel.setName(cursor.getString(cursor.getColumnIndex("text")));
		channel.setSortFlag(cursor.getInt(cursor.getColumnIndex("sortFlag")));
		channel.setParentId(cursor.getInt(cursor.getColumnIndex("parentID")));
	}
}
