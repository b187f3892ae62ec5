/*
 * Checks an account by passing the id and password to a UserDao built from the given context and
 * returning its int result.
 */
package zm.life.style.logic;

import android.content.Context;

import zm.life.style.dao.UserDao;

public class UserLogic {
	private Context context;
	
	private UserDao dao;
	
	public UserLogic(Context context){
		this.context=context;
		dao = new UserDao(this.context);
	}
	
	public int checkAccount(String userid, String password) {
		return dao.get(userid, password);
	}

}
