/*
 * Defines the schema of the app's local SQLite database with six tables: Letter, Chat, Chat2,
 * VisitRecord, VisitRecordYear and DiaryDraft. SQLiteOpenHelper calls onCreate when the file named
 * by name does not exist yet, and calls onUpgrade when the stored version is below version.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String name = "chinahairshow";
    /**
     * Raising this value makes the next open of an existing database run onUpgrade, which discards
     * every stored row.
     */
    private static final int version = 1;

    public DBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "Integer primary key autoincrement" makes id the rowid and keeps SQLite from reusing the
        // ids of deleted rows; DiaryDraftOper uses these ids to update or delete a draft.
        db.execSQL("create table Letter(id Integer primary key autoincrement,toId Integer,comeId Integer,content varchar,type Integer,comeHeadUrl varchar,contentImgUrl varchar,isImgContent Integer,isOk Integer)");
        db.execSQL("create table Chat(id Integer primary key autoincrement,myid Integer,friendid Integer,totalid Integer,userid Integer,touserid Integer,content varchar,createtime varchar,isOk Integer)");
        db.execSQL("create table Chat2(id Integer primary key autoincrement,maxid Integer,myid Integer,friendid Integer)");
        db.execSQL("create table VisitRecord(id Integer primary key autoincrement,userid Integer,visitDate varchar,visitCount Integer,des varchar)");
        db.execSQL("create table VisitRecordYear(id Integer primary key autoincrement,userid Integer,visitYearDate Integer,totalCount Integer)");
        db.execSQL("create table DiaryDraft(id Integer primary key autoincrement,diaryContent varchar,diaryTitle varchar,imageArr varchar,createtime varchar, visitable varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// An upgrade drops all six tables, drafts included, and onCreate then recreates them.
    	db.execSQL("DROP TABLE IF EXISTS Letter");
    	db.execSQL("DROP TABLE IF EXISTS Chat");
    	db.execSQL("DROP TABLE IF EXISTS Chat2");
    	db.execSQL("DROP TABLE IF EXISTS VisitRecord");
    	db.execSQL("DROP TABLE IF EXISTS VisitRecordYear");
    	db.execSQL("DROP TABLE IF EXISTS DiaryDraft");
        onCreate(db);
    }

}
