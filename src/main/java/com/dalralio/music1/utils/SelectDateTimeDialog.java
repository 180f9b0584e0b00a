/*
 * Wraps one Dialog that holds a date picker and a 24-hour time picker, both preset from the given
 * date. dialogShow reveals one picker with a matching title, and OK rebuilds a Date from both
 * pickers, so a caller can pick the date and then the time with the same instance and receive the
 * combined value. OK does not dismiss; that is left to the callback or caller through
 * dialogDimess.
 */
package com.dalralio.music1.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalralio.music1.R;
import com.dalralio.music1.callback.SelectDateTimeCallback;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期/时间的对话框, 确定后回调完整的日期时间
 */
public class SelectDateTimeDialog {

    private Dialog dialog;
    private DatePicker dp_date;
    private TimePicker tp_time;
    private TextView tv_title;

    public SelectDateTimeDialog(Context context, Date date, final SelectDateTimeCallback callback) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.select_date_time_dialog);
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        dp_date = (DatePicker) dialog.findViewById(R.id.dp_date);
        tp_time = (TimePicker) dialog.findViewById(R.id.tp_time);
        tp_time.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        // Both pickers start from this date's fields, read in the default time zone.
        calendar.setTime(date);
        // Calendar months are 0-based, as DatePicker's are, so the month passes through unchanged.
        dp_date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tp_time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp_time.setCurrentMinute(calendar.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = Calendar.getInstance();
                // clear() drops the current time's leftover fields, so picking 14:30 gives exactly
                // 14:30:00.000.
                selected.clear();
                selected.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(),
                        tp_time.getCurrentHour(), tp_time.getCurrentMinute(), 0);
                // The dialog stays open here; closing it is left to the callback.
                callback.selectedOk(selected.getTime());
            }
        });
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDimess();
            }
        });
    }

    /** @param type 1 选择日期, 2 选择时间 */
    public void dialogShow(int type) {
        // Any type other than 1 or 2 shows neither picker under the time title, because the title
        // only checks for 1.
        dp_date.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        tp_time.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        tv_title.setText(type == 1 ? "选择日期" : "选择时间");
        dialog.show();
    }

    public void dialogDimess() {
        dialog.dismiss();
    }
}
