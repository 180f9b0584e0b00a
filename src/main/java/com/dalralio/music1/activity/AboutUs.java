/*
 * Shows an about screen. onCreate inflates the about_us layout, then findview sets the title and
 * back icon on the top bar, fills the version label and shows a fixed description. Tapping the
 * back icon calls the base class's finishActivity.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.RxAppTool;

public class AboutUs extends BaseActivity {
    private TopBarView top_bar;
    private ImageView iv_top_left;
	private TextView tv_version,textview_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // Must run after setContentView, because each findViewById lookup inside needs the
        // inflated layout.
        findview();
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle(getString(R.string.about_us));
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        // The left icon is made visible explicitly, so it relies on the top bar hiding it by
        // default.
        iv_top_left.setVisibility(View.VISIBLE);
		tv_version = (TextView)findViewById(R.id.tv_version);
		textview_des =(TextView)findViewById(R.id.textview_des);
		// A tab separates the fixed prefix from the version name, which is read at runtime.
		tv_version.setText("易松耳鸣"+"\t" + RxAppTool.getAppVersionName(this));
		textview_des.setText(STRING_DATA);
        iv_top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				finishActivity();
            }
        });
    }

    private static final String STRING_DATA="    ESONG易松耳鸣是一款结合了耳鸣个体化声治疗，认知行为疗法，迷走神经微电流刺激技术为一体的耳鸣综合康复方案，由清华大学博士团队及三甲医院著名耳鸣专家联合研发而成。从2015年推出市场至今，已有数以万计的耳鸣患者用户从ESONG易松得到有效的缓解和康复，获得用户的一致好评。";
}
