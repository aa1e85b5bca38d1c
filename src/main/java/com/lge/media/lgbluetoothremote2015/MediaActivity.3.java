package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.nfc.NFCManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.settings.update.CdnVersionCheckThread;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.seismic.ShakeDetector;
import java.util.Locale;
import java.util.Stack;
import java.util.WeakHashMap;

public class MediaActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener {

    /**
     * Static fields are shared by all subclasses and survive activity destruction; they live as
     * long as the process.
     */
    protected static BTControllerService mBtControllerService;

    protected static NFCManager mNFCManager = null;
    protected static NfcAdapter mNfcAdapter = null;
    protected static PendingIntent mNfcPendingIntent = null;
    protected static boolean mForceToFinish = false;
    protected static String mNetworkReceiverRegisteredComponentName = null;
    protected static BroadcastReceiver mReceiver = null;
    protected static NotificationManager mNotificationManager = null;
    protected static Toast mToast = null;
    /**
     * Handed to the controller service whenever an activity finishes or is destroyed.
     */
    protected static Stack<Handler> mBtHandlerStack = new Stack<Handler>();
    protected static Stack<Activity> mActivityStack = new Stack<Activity>();
    protected static boolean mIsMusicCurationReceiver = false;

    /**
     * Weak keys let a fragment that is garbage-collected drop out of the listener map by itself.
     */
    protected static WeakHashMap<Fragment, SlidingUpPanelLayout.PanelSlideListener> mPanelListeners = new WeakHashMap<Fragment, SlidingUpPanelLayout.PanelSlideListener>();
    protected SharedPreferences mPreferences = null;
    protected MusicCurationManager mMusicCurationManager;
    private CdnVersionCheckThread mCdnVersionCheckThread = null;

    private static boolean mShakePhoneEnabled = false;


    public NavigationDrawerFragment mNavigationDrawerFragment;
    protected PlaybackFragment mPlaybackFragment;
    protected CharSequence mTitle = "";

    protected SlidingUpPanelLayout mSlidingUpPanelLayout = null;

    protected SettingsContentObserver mSettingsContentObserver = null;

    private Toolbar mToolbar = null;
    private ProgressWheel mToolbarProgressWheel = null;
    private ShakeDetector mShakeEventDetector = null;

    /**
     * Inner class, so it keeps a reference to the activity and reads its fields directly.
     */
    public class SettingsContentObserver extends ContentObserver
    {
        public SettingsContentObserver( Handler handler )
        {
            super( handler );
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange( boolean selfChange )
        {
            super.onChange( selfChange );

            BTLogcat.getInstance().Log(0,"settings change detected");

            if ( null != mPlaybackFragment ) {
                // The phone's music volume is copied into MediaPlayService only while no device is
                // connected; with a device connected this observer leaves the volume alone.
                if ( null == mBtControllerService || null == mBtControllerService.getConnectedDeviceInfo() ) {
                    AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
                    MediaPlayService.setLocalVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    mPlaybackFragment.updateVolumeUI();
                }
            }
        }
    }

    /**
     * Subclasses call this instead of setContentView. The layout must contain R.id.toolbar for it
     * to become the support action bar; the progress wheel field is null if the layout lacks it.
     */
    protected void setupMediaContentView(int layoutResID) {
        setContentView(layoutResID);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbarProgressWheel = (ProgressWheel)findViewById(R.id.progress_wheel);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BTLogcat.getInstance().Log(0, "***********************************************************************");
        BTLogcat.getInstance().Log(0, "MediaActivity : onCreate() : " + getLocalClassName());
        BTLogcat.getInstance().Log(0, "***********************************************************************");

        mPreferences = getSharedPreferences( "shared_prefs", Context.MODE_PRIVATE);

        // permitAll lifts StrictMode penalties for disk and network access on the main thread,
        // where onCreate runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //--------------------------
        // 1. checking activity stack
        //--------------------------
        if (null == savedInstanceState && !(this instanceof SetupWelcomeActivity)) {
            final Intent intent = getIntent();
            // A FirstUseActivity started with wizard_key set to true skips the task stack rebuild.
            // A recreation with saved state and SetupWelcomeActivity also skip it.
            if (!(this instanceof FirstUseActivity) || null == intent || !intent.getBooleanExtra("wizard_key", false)) {
                putIntentToTaskStackBuilder();
            }
        }

        // The stack is static and shared by every MediaActivity subclass. It outlives single
        // activities and holds one entry per created, not yet destroyed, instance.
        mActivityStack.push( MediaActivity.this );
        mForceToFinish = false;

        //---------------------
        // 2. Initialize NFC
        //---------------------
        mNFCManager = NFCManager.getInstance();
        // The adapter and pending intent are static, so they are built once per process. On a
        // device without NFC getDefaultAdapter returns null, so this block runs again on every
        // onCreate.
        if ( null == mNfcAdapter ) {
            NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            mNfcAdapter = manager.getDefaultAdapter();

            Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
            // An explicit component sends the tag broadcast only to MediaActionReceiver in this
            // package.
            intent.setComponent(new ComponentName(getPackageName(), MediaActionReceiver.class.getName()));

            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code
            // and intent before creating this one.
            mNfcPendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        //---------------------
        // 4. Initialize Shake
        //---------------------
        if ( Build.VERSION.SDK_INT >= 18 ) {
            mShakeEventDetector = new ShakeDetector(this);
            mShakeEventDetector.start((SensorManager) getSystemService(Context.SENSOR_SERVICE));

            mShakePhoneEnabled = mPreferences.getBoolean("shake_phone_enabled", false);
        }
        //
        // 5. Check Toast instance
        //
        if (null == mToast) {
            // The Toast is static and outlives each activity, so it is built on the application
            // context rather than this activity.
            mToast = Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT);
        }

        if ( null == mNotificationManager ) {
            mNotificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

            // If the controller service already exists, it is told to pick up the newly fetched
            // notification manager.
            if ( null != mBtControllerService ) {
                mBtControllerService.setNotificationManager();
            }
        }

        // This field belongs to the instance, so each activity registers its own observer and
        // unregisters it in onDestroy. Descendants are included, so a change anywhere under
        // Settings.System triggers onChange.
        if (null == mSettingsContentObserver){
            mSettingsContentObserver = new SettingsContentObserver( mHandler );
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI,
                    true,
                    mSettingsContentObserver );
        }

