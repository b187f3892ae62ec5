/*
 * Stores reminder times as hour and minute rows in the DrinkTime table through one shared
 * SQLiteHelper. The constructor creates that helper, and every method, including the static add,
 * uses it. New times start with flag 1, and rows are found, deleted or re-flagged by their hour
 * and minute pair.
 */
package zm.life.style.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrinkTimeDao {

    /**
     * Static, so the helper from the latest constructor call serves all instances, and add needs
     * an instance to have been built first.
     */
    private static SQLiteHelper sqlHelper;
    private static SQLiteDatabase db;
    /**
     * 构造函数
     */
    public DrinkTimeDao(Context context){
        sqlHelper = new SQLiteHelper(context);
    }

    public static int add(int hour, int min){
        int id = 0;
        db = sqlHelper.getWritableDatabase();
        sqlHelper.insert("insert into DrinkTime(hour,min,flag) values(?,?,?)",new Object[]{hour, min, 1});
        // last_insert_rowid() gives the rowid of the insert just made, so the new id is returned,
        // or 0 if no row comes back.
        Cursor cursor = sqlHelper.findQuery("select last_insert_rowid() from DrinkTime ");
        if(cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public boolean delete(int hour, int min){
        // True only when the helper reports exactly one row, so duplicate pairs give false.
        return sqlHelper.delete("delete from DrinkTime where hour = ? and min= ?",new Object[]{hour, min}) == 1;
    }

    public List<Map<String,Object>> get(){
        Cursor cursor = sqlHelper.findQuery("select * from DrinkTime ");
        // An empty table yields null, not an empty list.
        if(cursor != null && cursor.getCount() > 0){
            List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
            for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("id",cursor.getInt(cursor.getColumnIndex("id")));
                map.put("hour",cursor.getInt(cursor.getColumnIndex("hour")));
                map.put("min",cursor.getInt(cursor.getColumnIndex("min")));
                map.put("flag",cursor.getInt(cursor.getColumnIndex("flag")));
                list.add(map);
            }
            cursor.close();
            return list;
        }

        if (cursor != null) cursor.close();
        return null;
    }

    public int find(int hour, int min){
        int id = 0;
        String sqlFind = "select id from DrinkTime where hour=" + hour + " and min= " + min;
        Cursor cursor = sqlHelper.findQuery(sqlFind);
        // The first matching id wins, and 0 means no match.
        if(cursor.moveToFirst()){
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public boolean updateFlag(int hour, int min, int flag){
        return sqlHelper.update("update DrinkTime set flag = ? where hour = ? and min = ?",new Object[]{flag, hour, min}) == 1;
    }
}
