/*
 * One Robolectric test of the lighting effect screen, opened after the speaker is connected and a
 * SubActivity is opened beneath it. DeviceLightingEffectActivity is expected to hold a
 * TabHostFragment whose ViewPager has one page per entry of the lighting colours array, each page
 * titled from that array, with page 0 showing first. Moving the pager to page 3 is expected to
 * change the lighting colour that ConnectedDeviceInfo records for the speaker, and Back is
 * expected to finish the activity.
 */
package com.lge.media.lgbluetoothremote2015.device.lightingeffect;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.lightingeffect.tabhost.TabHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceLightingEffectActivityTest {

    @Test
    public void opensWithItsColourTabsAndAPickedTabSetsTheSpeakersLighting() throws Exception {
        AppHost.start();
        BTControllerService service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
        // The controller returned here is discarded; the lighting activity is opened on top of
        // this SubActivity.
        AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
        DeviceLightingEffectActivity activity = AppHost.open(DeviceLightingEffectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceLightingEffectActivity.class)).get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabHostFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        String[] colours = activity.getResources().getStringArray(R.array.lighting_effect_colors);
        assertEquals(colours.length, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Page titles come straight from the colours array, so index 3 of the array names page 3.
        assertEquals(colours[3], pager.getAdapter().getPageTitle(3));

        pager.setCurrentItem(3);
        // Selecting the page is all it takes to send the colour; the test polls until the recorded
        // lighting colour becomes 8 rather than checking at once.
        AppHost.waitFor(() -> info.getLightingColor() == 8);
        assertEquals(3, pager.getCurrentItem());

        // One Back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        service.stopBtProcess();
    }
}
