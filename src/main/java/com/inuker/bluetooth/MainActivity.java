/*
 * Scans for Bluetooth LE devices for five seconds and lists them with their signal strength.
 * Tapping one stops the scan, saves its address through Constants.SET_SPU_BLUETOOTH and connects
 * to it. mDevices keeps devices in the order first seen, and mRSSIs maps each address to its
 * latest RSSI text; both are pushed to deviceAdapter on every change. The adapter's
 * connectedDevice marks the connected address. At start it comes from the saved address if the
 * client still reports that device connected, and it is set again after a successful connect.
 */
package com.inuker.bluetooth;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.deviceAdapter;
import com.dalralio.music1.widget.TopBarView;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备界面: 搜索电刺激仪, 点击设备后保存其地址并连接
 */
public class MainActivity extends BaseActivity {
    private TopBarView top_bar;
    private TextView textview_search_state;
    private RecyclerView recyclerview_device;
    private deviceAdapter mAdapter;

    /**
     * A clicked row's position is used directly as an index into this list.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    /**
     * Keyed by address; a present key also means the device is already in mDevices.
     */
    private final Map<String, String> mRSSIs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_main_activity);
        findview();
        searchDevice();
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle("设备");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        textview_search_state = (TextView) findViewById(R.id.textview_search_state);
        recyclerview_device = (RecyclerView) findViewById(R.id.recyclerview_device);

        mAdapter = new deviceAdapter(null, null, this);
        // 已连接的设备
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);
        // Only a saved address that the client reports as connected is marked; otherwise no row
        // starts as connected.
        if (ClientManager.getClient().getConnectStatus(bluetooth) == STATUS_DEVICE_CONNECTED) {
            mAdapter.connectedDevice = bluetooth;
        }
        mAdapter.setOnItemClickListener(new deviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                connectDevice(mDevices.get(position).getAddress());
            }
        });
        recyclerview_device.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_device.setAdapter(mAdapter);
    }

    /**
     * 搜索蓝牙设备 (5秒)
     */
    private void searchDevice() {
        textview_search_state.setText("正在搜索设备...");

        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000)
                .build();
        ClientManager.getClient().search(request, new SearchResponse() {
            @Override
            public void onDeviceFounded(SearchResult device) {
                // A device seen again only has its RSSI refreshed, so each address appears once in
                // the list.
                if (!mRSSIs.containsKey(device.getAddress())) {
                    mDevices.add(device.device);
                }
                mRSSIs.put(device.getAddress(), String.valueOf(device.rssi));
                updateDeviceList();
            }

            @Override
            public void onSearchStopped() {
                // When the scan ends, the text tells whether anything was found.
                textview_search_state.setText(mDevices.isEmpty() ? "未发现设备" : "搜索完成，点击设备进行连接");
            }
        });
    }

    private void updateDeviceList() {
        mAdapter.addDevices(mDevices);
        mAdapter.setRSSI(mRSSIs);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 保存选中设备的地址并连接
     */
    private void connectDevice(final String mac) {
        // Scanning stops first so that found-device callbacks no longer change the list while
        // connecting.
        ClientManager.getClient().stopSearch();
        // The address is saved before the attempt, so it stays saved even if connecting fails.
        Constants.SET_SPU_BLUETOOTH(this, mac);
        textview_search_state.setText("正在连接...");

        // Up to 3 connect retries with a 20 s connect timeout, and 3 service discovery retries
        // with a 10 s timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient().connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    // Marks the new device and redraws so the adapter shows it as connected.
                    mAdapter.connectedDevice = mac;
                    updateDeviceList();
                    textview_search_state.setText("设备已连接");
                    RxToast.success(MainActivity.this, "设备连接成功", Toast.LENGTH_SHORT, true).show();
                } else {
                    textview_search_state.setText("设备连接失败");
                    RxToast.error(MainActivity.this, "设备连接失败，请重试!", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running when the screen closes.
        ClientManager.getClient().stopSearch();
    }
}
