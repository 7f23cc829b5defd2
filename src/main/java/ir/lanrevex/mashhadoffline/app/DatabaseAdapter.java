/*
 * SQLite storage for Logobject records holding coordinates, text, URIs, a date, an optional image
 * blob and click and is_pars flags. getInstance builds a single helper and opens the writable
 * database into a static field that every other method uses, so it must run before any query; an
 * instance made with the public constructor alone leaves that field unset. Rows split on is_pars:
 * values above 0 feed AdvCount and getAllAdvLogs, values below 1 feed getAllLogs. Most reads catch
 * every exception and return 0, an empty list or null instead.
 */
package ir.lanrevex.mashhadoffline.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter extends SQLiteOpenHelper
{

	/**
	 * Both statics are set together, only in getInstance, and shared by all instance methods.
	 */
	private static DatabaseAdapter instance;
	private static SQLiteDatabase database;
	public static String TABLE_NAME = "tbl_locations";
	public static String DB_NAME = "iranoffline.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, whose body is empty, so existing tables
	 * keep their old columns.
	 */
	public static int DATABASE_VERSION = 5;

	public DatabaseAdapter(Context context)
	{
		super( context , DB_NAME , null , DATABASE_VERSION );
	}

	/**
	 * Synchronized so two first calls cannot create two helpers; the context of the first call is
	 * kept and later contexts are ignored.
	 */
	public static synchronized DatabaseAdapter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DatabaseAdapter( context );
			database = instance.getWritableDatabase();
		}
		return instance;
	}

	public void delete_ById(long id)
	{
		try
		{
			// The id is concatenated into the SQL; any error is swallowed and the row stays.
			database.execSQL( "delete from " + TABLE_NAME + " where id=" + id );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * No id is put, so SQLite assigns the INTEGER PRIMARY KEY; the return is that new row id, or
	 * -1 if insert fails.
	 */
	public long insertLog(Logobject log)
	{
		ContentValues values = new ContentValues();
		values.put( "lat" , log.lat );
		values.put( "lon" , log.lon );
		values.put( "description" , log.description );
		values.put( "uri" , log.uri );
		values.put( "url" , log.url );
		values.put( "has_image" , log.has_image );
		values.put( "is_pars" , log.is_pars );
		values.put( "date" , log.date );
		values.put( "image" , log.image );
		values.put( "clicked" , log.clicked );
		// ContentValues keeps the last value per key, so every inserted row gets is_pars 0 and
		// lists under getAllLogs until updateAdv raises it.
		values.put( "is_pars" , 0 );
		return database.insert( TABLE_NAME , null , values );
	}

	public void deleteAllLogs()
	{
		try
		{
			database.execSQL( "delete from " + TABLE_NAME );
		}
		catch (Exception e)
		{
		}
	}

	public void update_has_image(long id, int hasImage)
	{
		ContentValues values = new ContentValues();
		values.put( "has_image" , hasImage );
		database.update( TABLE_NAME , values , "id  =  ?" , new String[]{String.valueOf( id )} );
	}

	/**
	 * Setting value above 0 moves the row into getAllAdvLogs and AdvCount; 0 or less moves it back
	 * to getAllLogs.
	 */
	public void updateAdv(long id, int value)
	{
		Log.i( "nnnn", "id = " + id + " updated to = " + value );
		ContentValues values = new ContentValues();
		values.put( "is_pars" , value );
		database.update( TABLE_NAME , values , "id  =  ?" , new String[]{String.valueOf( id )} );
	}

	public void updateAllClicked()
	{
		ContentValues values = new ContentValues();
		values.put( "clicked" , 1 );
		// The condition id > -1 matches every row whose id is non-negative, which includes every
		// id assigned by insert.
		database.update( TABLE_NAME , values , "id  >  ?" , new String[]{String.valueOf( -1 )} );
	}

	/**
	 * Rewrites description, coordinates and image and derives has_image from whether image is
	 * null; uri, url, date, clicked and is_pars stay as stored.
	 */
	public void updateById(Logobject obj)
	{
		ContentValues values = new ContentValues();
		values.put( "description" , obj.description );
		values.put( "lat" , obj.lat );
		if (obj.image == null)
			values.put( "has_image" , 0 );
		else
			values.put( "has_image" , 1 );
		values.put( "lon" , obj.lon );
		values.put( "image" , obj.image );

		database.update( TABLE_NAME , values , "id  = ?" , new String[]{String.valueOf( obj.id )} );
	}

	public int AdvCount()
	{
		int cnt = 0;
		try
		{
			// count(*) always yields one row, so cnt is 0 only when no row has is_pars above 0 or
			// the query throws.
			Cursor c = database.rawQuery( "select count(*) from " + TABLE_NAME + " where is_pars > 0 order by id desc" , null );
			if (c.moveToFirst())
			{
				cnt = c.getInt( 0 );
				c.close();
			}
		}
		catch (Exception e)
		{
		}
		return cnt;
	}

	public List<Logobject> getAllAdvLogs()
	{
		List<Logobject> logs = new ArrayList<>();
		// try-with-resources closes the cursor even when a column read throws; rows come newest id
		// first.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " where is_pars > 0 order by id desc" , null ))
		{
			if (c.moveToFirst())
			{
				do
				{
					Logobject log = new Logobject();
					log.id = c.getLong( c.getColumnIndex( "id" ) );
					log.lat = c.getDouble( c.getColumnIndex( "lat" ) );
					log.lon = c.getDouble( c.getColumnIndex( "lon" ) );
					log.description = c.getString( c.getColumnIndex( "description" ) );
					log.uri = c.getString( c.getColumnIndex( "uri" ) );
					log.url = c.getString( c.getColumnIndex( "url" ) );
					log.date = c.getLong( c.getColumnIndex( "date" ) );
					log.image = c.getBlob( c.getColumnIndex( "image" ) );
					log.clicked = c.getInt( c.getColumnIndex( "clicked" ) );
					log.is_pars = c.getInt( c.getColumnIndex( "is_pars" ) );
					logs.add( log );
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		return logs;
	}

	public List<Logobject> getAllLogs()
	{
		List<Logobject> logs = new ArrayList<>();
		// Complements the is_pars > 0 filter, but a row with NULL is_pars matches neither, since
		// SQL comparisons with NULL are false.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " where is_pars < 1 order by id desc" , null ))
		{
			if (c.moveToFirst())
			{
				do
				{
					Logobject log = new Logobject();
					log.id = c.getLong( c.getColumnIndex( "id" ) );
					log.lat = c.getDouble( c.getColumnIndex( "lat" ) );
					log.lon = c.getDouble( c.getColumnIndex( "lon" ) );
					log.description = c.getString( c.getColumnIndex( "description" ) );
					log.uri = c.getString( c.getColumnIndex( "uri" ) );
					log.url = c.getString( c.getColumnIndex( "url" ) );
					log.date = c.getLong( c.getColumnIndex( "date" ) );
					log.image = c.getBlob( c.getColumnIndex( "image" ) );
					log.clicked = c.getInt( c.getColumnIndex( "clicked" ) );
					log.is_pars = c.getInt( c.getColumnIndex( "is_pars" ) );
					logs.add( log );
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		return logs;
	}

	public List<Logobject> getLogs()
	{
		List<Logobject> logs = new ArrayList<>();
		// Returns every row regardless of is_pars, newest first.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " order by id desc" , null ))
		{
			if (c.moveToFirst())
			{
				do
				{
					Logobject log = new Logobject();
					log.id = c.getLong( c.getColumnIndex( "id" ) );
					log.lat = c.getDouble( c.getColumnIndex( "lat" ) );
					log.lon = c.getDouble( c.getColumnIndex( "lon" ) );
					log.description = c.getString( c.getColumnIndex( "description" ) );
					log.uri = c.getString( c.getColumnIndex( "uri" ) );
					log.url = c.getString( c.getColumnIndex( "url" ) );
					log.date = c.getLong( c.getColumnIndex( "date" ) );
					log.image = c.getBlob( c.getColumnIndex( "image" ) );
					log.clicked = c.getInt( c.getColumnIndex( "clicked" ) );
					log.is_pars = c.getInt( c.getColumnIndex( "is_pars" ) );
					logs.add( log );
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		return logs;
	}

	public Logobject getLogById(long id)
	{
		Logobject log = null;
		// id is the primary key, so at most one row matches and the loop fills the same object
		// once; null means no match or an error.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " where id = " + id + " order by id desc" , null ))
		{
			if (c.moveToFirst())
			{
				log = new Logobject();
				do
				{
					log.id = c.getLong( c.getColumnIndex( "id" ) );
					log.lat = c.getDouble( c.getColumnIndex( "lat" ) );
					log.lon = c.getDouble( c.getColumnIndex( "lon" ) );
					log.description = c.getString( c.getColumnIndex( "description" ) );
					log.uri = c.getString( c.getColumnIndex( "uri" ) );
					log.url = c.getString( c.getColumnIndex( "url" ) );
					log.date = c.getLong( c.getColumnIndex( "date" ) );
					log.image = c.getBlob( c.getColumnIndex( "image" ) );
					log.clicked = c.getInt( c.getColumnIndex( "clicked" ) );
					log.is_pars = c.getInt( c.getColumnIndex( "is_pars" ) );
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		return log;
	}

	public Logobject getMissedImageLog()
	{
		Logobject log = null;
		// Requires is_pars exactly 1, so a row with is_pars 2 and no image is never returned; only
		// the newest match is read.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " where is_pars = 1 and has_image = 0 order by id desc limit 1" , null ))
		{
			if (c.moveToFirst())
			{
				log = new Logobject();
				log.id = c.getLong( c.getColumnIndex( "id" ) );
				log.lat = c.getDouble( c.getColumnIndex( "lat" ) );
				log.lon = c.getDouble( c.getColumnIndex( "lon" ) );
				log.description = c.getString( c.getColumnIndex( "description" ) );
				log.uri = c.getString( c.getColumnIndex( "uri" ) );
				log.url = c.getString( c.getColumnIndex( "url" ) );
				log.date = c.getLong( c.getColumnIndex( "date" ) );
				log.image = c.getBlob( c.getColumnIndex( "image" ) );
				log.clicked = c.getInt( c.getColumnIndex( "clicked" ) );
				log.is_pars = c.getInt( c.getColumnIndex( "is_pars" ) );
			}
		}
		catch (Exception e)
		{
		}
		return log;
	}

	public List<Logobject> getLimitLogs(int limit)
	{
		List<Logobject> logs = null;
		// Oldest ids first; SQLite treats a negative limit as no limit.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " order by id ASC LIMIT " + limit , null ))
		{
			if (c.moveToFirst())
			{
				// The list is created only when a row exists, so an empty table or a failed query
				// returns null rather than an empty list.
				logs = new ArrayList<>();
				do
				{
					Logobject log = new Logobject();
					logs.add( log );
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
		}
		return logs;
	}

	public int getAllLogsCounts()
	{
		int count = 0;
		// Counts by loading every row and taking the cursor size; an empty table leaves count at
		// 0.
		try (Cursor c = database.rawQuery( "select * from " + TABLE_NAME + " order by id desc" , null ))
		{
			if (c.moveToFirst())
			{
				count = c.getCount();
			}
		}
		catch (Exception e)
		{
		}
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// Both tables are created in one transaction, so a failure in either leaves neither;
			// this runs only when the database file is first created.
			db.beginTransaction();
			String sql = "create table " + TABLE_NAME + " (id INTEGER primary key, lat REAL, lon REAL, description TEXT, uri TEXT, url TEXT, date INTEGER, image BLOB, clicked INTEGER, is_pars INTEGER, has_image INTEGER, aa TEXT, bb TEXT, cc TEXT,dd INTEGER, ee INTEGER, ff INTEGER)";
			db.execSQL( sql );
			String sqlex = "create table tbl_logsex (id integer primary key, mobile text)";
			db.execSQL( sqlex );
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
