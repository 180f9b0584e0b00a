/*
 * Shows an animated wave view above a month calendar and a text block describing the chosen day.
 * The current date is captured once into cDate when the fragment is constructed, and that snapshot
 * seeds the calendar's initial page, the selected day and the first description. Calendar
 * callbacks keep the year/month title in step with paging and rewrite the description when a day
 * is tapped, using the PlayLogVo_Entity the calendar hands back. Each button forwards to a small
 * method that drives the calendar. The wave runs only while the fragment is resumed, which relies
 * on initView having assigned mWave during onCreateView.
 */
package com.dalralio.music1.activity;

import Bean.PlayLogVo_Entity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalralio.music1.R;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.weiget.CalendarView;
import com.tamsiree.rxkit.RxImageTool;
import com.tamsiree.rxkit.RxTimeTool;
import com.tamsiree.rxui.view.waveview.RxWaveView;

import java.util.HashMap;

/**
 * 治疗进度 Fragment
 */
public class MyRecordTreadFragment extends Fragment {

    /**
     * 创建 新的 fragment对象
     */
    public static MyRecordTreadFragment newInstance() {
        // An empty Bundle is attached so that getArguments() returns a non-null object later, even
        // though nothing is stored in it yet.
        MyRecordTreadFragment fragment = new MyRecordTreadFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();//参数   通过 getArguments() 获得 带过来的参数
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the layout's root element are
        // not applied against the container.
        View mainView = inflater.inflate(R.layout.myrecordtread_fragment, null);
        initView(mainView);
        return mainView;
    }

    /**
     * The eight-digit form puts the alpha byte first, so the border is drawn semi-transparent.
     */
    private int mBorderColor = Color.parseColor("#4489CFF0");
    private int mBorderWidth = 4;
    private RxWaveView mWave;
    @Override
    public void onPause() {
        super.onPause();
        // mWave is assigned in initView from onCreateView, which the fragment lifecycle runs
        // before onResume and onPause, so it is non-null here.
        mWave.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume because onPause cancels it each time the fragment leaves the
        // foreground.
        mWave.start();

    }

