/*
 * Hosts the app's main screen: a navigation drawer of six entries whose clicks swap fragments into
 * one container, with the action bar title and the checked drawer row kept in step. onCreate
 * builds the fragments, fills the drawer from getMenuList, starts the shared FusedLocation if
 * needed, and shows entry 0 on a fresh start. replaceFragments keeps at most one back-stack entry
 * per fragment class, named by its class name. A back-stack listener maps the shown fragment's
 * simple class name back to a drawer position. Back at the last entry must be pressed twice to
 * finish, and each resume deletes old files on a background thread.
 */
package com.melvora.mobile;

import android.content.Intent;
import android.os.Bundle;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvora.mobile.adapter.DrawerItemAdapter;
import com.melvora.mobile.base.BaseFragmentActivity;
import com.melvora.mobile.Util.NetworkConnectivity;
import com.melvora.mobile.data.MenuGroupData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.fragments.BusMapFragment;
import com.melvora.mobile.fragments.DefaultSettingsFragment;
import com.melvora.mobile.fragments.FragmentTab;
import com.melvora.mobile.fragments.HelpFragment;
import com.melvora.mobile.fragments.HomeFragment;
import com.melvora.mobile.fragments.MyProfileFragment;
import com.melvora.mobile.tools.FileManager;
import com.melvora.mobile.tools.FusedLocation;
import com.melvora.mobile.tools.MyLocationManager;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {

	NetworkConnectivity net;

	private MySharedPref mMySharedPref;

	private ArrayList<MenuGroupData> mMenuGroupList;

	private static int currentPosition = 0;

	private CharSequence mTitle;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mItemTitles;

	private RelativeLayout view;

	/**
	 * Set by the first back press at the last back-stack entry and cleared by selectItem, so
	 * choosing a drawer entry between two presses means the exit prompt is shown again.
	 */
	private boolean exit = false;

	DrawerItemAdapter drawerItems;

	/**
	 * These ids are stored in each MenuGroupData; selectItem and updateTitleAndDrawer work with
	 * list positions instead, so the alarms entry has id 3 but sits at position 2.
	 */
	private final int MENU_HOME = 0, MENU_MY_PROFILE = 1;

	private final int  MENU_MY_PROFILE_EDIT_ALARMS = 3, MENU_DEFAULT_SETTINGS = 4,
			MENU_HELP = 5, MENU_FEEDBACK = 6, MENU_ITEM1 = 7;

	/**
	 * Built once in initilize and reused, so replaceFragments shows the same instance each time an
	 * entry is chosen.
	 */
	private Fragment home,myProfile, alerts, resetDefault, help, feedBack;

	public NextBusData [] mNextBusData;
	HomeFragment mHomeFragment;
	MyLocationManager mMyLocationManager;
	BusMapFragment mMapFragment;
	/**
	 * Process-wide location source from FusedLocation.getInstance; it is started in onCreate and
	 * disconnected only when a back press finishes the activity.
	 */
	private FusedLocation loc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Must run before selectItem(0) below, which needs the home fragment to exist.
		initilize();
		// Indexed by drawer position in replaceFragments and updateTitleAndDrawer, so this array's
		// order has to match the entry order built in getMenuList.
		mItemTitles = getResources().getStringArray(
				R.array.navigation_drawer_parent_title);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		loc = FusedLocation.getInstance(getApplicationContext());
		// The instance is shared across activity recreations, so it is started only when it is not
		// already running.
		if(!loc.isStart)
			loc.start();

		mMySharedPref = MySharedPref.getInstance(this);
		mMenuGroupList = getMenuList();

		mDrawerList.setAdapter(new DrawerItemAdapter(this, mMenuGroupList));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListenerOne());
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}
		};

		// The toggle listens to the drawer so its indicator follows opening and closing; the two
		// action bar calls below send taps on the home icon to onOptionsItemSelected.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the FragmentManager restores the shown fragment itself; selecting entry 0
		// again would commit a second transaction.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						// Sync title and drawer selection with the fragment now shown
						Fragment mFragment = getSupportFragmentManager()
								.findFragmentById(R.id.container);
						// The container can be empty after its last entry is popped, so there is
						// nothing to sync then.
						if (mFragment != null) {
							updateTitleAndDrawer(mFragment);
						}
					}
				});

	}

	/**
	 * Each field is built only while it is still null, so a repeated call keeps the existing
	 * instances.
	 */
	private void initilize() {
		if(home==null)
			home = new FragmentTab();
		if (myProfile == null)
			myProfile = new MyProfileFragment();
		if (alerts == null)
			alerts = new EditScheduleAlarm();

		if (resetDefault == null)
			resetDefault = new DefaultSettingsFragment();


		if (help == null)
			help = new HelpFragment();

		if (feedBack == null)
			feedBack = new FeedBack();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after onCreate's restore so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
		view = (RelativeLayout) findViewById(R.id.expandable_parent_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item's id is MENU_ITEM1 (7), which onOptionsItemSelected compares against.
		menu.add(0, MENU_ITEM1, 0, "Terms and Privacy");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// The toggle is asked first, so a tap on the home icon opens or closes the drawer and goes
		// no further.
		if (mDrawerToggle.onOptionsItemSelected(item))
			result = true;

		else {
			int menuId = item.getItemId();

			if (menuId == MENU_ITEM1) {
				Intent intent = new Intent();
				intent.setClass(this, TermAndConditions.class);
				// CLEAR_TOP: if the terms screen is already running in the task, the activities
				// above it are closed instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// The terms item also falls through to the superclass after its screen is started.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private class DrawerItemClickListenerOne implements
	AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Maps a drawer position to one of the prebuilt fragments and clears the pending exit prompt
	 * before showing it.
	 */
	private void selectItem(int parent) {
		currentPosition = parent;
		Fragment fragmentName = null;
		exit = false;
		// parent is the position in the drawer list
		switch (parent) {

		case 0:
			fragmentName =home;
			break;

		case 1:
			fragmentName = myProfile;
			break;


		case 2:
			fragmentName = alerts;
			break;

		case 3:
			fragmentName = resetDefault;
			break;

		case 4:
			fragmentName = help;
			break;

		case 5:
			fragmentName = feedBack;
			break;
		}

		replaceFragments(fragmentName, parent);

	}

	/**
	 * The back-stack name and the tag are both the fragment's class name. popBackStackImmediate
	 * with flag 0 pops every entry above that named entry, leaving it on top: with a stack of
	 * FragmentTab then HelpFragment, choosing home pops HelpFragment. A new transaction is
	 * committed only when nothing was popped and no fragment carries that tag.
	 */
	private void replaceFragments(Fragment fragment, int position) {

		FragmentManager manager = getSupportFragmentManager();
		String backStateName = fragment.getClass().getName();
		boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
		// When the chosen fragment is already on top nothing is popped but its tag is found, so no
		// duplicate entry is added.
		if ((!fragmentPopped) && manager.findFragmentByTag(backStateName) == null) {

			// fragment not in back stack, create it.
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container, fragment, backStateName);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(backStateName);
			ft.commit();

		}

		// Runs whether or not a transaction was made, so the drawer row and title always follow
		// the choice.
		mDrawerList.setItemChecked(position, true);
		setTitle(mItemTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
		try {
			// A count of 1 means only the first committed fragment is left; popping it would empty
			// the container. The first press shows a toast and the second finishes the activity.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				if (exit) {
					// Clears the static HomeFragment flag and stops location updates before
					// finishing; onDestroy clears the flag as well.
					HomeFragment.showWait = false;
					if (loc != null) {
						loc.disconnect();
					}
					finish();
				} else {
					showToast(this, getString(R.string.exit_app));
					exit = true;
				}
			} else
				super.onBackPressed();
		} catch (Exception e) {
			// Any exception is printed and that back press is ignored.
			e.printStackTrace();
		}
	}

	/**
	 * Maps the fragment's simple class name to the position selectItem uses for it; an unknown
	 * class leaves position 0, so home's row and title are shown.
	 */
	private void updateTitleAndDrawer(Fragment fragment) {

		String fragClassName = fragment.getClass().getSimpleName();
		int position = 0;
		switch (fragClassName) {
		case "FragmentTab":
			position = 0;
			break;
		case "MyProfileFragment":
			position = 1;
			break;
		case "EditScheduleAlarm":
			position = 2;
			break;
		case "DefaultSettingsFragment":
			position = 3;
			break;
		case "HelpFragment":
			position = 4;
			break;
		case "FeedBack":
			position = 5;
			break;
		}
		mDrawerList.setItemChecked(position, true);
		setTitle(mItemTitles[position]);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);

	}

	/**
	 * Builds the six drawer entries in display order; the list is stored in the field as well as
	 * returned.
	 */
	private ArrayList<MenuGroupData> getMenuList() {

		mMenuGroupList = new ArrayList<MenuGroupData>();
		MenuGroupData group = new MenuGroupData(MENU_HOME, getResources()
				.getString(R.string.title_section1), R.drawable.nearby);
		mMenuGroupList.add(group);

		MenuGroupData group1 = new MenuGroupData(MENU_MY_PROFILE, getResources()
				.getString(R.string.title_section2), R.drawable.profile);
		mMenuGroupList.add(group1);

		MenuGroupData group3 = new MenuGroupData(MENU_MY_PROFILE_EDIT_ALARMS,
				getString(R.string.title_section5), R.drawable.alert);
		mMenuGroupList.add(group3);

		MenuGroupData group9 = new MenuGroupData(MENU_DEFAULT_SETTINGS, getResources()
				.getString(R.string.title_section9), R.drawable.reset_default);
		mMenuGroupList.add(group9);

		MenuGroupData group8 = new MenuGroupData(MENU_HELP, getResources()
				.getString(R.string.title_section8), R.drawable.help);
		mMenuGroupList.add(group8);

		MenuGroupData group10 = new MenuGroupData(MENU_FEEDBACK, getResources()
				.getString(R.string.title_section10), R.drawable.feedback);
		mMenuGroupList.add(group10);

		return mMenuGroupList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here too, so the flag is reset even when the activity ends by some path other
		// than the double back press.
		HomeFragment.showWait = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is started on each resume so file deletion stays off the main thread.
		new Thread(new DeleteOldFiles()).start();
	}

	private class DeleteOldFiles implements Runnable {

		@Override
		public void run() {
			// Uses the application context, so the work does not keep a reference to this
			// activity.
			FileManager.deleteOldFiles(getApplicationContext());
		}
	}
}
