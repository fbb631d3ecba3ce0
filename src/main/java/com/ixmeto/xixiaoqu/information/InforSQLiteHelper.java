/*
 * Sets up the local SQLite schema through SQLiteOpenHelper. When a database file is first created,
 * onCreate builds two tables: one for information posts and one for comment messages. Each has an
 * autoincrement key and a status column. The two-argument constructor fixes the schema version to
 * VERSION.
 */
package com.ixmeto.xixiaoqu.information;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InforSQLiteHelper extends SQLiteOpenHelper{
		// 版本号
		private static final int VERSION = 3;

		public InforSQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			 // IF NOT EXISTS lets the statement run on an existing file without failing; type and
			 // status are integers and the other post fields are text.
			 String sql = "create table if not exists "+" "+"xixiaoquinfo"+" "+
	            		"(infoid INTEGER PRIMARY KEY AUTOINCREMENT,"+" "+
	            		" content TEXT "+","+
	            		" image TEXT "+","+
	            		" name TEXT "+","+
	            		" uid TEXT "+","+
	            		" addtime TEXT "+","+
	            		" fid TEXT "+","+
	            		" pid TEXT "+","+
	            		" type INTEGER "+","+
	            		" status INTEGER"+")";
			 db.execSQL(sql);
			 
			 String commentsql = "create table if not exists "+" "+"xixiaoqucommentsmsg"+" "+
		            		"(xcmid INTEGER PRIMARY KEY AUTOINCREMENT,"+" "+
		            		" content TEXT "+","+
		            		" comments TEXT "+","+
		            		" nickname TEXT "+","+
		            		" owneruid TEXT "+","+
		            		" addtime TEXT "+","+
		            		" pcmid INTEGER "+","+
		            		" pid INTEGER "+","+
		            		" uid INTEGER "+","+
		            		" picon TEXT "+","+
		            		" uicon TEXT "+","+
		            		" status INTEGER"+")";
			 db.execSQL(commentsql);
		}

		/**
		 * This is left empty, so opening a file made at a lower version only records the new
		 * version number and keeps its tables as they were.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
		public InforSQLiteHelper(Context context, String name) {
			this(context, name, null, VERSION);
			}
	}
