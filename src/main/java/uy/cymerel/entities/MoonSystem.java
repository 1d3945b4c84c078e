/*
 * Static fields hold the objects every screen shares, and static checks report what the device
 * offers: network, Play services, the GPS provider and the stored login. user must be assigned
 * before HasActiveAccount runs, and LoadKesman must run before any screen uses kesman.
 */
package uy.cymerel.entities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

/**
 * The application's shared state (user, voice, map handler) and the device checks made at start.
 */
public class MoonSystem {
	public static User user;
	public static Kesman kesman;
	public static MapHandler mapHandler;
	/** Location update interval in milliseconds. */
	public static long interval = 1000;
	/** Set once StartActivity has routed on its first fix. */
	public static boolean correctCheck = false;

	public static void LoadKesman(Context context) {
		// The previous Kesman is released before it is replaced, so repeated loads leave a single
		// live instance.
		if (kesman != null)
			kesman.release();
		kesman = new Kesman((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), context);
	}

	public static boolean HasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return network != null && network.isConnected();
	}

	public static boolean HasGooglePlayServices(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static boolean HasGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Reads this device's Google account and IMEI into the user, with the stored ones, and tells
	 * whether the stored login belongs to them.
	 */
	@SuppressLint("MissingPermission")
	public static boolean HasActiveAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no Google account the current email is empty, so it matches only a stored empty
		// account.
		user.setCurrentEmail(accounts.length > 0 ? accounts[0].name : "");
		user.setCurrentImei(tm.getDeviceId());
		user.setConfigEmail(Config.getAccount(context));
		user.setConfigImei(Config.getImei(context));

		// The logged flag is checked first. The result is true only when that flag is set and both
		// the stored email and the stored IMEI equal this device's, so a login made under another
		// account or device does not count.
		return Config.getLogged(context) && user.getConfigEmail().equals(user.getCurrentEmail())
				&& user.getConfigImei().equals(user.getCurrentImei());
	}

	public static void SetFonts(Activity activity, ArrayList<TextView> textViews, ArrayList<EditText> editTexts) {
		// Font paths come from Config, and the typefaces are loaded anew on each call; bold goes
		// to every TextView and regular to every EditText.
		Typeface bold = Typeface.createFromAsset(activity.getAssets(), Config.getFontBold());
		Typeface regular = Typeface.createFromAsset(activity.getAssets(), Config.getFontRegular());
		for (TextView textView : textViews)
			textView.setTypeface(bold);
		for (EditText editText : editTexts)
			editText.setTypeface(regular);
	}
}
