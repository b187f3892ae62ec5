package zm.life.style.dao;

import android.content.Context;
import android.database.Cursor;

import zm.life.style.domain.User;

public class UserDao 
{
	/**
	 * Static, so each new UserDao replaces the helper for every instance.
	 */
	private	static SQLiteHelper sqlHelper;	
	
	public UserDao(Context context){
		sqlHelper = new SQLiteHelper(context);
	}
	/**
	 * Returns 0 when no row matches. It returns 1 when User equals the first row's accesskey, and
	 * -1 otherwise.
	 */
	public int get(String site, String User) 
	{ 
		Cursor cur = null;
		int resultFlag = 0;
		String sql = "select * from Accounts where user = ?";		
		// The site argument is bound to the user column.
		cur = sqlHelper.findQuery(sql, new String[] { site });
		if (cur != null && cur.getCount() > 0)
		{
			resultFlag = check(cur, User);
		}
		cur.close();
		return resultFlag;
	}
	public boolean deleteAll() 
	{
		String sql = "delete from Accounts";
		return (sqlHelper.deleteAll(sql) == 1);
	}
	public int check(Cursor cur, String user) 
	{		
		int resultFlag = 0;		
		User user1 = new User();
		// Reads the first row, where findQuery left the cursor.
		populateUser(cur, user1);
		if (user1 != null)
		{
			if (user.equals(user1.getPassword())) 
			{
				resultFlag = 1;						
			} 
			else 
			{

				resultFlag = -1;
			}
		}
		return resultFlag;
	}

	public void populateUser(Cursor cur, User user1) {
		user1.setSite(cur.getString(cur.getColumnIndex("site")));
		user1.setUserId(cur.getString(cur.getColumnIndex("user")));
		user1.setPassword(cur.getString(cur.getColumnIndex("accesskey")));
		
	}
}
