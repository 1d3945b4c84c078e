/*
 * Holds the shared-preferences file name and a fixed connection timeout.
 */
package uy.cymerel.entities;

public class Constants {
	public static final String MY_PREF = "MyPreferences";
	public static final int connectionTimeOut = 1000;
}
