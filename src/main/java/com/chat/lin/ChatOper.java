/*
 * Reads and writes chat messages in a local SQLite database opened through DBOpenHelper, mostly
 * scoped to the logged-in user's id from UserLoginState. The Chat table holds messages per user
 * and friend, with totalid holding the message's own id. Chat2 holds one maxid per user-and-friend
 * pair. Most methods open the database, run their query and close it again before returning, so
 * the database field holds whichever connection the last call opened. Most methods read
 * UserLoginState.getUserInfo().userId directly and so need a logged-in user.
 */
package com.chat.lin;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.db.DBOpenHelper;
import com.jallalix.login.UserLoginState;

import java.util.ArrayList;
import java.util.List;

public class ChatOper {
	private SQLiteDatabase database;
	private DBOpenHelper dbopen;
	int touserid;
	/**
	 * total is filled with the stored message count when the two-argument constructor runs; offset
	 * keeps its initial value of 0.
	 */
	long total = 0,offset = 0;

	public ChatOper(Context context) {
		this.dbopen = new DBOpenHelper(context);
	}

	/**
	 * The touserid given here is used later by delete to narrow the rows it removes.
	 */
	public ChatOper(Context context, int touserid) {
		this.dbopen = new DBOpenHelper(context);
		this.touserid=touserid;
		if (total == 0)
			total = getCount(touserid);
	}


	public void delete(int id) {
		this.database = this.dbopen.getReadableDatabase();
		// Rows are matched by id and touserid only, not by myid.
		database.execSQL("delete from Chat where id=? and touserid=?",
				new Object[] { String.valueOf(id),String.valueOf(touserid) });
	}

	/**
	 * Returns 0 when no Chat2 row exists for this user and friend. Only the first matching row is
	 * read.
	 */
	public int getMaxId(int friendid) {
		this.database = this.dbopen.getReadableDatabase();
		int maxId=0;
		Cursor cursor = this.database.rawQuery("select * from Chat2 where myid=? and friendid=?", new String[] {UserLoginState.getUserInfo().userId, String.valueOf(friendid) });
		if (cursor.moveToNext()){
			maxId= cursor.getInt(cursor.getColumnIndex("maxid"));
		}
		cursor.close();
		this.database.close();
		return maxId;
	}
	
	/**
	 * Upsert: if a row exists for this user and friend, its maxid is replaced; otherwise a new row
	 * is inserted. So each call adds at most one row.
	 */
	public void saveMaxId(int maxid,int friendid)throws SQLException {
		this.database = this.dbopen.getWritableDatabase();
		Cursor cursor = this.database.rawQuery("select * from Chat2 where myid=? and friendid=?", new String[] {UserLoginState.getUserInfo().userId, String.valueOf(friendid) });
		if (cursor.moveToNext()){
			database.execSQL("update Chat2 set maxid=? where myid=? and friendid=?",new Object[] { maxid,UserLoginState.getUserInfo().userId,friendid});
		}else{
			database.execSQL("insert into Chat2(maxid,myid,friendid) values(?,?,?)",new Object[] { maxid,UserLoginState.getUserInfo().userId,friendid});
		}
		cursor.close();
		this.database.close();
	}
	
	//滚动加载数据
	public List<Info> getScrollData(int friendid,int firstResult,int maxResult) {
		this.database = this.dbopen.getReadableDatabase();
		List<Info> list = new ArrayList<Info>();
		// The two limit arguments are offset and count. For example, firstResult 20 and maxResult
		// 10 return at most the 21st to 30th matching rows. With no ORDER BY, they come in
		// whatever order SQLite returns them.
		Cursor cursor = this.database.rawQuery("select * from Chat where myid=? and friendid=? limit ?,?", 
				new String[] { UserLoginState.getUserInfo().userId,String.valueOf(friendid),String.valueOf(firstResult),String.valueOf(maxResult)});
		while (cursor.moveToNext()) {
			Info letter = new Info();
			letter.id = cursor.getInt(cursor.getColumnIndex("id"));
			letter.userid= cursor.getInt(cursor.getColumnIndex("userid"));
			letter.touserid= cursor.getInt(cursor.getColumnIndex("touserid"));
			letter.content = cursor.getString(cursor.getColumnIndex("content"));
			letter.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			letter.isOk = cursor.getInt(cursor.getColumnIndex("isOk"));
			
			list.add(letter);
		}
		cursor.close();
		this.database.close();
		return list;
	}
	
	
	public void save(int friendid,Info letter) throws SQLException {
		this.database = this.dbopen.getWritableDatabase();
		// A message whose id is already stored as totalid for this user and friend is skipped, so
		// saving the same message twice adds only one row.
		Cursor cursor = this.database.rawQuery("select * from Chat where myid=? and friendid=? and totalid=?",new String[] {UserLoginState.getUserInfo().userId,String.valueOf(friendid),String.valueOf(letter.id) });
		if (!cursor.moveToNext()) {
			database.execSQL("insert into Chat(myid,friendid,totalid,userid,touserid,content,createtime,isOk) values(?,?,?,?,?,?,?,?)",
					new Object[] {UserLoginState.getUserInfo().userId,friendid,letter.id,letter.userid,letter.touserid,letter.content,letter.createtime,letter.isOk});
		}
		cursor.close();
		this.database.close();
	}

	public int getCount(int friendid) {
		int count=0;
		// With no logged-in user, the database is not touched and 0 is returned.
		if (UserLoginState.getUserInfo() != null) {
			this.database = this.dbopen.getReadableDatabase();
			Cursor cursor = this.database.rawQuery("select count(*) from Chat where myid=? and friendid=?", new String[] { UserLoginState.getUserInfo().userId,String.valueOf(friendid)});
			cursor.moveToFirst();
			// count(*) always yields exactly one row, so moveToFirst finds a row here.
			count = cursor.getInt(0);
			cursor.close();
			this.database.close();
		}
		return count;
	}
	
	public String getCreateTime(int friendid,int id) {
		String createTime = "";
		if (UserLoginState.getUserInfo() == null) {
			return createTime;
		}
		this.database = this.dbopen.getReadableDatabase();
		// This lookup matches friendid and row id only, without the myid filter used elsewhere. An
		// empty string is returned when no row matches.
		Cursor cursor = this.database.rawQuery("select * from Chat where friendid=? and id=?",
				new String[] { String.valueOf(friendid),String.valueOf(id) });
		if (cursor.moveToNext()) {
			createTime = cursor.getString(cursor.getColumnIndex("createtime"));
		}
		cursor.close();
		this.database.close();
		return createTime;
	}
}
