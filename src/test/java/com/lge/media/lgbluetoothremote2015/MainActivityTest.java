/*
 * Robolectric tests that drive the main screen and its setup flow through real activity
 * lifecycles, with AppHost supplying the started app, a shadowed speaker device and helpers to
 * open screens, link a speaker and wait for conditions. Before each test, AppHost.start runs and
 * the preferences the app writes are fetched, so a test either seeds those keys before building an
 * activity or checks them afterwards. After clicks and handler messages, the main looper is idled
 * so posted work has run before anything is asserted. Tests that link a speaker call stopBtProcess
 * on the controller service before they return.
 */
package com.lge.media.lgbluetoothremote2015;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseMoodFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WelcomeFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WizardTags;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class gets AppHost's speaker device shadow, and native graphics mode uses
 * Robolectric's real graphics libraries instead of the legacy stubs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Handle on the app's "shared_prefs" file, where tests seed or check the terms flag, the
     * skip-wizard flag, the saved mood and the last linked device address.
     */
    private SharedPreferences mPreferences;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of fetching preferences and building any activity, so every
        // screen below starts from the app state it prepares.
        AppHost.start();
        mPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartGoesThroughTermsWelcomeAndFirstUse() {
        // With no terms flag seeded, setup() runs create through resume and the main screen
        // launches the setup wizard instead of going home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started intents instead of launching them, so each following screen
        // is built by hand from the recorded intent.
        Intent wizardIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupWelcomeActivity.class.getName(), wizardIntent.getComponent().getClassName());

        SetupWelcomeActivity wizard = Robolectric.buildActivity(SetupWelcomeActivity.class, wizardIntent).setup().get();
        // Accepting with button2 must store the terms flag; idling first lets work posted by the
        // click run before the flag and the welcome fragment are checked.
        wizard.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPreferences.getBoolean("terms_of_use", false));
        WelcomeFragment welcome = (WelcomeFragment) wizard.getSupportFragmentManager()
                .findFragmentByTag(wizard.getString(WizardTags.WELCOME.tag));
        assertNotNull(welcome);

        // Choosing direct use must finish the wizard and hand over to the first-use screen.
        welcome.getView().findViewById(R.id.setup_direct_use).performClick();
        assertTrue(wizard.isFinishing());
        Intent firstUseIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(FirstUseActivity.class.getName(), firstUseIntent.getComponent().getClassName());

        FirstUseActivity firstUse = Robolectric.buildActivity(FirstUseActivity.class, firstUseIntent).setup().get();
        // Completing first use must set the skip-wizard flag, and main, still alive from the start
        // of the test, must then hold the music cover fragment in its container.
        firstUse.findViewById(android.R.id.button1).performClick();
        assertTrue(firstUse.isFinishing());
        assertTrue(mPreferences.getBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, false));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MusicCoverFragment);
    }

    @Test
    public void laterStartGoesStraightHome() {
        // With both flags already true, neither the terms step nor the wizard is due, so main is
        // expected to start nothing and show its home content.
        mPreferences.edit().putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null here means no other activity was launched while main set itself up.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MusicCoverFragment);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The home screen's resting state: drawer closed, drawer list filled, sliding panel
        // collapsed.
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.navigation_drawer)));
        ListView drawerList = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertTrue(drawerList.getAdapter().getCount() > 0);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_up_panel_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void aDrawerScreenOnItsOwnShowsItsTitle() {
        // SubActivity is built on its own, with no main screen below it, from an intent carrying
        // only the drawer item type; its action bar title must still be the my-phone string.
        SubActivity myPhone = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 102)).get();
        assertEquals(myPhone.getString(R.string.navigation_my_phone), myPhone.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void myPhoneOpensAgainAfterARotation() {
        ActivityController<SubActivity> controller = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 102));
        // recreate() destroys and rebuilds the activity as a rotation does; after idling, the
        // music library fragment must have a view again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getMusicLibraryFragment().getView());
    }

    @Test
    public void startedByAnNfcTagItLinksTheTagsSpeaker() throws Exception {
        mPreferences.edit().putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        // As MediaActionReceiver starts the app, not visible, for a tag it reads: a new process, no screen bound yet.
        MediaActivity.setIsMusicFlowInBackGround(true);
        // With no bound controller service, main has to start and bind one itself, as it would in
        // a new process.
        MediaActivity.clearBtControllerService();
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MediaActivity.NFC_MAC_ADDRESS_KEY, AppHost.SPEAKER_ADDRESS)).setup();

        // The link finishes asynchronously, so the test waits until the tag's address is saved as
        // the last device address.
        AppHost.waitFor(() -> AppHost.SPEAKER_ADDRESS.equals(mPreferences.getString("last_deviceaddress", null)));
        // Stops the Bluetooth work the link started so it does not run on into later tests.
        MediaActivity.getBtControllerService().stopBtProcess();
    }

    @Test
    public void firstUseMoodStepKeepsTheSavedMoodOnNext() throws Exception {
        // Seeds mood 8 so the mood step can later be checked for keeping it.
        AppHost.addTaggedTracks(); // music curation on, as the first-use steps need it
        mPreferences.edit().putBoolean("terms_of_use", true).putInt(FirstUseMoodFragment.KEY_SELECTED_MOOD, 8).commit();
        // Reports ample free space on external storage, 50000 of 100000 blocks free, compared with
        // the 1000 free blocks that bring up the memory-check dialog in the last test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        FirstUseActivity firstUse = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        // button2 acts as Next; idling lets the move to the following step complete.
        firstUse.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The genre step lists its genres once curation is ready; three are picked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GridView genres = (GridView) firstUse.findViewById(R.id.mood_grid_view);
        // The genre list fills only after curation is ready, so the test waits for a non-empty
        // adapter before clicking.
        AppHost.waitFor(() -> genres.getAdapter().getCount() > 0);
        for (int i = 0; i < 3; i++) {
            // Clicks positions 0, 1 and 2, passing each position as the row id as well.
            genres.performItemClick(null, i, i);
        }
        firstUse.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The mood step shows the saved mood checked; Next keeps it.
        Button next = (Button) firstUse.findViewById(android.R.id.button2);
        // Next must already be enabled, because the saved mood is shown checked; after the click
        // the stored value must still be 8.
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(8, mPreferences.getInt(FirstUseMoodFragment.KEY_SELECTED_MOOD, -1));
    }

    @Test
    public void aVolumeKeyBeforeThePlayerIsBoundDoesNotStopTheApp() {
        // Created, not yet started: no speaker is linked and the player is not bound.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Only the absence of an exception is tested: the volume key goes through dispatchKeyEvent
        // while nothing is linked or bound.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void aSpeakerLostRightAfterItsLinkLeavesTheScreenWorking() throws Exception {
        MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        BTControllerService service = AppHost.controllerService();
        // Links the speaker after the screen is up, so the screen's refresh is scheduled with a
        // live link.
        AppHost.connectSpeaker(service);
        // The link ends before the screen's one-second refresh after the link has run.
        service.stopBtProcess();
        // Advancing 1.5 seconds of looper time lets the one-second refresh run after the link has
        // ended; the screen must not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLowBatteryAlertShowsOnceWhileTheBatteryStaysLow() throws Exception {
        BTControllerService service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // With a maximum of 100, each level set below reads directly as a percentage.
        service.getConnectedDeviceInfo().setBatteryMaxLevel(100);
        // The speaker reports 10 %, 9 %, 8 % and 7 % left, not charging.
        for (int level = 10; level > 6; level--) {
            service.getConnectedDeviceInfo().setBatteryLevel(level);
            // After each reading, handler message 76 is sent and the looper idled, so the screen
            // handles every reading in turn.
            activity.mHandler.sendEmptyMessage(76);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int alerts = 0;
        // Counts only alert dialogs whose title matches the low-battery title, since the shadow
        // records every dialog shown during the test.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && activity.getString(R.string.battery_low_alert_dialog_title)
                    .equals(String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle()))) {
                alerts++;
            }
        }
        // Four low readings in a row must give exactly one alert.
        assertEquals(1, alerts);
        service.stopBtProcess();
    }

    @Test
    public void retryAfterFreeingStorageGoesOnToTheEmergencyUpdate() throws Exception {
        BTControllerService service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The speaker's software is broken, its version check has ended, and the phone has 4 MB free.
        service.getConnectedDeviceInfo().setEmerencyMode(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        // Handler message 65 and an idle, with free space short, must leave the memory-check
        // dialog as the latest alert.
        activity.mHandler.sendEmptyMessage(65);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog memoryCheck = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.memory_check_dialog_title), shadowOf(memoryCheck).getTitle().toString());

        // Storage is freed, and Retry goes on to the update.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // With space now free, the positive button must close the memory-check dialog and leave
        // the emergency update message as the latest alert.
        memoryCheck.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(memoryCheck.isShowing());
        assertEquals(activity.getString(R.string.emergency_update_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Ends the speaker link so the service's work does not carry into later tests.
        service.stopBtProcess();
    }
}
