/*
 * Stores reminder alarms in one SQLite table and reads them back as RemindModel objects. Callers
 * share one helper from getInstance, whose first call opens the database and so runs onCreate on a
 * fresh install or onUpgrade after VERSION rises. Both read methods use the same query, which
 * limits rows to one user plus rows whose uid is 'none'. Inserts, updates and deletes go straight
 * through dbWrite.
 */
package com.dalralio.music1.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalralio.music1.model.RemindModel;

import java.util.ArrayList;
import java.util.List;

public class UserDBHelper extends SQLiteOpenHelper{
	/**
	 * Assigned in the constructor and again in getInstance, so it is non-null once any
	 * construction finishes.
	 */
	public static UserDBHelper mUserDb;
	/**
	 * Both handles are opened once in the constructor, and no method here closes them.
	 */
	public SQLiteDatabase dbWrite = null;
	public SQLiteDatabase dbRead = null;
	public static final String DB_Name = "user.db";
	public static  int VERSION=2;

    //提醒表格
    public final String remind_table_name = "remindAlarm";
    public final String remind_id = "id";//提醒id
    public final String remind_uid = "uid";//拥有该条闹钟的用户名
    /**
     * getRemindModel matches against this text column, not against the numeric longtime column.
     */
    public final String remind_fullDateTime = "fullDateTime";//闹钟全日期
    public final String remind_longtime = "longtime";//闹钟长时间值
    public final String remind_remindContent = "remindContent";//提醒内容
    public final String remind_voice = "voice";
    //设置对应的音乐的url和名字
    public final String record_uri = "record_uri";//闹钟的语音
    public final String record_name = "record_name";//闹钟的语音文件名


	/**
	 * Opening both databases here creates or upgrades the table before any query can run.
	 */
	private UserDBHelper(Context context) {
        super(context, DB_Name, null, VERSION);
        dbWrite = this.getWritableDatabase();
        dbRead = this.getReadableDatabase();
        mUserDb = this;
    }

	
	/**
	 * synchronized so that two threads calling at once cannot each build a helper; later calls
	 * ignore the context argument.
	 */
	public synchronized static UserDBHelper getInstance(Context context) {
        if (mUserDb == null) {
        	mUserDb =new UserDBHelper(context);
        }
        return mUserDb;
    }
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//create the table of remindAlarm
		StringBuffer sb=new StringBuffer();
		sb.append("create table ")
		  .append(remind_table_name+"(")
		  .append(remind_id+" integer primary key,")
		  .append(remind_uid+" TEXT,")
		  .append(remind_fullDateTime+" TEXT,")
		  .append(remind_longtime+" INTEGER,")
		  .append(remind_remindContent+" TEXT,")
		  .append(record_uri+" TEXT,")
		  .append(record_name+" TEXT,")
		  .append(remind_voice+" INTEGER)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade deletes every stored reminder instead of migrating the rows.
		db.execSQL("drop table if exists "+remind_table_name);
		this.onCreate(db);
	}

	//根据long值从数据库中取出相应的remindModel
	public RemindModel getRemindModel(String username, String longTime){
		String sql=null;
		String[] args=null;
		// A null or empty username selects every row. Otherwise, username "u1" returns rows whose
		// uid is "u1" or the literal 'none', so 'none' rows appear for every user.
		if(username == null || username.equals("")){
			sql="select * from "+ remind_table_name;
		}else{
			sql="select * from "+ remind_table_name+" where "+remind_uid+"=?"+" or "+remind_uid+"='none'";
			args=new String[]{username};
		}

		Cursor cursor=dbRead.rawQuery(sql, args);
        RemindModel remind=null;
		// 获取每一个列值
		while (cursor.moveToNext()) {
            String remind_time = cursor.getString(cursor.getColumnIndex(remind_fullDateTime));

      System.out.println(remind_time+"---------remind_time");
		System.out.println(longTime+"---------longTime");
			// The first row with an equal fullDateTime ends the loop, so later duplicates are
			// ignored; null means no row matched.
			if(longTime.equals(remind_time)){
				remind =new RemindModel();
				remind.setRemindId( cursor.getInt(cursor.getColumnIndex(remind_id)));//提醒id
				remind.setUid( cursor.getString(cursor.getColumnIndex(remind_uid)));
                remind.setFullDateTime(cursor.getString(cursor.getColumnIndex(remind_fullDateTime)));
                remind.setLongTime(cursor.getLong(cursor.getColumnIndex(remind_longtime)));
				remind.setRemindContent( cursor.getString(cursor.getColumnIndex(remind_remindContent)));
				remind.setVoice_num(cursor.getInt(cursor.getColumnIndex(remind_voice)));
				remind.setRecord_uri(cursor.getString(cursor.getColumnIndex(record_uri)));
				remind.setRecord_name(cursor.getString(cursor.getColumnIndex(record_name)));
				break;
			}
		}
		cursor.close();
		return remind;
	}
	
	
	/**
	 * Uses the same user filter as getRemindModel and returns all matches; the list is empty, not
	 * null, when nothing matches.
	 */
	public List<RemindModel> getRemindData(String username){
        String sql=null;
		String[] args=null;
		if(username == null || username.equals("")){
			sql="select * from "+ remind_table_name;
		}else{
			sql="select * from "+ remind_table_name+" where "+remind_uid+"=?"+" or "+remind_uid+"='none'";
			args=new String[]{username};
		}

		List<RemindModel> list=new ArrayList<RemindModel>();
		Cursor cursor=dbRead.rawQuery(sql, args);
        RemindModel remind=null;
		// 获取每一个列值
		while (cursor.moveToNext()) {
			remind =new RemindModel();
			remind.setRemindId( cursor.getInt(cursor.getColumnIndex(remind_id)));//提醒id
			remind.setUid( cursor.getString(cursor.getColumnIndex(remind_uid)));
            remind.setFullDateTime(cursor.getString(cursor.getColumnIndex(remind_fullDateTime)));
            remind.setLongTime(cursor.getLong(cursor.getColumnIndex(remind_longtime)));
			remind.setRemindContent( cursor.getString(cursor.getColumnIndex(remind_remindContent)));
			remind.setVoice_num(cursor.getInt(cursor.getColumnIndex(remind_voice)));
			remind.setRecord_uri(cursor.getString(cursor.getColumnIndex(record_uri)));
			remind.setRecord_name(cursor.getString(cursor.getColumnIndex(record_name)));
			list.add(remind);
		}
		cursor.close();
		return list;
	}
	
	public long addRemindInfo(ContentValues cv){ 
		// The nullColumnHack lets an empty ContentValues insert a row with fullDateTime NULL;
		// returns the new row id, or -1 on failure.
		return dbWrite.insert(remind_table_name, remind_fullDateTime, cv);
	}
	
	/**
	 * Returns how many rows changed, which is 0 when no id equals remindid.
	 */
	public long updateRemindInfo(String remindid,ContentValues cv){
		String whereClause="id=?";
		String[] whereArgs={remindid};
		return dbWrite.update(remind_table_name, cv, whereClause, whereArgs);
	}
	
	/**
	 * Reports no count, so deleting an unknown id does nothing.
	 */
	public void deleteRemindInfo(String remind_id){
		String sql="delete from "+remind_table_name+" where id=?";
		dbWrite.execSQL(sql, new Object[]{remind_id});
	}
}
