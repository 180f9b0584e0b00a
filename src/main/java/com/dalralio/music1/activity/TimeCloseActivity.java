/*
 * Lets the user pick a sleep-timer length from six fixed options in minutes, where 0 means off.
 * The caller's current value, read from the "current_model" extra, preselects the matching row.
 * Tapping a row marks only that row as selected, returns its minutes under the same extra with the
 * ok result code, and closes the screen.
 */
package com.dalralio.music1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.TimeCloseAdapter;
import com.dalralio.music1.model.TimeCloseModel;
import com.dalralio.music1.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时关闭: 列出可选的时长, 选中后把它(current_model, 分钟)返回给调用者
 */
public class TimeCloseActivity extends BaseActivity {
    private TopBarView top_bar;
    private ListView lv_time;
    private TimeCloseAdapter adapter;
    private List<TimeCloseModel> data = new ArrayList<TimeCloseModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeclose_activity);
        // A missing extra reads as 0, which selects the "不开启" row; a value such as 45 that matches
        // no option leaves every row unselected.
        long current_model = getIntent().getLongExtra("current_model", 0);

        data.add(new TimeCloseModel("不开启", 0));
        data.add(new TimeCloseModel("10分钟后", 10));
        data.add(new TimeCloseModel("20分钟后", 20));
        data.add(new TimeCloseModel("30分钟后", 30));
        data.add(new TimeCloseModel("60分钟后", 60));
        data.add(new TimeCloseModel("90分钟后", 90));
        // For example, current_model 30 marks only the fourth row, because that is the only option
        // whose time is 30.
        for (TimeCloseModel model : data) {
            model.setSelected(model.getTime() == current_model);
        }

        top_bar = findViewById(R.id.top_view);
        top_bar.setTitle("定时关闭");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        lv_time = findViewById(R.id.lv_time);
        adapter = new TimeCloseAdapter(this, data);
        lv_time.setAdapter(adapter);
        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flags are rebuilt for the whole list so that exactly one row, the tapped
                // one, is checked when the adapter redraws.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();

                Intent intent = new Intent();
                // The result uses the same key as the incoming extra, so the caller can pass the
                // value straight back on its next call.
                intent.putExtra("current_model", data.get(position).getTime());
                setResult(ActivityJumpManager.resultCode_ok, intent);
                finishActivity();
            }
        });
    }
}
