/*
 * Builds and runs the app's navigation drawer: a ListView whose rows come from drawerItems, plus
 * header and content lists for the connected Bluetooth device's input functions, all passed by
 * reference to one NavigationDrawerAdapter. updateNavigationDrawerItems rebuilds those lists from
 * the connected device's supported modes and features, then notifies the adapter. List clicks,
 * home navigation and device-function changes go through selectItem and related methods. These
 * close the drawer, report to the host through NavigationDrawerCallbacks, and track current and
 * previous selections in static fields that every instance shares. The host must implement the
 * callbacks, be both a MediaActivity and an ActionBarActivity, and call setUp once its views
 * exist.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.search.MusicSearchActivity;
import com.lge.media.lgbluetoothremote2015.widget.MediaDrawerLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationDrawerFragment extends Fragment{

	/**
	 * Flat rows of the drawer ListView. The click listener and checkItem both treat a list
	 * position as an index into this list, so the rows must stay in step with it.
	 */
	ArrayList<NavigationDrawerItem> drawerItems = new ArrayList<NavigationDrawerItem>();
	
	/**
	 * Parallel to expandableContentList: the header at index i owns the content list at index i.
	 * Both are cleared and refilled together in updateNavigationDrawerItems.
	 */
	List<NavigationDrawerItem> expandableHeaderList = new ArrayList<NavigationDrawerItem>();
	List<List<NavigationDrawerItem>> expandableContentList = new ArrayList<List<NavigationDrawerItem>>();
	
	/**
	 * Shared with the adapter by reference, so getBtDeviceList and isDuplicateDevice see the same
	 * live list the adapter uses.
	 */
	List<BTDeviceInfo> btDeviceList = new ArrayList<BTDeviceInfo>();
	
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Set only in setUp. Until then every drawer open, close and lock call is skipped through its
	 * null check.
	 */
	private MediaDrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	/**
	 * The fragment's own container view, found by id in setUp. DrawerLayout calls use it to name
	 * which drawer to open or close.
	 */
	private View mFragmentContainerView;

	/**
	 * Set when onCreate gets a saved Bundle.
	 */
	private boolean mFromSavedInstanceState;

	// 101 is the home item type
	private static int mCurrentSelectedType = 101;
	/**
	 * Because these selection fields are static, they outlive any single fragment instance and are
	 * shared by all of them. A recreated fragment therefore starts from the last selection rather
	 * than from home.
	 */
	private static int mPreviousSelectedType = 101;
	/**
	 * Device-function selection, kept apart from the drawer item type. It only changes in
	 * dependent-function mode, or when initSelectedDeviceFunc seeds it from the connected device.
	 */
	private static int mPreviousSelectedDeviceFuncType = 0;
	private static int mCurrentSelectedDeviceFuncType = 0;

	/**
	 * Created in onCreateView. addDrawerItems, updateNavigationDrawerItems and the adapter
	 * delegators near the end dereference it, so they must run after the view exists.
	 */
	private NavigationDrawerAdapter mAdapter;

	public static final int REQUEST_SEARCH = 0;
	
	public NavigationDrawerFragment() {
		// Applies whatever state was last stored through saveFragmentState to this new instance.
		// This lets a recreated drawer pick up that stored state.
		setInitialSavedState(mSavedState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The current value is the default, so a Bundle without the key keeps the static
			// selection unchanged.
			mCurrentSelectedType = savedInstanceState.getInt(STATE_SELECTED_POSITION, mCurrentSelectedType);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Select the last selected item type.
		selectItem(mCurrentSelectedType, getActivity() instanceof MainActivity);
		// The fromList argument above is true only when the host is MainActivity. Only then does
		// selectItem fire the selection callback and check the row; otherwise it just records the
		// type.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// The adapter gets the same list objects that this class later clears and refills. Data
		// changes therefore only need notifyDataSetChanged, not a new adapter.
		mAdapter = new NavigationDrawerAdapter(getActivity(), drawerItems, expandableHeaderList, expandableContentList, btDeviceList, this);
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is mapped to that row's item type, and selection then goes
				// by type. For example, position 2 in the default layout is Home, type 101.
				selectItem(drawerItems.get(position).getType(), true);
			}
		});

		// Fills the lists before the first check. Otherwise checkItem would find no row for the
		// restored type.
		updateNavigationDrawerItems();

		// In dependent-function mode, drawer rows are left unchecked, matching how the
		// device-function methods clear all checks.
		if(!MediaActivity.isDependentFunction()){
			checkItem(mCurrentSelectedType);
		}
		return mDrawerListView;
	}

	public void clearDrawerItems(){
		if(drawerItems != null){
			drawerItems.clear();
		}
	}

	/**
	 * The null check covers only the list. mAdapter must already exist, so this is only valid
	 * after onCreateView.
	 */
	public void addDrawerItems(String labelName, int iconRid, boolean headerFlag, int type){
		if(drawerItems != null){
			drawerItems.add(new NavigationDrawerItem(labelName, iconRid, headerFlag, type));
		}
		mAdapter.notifyDataSetChanged();
	}

	public boolean isDrawerOpen() {
		// False before setUp, because mDrawerLayout is still null then.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer()
	{
		if( mDrawerLayout != null )
			mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer()
	{
		if( mDrawerLayout != null )
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 * @param mIsRoot      Whether the drawer toggle is attached to the action bar.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, boolean mIsRoot) {
		// Needs the activity's layout to be inflated already, or the container view is null and
		// later open and close calls act on nothing.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		// The cast requires the host's drawer to be a MediaDrawerLayout. Any other DrawerLayout
		// throws ClassCastException here.
		mDrawerLayout = (MediaDrawerLayout) drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Without a root toggle, mDrawerToggle stays null. onConfigurationChanged and
		// onOptionsItemSelected then skip it, and no drawer listener is set here.
		if (mIsRoot){
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the navigation drawer and the action bar app icon.
			mDrawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
					R.string.navigation_drawer_close /* "close drawer" description for accessibility */ ) {
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);

					// The drawer may finish animating after the fragment is detached. getActivity
					// would then be null, so the menu refresh is skipped.
					if (!isAdded()) {
						return;
					}

					// Rebuilding the menu on close lets onCreateOptionsMenu drop the drawer-only
					// actions once isDrawerOpen turns false.
					getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()    
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);

					if (!isAdded()) {
						return;
					}

					getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				}
			};

			// Defer code dependent on restoration of previous instance state.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the toggle's indicator syncs after the layout restores its open or
					// closed state, instead of reading the state before that happens.
					mDrawerToggle.syncState();
				}
			});

			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}
	}

	/**
	 * Closes the drawer, tells the host to go home, then marks and checks the Home row (type 101).
	 */
	public void goToNaviHome(){
		if( mDrawerLayout != null )
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		if (mCallbacks != null) {
			mCallbacks.onNavigationGoToHome();
			// The previous type is stored only when a host is attached, so without callbacks the
			// earlier previous value remains.
			mPreviousSelectedType = mCurrentSelectedType;
		}
		mCurrentSelectedType = 101;
		checkItem(mCurrentSelectedType);
	}

	/**
	 * Records iSelectedType as current. Only list-originated calls notify the host and shift the
	 * old current into previous.
	 */
	public void selectItem(int iSelectedType, boolean fromList) 
	{		
		if( mDrawerLayout != null )
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		if (fromList && mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(iSelectedType);
			// This must run before the assignment below, or previous would get the new type
			// instead of the one being replaced.
			mPreviousSelectedType = mCurrentSelectedType;
		}
		mCurrentSelectedType = iSelectedType;
		// Types below 50 are not checked here. The device-function indexes that
		// updateNavigationDrawerItems puts in the expandable lists run from 0 to 24, while flat
		// rows such as 51, 52 and 101 to 104 are 50 or above.
		if(fromList && iSelectedType >= 50){
			checkItem(iSelectedType);
		}
	}

	/**
	 * Closes the drawer and passes the function type to the host as an item selection. What
	 * follows depends on whether the activity is in dependent-function mode.
	 */
	public void selectNavigationDeviceFuncType(int deviceFuncType){
		if( mDrawerLayout != null )
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		if (mCallbacks != null) {
			//Music Cover
			boolean isMusicCover = MediaActivity.isMusicCoverView();
			mCallbacks.onNavigationDrawerItemSelected(deviceFuncType);
			if(MediaActivity.isDependentFunction()){
				mPreviousSelectedDeviceFuncType = mCurrentSelectedDeviceFuncType;	
				mCurrentSelectedDeviceFuncType = deviceFuncType;
				if(mDrawerListView != null){
					// Every flat row is unchecked so no drawer entry looks selected while a device
					// function is active.
					for(int i=0; i<drawerItems.size(); i++){
						mDrawerListView.setItemChecked(i, false);
						mDrawerListView.setSelection(-1);
					}
				}
			}
			else{
				// Outside dependent mode, a music-cover view sends the drawer selection back to
				// Home, storing the old type as previous.
				if(isMusicCover){//Music Cover
					mPreviousSelectedType = mCurrentSelectedType;
					mCurrentSelectedType = 101;
					checkItem(mCurrentSelectedType);		
				}
			}
		}
	}

	/**
	 * Does the same state update as selectNavigationDeviceFuncType, but without closing the drawer
	 * or calling the host. The caller supplies the music-cover flag.
	 */
	public void updateNavigationDeviceFuncType(int deviceFuncType, boolean isMusicCover){
		if(MediaActivity.isDependentFunction()){
			mPreviousSelectedDeviceFuncType = mCurrentSelectedDeviceFuncType;	
			mCurrentSelectedDeviceFuncType = deviceFuncType;
			if(mDrawerListView != null){
				for(int i=0; i<drawerItems.size(); i++){
					mDrawerListView.setItemChecked(i, false);
					mDrawerListView.setSelection(-1);
				}
			}
		}
		else{
			if(isMusicCover){ //Music Cover
				mPreviousSelectedType = mCurrentSelectedType;
				mCurrentSelectedType = 101;
				checkItem(mCurrentSelectedType);		
			}
		}
	}

	/**
	 * Finds the first row whose type equals itemType and checks and scrolls to it. For example, in
	 * the default list 101 is at position 2, after the two header rows at 0 and 1. If no row
	 * matches, the current check is left as it is.
	 */
	public void checkItem(int itemType)
	{
		if(mDrawerListView != null){
			int checkedPosition = -1;
			for(int i=0; i<drawerItems.size(); i++){
				if(drawerItems.get(i).getType() == itemType){
					checkedPosition = i;
					break;
				}
			}
			if(checkedPosition > -1){
				mDrawerListView.setItemChecked(checkedPosition, true);
				mDrawerListView.setSelection(checkedPosition);
			}
		}
	}

	public int getCheckedPosition()
	{
		if(mDrawerListView != null){
			// ListView's checked position, which is -1 when nothing is checked. Before the view
			// exists, this method returns 0 instead.
			return mDrawerListView.getCheckedItemPosition();
		}
		else{
			return 0;
		}
	}

	public int getSelectedType()
	{
		return mCurrentSelectedType;
	}

	public int getSelectedDeviceFuncType(){
		return mCurrentSelectedDeviceFuncType;
	}

	/**
	 * A one-step undo: previous is not updated here. With previous 102 and current 104, one call
	 * gives 102, and a second call stays at 102.
	 */
	public void setPreviousItem(){
		mCurrentSelectedType = mPreviousSelectedType;
		checkItem(mCurrentSelectedType);
	}

	public void setPreviousDeviceFunc(){
		mCurrentSelectedDeviceFuncType = mPreviousSelectedDeviceFuncType;
		// Looks up the restored function type among the flat drawer rows with the same type search
		// as checkItem.
		checkItem(mCurrentSelectedDeviceFuncType);
	}

	public void resetSelectedType(){
		mCurrentSelectedType = 101;
	}

	/**
	 * Goes back to Home (101), runs the same selection path as onActivityCreated, then tells the
	 * MediaActivity host which section is attached. The host must be a MediaActivity or the cast
	 * throws.
	 */
	public void resetNavigation(){
		resetSelectedType();
		selectItem(mCurrentSelectedType, getActivity() instanceof MainActivity);
		MediaActivity activity = (MediaActivity) getActivity();
		activity.onSectionAttached(mCurrentSelectedType);
	}

	public void initSelectedDeviceFunc(){

		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null){
			// Current and previous both start at the device's active function, so
			// setPreviousDeviceFunc right after this makes no change. With no service or no
			// connected device, both keep their old values.
			mCurrentSelectedDeviceFuncType = btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
			mPreviousSelectedDeviceFuncType = btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast at attach time with a clearer message if the host does not implement
			// NavigationDrawerCallbacks.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so selections made after detach skip the host calls, which every caller guards
		// with a null check.
		mCallbacks = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is visible, show the global app actions in the action bar.
		if(mDrawerLayout != null && isDrawerOpen()){
			if(getActivity() instanceof MainActivity) {
				inflater.inflate(R.menu.ab_home, menu);
			}
			else {
				inflater.inflate(R.menu.ab_global, menu);
				BTControllerService btControllerService = MediaActivity.getBtControllerService();
				if(menu != null){
					MenuItem searchMenuItem = menu.findItem(R.id.media_search_menu_item);
					MenuItem djModeMenuItem = menu.findItem(R.id.dj_mode_mix_on);
					// Chooses visibility by current item type. Types 101 and 102 show search and
					// hide DJ mode. Type 52 hides search and shows DJ mode only when the connected
					// device supports special feature 1; otherwise its visibility is left alone.
					// Any other type hides both.
					switch(getSelectedType()){                  
					case 101:
						if(searchMenuItem != null)searchMenuItem.setVisible(true);
						if(djModeMenuItem != null)djModeMenuItem.setVisible(false);

						break;
					case 102:
						if(searchMenuItem != null)searchMenuItem.setVisible(true);
						if(djModeMenuItem != null)djModeMenuItem.setVisible(false);

						break;

					case 52:
						if(searchMenuItem != null)searchMenuItem.setVisible(false);
						if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null){
							if(btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1) 
									&& djModeMenuItem != null)djModeMenuItem.setVisible(true);
						}
						break;

					default:
						if(searchMenuItem != null)searchMenuItem.setVisible(false);
						if(djModeMenuItem != null)djModeMenuItem.setVisible(false);
						break;
					}

					// Runs after the switch, so in dependent-function mode, when not in app
					// function, both items are hidden whatever the type chose.
					if(MediaActivity.isDependentFunction()){
						if(!MediaActivity.isAppFunction()){
							if(searchMenuItem != null)searchMenuItem.setVisible(false);
							if(djModeMenuItem != null)djModeMenuItem.setVisible(false);
						}
					}
				}
			}
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search launch is nested inside the toggle branch. It runs only when the toggle
		// reports the item as handled. Any other item goes to the superclass.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			if(item.getItemId() == R.id.media_search_menu_item) {
				Intent searchIntent = new Intent(getActivity(), MusicSearchActivity.class);
				searchIntent.putExtra("search_local", true);
				// Started from the activity with request code 7, so the result is delivered to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(searchIntent, 7);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Per the navigation drawer design guidelines, updates the action bar to show the global app
	 * 'context', rather than just what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar() {
		// The cast requires the host to be an ActionBarActivity. setUp and
		// showGlobalContextActionBar both depend on this.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int itemType);
		/**
		 * Called by goToNaviHome, separately from the generic selection callback.
		 */
		void onNavigationGoToHome();
	}

	/**
	 * A static slot that holds the state passed to the next instance's constructor. It stays until
	 * saveFragmentState is called again.
	 */
	private static SavedState mSavedState;
	public static void saveFragmentState(SavedState savedState){
		mSavedState = savedState;
	}

	@Override
	public void onStart() {
		super.onStart();
		MediaActivity activity = (MediaActivity) getActivity();
		// Registered here and removed in onStop, so panel events only reach this fragment while it
		// is started. Expanding the playback panel closes the drawer and locks it; hiding or
		// collapsing the panel unlocks it.
		activity.registerPlaybackPanelListener(this, new SlidingUpPanelLayout.SimplePanelSlideListener(){
			@Override
			public void onPanelExpanded(View panel) {
				if(isDrawerOpen()){
					closeDrawer();
				}
				if( mDrawerLayout != null )
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			@Override
			public void onPanelHidden(View panel) {
				if( mDrawerLayout != null )
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			@Override
			public void onPanelCollapsed(View panel) {
				if( mDrawerLayout != null )
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		MediaActivity activity = (MediaActivity) getActivity();
		// Must match the registration in onStart, using the same fragment as key, so the activity
		// does not keep calling a stopped fragment.
		activity.unregisterPlaybackPanelListener(this);
	}

	/**
	 * Rebuilds every list from scratch on each call. Fixed music rows come first, then an
	 * external-input section when a device is connected, then an "etc" section and settings. If an
	 * exception is thrown partway, the lists stay partly rebuilt and the adapter is not notified.
	 */
	public void updateNavigationDrawerItems(){
		try{
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			int headerPosition = -1;
			expandableHeaderList.clear();
			expandableContentList.clear();
			drawerItems.clear();

			// Type 100 entries are built with the header flag set. This first one has an empty
			// label.
			drawerItems.add(new NavigationDrawerItem("", 0, true, 100));
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_music), 0, true, 100));
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_home), R.drawable.ic_global_drawer_home, false, 101));
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_my_phone), R.drawable.ic_global_drawer_mobile, false, 102));
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_app), R.drawable.ic_global_drawer_streaming, false, 103));

			// Collects the entries for the "etc" section while the device section is being built.
			// They are added to drawerItems only after the etc header.
			List<NavigationDrawerItem> tmpContentList = new ArrayList<NavigationDrawerItem>();

			String curLang = Locale.getDefault().getLanguage(); 

			// Only a Korean default locale gets the MP3 recording entry (type 105).
			if(curLang.equalsIgnoreCase(Locale.KOREAN.getLanguage())){ //Korean
				NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_mp3recording), R.drawable.ic_global_drawer_record, false, 105);
				if(!tmpContentList.contains(tmpItem))
					tmpContentList.add(tmpItem);
			}

			if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null){

				// The external-input header goes into both the flat list and the header list. Its
				// device function entries go only into the matching content list, not into
				// drawerItems.
				drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_external_input), 0, true, 100));
				expandableHeaderList.add(new NavigationDrawerItem(getString(R.string.navigation_external_input), 0, true, 100));
				expandableContentList.add(new ArrayList<NavigationDrawerItem>());

				// Goes from -1 to 0, pointing at the content list just added. All device functions
				// below go into that one list.
				headerPosition++;

				String lang = Locale.getDefault().getLanguage(); 
				// The sound capsule entry needs both device support for mode 9 and a Korean
				// locale. Within that branch, the device's feature flags can also add a DJ-mode
				// entry.
				if(btControllerService.getConnectedDeviceInfo().getSupportMode(9) && lang.equalsIgnoreCase(Locale.KOREAN.getLanguage())){
					//Korean
					expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_soundcapsule), R.drawable.ic_global_drawer_soundcapsule, false, 9));
					if(btControllerService.getConnectedDeviceInfo().getSupportFeature(9, 21)
							|| btControllerService.getConnectedDeviceInfo().getSupportFeature(9, 22)
							|| btControllerService.getConnectedDeviceInfo().getSupportFeature(9, 23))
					{
						NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
						if(!tmpContentList.contains(tmpItem))
							tmpContentList.add(tmpItem);
					}
				}

				// Entries follow the order of Define.FUNCTION_INDEX_SEQUENCE, which also supplies
				// the name and icon at the same index. Indexes missing from the switch are
				// skipped.
				for(int i=0; i<Define.FUNCTION_INDEX_SEQUENCE.length; i++){
					switch (Define.FUNCTION_INDEX_SEQUENCE[i]) {
					case 0:
					case 1:
					case 2:
					case 7:
					case 8:
					case 10:
					case 11:
					case 13:
					case 15:
					case 23:
					case 24:
						// These functions take their label straight from Define. Any of them with
						// feature 21, 22 or 23 also adds a DJ-mode entry (type 52).
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(Define.FUNCTION_INDEX_SEQUENCE[i])){

							expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(Define.FUNCTION_NAME_SEQUENCE[i]), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								// The contains check adds the DJ entry only if tmpContentList does
								// not already hold an equal item, even when several functions
								// qualify.
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}

						}
						break;
					// USB ports come in pairs, 4 and 5. When both are supported they are labelled
					// USB1 and USB2; when only one is, it gets the plain USB label.
					case 4:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(4)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(5)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_usb1), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_usb), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;						
					case 5:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(5)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(4)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_usb2), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_usb), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}

						}
						break;						
					// Optical inputs 21 and 22 follow the same pairing: OPT1 and OPT2 when both
					// are supported, plain OPT otherwise.
					case 21:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(21)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(22)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_opt1), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_opt), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;
					case 22:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(22)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(21)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_opt2), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_opt), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;		
					// The AUX pair is 6 and 17. Each one checks the other to choose between a
					// numbered label and the plain AUX label.
					case 6:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(6)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(17)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_aux1), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_aux), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;
					case 17:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(17)){
							if(btControllerService.getConnectedDeviceInfo().getSupportMode(6)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_aux2), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_aux), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;
					// HDMI has three siblings, 18, 19 and 20. Any one gets the plain HDMI label
					// only when neither of the other two is supported; otherwise it takes its
					// numbered label, even if the others are missing.
					case 18:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(18)){
							if(!btControllerService.getConnectedDeviceInfo().getSupportMode(19) && !btControllerService.getConnectedDeviceInfo().getSupportMode(20)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi1), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;					
					case 19:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(19)){
							if(!btControllerService.getConnectedDeviceInfo().getSupportMode(18) && !btControllerService.getConnectedDeviceInfo().getSupportMode(20)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi2), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;						
					case 20:
						if(btControllerService.getConnectedDeviceInfo().getSupportMode(20)){
							if(!btControllerService.getConnectedDeviceInfo().getSupportMode(18) && !btControllerService.getConnectedDeviceInfo().getSupportMode(19)){
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							else{
								expandableContentList.get(headerPosition).add(new NavigationDrawerItem(getString(R.string.navigation_hdmi3), Define.FUNCTION_ICON_SEQUENCE[i], false, Define.FUNCTION_INDEX_SEQUENCE[i]));
							}
							if(btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 21)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 22)
									|| btControllerService.getConnectedDeviceInfo().getSupportFeature(Define.FUNCTION_INDEX_SEQUENCE[i], 23))
							{
								NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_dj_mode), R.drawable.ic_global_drawer_djmode, false, 52);
								if(!tmpContentList.contains(tmpItem))
									tmpContentList.add(tmpItem);
							}
						}
						break;

					default:
						break;
					}
				}
				// The LED pattern entry (type 51) is added after all functions, with no contains
				// check, whenever special feature 6 is supported.
				if(btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(6)){
					NavigationDrawerItem tmpItem = new NavigationDrawerItem(getString(R.string.navigation_led), R.drawable.ic_global_drawer_ledpattern, false, 51);
					tmpContentList.add(tmpItem);
				}
			}

			// The etc header is always present, even when no connected device or locale added any
			// items for it.
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_etc), 0, true, 100));

			if(tmpContentList.size() > 0){
				for(NavigationDrawerItem contentItem : tmpContentList){
					drawerItems.add(contentItem);
				}
			}

			// Settings (type 104) and a closing header row end every rebuilt list. With no device
			// and a non-Korean locale, the list holds 8 rows.
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_settings), R.drawable.ic_global_drawer_setting, false, 104));
			drawerItems.add(new NavigationDrawerItem(getString(R.string.navigation_dummy), 0, true, 100));
			// One notification after the full rebuild, so the adapter never draws a half-built
			// list on the normal path.
			mAdapter.notifyDataSetChanged();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing before setUp. It uses the same lock modes the playback panel listener sets, so
	 * a later panel event can override a lock set here.
	 */
	public void setDrawerLock(boolean isLock){
		if(mDrawerLayout != null){
			if(isLock){
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			else{
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
	}

	/**
	 * Turns touch interception and focusable-in-touch-mode off or on together on the drawer
	 * layout.
	 */
	public void setTouchDisable(boolean isDisable){
		if(mDrawerLayout != null){
			if(isDisable){
				mDrawerLayout.requestDisallowInterceptTouchEvent(true);
				mDrawerLayout.setFocusableInTouchMode(false);
			}
			else{
				mDrawerLayout.requestDisallowInterceptTouchEvent(false);
				mDrawerLayout.setFocusableInTouchMode(true);
			}
		}
	}

	/**
	 * Returns the live list shared with the adapter, not a copy.
	 */
	public List<BTDeviceInfo> getBtDeviceList(){
		return btDeviceList;
	}

	public boolean isDuplicateDevice(String deviceAddress){
		for(BTDeviceInfo deviceInfo : btDeviceList){
			// Case-insensitive address match. Entries with a null address are skipped, and a null
			// argument never matches.
			if(deviceInfo.getDeviceAddress() != null && deviceInfo.getDeviceAddress().equalsIgnoreCase(deviceAddress)){
				return true;
			}				
		}
		return false;
	}

	/**
	 * Each delegator below needs mAdapter, so calling any of them before onCreateView throws
	 * NullPointerException.
	 */
	public DeviceListSpinnerAdapter getDeviceListSpinnerAdapter(){
		return mAdapter.getDeviceListSpinnerAdapter();
	}

	public String getLastSelectedDeviceName(){
		return mAdapter.getLastSelectedDeviceName();
	}

	public String getLastSelectedDeviceAddress(){
		return mAdapter.getLastSelectedDeviceAddress();
	}

	/**
	 * Does nothing if the adapter has not created its device spinner yet.
	 */
	public void hideDeviceListSpinner(){
		if(mAdapter.getDeviceListSpinner() != null){
			hideSpinnerDropDown(mAdapter.getDeviceListSpinner());
		}
	}

	public void clearLastSelectedDevice(){
		mAdapter.clearLastSelectedDevice();
	}

	// Dismisses the spinner's dropdown by invoking its hidden onDetachedFromWindow via reflection.
	public static void hideSpinnerDropDown(Spinner spinner) {
		// If the lookup or the call fails, the stack trace is printed and the dropdown is left as
		// it was.
		try {
			Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
			method.setAccessible(true);
			method.invoke(spinner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
