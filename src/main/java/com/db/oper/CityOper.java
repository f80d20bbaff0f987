/*
 * Reads regions from region.db, obtained through AssetsDatabaseManager. Its def table holds an id,
 * name, level and fullname for each region, and its link table holds fromid, toid and level.
 * Lookups by id, full name, level or code prefix turn rows into City, Area or link objects, and
 * the province and city code methods derive an id pattern from the code they are given. The
 * database handle is fetched once in the constructor and shared by every method until close is
 * called.
 */
package com.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.AssetsDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class CityOper {
	
	private SQLiteDatabase database;
	
	
	public CityOper(Context context,String databasepath) {
		AssetsDatabaseManager.initManager(context,databasepath);
		AssetsDatabaseManager manager = AssetsDatabaseManager.getManager();
		database = manager.getDatabase("region.db");
	}	
	/**
	 * Returns the first def row with this id, or null when no row matches or the query throws.
	 */
	public City findById(String id) {
		try {
			Cursor cursor = database.rawQuery("select * from def where id=?",new String[] { id });
			if (cursor.moveToFirst()) {
				String cityId = cursor.getString(cursor.getColumnIndex("id"));
				String name =cursor.getString(cursor.getColumnIndex("name"));
				String level = cursor.getString(cursor.getColumnIndex("level"));
				String fullname=cursor.getString(cursor.getColumnIndex("fullname"));
				cursor.close();
				return new City(cityId, name, level, fullname);
			}else{
				cursor.close();
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;

	}
	/**
	 * Returns every def row at the given level in database order, or an empty list when none
	 * matches.
	 */
	public List<City> findByLevel(String level) {
		List<City> citylist = new ArrayList<City>();
		Cursor cursor = database.rawQuery("select * from def where level=?",new String[] { level });
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String rowLevel = cursor.getString(cursor.getColumnIndex("level"));
			String fullname=cursor.getString(cursor.getColumnIndex("fullname"));
			System.out.println(name);
			citylist.add(new City(id, name, rowLevel, fullname));
		}
		cursor.close();
		return citylist;
	}
	/**
	 * Overloads findByLevel but reads the link table, returning the rows that leave fromid at the
	 * given level; the query binds level first and fromid second to match its placeholders.
	 */
	public List<link> findByLevel(String fromid, String level) {
		List<link> linkList = new ArrayList<link>();
		Cursor cursor = database.rawQuery("select * from link where level=? and fromid=?",new String[] { level, fromid });
		while (cursor.moveToNext()) {
			String fromId = cursor.getString(cursor.getColumnIndex("fromid"));
			String toId = cursor.getString(cursor.getColumnIndex("toid"));
			String levels = cursor.getString(cursor.getColumnIndex("level"));
			linkList.add(new link(fromId, toId, levels));
		}
		cursor.close();
		
		return linkList;
	}
	public List<Area> findByProvinceCode(String provinceCode){
		List<Area> all=new ArrayList<Area>();
		// A null, empty or "0" code skips the query, and the method returns an empty list.
		if(provinceCode != null && !provinceCode.equals("") && !provinceCode.equals("0")){
			try {
				// The pattern keeps the two province digits and matches any two characters after
				// them, then "00", giving every level-2 id of that province; codes shorter than
				// two characters throw, and the exception is caught so the list comes back empty.
				Cursor cursor=database.rawQuery("select * from def where level=? and id like ?", new String[]{"2",provinceCode.substring(0, 2)+"__"+"00"}); 
				try {
					while(cursor.moveToNext()){
						String areaName=cursor.getString(cursor.getColumnIndex("fullname"));
						String areaid=cursor.getString(cursor.getColumnIndex("id"));
						Area area=new Area(areaid,areaName);
						all.add(area);
					}
					cursor.close(); 
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					cursor.close(); 
				}
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		return all;
	}
	public List<Area> findByCityCode(String cityCode){
		List<Area> all=new ArrayList<Area>();
		if(cityCode != null && !cityCode.equals("") && !cityCode.equals("0")){
			try {
				// Drops the last two characters of the code and matches level-3 ids with that
				// prefix, e.g. "110100" gives "1101%", so every level-3 id starting with 1101 is
				// returned. A one-character code makes substring throw, and the outer catch then
				// leaves the list empty.
				Cursor cursor=database.rawQuery("select * from def where level=? and id like ?", new String[]{"3",cityCode.substring(0, cityCode.length()-2)+"%"}); 
				try {
					while(cursor.moveToNext()){
						String areaName=cursor.getString(cursor.getColumnIndex("fullname"));
						String areaid=cursor.getString(cursor.getColumnIndex("id"));
						Area area=new Area(areaid,areaName);
						all.add(area);
					}
					cursor.close(); 
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					cursor.close(); 
				}
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		return all;
	}
	public List<Area> findAllCity(){
		List<Area> all=new ArrayList<Area>();
		// Takes every level-2 row plus the level-1 rows whose fullname ends in 市 or starts with 香港
		// or 澳门, so those level-1 regions are listed next to the level-2 ones.
		Cursor cursor=database.rawQuery("select * from def where level=? or (level=? and (fullname like ? or fullname like ? or fullname like ?))", new String[]{"2","1","%市","香港%","澳门%"}); 
		try {
			while(cursor.moveToNext()){
				String areaName=cursor.getString(cursor.getColumnIndex("fullname"));
				String areaid=cursor.getString(cursor.getColumnIndex("id"));
				Area area=new Area(areaid,areaName);
				all.add(area);
			}
			cursor.close(); 
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			cursor.close(); 
		}
		return all;
	}
	/**
	 * Returns the first def row whose fullname equals the argument, or null; the finally block
	 * closes the cursor on the return path as well as after an exception.
	 */
	public City findByFullName(String fullname) {
		Cursor cursor=null;
		try {
			cursor = database.rawQuery("select * from def where fullname=?",new String[] { fullname });
			if (cursor.moveToFirst()) {
				String cityId = cursor.getString(cursor.getColumnIndex("id"));
				String name =cursor.getString(cursor.getColumnIndex("name"));
				String level = cursor.getString(cursor.getColumnIndex("level"));
				String cityFullname=cursor.getString(cursor.getColumnIndex("fullname"));
				return new City(cityId, name, level, cityFullname);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null)
				cursor.close();
		}		
		return null;
	}
	
	/**
	 * Here offset counts rows, not pages as in DiaryDraftOper.getScrollData, and rows are ordered
	 * by personid.
	 */
	public List<City> getScrollData(int offset, int maxResult) {
		List<City> citylist = new ArrayList<City>();
		Cursor cursor = database.rawQuery("select * from def order by personid asc limit ?,?",new String[] { String.valueOf(offset),	String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String level = cursor.getString(cursor.getColumnIndex("level"));
			String fullname=cursor.getString(cursor.getColumnIndex("fullname"));
			System.out.println(name);
			citylist.add(new City(id, name, level, fullname));
		}
		cursor.close();
		
		return citylist;
	}
	/**
	 * count(*) always yields one row, so moveToFirst succeeds even when def is empty, and the
	 * result is then 0.
	 */
	public long getCount(){
		Cursor cursor = database.rawQuery("select count(*) from def",null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	/**
	 * Checks isOpen first, so a second call to close does nothing.
	 */
	public void close(){
		if(database.isOpen())
			database.close();
	}
	
}