    private void initView(View rootview) {
        mWave = (RxWaveView) rootview.findViewById(R.id.wave);
        mWave.setBorder(mBorderWidth, mBorderColor);
        // Both wave layers use the same hue at two alpha levels, 40 and 60, so they differ only in
        // opacity.
        mWave.setWaveColor(RxImageTool.changeColorAlpha(Color.parseColor("#00b7f3"), 40),
                RxImageTool.changeColorAlpha(Color.parseColor("#00b7f3"), 60));


        imageView_lastMonth = (ImageView) rootview.findViewById(R.id.imageView_lastMonth);
        imageView_nextMonth = (ImageView) rootview.findViewById(R.id.imageView_nextMonth);

        textview_today = (TextView) rootview.findViewById(R.id.textview_today);
        textview_someday = (TextView) rootview.findViewById(R.id.textview_someday);
        textview_start = (TextView) rootview.findViewById(R.id.textview_start);
        textview_end = (TextView) rootview.findViewById(R.id.textview_end);
        textview_lastyear = (TextView) rootview.findViewById(R.id.textview_lastyear);
        textview_nextyear = (TextView) rootview.findViewById(R.id.textview_nextyear);

        TextView title = (TextView) rootview.findViewById(R.id.title);
        chooseDate = (TextView) rootview.findViewById(R.id.choose_date);
        calendarView = (CalendarView) rootview.findViewById(R.id.calendar);

        HashMap<String, String> solar = new HashMap<>();
        solar.put("2017.10.30", "qaz");
        solar.put("2017.10.1", "wsx");
        solar.put("2017.11.12", "yhn");
        solar.put("2017.9.15", "edc");
        solar.put("2017.11.6", "rfv");
        solar.put("2017.11.11", "tgb");

        //可以选择的区间
        calendarView.setStartEndDate("2016.1", "2028.12")
                //不可选择的区间
                .setDisableStartEndDate("2016.10.10", "2028.10.10")
                //设置初始定位
                .setInitDate(cDate[0] + "." + cDate[1])
                //设置选中日期
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2])
                .init();

        // cDate holds year, month and day at indices 0, 1 and 2, matching the "y.m" and "y.m.d"
        // strings passed to the calendar above.
        title.setText(cDate[0] + "年" + cDate[1] + "月");
        // A null entity makes the initial description end with the "no treatment" line, whatever
        // the log holds for today.
        chooseDate.setText(getSolarDateString(cDate[0], cDate[1], cDate[2], null));

        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // Paging only updates the title; the description keeps showing the last chosen
                // day.
                title.setText(date[0] + "年" + date[1] + "月");
            }
        });

        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date, PlayLogVo_Entity entity) {
                title.setText(date.getSolar()[0] + "年" + date.getSolar()[1] + "月");
                // The title follows any tapped day, but the description is rewritten only when the
                // day's type is 1; other types leave the previous text in place.
                if (date.getType() == 1) {
                    chooseDate.setText(getSolarDateString(date.getSolar()[0], date.getSolar()[1], date.getSolar()[2], entity));
                }
            }
        });

        // Each click listener below only forwards to the matching method in the click-event
        // section.
        imageView_lastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastMonth(v);
            }
        });

        imageView_nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth(v);
            }
        });

        textview_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                today(v);
            }
        });

        textview_someday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                someday(v);
            }
        });

        textview_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(v);
            }
        });

        textview_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(v);
            }
        });

        textview_lastyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastYear(v);
            }
        });
        textview_nextyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextYear(v);
            }
        });

    }

    private ImageView imageView_lastMonth, imageView_nextMonth;
    private TextView textview_today, textview_someday, textview_start, textview_end, textview_lastyear, textview_nextyear;
    private CalendarView calendarView;
    private TextView chooseDate;
    /**
     * Captured once when the fragment instance is created; today() reuses this snapshot rather
     * than reading the clock again.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    /**
     * Builds three CRLF-separated lines: the date in year/month/day form, the weekday name, and
     * either a "no treatment" message or the minutes taken from the entity.
     */
    private String getSolarDateString(int year, int month, int day, PlayLogVo_Entity entit) {
        String result = year + "年" + month + "月" + day + "日" + "\r\n";

        String[] tempStringArray = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};

        // Starts at 0 so that if formatting or parsing throws, the weekday line falls back to the
        // first array entry.
        int checkindex = 0;
        try {
            String dateString = "";
            dateString = year + "-";
            // Month and day are zero-padded, so month 3 and day 7 become "03" and "07", giving a
            // yyyy-MM-dd string for RxTimeTool.
            if (month < 10) {
                dateString += "0" + month + "-";
            } else {
                dateString += month + "-";
            }
            if (day < 10) {
                dateString += "0" + day;
            } else {
                dateString += day;
            }
            checkindex = RxTimeTool.stringForWeek(dateString);
            // The array starts with Sunday at index 0, so a returned 7 is folded to 0, while 1 to
            // 6 index their entries directly.
            if (checkindex == 7) {
                //星期日
                checkindex = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        result += tempStringArray[checkindex] + "\r\n";//换行
        if (entit == null) {
            result += "您没有治疗";
        } else {
            // Seconds are divided by 60; with integer seconds, 150 yields 2, because the remainder
            // is dropped.
            result += "您已治疗" + entit.getPlay_sec() / 60 + "分钟!";
        }
        return result;
    }

    /****************以下为点击事件**********************/

    public void someday(View view) {
        // Builds a dialog with separate year, month and day fields so the user can jump straight
        // to a date.
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View textEntryView = factory.inflate(R.layout.calendarview_input_layout, null);
        final EditText year = (EditText) textEntryView.findViewById(R.id.year);
        final EditText month = (EditText) textEntryView.findViewById(R.id.month);
        final EditText day = (EditText) textEntryView.findViewById(R.id.day);
        new AlertDialog.Builder(getActivity())
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // All three fields must be filled; otherwise a toast asks for a complete
                        // date and dismiss() is not called on that branch.
                        if (TextUtils.isEmpty(year.getText()) || TextUtils.isEmpty(month.getText()) || TextUtils.isEmpty(day.getText())) {
                            Toast.makeText(getActivity(), "请完善日期！", Toast.LENGTH_SHORT).show();
                        } else {
                            // A false result from toSpecifyDate leads to the out-of-range toast
                            // and leaves chooseDate unchanged.
                            boolean flag = calendarView.toSpecifyDate(Integer.valueOf(year.getText().toString()),
                                    Integer.valueOf(month.getText().toString()),
                                    Integer.valueOf(day.getText().toString()));
                            if (!flag) {
                                Toast.makeText(getActivity(), "日期越界！", Toast.LENGTH_SHORT).show();
                            } else {
                                // This text echoes the raw input in its own format, without the
                                // weekday or treatment lines that getSolarDateString adds.
                                chooseDate.setText("当前选中的日期：" + year.getText() + "年" + month.getText() + "月" + day.getText() + "日");
                            }
                            dialog.dismiss();
                        }

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void today(View view) {
        // The description is rebuilt from the cDate snapshot with a null entity, so it always
        // reports no treatment regardless of the calendar's data.
        calendarView.today();
        chooseDate.setText(getSolarDateString(cDate[0], cDate[1], cDate[2], null));
    }

    /**
     * Month and year navigation, plus jumps to the range's start and end, are delegated entirely
     * to CalendarView, which also fires the pager listener that updates the title.
     */
    private void lastMonth(View view) {
        calendarView.lastMonth();
    }

    private void nextMonth(View view) {
        calendarView.nextMonth();
    }

    public void start(View view) {
        calendarView.toStart();
    }

    public void end(View view) {
        calendarView.toEnd();
    }

    public void lastYear(View view) {
        calendarView.lastYear();
    }

    public void nextYear(View view) {
        calendarView.nextYear();
    }

}
