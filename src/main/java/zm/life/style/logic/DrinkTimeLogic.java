/*
 * Static front for reading and changing stored drink-reminder times by hour and minute. Every call
 * except add goes through the static dao that the latest constructor call creates, so a
 * DrinkTimeLogic must be constructed before them; add calls DrinkTimeDao statically.
 */
package zm.life.style.logic;

import android.content.Context;

import java.util.List;
import java.util.Map;

import zm.life.style.dao.DrinkTimeDao;

public class DrinkTimeLogic {
	private Context context;
	private static DrinkTimeDao dao;

	/**
	 * 构造函数
	 */
	public DrinkTimeLogic(Context context) {
		this.context = context;
		dao = new DrinkTimeDao(this.context);
	}
	public static int add(int hour, int minute) {
		return DrinkTimeDao.add(hour, minute);
	}
	
	public static List<Map<String, Object>> get() {
		return dao.get();
	}
	
	public static boolean delete(int hour, int minute) {
		return dao.delete(hour, minute);
	}
	
	public static int getId(int hour, int minute) {
		return dao.find(hour, minute);
	}
	
	public static boolean updateFlag(int hour, int minute, int flag) {
		return dao.updateFlag(hour, minute, flag);
	}
}
