/*
 * Lists saved reminders from RemindAlarmUtil in a ListView backed by one shared list, with a
 * no-data label shown when that list is empty. Tapping the right top-bar text opens the
 * add-reminder screen, and tapping a row opens it with that reminder. A result with resultCode_ok
 * on return reloads the whole list. The adapter's delete callback cancels the reminder's alarm by
 * id, removes the row and refreshes the view.
 */
package com.dalralio.music1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.RemindAdapter;
import com.dalralio.music1.callback.RemindItemCallback;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.utils.RemindAlarmUtil;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.util.ArrayList;
import java.util.List;

public class RepertoryRemind extends BaseActivity {

    /**
     * The activity itself, used for the adapter, toasts and navigation.
     */
    private Context context;
    private TopBarView top_bar;
    private ImageView iv_top_left;
    private ListView lv_remind;
    private TextView tv_nodata;
    private RemindAlarmUtil remindAlarmUtil;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * reassigned, and notifyDataSetChanged then redraws the rows.
     */
    private List<RemindModel> data = new ArrayList<RemindModel>();
    private RemindAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repertory_remind);
        context = this;
        initView();
        // Must be created before getAndSetData, which reads reminders through it. It is given the
        // application instance rather than this activity.
        remindAlarmUtil = new RemindAlarmUtil(MyApplication.getInstance());
        getAndSetData();
    }

    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.remind_title));
        top_bar.setLeftImgVListener(viewClickListener);
        top_bar.getTv_right().setText(R.string.add_remind);
        top_bar.getTv_right().setVisibility(View.VISIBLE);
        top_bar.setRightTxtVListener(viewClickListener);
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewClickListener);

        lv_remind = (ListView) findViewById(R.id.lv_remind);
        lv_remind.setOnItemClickListener(itemClickListener);
        adapter = new RemindAdapter(context, data, itemCallback);
        lv_remind.setAdapter(adapter);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

    }

    /**
     * Reloads everything from getAllRemind(null) and shows the empty label only when nothing came
     * back.
     */
    private void getAndSetData() {
        data.clear();
        data.addAll(remindAlarmUtil.getAllRemind(null));
        adapter.notifyDataSetChanged();
        if (data.size() <= 0) {
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            tv_nodata.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id: the back image closes with a slide animation, and the right
            // text opens a blank add-reminder form.
            if (v.getId() == iv_top_left.getId()) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            } else if (v.getId() == top_bar.getTv_right().getId()) {
                ActivityJumpManager.toAddRemind(context, null, ActivityJumpManager.requestCode_to_AddRemind);
            }
        }
    };

    private RemindItemCallback itemCallback = new RemindItemCallback() {

        @Override
        public void deleteRemind(int position) {
            // position comes from the adapter row. The alarm is cancelled by the model's remindId
            // before the row is removed, and the empty label is then updated the same way as in
            // getAndSetData.
            RemindModel remindModel = data.get(position);
            if (remindModel != null) {
                remindAlarmUtil.cancelAlarm(remindModel.getRemindId());
                data.remove(position);
                adapter.notifyDataSetChanged();
                RxToast.error(context, "删除成功!", Toast.LENGTH_SHORT, true).show();
                if (data.size() <= 0) {
                    tv_nodata.setVisibility(View.VISIBLE);
                } else {
                    tv_nodata.setVisibility(View.GONE);
                }
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the reminder by the row id and opens the form prefilled with it, using the
            // same request code as adding.
            RemindModel remindModel = data.get((int) id);
            if (remindModel != null) {
                ActivityJumpManager.toAddRemind(context, remindModel, ActivityJumpManager.requestCode_to_AddRemind);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a resultCode_ok reply to the add-reminder request reloads the list; other results
        // leave it as it is.
        if (requestCode == ActivityJumpManager.requestCode_to_AddRemind && resultCode == ActivityJumpManager.resultCode_ok) {
            getAndSetData();
        }
    }


}
