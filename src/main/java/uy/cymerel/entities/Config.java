/*
 * Static holder for settings: font asset paths, a connection timeout, base service addresses, and
 * the account, imei and logged-in flag kept in the private shared-preferences file named by
 * Constants.MY_PREF. Each accessor opens that file again. Getters fall back to an empty string or
 * false when a key is absent, and setters write with a synchronous commit.
 */
package uy.cymerel.entities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provide an easy way to use setting valies
 *
 */
public class Config {
	
	private static String fontRegular = "fonts/LiberationSans-Regular.ttf";
	private static String fontBold = "fonts/LiberationSans-Bold.ttf";
	/**
	 * A public, non-final static, so any code can change it for the whole process; it is separate
	 * from Constants.connectionTimeOut.
	 */
	public static Integer connectionTimeout = 5000;
	/**
	 * Base addresses of the code server and of the map web services.
	 */
	public static String serverUrl = "http://203.0.113.10";
	public static String mapsUrl = "https://maps.googleapis.com";
	
	public static String getAccount(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		// Returns "" rather than null when no account has been stored.
		return sp.getString("account", "");
	}
	
	public static String getImei(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		return sp.getString("imei", "");
	}
	
	public static boolean getLogged(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		// Stays false until setLogged has stored a value.
		return sp.getBoolean("logged", false);
	}
	
	public static void setAccount(Context context, String accountParam){		
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("account", accountParam);
		// commit writes synchronously and blocks the caller until the write finishes, unlike
		// apply.
		edit.commit();
	}
	
	public static void setImei(Context context, String imeiParam){		
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("imei", imeiParam);
		edit.commit();
	}
	
	public static void setLogged(Context context, boolean logged){		
		SharedPreferences sp = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("logged", logged);
		edit.commit();
	}
	
	public static String getFontRegular(){
		return fontRegular;
	}
	
	public static String getFontBold(){
		return fontBold;
	}
}
