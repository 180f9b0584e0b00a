// Stands in for RxTool's com.tamsiree.rxfeature.activity.ActivityScanerCode (the QR code scanner screen).
// The camera is a device: this plain screen only says that it stands in for the scanner.
package com.tamsiree.rxfeature.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 二维码扫描界面的替代: 没有相机, 只显示一行说明
 */
public class ActivityScanerCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("二维码扫描 (替代界面: 此处没有相机)");
        setContentView(text);
    }
}
