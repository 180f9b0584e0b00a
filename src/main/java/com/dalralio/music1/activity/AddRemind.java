/*
 * Lets the user create a reminder, or edit one passed in the launching intent under "remindInfo",
 * and hands the result to RemindAlarmUtil. onCreate builds the views, loads or creates the
 * RemindModel and fills the form from it, then builds the date-time dialog seeded with that
 * reminder's time. Date/time picks and the voice screen's result write straight back into the same
 * model. OK validates the content and time, then adds or alters the alarm. A text watcher marks
 * the form dirty so that leaving asks for confirmation.
 */
package com.dalralio.music1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.RecordMusicAdapter;
import com.dalralio.music1.callback.SelectDateTimeCallback;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.DialogUtil;
import com.dalralio.music1.utils.RemindAlarmUtil;
import com.dalralio.music1.utils.SelectDateTimeDialog;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.util.Date;

public class AddRemind extends BaseActivity {
    private TopBarView top_bar;
    private ImageView iv_top_left;
    private LinearLayout layout_remind_date, layout_remind_time;
    private TextView tv_remind_time, tv_sing, tv_remind_date;
    private LinearLayout ll_sing;
    private EditText et_remindStr;
    private Button btn_ok;
    private Context context;
    private SelectDateTimeDialog dateTimeDialog;
    /**
     * Start time given to the date-time dialog; getIntentData sets it, so the dialog must be built
     * after that call.
     */
    private Date currentData;
    /**
     * The reminder being edited; every picker and the OK path read and write this one instance.
     */
    private RemindModel info;
    /**
     * Chooses between addAlarm and alterAlarm in complete(); it is false only when an existing
     * reminder came in through the intent.
     */
    private boolean isAddRemind = true;
    private RemindAlarmUtil remindAlarmUtil;
    /**
     * Selected voice index; 0 to 3 are built-in sounds and 4 is a recorded clip.
     */
    private int num = 0;
    private String record_uri;
    /**
     * True only after the voice screen reports that a recording was chosen; it decides whether
     * record_uri is copied and whether type 4 gets a name.
     */
    private boolean recording = false;
    /**
     * Dirty flag set by any text change in the four watched views; the back arrow reads it to
     * decide whether to ask before closing.
     */
    private boolean isChangeUserInfo = false;
    private Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remind);
        context = this;
        initView();
        // Built from the application instance rather than this activity, so the helper does not
        // hold a reference to a screen that finishes.
        remindAlarmUtil = new RemindAlarmUtil(MyApplication.getInstance());
        getIntentData();
        isChangeUserInfo = false;// 上面填入已有内容也会触发 textWatcher
        dateTimeDialog = new SelectDateTimeDialog(context,
                currentData, dateTimeCallback);
    }

    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.addremind_title));
        top_bar.setLeftImgVListener(viewClickListener);
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewClickListener);
        layout_remind_date = (LinearLayout) findViewById(R.id.layout_remind_date);
        layout_remind_time = (LinearLayout) findViewById(R.id.layout_remind_time);
        tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
        tv_remind_date = (TextView) findViewById(R.id.tv_remind_date);
        tv_sing = (TextView) findViewById(R.id.tv_sing);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_remindStr = (EditText) findViewById(R.id.et_remindStr);
        ll_sing = (LinearLayout) findViewById(R.id.ll_sing);
        ll_sing.setOnClickListener(viewClickListener);
        layout_remind_date.setOnClickListener(viewClickListener);
        layout_remind_time.setOnClickListener(viewClickListener);
        btn_ok.setOnClickListener(viewClickListener);
        // The same watcher is attached to both pickers' labels, the voice label and the content
        // field, so programmatic setText calls also mark the form dirty.
        tv_remind_time.addTextChangedListener(textWatcher);
        tv_remind_date.addTextChangedListener(textWatcher);
        tv_sing.addTextChangedListener(textWatcher);
        et_remindStr.addTextChangedListener(textWatcher);
        isChangeUserInfo = false;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            saveViewEnable();
        }
    };

    private void saveViewEnable() {
        isChangeUserInfo = true;
    }

    private void getIntentData() {
        // A null extra means "add" mode; a present model means "edit", and its stored fields fill
        // the form.
        info = (RemindModel) getIntent().getSerializableExtra("remindInfo");
        if (info == null) {
            isAddRemind = true;
            info = new RemindModel();
            // A new reminder defaults to now, so its millisecond time and its formatted full
            // date-time start in sync.
            long longT = System.currentTimeMillis();
            currentData = new Date(longT);
            info.setLongTime(longT);
            info.setFullDateTime(DateTimeUtil.GetDateStr(currentData,
                    "yyyy-MM-dd HH:mm:ss"));
            info.setUid("");
            setData(true);
        } else {
            currentData = new Date(info.getLongTime());
            isAddRemind = false;
            num = info.getVoice_num();
            // For a recorded clip the saved record name is shown directly, because recording is
            // still false here and set_type(4) would leave the label unchanged.
            if (num == 4) {
                tv_sing.setText(info.getRecord_name());
            } else {
                set_type(num);
            }
            et_remindStr.setText(info.getRemindContent());
            setData(false);
        }
    }

    /**
     * Shows the reminder's date and, for an existing reminder only, its HH:mm time; a new
     * reminder's time label is left untouched, and checkInfo refuses to save while it still reads
     * 请选择.
     */
    private void setData(boolean isNew) {

        Date startTime = new Date(info.getLongTime());
        String date = DateTimeUtil.GetDateStr(startTime, "yyyy-MM-dd");
        String week = DateTimeUtil.getWeekStr(startTime);
        String time = DateTimeUtil.GetDateStr(startTime, "HH:mm");
        if (isNew) {
            tv_remind_date.setText("(默认当天)" + date);
        } else {
            tv_remind_time.setText(time);
            tv_remind_date.setText(date);
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() ==ll_sing.getId()) {
                // Passes the current voice index and record name so the voice screen can preselect
                // them; its answer arrives in onActivityResult with result code 22.
                ActivityJumpManager.toSelectVoiceActivity(context, ActivityJumpManager.requestCode_to_voice, num, info.getRecord_name());
                }
            else if ( view.getId() ==iv_top_left.getId()) {
                    // An untouched form closes at once, while an edited one needs confirmation
                    // first.
                    if (isChangeUserInfo) {
                        showGiveUpDailog();
                    } else {
                        finishActivity();
                    }
                } else if ( view.getId() ==top_bar.getIv_left().getId()) {
                    finishActivity();
                } else {
                    switch (view.getId()) {
                        case R.id.layout_remind_date:
                            dateTimeDialog.dialogShow(1);
                            break;
                        case R.id.layout_remind_time:
                            dateTimeDialog.dialogShow(2);
                            break;
                        case R.id.btn_ok:
                            // Nothing is saved unless checkInfo passes, and complete() finishes
                            // the screen itself.
                            if (checkInfo()) {
                                complete();
                            }
                            break;
                        default:
                            break;
                    }
                }

        }
    };

    private void showGiveUpDailog() {
        // Dismisses any earlier prompt first so repeated back presses do not stack dialogs.
        if(myDialog!=null){
            myDialog.dismiss();
        }
        View deleteView = LayoutInflater.from(this).inflate(
                R.layout.dialog_tv, null);
        TextView tv_tishi = (TextView) deleteView.findViewById(R.id.tv_tishi);
        tv_tishi.setText(getString(R.string.l_giveup_edit));
        // The first listener confirms and closes the screen; the second only closes the prompt and
        // keeps the edits.
        myDialog =  DialogUtil.createOkCancleDialog2(deleteView, this, "提示",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        finishActivity();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
        myDialog.show();
    }

    /**
     * Updates both labels and the model's millisecond and formatted times from one picked Date,
     * keeping them consistent before the dialog closes.
     */
    private SelectDateTimeCallback dateTimeCallback = new SelectDateTimeCallback() {
        @Override
        public void selectedOk(Date date) {
            String startDate = DateTimeUtil.GetDateStr(date, "yyyy-MM-dd");
            String week = DateTimeUtil.getWeekStr(date);
            String startTime = DateTimeUtil.GetDateStr(date, "HH:mm");
            tv_remind_time.setText(startTime);
            tv_remind_date.setText(startDate);
            info.setLongTime(date.getTime());
            info.setFullDateTime(DateTimeUtil.GetDateStr(date,
                    "yyyy-MM-dd HH:mm:ss"));
            dateTimeDialog.dialogDimess();
        }
    };

    private boolean checkInfo() {
        // The trimmed content is stored in the model before validation, so whitespace-only input
        // is stored and checked as an empty string.
        info.setRemindContent(et_remindStr.getText().toString().trim());
        if (StringUtils.isNull(info.getRemindContent())) {
            RxToast.warning(getApplicationContext(),
                    getString(R.string.remind_input_RemindContent),Toast.LENGTH_SHORT,true).show();
            return false;
        }
        String remindtime = tv_remind_time.getText().toString();
        // Compares against the literal placeholder text, so a time counts as chosen only once the
        // label shows something else.
        if (remindtime.equals("请选择")) {
            RxToast.warning(getApplicationContext(),
                    "请选择时间",Toast.LENGTH_SHORT,true).show();
        } else {
            return true;
        }
        return false;
    }

    private void complete() {
        if (isAddRemind) {
            // Recording state and URI are passed separately from the model, so their values come
            // from this session's voice selection, not from the stored reminder.
            remindAlarmUtil.addAlarm(info, recording, record_uri);
            RxToast.warning(getApplicationContext(),
                    getString(R.string.add_remind_success),Toast.LENGTH_SHORT,true).show();
        } else {
            remindAlarmUtil.alterAlarm(info, recording, record_uri);
            RxToast.warning(getApplicationContext(),
                   getString(R.string.update_remind_success),Toast.LENGTH_SHORT,true).show();
        }
        // The result is set before finishing so the caller receives resultCode_ok and can refresh
        // its list.
        setResult(ActivityJumpManager.resultCode_ok);
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityJumpManager.requestCode_to_remindSelectGoods && resultCode == ActivityJumpManager.resultCode_ok && data != null) {
            String goods_name = data.getStringExtra("goods_name");
            String goods_unit = data.getStringExtra("goods_unit");

        }
        // Result code 22 is the voice screen's answer; a null Intent leaves the current voice
        // unchanged.
        if (resultCode == 22) {
            if (data == null) {
                return;
            } else {
                recording = data.getBooleanExtra("ischoose", false);
                // A missing "type" extra gives -1, and in that case the model's voice number and
                // the label are not updated.
                num = data.getIntExtra("type", -1);
                if (num != -1) {
                    info.setVoice_num(num);
                    set_type(num);
                }
                // The URI is only read when a recording was chosen, so picking a built-in sound
                // keeps the previous record_uri.
                if (recording) {
                    record_uri = data.getStringExtra("record_uri");
                    info.setRecord_uri(record_uri);
                }
            }
        }
    }

    /**
     * Maps a voice index to the label text; an index outside 0 to 4, or 4 without a recording,
     * leaves the label as it was.
     */
    private void set_type(int type) {
        String voiceName = null;
        switch (type) {
            case 0:
                voiceName = "默认铃声";
                break;
            case 1:
                voiceName = "竖琴";
                break;
            case 2:
                voiceName = "钟琴";
                break;
            case 3:
                voiceName = "风铃";
                break;
            case 4:
                if (recording) {
                    // Names the clip from the adapter's zero-based selection, e.g. choose 2 gives
                    // "音频3", and stores that name in the model so editing shows it later.
                    voiceName = "音频" + (RecordMusicAdapter.choose + 1);
                    info.setRecord_name(voiceName);
                }
                break;
        }
        if (voiceName != null) {
            tv_sing.setText(voiceName);
        }

    }
}
