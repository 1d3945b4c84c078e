/*
 * Keeps named map favourites in a single SQLite table, reached through one shared helper instance.
 * setContext must run before the first getInstance call, because that call builds the helper from
 * the static context. insertFavourite closes the database after writing. getFavouritesCursor
 * leaves it open so the returned cursor stays readable.
 */
package uy.cymerel.persistance;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")

public class DatabaseHelper extends SQLiteOpenHelper {

	static final String dbName = "gpsUruguayo.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static DatabaseHelper myInstance;
	private static Context myContext;

	public static void setContext(Context contextParam) {
		myContext = contextParam;
	}

	public DatabaseHelper(Context context) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	public static DatabaseHelper getInstance() {
		if (myInstance == null) {
			myInstance = new DatabaseHelper(myContext);
		}
		return myInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CREATE_favourites_TABLE = "CREATE TABLE favourites "
				+ "(_id INTEGER PRIMARY KEY, latitude TEXT, longitude TEXT, name TEXT )";
		db.execSQL(CREATE_favourites_TABLE);
	}
	
	public void insertFavourite(double latitude, double longitude, String name){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Keeps up to 15 fraction digits and drops trailing zeros, so -34.90 is stored as "-34.9".
		// The decimal separator is always a point, whatever the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("#.###############", DecimalFormatSymbols.getInstance(Locale.US));
		String latitudeStr = decimalFormat.format(latitude);
		String longitudeStr = decimalFormat.format(longitude);
		cv.put("latitude", latitudeStr);
		cv.put("longitude", longitudeStr);
		cv.put("name", name);
		// _id is an INTEGER PRIMARY KEY, so SQLite assigns it. The row id that insert returns is
		// ignored.
		db.insert("favourites", "_id", cv);
		db.close();
	}
	
	public Cursor getFavouritesCursor(){
		String query = "SELECT * FROM favourites";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		// The cursor is moved to the first row only when a row exists. On an empty table it comes
		// back unmoved, so callers should check getCount before reading.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Boolean RemoveFavourite(int favouriteIdParam){
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deleting an id that does not exist removes nothing and still returns true. The
			// method returns false only if opening the database or running the statement throws.
			db.execSQL("DELETE FROM favourites WHERE _id=" + favouriteIdParam);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every saved favourite and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS favourites");
		onCreate(db);
	}

}