        // gnHandler receives curation results and is detached again in finish and onDestroy.
        mMusicCurationManager = MusicCurationManager.getInstance(getApplicationContext(), gnHandler);
        // Defaults to true, so curation stays off until the preference is stored as false.
        boolean isGnNotUse = mPreferences.getBoolean("is_gn_not_use",true);
        mMusicCurationManager.setNotUse(isGnNotUse);
        mMusicCurationManager.setDefaultLocaleDB();

        if ( null != mBtControllerService ) {
            mBtControllerService.setMusicCurationManager(mMusicCurationManager);
        }

        Boolean germanyTnCAgreement = mPreferences.getBoolean("terms_of_use", false);
        boolean isMusicCurationNotUse = mMusicCurationManager.isNotUse();

        // The curation connectivity receiver is used only when the terms were accepted and
        // curation is enabled; in every other case the plain connectivity receiver is set up.
        if (germanyTnCAgreement && !isMusicCurationNotUse) {
            resetMusicCurationConnectivityReceiver();
        } else {
            resetConnectivityReceiver();
        }

        String systemLang = Locale.getDefault().getLanguage();

        // A pending file transfer is stopped and marked failed unless the system language is Korean
        if ( null != mBtControllerService && null != mBtControllerService.getConnectedDeviceInfo() &&
                mBtControllerService.getConnectedDeviceInfo().getSupportMode(9) &&
                !systemLang.equalsIgnoreCase(Locale.KOREAN.getLanguage()) &&
                null != mBtControllerService.getFileSendStatusInfo() ) {

            mBtControllerService.stopBTTransfer();
            mBtControllerService.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.OPP_FAILED);
        }
    }

    @Override
    protected void onDestroy()
    {
        BTLogcat.getInstance().Log(0, "***********************************************************************");
        BTLogcat.getInstance().Log(0, "MediaActivity : onDestroy() : " + getLocalClassName());
        BTLogcat.getInstance().Log(0, "***********************************************************************");

        // finish() runs these same release steps before onDestroy. Nulling the thread field makes
        // the second pass skip the thread.
        if ( null != mCdnVersionCheckThread ) {
            mCdnVersionCheckThread.setRunning(false);
            mCdnVersionCheckThread = null;
        }
        // This activity's handler is cleared first, so the stack handed to the service no longer
        // contains it.
        setClearCurrentActivityBtHandler( btHandler );

        if ( null != mBtControllerService ) {
            mBtControllerService.setHandlerStack( mBtHandlerStack );
        }

        if ( null != mMusicCurationManager ) {
            mMusicCurationManager.setClearCurrentActivityHandler( gnHandler );
        }

        if ( null != mSettingsContentObserver ) {
            getApplicationContext().getContentResolver().unregisterContentObserver( mSettingsContentObserver );
        }

        // The receiver is static and shared, so only the activity whose component name was
        // recorded when it was registered may unregister it; every other activity leaves it in
        // place.
        if ( null != mReceiver && null != mNetworkReceiverRegisteredComponentName &&
                mNetworkReceiverRegisteredComponentName.equalsIgnoreCase( getComponentName().toString() ) ) {

            try {
                unregisterReceiver( mReceiver );
                // The shared fields are cleared only after a successful unregister; if it throws,
                // they keep pointing at the receiver.
                mNetworkReceiverRegisteredComponentName = null;
                mIsMusicCurationReceiver = false;
                mReceiver = null;
            } catch ( IllegalArgumentException e ){
                e.printStackTrace();
            }
        }

        // Balances the push in onCreate. pop removes the most recently pushed activity, so the
        // stack stays in order only if activities are destroyed in reverse order of creation.
        mActivityStack.pop();

        super.onDestroy();
    }

    @Override
    public void finish()
    {
        BTLogcat.getInstance().Log(0, "***********************************************************************");
        BTLogcat.getInstance().Log(0, "MediaActivity : finish() : " + getLocalClassName());
        BTLogcat.getInstance().Log(0, "***********************************************************************");

        if ( null != mCdnVersionCheckThread ) {
            mCdnVersionCheckThread.setRunning(false);
            mCdnVersionCheckThread = null;
        }
        setClearCurrentActivityBtHandler( btHandler );

        if ( null != mBtControllerService ) {
            mBtControllerService.setHandlerStack( mBtHandlerStack );
        }

        if ( null != mMusicCurationManager ) {
            mMusicCurationManager.setClearCurrentActivityHandler( gnHandler );
        }

        super.finish();
    }

    protected void setupNavigationDrawer( DrawerLayout _drawerLayout, boolean isRootActivity )
    {
        if (null != _drawerLayout ) {
            _drawerLayout.setFocusableInTouchMode(false);

            // The layout must hold a NavigationDrawerFragment at R.id.navigation_drawer, or setUp
            // throws NullPointerException.
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    _drawerLayout,
                    isRootActivity);

            // mTitle is set only when a drawer is present; otherwise it stays empty.
            mTitle = getTitle();
        }
    }

    protected void setupPlaybackSlidingUpPanel( )
    {
        // The layout must hold the playback fragment with its view already created, plus the
        // sliding panel layout.
        mPlaybackFragment = (PlaybackFragment)getSupportFragmentManager().findFragmentById(R.id.playback_sliding_up_panel);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout)this.findViewById(R.id.sliding_up_panel_layout);

        final View slidingViewPlaybackLayout = mPlaybackFragment.getView().findViewById(R.id.playback_sliding_panel_layout);

        // A drag view is set only if the fragment's layout has this child; otherwise the panel
        // keeps the library's default.
        if (null != slidingViewPlaybackLayout) {
            mSlidingUpPanelLayout.setDragView(slidingViewPlaybackLayout);
            mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        }

        // Starts collapsed when the panel may be shown and hidden otherwise, so it never starts
        // expanded.
        if ( canShowSlidingUpPane() )
        {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            private ObjectAnimator mToolbarAnimator = null;
            // Animation is used on API 12 and above; older versions show and hide the bar
            // directly.
            private final boolean SHOW_ANIMATION = (Build.VERSION.SDK_INT > 11)? true:false;

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if ( null != panel ) {
                    final ActionBar actionBar = getSupportActionBar();

                    if ( null != actionBar && null != mToolbar ) {
                        // Hysteresis: the bar hides above 0.8 and shows below 0.7, and between the
                        // two nothing changes, so an offset hovering near one threshold does not
                        // toggle the toolbar back and forth.
                        if (slideOffset > 0.8) {
                            if (actionBar.isShowing()) {
                                if (SHOW_ANIMATION) {
                                    // A new animation starts only if none is running. During a
                                    // hide animation the bar still reports showing until
                                    // onAnimationEnd, so the show branch cannot start over it.
                                    if (null == mToolbarAnimator || !mToolbarAnimator.isStarted()) {
                                        // Moves the toolbar up by its own bottom edge so it leaves
                                        // the screen entirely; a toolbar whose bottom is at 168 px
                                        // animates to translationY -168.
                                        mToolbarAnimator = ObjectAnimator.ofFloat(mToolbar, "translationY", -mToolbar.getBottom());
                                        mToolbarAnimator.setDuration(250);
                                        mToolbarAnimator.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The bar is hidden only after the slide-out ends,
                                                // so the toolbar stays visible while it moves.
                                                actionBar.hide();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                                        mToolbarAnimator.start();
                                    }
                                } else {
                                    actionBar.hide();
                                }
                            }
                        } else if (slideOffset < 0.7) {
                            if (!actionBar.isShowing()) {
                                if (SHOW_ANIMATION) {
                                    if (null == mToolbarAnimator || !mToolbarAnimator.isStarted()) {
                                        mToolbarAnimator = ObjectAnimator.ofFloat(mToolbar, "translationY", 0);
                                        mToolbarAnimator.setDuration(250);
                                        mToolbarAnimator.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                // Shown at the start, so the toolbar is visible
                                                // while it slides back to 0.
                                                actionBar.show();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });

                                        mToolbarAnimator.start();
                                    }
                                } else {
                                    actionBar.show();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                final ActionBar actionBar = getSupportActionBar();
                // These collapse and expand callbacks settle the bar state even if onPanelSlide
                // never crossed a threshold. getSupportActionBar is not null-checked here, so
                // setSupportActionBar must already have run.
                if ( !actionBar.isShowing() ) {
                    actionBar.show();
                }

                // Registered listeners get collapsed, expanded and hidden events only; slide and
                // anchor events are not forwarded.
                if (null != mPanelListeners) {
                    for (SlidingUpPanelLayout.PanelSlideListener panelListener : mPanelListeners.values()) {
                        panelListener.onPanelCollapsed(panel);
                    }
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                final ActionBar actionBar = getSupportActionBar();

                if ( actionBar.isShowing() ) {
                    actionBar.hide();
                }

                if (null != mPanelListeners) {
                    for (SlidingUpPanelLayout.PanelSlideListener panelListener : mPanelListeners.values()) {
                        panelListener.onPanelExpanded(panel);
                    }
                }
            }

            @Override
            public void onPanelHidden(View panel) {
                if (null != mPanelListeners) {
                    for (SlidingUpPanelLayout.PanelSlideListener panelListener : mPanelListeners.values()) {
                        panelListener.onPanelHidden(panel);
                    }
                }
            }
        });
    }

    /**
     * Receive Message from Device thread and forward it to the main handler,
     * translating some message types on the way
     */
    protected Handler btHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes 50 to 62 keep their number; from 66 on each code is renumbered for the main
            // handler, so incoming and outgoing numbers must not be mixed up. Codes with no case
            // (63 to 65, 80, 85, 86, 89, 97 to 99 and anything above 106) are dropped. Only some
            // cases forward msg.obj.
            switch (msg.what) {
                case 50:
                    sendToMainHandler(50, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 51:
                    sendToMainHandler(51, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 52:
                    sendToMainHandler(52, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 53:
                    sendToMainHandler(53, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 54:
                    sendToMainHandler(54, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 55:
                    sendToMainHandler(55, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 56:
                    sendToMainHandler(56, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 57:
                    sendToMainHandler(57, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 58:
                    sendToMainHandler(58, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 59:
                    sendToMainHandler(59, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 60:
                    sendToMainHandler(60, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 61:
                    sendToMainHandler(61, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 62:
                    sendToMainHandler(62, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 66:
                    sendToMainHandler(64, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 67:
                    sendToMainHandler(65, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 68:
                    sendToMainHandler(81, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 69:
                    sendToMainHandler(71, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 70:
                    sendToMainHandler(66, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 71:
                    sendToMainHandler(67, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 72:
                    sendToMainHandler(68, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 73:
                    sendToMainHandler(90, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 74:
                    sendToMainHandler(70, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 75:
                    sendToMainHandler(69, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 76:
                    sendToMainHandler(74, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 77:
                    sendToMainHandler(75, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 78:
                    sendToMainHandler(82, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 79:
                    sendToMainHandler(83, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 81:
                    sendToMainHandler(84, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 82:
                    sendToMainHandler(76, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 83:
                    sendToMainHandler(77, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 84:
                    sendToMainHandler(79, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 87:
                    sendToMainHandler(91, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 88:
                    sendToMainHandler(93, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 90:
                    sendToMainHandler(94, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 91:
                    sendToMainHandler(95, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 92:
                    sendToMainHandler(96, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 93:
                    sendToMainHandler(92, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 94:
                    sendToMainHandler(97, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 95:
                    sendToMainHandler(98, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 96:
                    sendToMainHandler(99, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                // Both incoming codes arrive at the main handler as the same code, so it cannot
                // tell them apart.
                case 100:
                case 101:
                    sendToMainHandler(86, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 102:
                    sendToMainHandler(87, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 103:
                    sendToMainHandler(88, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 104:
                    sendToMainHandler(89, msg.arg1, msg.arg2, msg.getData());
                    break;
                case 105:
                    sendToMainHandler(73, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 106:
                    sendToMainHandler(78, msg.arg1, msg.arg2, msg.getData());
                    break;
                default:
                    break;
            }
        }
    };

    protected Handler gnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only these five codes are forwarded, each keeping its number and obj; any other code
            // is dropped.
            switch ( msg.what ) {
                case 200:
                    sendToMainHandler(200, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 201:
                    sendToMainHandler(201, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 203:
                    sendToMainHandler(203, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 204:
                    sendToMainHandler(204, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 206:
                    sendToMainHandler(206, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                default:
                    break;
            }
        }

    };
}
