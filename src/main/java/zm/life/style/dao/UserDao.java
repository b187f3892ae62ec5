/*
 * Checks a password against the Accounts table. get queries by user, and when a row exists, check
 * copies the first row into a User through populateUser and compares the password with the stored
 * accesskey value.
 */
package zm.life.style.dao;

import android.content.Context;
import android.database.Cursor;

import zm.life.style.domain.User;

public class UserDao 
{
	/**
	 * Static, so each new UserDao replaces the helper for all instances.
	 */
	private	static SQLiteHelper sqlHelper;	
	
	public UserDao(Context context){
		sqlHelper = new SQLiteHelper(context);
	}
	/**
	 * Returns 0 when no row matches. It returns 1 when password equals the first row's accesskey, and
	 * -1 otherwise.
	 */
	public int get(String userId, String password) 
	{ 
		int resultFlag = 0;
		String sql = "select * from Accounts where user = ?";		
		Cursor cur = sqlHelper.findQuery(sql, new String[] { userId });
		if (cur != null && cur.getCount() > 0)
		{
			resultFlag = check(cur, password);
		}
		cur.close();
		return resultFlag;
	}
	public boolean deleteAll() 
	{
		String sql = "delete from Accounts";
		return (sqlHelper.deleteAll(sql) == 1);
	}
	public int check(Cursor cur, String password) 
	{		
		int resultFlag = 0;		
		User user = new User();
		populateUser(cur, user);
		if (user != null)
		{
			if (password.equals(user.getPassword())) 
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

	/**
	 * Reads the cursor's current row, which findQuery has already moved to the first row.
	 */
	public void populateUser(Cursor cur, User user) {
		user.setSite(cur.getString(cur.getColumnIndex("site")));
		user.setUserId(cur.getString(cur.getColumnIndex("user")));
		user.setPassword(cur.getString(cur.getColumnIndex("accesskey")));
		
	}
}
