package com.inuker.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import constants.Constants;
import stubs.bluetoothkit.StandInStimulator;

/** The device screen, opened from Me → 设备, finds the stimulator, and a pick saves its address and connects. */
public class DeviceScreenTest extends AppTestBase {

    @Test
    public void pickingTheFoundStimulatorSavesItAndConnects() {
        // This MainActivity is fully qualified because the bare MainActivity in this package is
        // the device screen.
        com.dalralio.music1.activity.MainActivity main =
                Robolectric.buildActivity(com.dalralio.music1.activity.MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_shebei).performClick();
        MainActivity screen = next(main, MainActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_device);
        // Scan results arrive asynchronously, so the test waits until the adapter holds one item.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = layOut(list).getChildAt(0);
        assertEquals(StandInStimulator.NAME, text(row, R.id.textViewCureTimeTextview));
        assertEquals(StandInStimulator.ADDRESS, text(row, R.id.deviceMacAddress));
        assertEquals("未连接", text(row, R.id.textViewDeviceStatus));

        row.performClick();
        waitUntil(() -> StandInStimulator.get().isConnected());
        assertEquals(StandInStimulator.ADDRESS, Constants.GET_SPU_BLUETOOTH(screen));
        assertEquals("设备已连接", text(screen, R.id.textview_search_state));
        assertEquals("设备连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已连接", text(layOut(list).getChildAt(0), R.id.textViewDeviceStatus));
        assertTrue(main.isBlueToothConnected());
    }

    /**
     * RecyclerView creates no child rows until it is measured and laid out, so rows are read only
     * after this call. It is called again after the click so that the row shows its rebound
     * status. The fixed 1080×1920 box leaves room for the row.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
