/*
 * RecyclerView adapter that lists Bluetooth devices with their name, address, a signal-strength
 * icon and a connection label. addDevices replaces the list, setRSSI swaps in a map from device
 * address to RSSI text, and connectedDevice holds the address counted as connected.
 * onBindViewHolder reads all three for each row. Taps are passed, as the bound position, to the
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.dalralio.music1.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalralio.music1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class deviceAdapter extends RecyclerView.Adapter {
    private List<BluetoothDevice> deviceList;
    Context mContext;
    /**
     * Keyed by device address; the values are decimal strings that onBindViewHolder parses.
     */
    private Map<String, String> mRSSIs = new HashMap<String, String>();

    /**
     * Compared with each device's address to choose the connection label.
     */
    public String connectedDevice;

    public String curFrame;

    private OnItemClickListener listener;

    public deviceAdapter(List<String> subjectTitles, OnRecyclerItemClickListener listener, Context context) {
        this.mContext = context;
        // The list starts empty until addDevices fills it.
        deviceList = new ArrayList<>();
    }

    /**
     * Clears the list before adding, so each call replaces its contents; the caller must notify
     * the adapter to redraw.
     */
    public void addDevices(List<BluetoothDevice> devices) {
        if (deviceList != null) {
            deviceList.clear();
        }

        for (BluetoothDevice temp : devices) {
            this.deviceList.add(temp);
        }
    }

    public void setRSSI(Map<String, String> rssis) {
        // Keeps the caller's map itself, so later changes to that map show up on the next bind.
        mRSSIs = rssis;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View holder, int position);
    }

    class Myholder extends RecyclerView.ViewHolder {
        TextView subjectTitle;
        TextView deviceMacAddress;
        TextView statusTextview;
        ImageView iconView;

        public Myholder(View itemView) {
            super(itemView);
            subjectTitle = (TextView) itemView.findViewById(R.id.textViewCureTimeTextview);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewSingalStrength);
            deviceMacAddress = (TextView) itemView.findViewById(R.id.deviceMacAddress);
            statusTextview = (TextView) itemView.findViewById(R.id.textViewDeviceStatus);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devicelistlayout, parent, false);
        return new Myholder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Myholder myholder = (Myholder) holder;
        BluetoothDevice device = deviceList.get(position);
        myholder.subjectTitle.setText(device.getName());
        myholder.deviceMacAddress.setText(device.getAddress());

        String rssi = mRSSIs.get(device.getAddress());
        if(rssi!=null) {
            // Integer.valueOf throws NumberFormatException if the stored text is not a whole
            // number.
            int singalSterenth = Integer.valueOf(rssi);
            Log.e("rssi", "=" + singalSterenth);

            // The buckets are 10 dBm wide: below -90 gives rssi_00, -90 to -81 gives rssi_11, and
            // so on up to -50 or higher for rssi_55; for example, -75 falls into rssi_22.
            if (singalSterenth < -90) {
                myholder.iconView.setImageResource(R.drawable.rssi_00);
            } else if (singalSterenth < -80) {
                myholder.iconView.setImageResource(R.drawable.rssi_11);
            } else if (singalSterenth < -70) {
                myholder.iconView.setImageResource(R.drawable.rssi_22);
            } else if (singalSterenth < -60) {
                myholder.iconView.setImageResource(R.drawable.rssi_33);
            } else if (singalSterenth < -50) {
                myholder.iconView.setImageResource(R.drawable.rssi_44);
            } else {
                myholder.iconView.setImageResource(R.drawable.rssi_55);
            }

            // The status text is set only when an RSSI is known; rows without one keep whatever
            // text the recycled view last showed.
            if (device.getAddress().equals(connectedDevice)) {
                myholder.statusTextview.setText("已连接");
            } else {
                myholder.statusTextview.setText("未连接");
            }
        }else{
            myholder.iconView.setImageResource(R.drawable.rssi_00);
        }
        // The listener is looked up at click time, so one set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position was captured at bind time, so it is the row's index when it was
                    // last bound.
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }


    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;//回调监听
    }
}
