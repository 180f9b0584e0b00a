/*
 * Shows four built-in ringtones that the user can audition and pick, plus an entry that opens the
 * recording screen for a custom sound. The starting choice comes from the "type" intent extra (an
 * index into voiceStrs, or 4 for custom) or else from the value saved through Constants. setData
 * then builds row maps whose "checked" flag marks that choice. Tapping a row plays its raw
 * resource and moves the check; leaving by the back icon or the back key saves the choice and
 * returns result code 22 with a "type" extra. A recording picked on the recording screen is passed
 * on as type 4 with its "record_uri".
 */
package com.dalralio.music1.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.adapter.SelectVoiceAdapter;
import com.dalralio.music1.widget.TopBarView;

import constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectVoiceActivity extends BaseActivity {

    private TopBarView top_bar;
    private ImageView iv_top_left;
    private LinearLayout ll_recording;
    private SelectVoiceAdapter adapter;
    private TextView tv_record;
    private ListView lv_voice;
    /**
     * Index of the row whose "checked" is "true"; it stays 0 when the current address matches no
     * row.
     */
    private int currentSelectedIndex = 0;
    /**
     * Holds either an entry of voiceStrs or the marker "自定义" for a custom recording.
     */
    private String voiceAddress = "";        //当前被选中的铃声地址
    private MediaPlayer mediaPlayer;
    /**
     * voiceNameStrs, voiceStrs and voiceid are parallel by index: row label, saved address, and
     * raw resource played.
     */
    private String[] voiceNameStrs = {"默认", "竖琴", "钟琴", "风铃"};
    private String[] voiceStrs = {"2131623938", "2131623939", "2131623940", "2131623941"};
    public int[] voiceid = {R.raw.internalringtone_1000, R.raw.internalringtone_1001, R.raw.internalringtone_1002, R.raw.internalringtone_1003};
    /**
     * One map per row with the keys "name", "address" and "checked", the last being the text
     * "true" or "false".
     */
    private ArrayList<Map<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectvoice_activity);
        findview();
        // -1 means the extra is absent; for example type 2 selects voiceStrs[2], and type 4 shows
        // the passed "name" in the record row.
        int type = getIntent().getIntExtra("type", -1);
        if (type != -1) {
            if (type == 4) {
                voiceAddress = "自定义";
                tv_record.setText(getIntent().getStringExtra("name"));
            } else {
                voiceAddress = voiceStrs[type];
            }
        } else {
            voiceAddress = Constants.GET_SPU_VOICE(this);
        }
        // An empty or missing saved value falls back to the first ringtone.
        if (voiceAddress == null || voiceAddress.equals("")) {
            voiceAddress = voiceStrs[0];
        }
        setData();
        adapter = new SelectVoiceAdapter(this, dataList);
        lv_voice.setAdapter(adapter);
        lv_voice.setOnItemClickListener(itemClick);
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.selectvoice_string));
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewOnClickListener);
        lv_voice = (ListView) findViewById(R.id.lv_voice);
        tv_record = (TextView) findViewById(R.id.tv_record);
        ll_recording = (LinearLayout) findViewById(R.id.ll_recording);
        ll_recording.setOnClickListener(viewOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a recording result carrying data is handled; when "ischoose" is true the path is
        // passed on as type 4 and this screen closes, otherwise it stays open.
        if (requestCode == ActivityJumpManager.requestCode_to_record && data != null) {
            if (data.getBooleanExtra("ischoose", false)) {
                String path = data.getStringExtra("record_uri");
                Intent intent = new Intent();
                intent.putExtra("type", 4);
                intent.putExtra("record_uri", path);
                intent.putExtra("ischoose", true);
                setResult(22, intent);
                finishActivity();
            }

        }
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The back icon saves the choice: "自定义" is saved as type 4, and anything else by its
            // address and row index.
            if (v.getId() == top_bar.getIv_left().getId()) {
                if (voiceAddress.equals("自定义")) {
                    Constants.SET_SPU_VOICE(SelectVoiceActivity.this, "自定义");
                    save_type(4);
                } else {
                    Constants.SET_SPU_VOICE(SelectVoiceActivity.this, voiceAddress);
                    save_type(currentSelectedIndex);
                }
                finishActivity();
            } else if (v.getId() == ll_recording.getId()) {
                ActivityJumpManager.toRecordMusicActivity(SelectVoiceActivity.this, ActivityJumpManager.requestCode_to_record);
            }
        }
    };

    /**
     * Only sets the result; callers finish the activity themselves.
     */
    protected void save_type(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        setResult(22, intent);
    }

    /**
     * Consumes the back key-down so the default back handling does not run as well, and saves the
     * same way as the back icon.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (voiceAddress.equals("自定义")) {
                Constants.SET_SPU_VOICE(this, "自定义");
                save_type(4);
            } else {
                Constants.SET_SPU_VOICE(this, voiceAddress);
                save_type(currentSelectedIndex);
            }
            finishActivity();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long arg3) {
            // The old row's check is cleared before the new one is set. For example, going from
            // row 0 to row 2 leaves row 0 "false", row 2 "true", the index at 2 and voiceAddress
            // equal to voiceStrs[2].
            Play(position);
            Map<String, String> unCheckedMap = dataList.get(currentSelectedIndex);
            unCheckedMap.put("checked", "false");
            dataList.set(currentSelectedIndex, unCheckedMap);
            Map<String, String> checkedMap = dataList.get(position);
            checkedMap.put("checked", "true");
            dataList.set(position, checkedMap);
            currentSelectedIndex = position;
            voiceAddress = dataList.get(currentSelectedIndex).get("address");
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Marks the row whose address equals voiceAddress. The custom marker matches no row, so every
     * row starts unchecked and the index stays 0.
     */
    private void setData() {
        dataList = new ArrayList<>();
        for (int p = 0; p < voiceStrs.length; p++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", voiceNameStrs[p]);
            map.put("address", voiceStrs[p]);
            if (voiceAddress.equals(voiceStrs[p])) {
                currentSelectedIndex = p;
                map.put("checked", "true");
            } else {
                map.put("checked", "false");
            }
            dataList.add(map);
        }
    }

    /**
     * Releases the previous player before creating a new one, so only one preview sound plays at a
     * time.
     */
    private void Play(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();//停止播放音频
            mediaPlayer.release();
        }
        if (index > voiceid.length || index < 0) {
            return;
        }
        try {
            mediaPlayer = MediaPlayer.create(this, voiceid[index]);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases any preview that is still playing when the screen closes.
        if (mediaPlayer != null) {
            mediaPlayer.release();//离开时停掉并释放试听的铃声
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Cached system default notification sound, looked up once by startAlarm.
     */
    private Uri mUri = null;

    /**
     * Plays the default notification sound; the new player is started directly and is not stored
     * in mediaPlayer.
     */
    private void startAlarm() {
        //判断是否有播放器,如果有则停止
        if (mediaPlayer != null) {
            mediaPlayer.stop();//停止播放音频
            mediaPlayer = null;
        }

        if (mUri == null) {
            mUri = getSystemDefultRingtoneUri();
        }
        try {
            if (mUri != null) {
                MediaPlayer.create(this, mUri).start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * 读取已保存的铃声 Uri
     */
    public Uri getSaveVoice(Context context) {
        // Treats the saved value as the last path segment of an android.resource URI under this
        // package; an empty value or the text "null" gives null.
        String id = Constants.GET_SPU_VOICE(this);
        if (id == null || id.equals("") || id.equals("null")) {
            return null;
        } else {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + context.getPackageName() + "/" + id);
            return uri;
        }
    }

}
