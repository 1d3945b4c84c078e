/*
 * Stand-in for appcompat-v7's ActionBarActivity. The AARs served today need an AppCompat theme and
 * hide the platform action bar that the app's screens hide with getActionBar().hide(); this one
 * keeps the platform bar over support-v4's FragmentActivity.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
