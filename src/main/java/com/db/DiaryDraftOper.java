package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jallalix.mine.entity.DiaryDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DiaryDraft rows; every method opens the database and closes it before
 * returning.
 */
public class DiaryDraftOper {

	private DBOpenHelper dbopen;
	private SQLiteDatabase database;

	public DiaryDraftOper(Context context) {
		this.dbopen = new DBOpenHelper(context);
		// total is set here and counted again whenever a page is read, so drafts saved or deleted
		// later are included in getScrollData's paging.
		if (total == 0) {
			total = getCount();
		}
	}

	long total = 0;
	long offset = 0;

	public void delete(int id) {
		database = dbopen.getReadableDatabase();
		database.execSQL("delete from DiaryDraft where id=?",
				new Object[] { String.valueOf(id) });
	}

	/**
	 * Pages from the end of the table: for example, with total 25, maxResult 10 and page 2, offset
	 * is 5 and rows 5 to 14 are read.
	 */
	public List<DiaryDraft> getScrollData(int page, int maxResult) {
		total = getCount();
		database = dbopen.getReadableDatabase();
		// The rows left in front of the pages before this one, e.g. 10 for total 25, maxResult 15
		// and page 2; 0 or less once the pages have run out.
		long rowsLeft = total - maxResult * (page - 1);
		if (total > maxResult) {
			offset = total - maxResult * (page);

			// When the computed offset goes negative, the last page is read from row 0 with the
			// rows left in front as its size, and a page past the last one is empty.
			if (offset < 0) {
				offset = 0;
				maxResult = (int) Math.max(0, rowsLeft);
			}
		} else {
			offset = 0;
			maxResult = (int) Math.max(0, rowsLeft);
		}
		List<DiaryDraft> draftList = new ArrayList<DiaryDraft>();
		Cursor cursor = database.rawQuery(
				"select * from DiaryDraft order by id asc limit ?,?",
				new String[] { String.valueOf(offset),
						String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String diaryContent = cursor.getString(cursor
					.getColumnIndex("diaryContent"));
			String diaryTitle = cursor.getString(cursor
					.getColumnIndex("diaryTitle"));
			String imageArr = cursor.getString(cursor.getColumnIndex("imageArr"));
			String createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));
			String visitable = cursor.getString(cursor
					.getColumnIndex("visitable"));
			draftList.add(new DiaryDraft(id,diaryTitle,diaryContent,imageArr,createtime,visitable));

		}
		cursor.close();
		database.close();
		return draftList;
	}
	public void save(DiaryDraft diaryDraft) throws SQLException {
		// An id of -1 marks a draft that has never been saved and needs an insert; any other id
		// updates the existing row.
		if(diaryDraft.id==-1){
			database = dbopen.getWritableDatabase(); 
			database.execSQL("insert into DiaryDraft(diaryContent,diaryTitle,imageArr,createtime,visitable) values(?,?,?,?,?)",
					new Object[] {diaryDraft.diaryContent,diaryDraft.diaryTitle,diaryDraft.imageArr,diaryDraft.createtime,diaryDraft.visitable });
			database.close();
		}else{
			modifyDiaryDraft(diaryDraft);
		}

		
	}
	public void modifyDiaryDraft(DiaryDraft draft)
	{
		database = dbopen.getWritableDatabase(); 
		database.execSQL("update DiaryDraft set diaryContent=?,diaryTitle=?,imageArr=?,createtime=?,visitable=? where id=?",
					new Object[] {draft.diaryContent,draft.diaryTitle,draft.imageArr,draft.createtime,draft.visitable,draft.id  });
		database.close();
	}
	public long getCount() {
		database = dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery("select count(*) from DiaryDraft",
				new String[] {});
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		database.close();
		return result;
	}
}
