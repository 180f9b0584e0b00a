/*
 * Pages through months in a ViewPager, one page per month from startDate to endDate, with one
 * selectable day. The setters only store parsed dates; init() must run after them to fill
 * defaults, build the adapter and show the first month. Each page is a 42-cell MonthView kept in
 * monthViews while it exists, so refreshMonthViews repaints every live page when the selection or
 * cached records change. Showing a month calls loadPlayLog, which posts for that month's play
 * records and caches them per month in playLogs; day clicks reach the choose listener through
 * onDayClick.
 */
package com.othershe.calendarview.weiget;

import Bean.PlayLogVo_Entity;
import Bean.PlayLogVo_Entity_ResultP;
import Bean.VipVo_Entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.MyRecordActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 月历（单选）。每页一个月，左右滑动翻页；
 * 本项目的修改：每显示一个月就从服务器取该月的播放（治疗）记录，在有治疗的日期下显示治疗分钟数，
 * 选中日期时把该日的记录一起回调。
 */
public class CalendarView extends ViewPager {

    /**
     * Day number colors for the shown month, neighbouring months, and days outside the selectable
     * range.
     */
    private static final int COLOR_THIS_MONTH = Color.rgb(51, 51, 51);
    private static final int COLOR_OTHER_MONTH = Color.rgb(187, 187, 187);
    private static final int COLOR_DISABLE = Color.rgb(221, 221, 221);
    private static final int COLOR_PLAYED = Color.parseColor("#00b7f3");
    private static final int COLOR_SELECTED = Color.parseColor("#5DA6EF");

    private int[] startDate;//可显示的第一个月 {year, month}
    private int[] endDate;//可显示的最后一个月
    private int[] disableStartDate;//可选日期的开始 {year, month, day}，之前的日期不可选
    private int[] disableEndDate;//可选日期的结束，之后的日期不可选
    private int[] initDate;//初始显示的月份
    private int[] singleDate;//选中的日期

    /**
     * Set by init(); the adapter reports it as the page count.
     */
    private int count;//月份总数
    /**
     * Keyed by pager position, holding only pages the adapter currently has instantiated.
     */
    private SparseArray<MonthView> monthViews = new SparseArray<>();
    /**
     * A missing key means the month is not loaded; an empty inner map means it loaded with no
     * records.
     */
    private Map<String, Map<Integer, PlayLogVo_Entity>> playLogs = new HashMap<>();//"year.month" -> 日 -> 记录
    /**
     * Months with a request in flight, so paging back and forth does not send duplicates.
     */
    private Set<String> loadingMonths = new HashSet<>();

    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 可以显示的月份区间，如 "2016.1", "2028.12"
     */
    public CalendarView setStartEndDate(String startDate, String endDate) {
        this.startDate = CalendarUtil.strToArray(startDate);
        this.endDate = CalendarUtil.strToArray(endDate);
        return this;
    }

    /**
     * 可以选择的日期区间，区间外的日期显示为灰色、不可点击，如 "2016.10.10", "2028.10.10"
     */
    public CalendarView setDisableStartEndDate(String disableStartDate, String disableEndDate) {
        this.disableStartDate = CalendarUtil.strToArray(disableStartDate);
        this.disableEndDate = CalendarUtil.strToArray(disableEndDate);
        return this;
    }

    /**
     * 初始显示的月份，如 "2017.10"
     */
    public CalendarView setInitDate(String initDate) {
        this.initDate = CalendarUtil.strToArray(initDate);
        return this;
    }

    /**
     * 初始选中的日期，如 "2017.10.10"
     */
    public CalendarView setSingleDate(String singleDate) {
        this.singleDate = CalendarUtil.strToArray(singleDate);
        return this;
    }

    public void init() {
        if (startDate == null) {
            startDate = new int[]{1900, 1};
        }
        if (endDate == null) {
            endDate = new int[]{2049, 12};
        }
        if (initDate == null) {
            // Today has three elements; only year and month pick the page.
            initDate = CalendarUtil.getCurrentDate();
        }
        // Example: 2016.1 to 2028.12 gives 12 * 12 + 12 - 1 + 1 = 156 pages.
        count = (endDate[0] - startDate[0]) * 12 + endDate[1] - startDate[1] + 1;
        setAdapter(new MonthPagerAdapter());
        int position = getPosition(initDate[0], initDate[1]);
        // Clamped so an initial month outside the range opens the first or last page.
        setCurrentItem(Math.max(0, Math.min(count - 1, position)), false);
        // Registered after the initial setCurrentItem, so the first page never reaches this
        // listener; the explicit load below covers it.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int[] ym = getYearMonth(position);
                if (pagerChangeListener != null) {
                    pagerChangeListener.onPagerChanged(ym);
                }
                loadPlayLog(ym[0], ym[1]);
            }
        });
        int[] ym = getYearMonth(getCurrentItem());
        loadPlayLog(ym[0], ym[1]);
    }

    public void setOnPagerChangeListener(OnPagerChangeListener pagerChangeListener) {
        this.pagerChangeListener = pagerChangeListener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener singleChooseListener) {
        this.singleChooseListener = singleChooseListener;
    }

    /**
     * 跳转到指定日期并选中
     *
     * @return false：日期不在可显示的区间内
     */
    public boolean toSpecifyDate(int year, int month, int day) {
        // Rejects months and days that do not exist, such as 2017.2.30, and months outside the
        // shown range.
        int position = getPosition(year, month);
        if (month < 1 || month > 12 || position < 0 || position >= count
                || day < 1 || day > CalendarUtil.getMonthDays(year, month)) {
            return false;
        }
        singleDate = new int[]{year, month, day};
        setCurrentItem(position, false);
        // Cell highlighting is applied only in refresh, so changing singleDate needs a repaint
        // even when the page stays the same.
        refreshMonthViews();
        return true;
    }

    /**
     * 回到今天
     */
    public void today() {
        int[] date = CalendarUtil.getCurrentDate();
        // Does nothing if today lies outside the shown range, since the false result is ignored.
        toSpecifyDate(date[0], date[1], date[2]);
    }

    public void lastMonth() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void nextMonth() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void toStart() {
        setCurrentItem(0, false);
    }

    public void toEnd() {
        setCurrentItem(count - 1, false);
    }

    public void lastYear() {
        // Clamps to the first page instead of refusing a jump of less than twelve months.
        setCurrentItem(Math.max(0, getCurrentItem() - 12), false);
    }

    public void nextYear() {
        setCurrentItem(Math.min(count - 1, getCurrentItem() + 12), false);
    }

    private int getPosition(int year, int month) {
        // May fall outside 0 to count - 1, so callers check or clamp; with start 2016.1, 2017.3
        // gives 12 + 3 - 1 = 14.
        return (year - startDate[0]) * 12 + month - startDate[1];
    }

    private int[] getYearMonth(int position) {
        // Counts months from year zero with a 0-based month: start 2016.1 and position 14 give
        // 24206, which is year 2017, month 2 + 1 = 3.
        int months = startDate[0] * 12 + startDate[1] - 1 + position;
        return new int[]{months / 12, months % 12 + 1};
    }

    private boolean isDisabled(int[] solar) {
        // Compares yyyyMMdd numbers, and a null bound leaves that side open; both sides need
        // three-element dates.
        int value = CalendarUtil.toNumber(solar[0], solar[1], solar[2]);
        return (disableStartDate != null && value < CalendarUtil.toNumber(disableStartDate[0], disableStartDate[1], disableStartDate[2]))
                || (disableEndDate != null && value > CalendarUtil.toNumber(disableEndDate[0], disableEndDate[1], disableEndDate[2]));
    }

    private boolean isSingleDate(int[] solar) {
        // The length check covers a singleDate set with only year and month.
        return singleDate != null && singleDate.length >= 3
                && singleDate[0] == solar[0] && singleDate[1] == solar[1] && singleDate[2] == solar[2];
    }

    /**
     * 某日的播放记录，没有时为 null
     */
    private PlayLogVo_Entity getPlayLog(int[] solar) {
        // The key has no zero padding, matching the key loadPlayLog stores.
        Map<Integer, PlayLogVo_Entity> days = playLogs.get(solar[0] + "." + solar[1]);
        return days == null ? null : days.get(solar[2]);
    }

    private void refreshMonthViews() {
        for (int i = 0; i < monthViews.size(); i++) {
            monthViews.valueAt(i).refresh();
        }
    }

    private void onDayClick(View view, DateBean date) {
        // Days outside the selectable range ignore clicks entirely.
        if (isDisabled(date.getSolar())) {
            return;
        }
        // Set before paging so the neighbouring month's page shows the day selected once it is in
        // view.
        singleDate = date.getSolar();
        if (date.getType() == DateBean.TYPE_LAST_MONTH) {
            lastMonth();
        } else if (date.getType() == DateBean.TYPE_NEXT_MONTH) {
            nextMonth();
        }
        refreshMonthViews();
        if (singleChooseListener != null) {
            // The record is null when the month is not loaded yet or has no entry for that day;
            // loadPlayLog may report the day again when the records arrive.
            singleChooseListener.onSingleChoose(view, date, getPlayLog(date.getSolar()));
        }
    }

    /**
     * 取某月的播放记录（playLog/list，按月的起止日期）
     */
    private void loadPlayLog(final int year, final int month) {
        final String key = year + "." + month;
        // Skips months already cached or in flight.
        if (playLogs.containsKey(key) || loadingMonths.contains(key)) {
            return;
        }
        // Without a VipVo_entity nothing is marked, so the month is requested again on a later
        // visit.
        if (MyApplication.getInstance() == null || MyApplication.getInstance().getVipVo_entity() == null) {
            return;
        }
        VipVo_Entity loginVip = MyApplication.getInstance().getVipVo_entity();
        loadingMonths.add(key);

        // Zero-pads the month: 2017.3 gives "2017-03-", so dtB_ is "2017-03-01" and dtE_ is
        // "2017-03-31".
        String monthStr = year + "-" + (month < 10 ? "0" + month : "" + month) + "-";
        int lastDay = CalendarUtil.getMonthDays(year, month);
        RequestParams params = new RequestParams("https://music.example/api/playLog/list");
        params.addBodyParameter("vipId", "" + loginVip.getVipId());
        params.addBodyParameter("vipToken", "" + loginVip.getToken());
        // The ids are compared as strings, and theVipId is sent only when the MyRecordActivity's
        // id differs from the logged-in one.
        if (getContext() instanceof MyRecordActivity && ((MyRecordActivity) getContext()).getVipVo_entity() != null
                && !("" + loginVip.getVipId()).equals("" + ((MyRecordActivity) getContext()).getVipVo_entity().getVipId())) {
            //医生查看患者的记录
            params.addBodyParameter("theVipId", "" + ((MyRecordActivity) getContext()).getVipVo_entity().getVipId());
        }
        params.addBodyParameter("dtB_", monthStr + "01");
        params.addBodyParameter("dtE_", monthStr + (lastDay < 10 ? "0" + lastDay : "" + lastDay));
        // Page size equals the days in the month, leaving room for one record per day.
        params.addBodyParameter("pageSize", "" + lastDay);
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PlayLogVo_Entity_ResultP resultP = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    // An unparseable reply counts as no result; nothing is cached, so the month is
                    // retried later.
                    resultP = gson.fromJson(result, PlayLogVo_Entity_ResultP.class);
                } catch (Exception e) {
                    resultP = null;
                }
                if (resultP == null) return;
                // A 403 hands over to MyApplication.beforeExitCurApp, passing the Activity when
                // the context is one.
                if (resultP.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(getContext() instanceof Activity ? (Activity) getContext() : null);
                    return;
                }
                if (resultP.getStatusCode() != 200 || resultP.getResult() == null) return;

                Map<Integer, PlayLogVo_Entity> days = new HashMap<>();
                if (resultP.getResult().getItems() != null) {
                    for (PlayLogVo_Entity item : resultP.getResult().getItems()) {
                        int[] solar = getSolarOfPlayLog(item);
                        // Records outside the requested month are dropped; a later record for the
                        // same day replaces an earlier one.
                        if (solar[0] == year && solar[1] == month) {
                            days.put(solar[2], item);
                        }
                    }
                }
                // Cached even when empty so the month is not requested again.
                playLogs.put(key, days);
                refreshMonthViews();

                //选中的日期在这个月：带上记录再回调一次
                if (singleChooseListener != null && singleDate != null && singleDate[0] == year && singleDate[1] == month
                        && days.containsKey(singleDate[2]) && getCurrentItem() == getPosition(year, month)) {
                    MonthView monthView = monthViews.get(getCurrentItem());
                    // If that page is not instantiated, the calendar itself stands in as the view.
                    View dayView = monthView == null ? CalendarView.this : monthView.findDayView(singleDate);
                    singleChooseListener.onSingleChoose(dayView, new DateBean(singleDate, DateBean.TYPE_THIS_MONTH),
                            days.get(singleDate[2]));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Clears the in-flight mark however the request ends, so a failed month can be
                // loaded on a later visit.
                loadingMonths.remove(key);
            }
        });
    }

    /**
     * 记录的日期：repoDay_text（"yyyy-MM-dd"）
     */
    private static int[] getSolarOfPlayLog(PlayLogVo_Entity item) {
        // parseInt accepts leading zeros, so "2017-03-05" gives {2017, 3, 5}.
        String[] parts = item.getRepoDay_text().split("-");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    private class MonthPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int[] ym = getYearMonth(position);
            MonthView monthView = new MonthView(getContext(), ym[0], ym[1]);
            container.addView(monthView);
            // Registered so refreshMonthViews reaches the page; destroyItem removes it again.
            monthViews.put(position, monthView);
            return monthView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            monthViews.remove(position);
        }
    }

    /**
     * 一个月：6 行 7 列（星期日开始），前后补上月、下月的日期
     */
    private class MonthView extends LinearLayout {
        /**
         * Six rows of seven days, enough for any month: at most 6 leading cells plus 31 days.
         */
        private View[] dayViews = new View[42];

        MonthView(Context context, int year, int month) {
            super(context);
            setOrientation(VERTICAL);
            // firstWeek is also the number of previous-month cells before day 1.
            int firstWeek = CalendarUtil.getFirstWeekOfMonth(year, month);
            int days = CalendarUtil.getMonthDays(year, month);
            int lastYear = month == 1 ? year - 1 : year;
            int lastMonth = month == 1 ? 12 : month - 1;
            int lastMonthDays = CalendarUtil.getMonthDays(lastYear, lastMonth);
            int nextYear = month == 12 ? year + 1 : year;
            int nextMonth = month == 12 ? 1 : month + 1;

            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout row = null;
            for (int i = 0; i < dayViews.length; i++) {
                if (i % 7 == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(HORIZONTAL);
                    // Height 0 with weight 1 shares the height equally among the six rows.
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                }
                DateBean date;
                if (i < firstWeek) {
                    // Example: with firstWeek 3 and a 30-day previous month, cells 0 to 2 show 28,
                    // 29 and 30.
                    date = new DateBean(new int[]{lastYear, lastMonth, lastMonthDays - firstWeek + i + 1}, DateBean.TYPE_LAST_MONTH);
                } else if (i < firstWeek + days) {
                    date = new DateBean(new int[]{year, month, i - firstWeek + 1}, DateBean.TYPE_THIS_MONTH);
                } else {
                    // Counts on from 1 after the last day: with firstWeek 3 and 31 days, cell 34
                    // is the next month's 1st.
                    date = new DateBean(new int[]{nextYear, nextMonth, i - firstWeek - days + 1}, DateBean.TYPE_NEXT_MONTH);
                }
                // Inflated against the row for its layout parameters but not attached; the row
                // then adds it with an equal share of the width.
                final View dayView = inflater.inflate(R.layout.calendar_day_item, row, false);
                // The tag carries the cell's date for the click handler, findDayView and refresh.
                dayView.setTag(date);
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(v, (DateBean) v.getTag());
                    }
                });
                row.addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                dayViews[i] = dayView;
            }
            refresh();
        }

        View findDayView(int[] solar) {
            for (View dayView : dayViews) {
                DateBean date = (DateBean) dayView.getTag();
                // Matches only shown-month cells by day number, so a fill cell with the same
                // number is never returned.
                if (date.getType() == DateBean.TYPE_THIS_MONTH && date.getSolar()[2] == solar[2]) {
                    return dayView;
                }
            }
            // Falls back to the month view when no cell matches.
            return this;
        }

        /**
         * 按选中、可选、治疗记录更新每一天的显示
         */
        void refresh() {
            for (View dayView : dayViews) {
                DateBean date = (DateBean) dayView.getTag();
                TextView solarDay = (TextView) dayView.findViewById(R.id.solar_day);
                TextView playMinute = (TextView) dayView.findViewById(R.id.play_minute);
                solarDay.setText(String.valueOf(date.getSolar()[2]));

                // Neighbouring-month cells never show records, even when their month is cached.
                PlayLogVo_Entity playLog = date.getType() == DateBean.TYPE_THIS_MONTH ? getPlayLog(date.getSolar()) : null;
                // Minutes appear only when getPlay_sec() is above zero; INVISIBLE keeps the
                // label's space so the cell does not shift.
                if (playLog != null && playLog.getPlay_sec() > 0) {
                    playMinute.setText(playLog.getPlay_minuteEx() + "分钟");
                    playMinute.setVisibility(VISIBLE);
                } else {
                    playMinute.setText("");
                    playMinute.setVisibility(INVISIBLE);
                }

                // Only shown-month cells are highlighted, so the same date is not marked again in
                // a neighbour's fill cells.
                boolean selected = date.getType() == DateBean.TYPE_THIS_MONTH && isSingleDate(date.getSolar());
                dayView.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
                if (selected) {
                    solarDay.setTextColor(Color.WHITE);
                    playMinute.setTextColor(Color.WHITE);
                } else {
                    // Out-of-range coloring overrides month coloring but not the selection.
                    if (isDisabled(date.getSolar())) {
                        solarDay.setTextColor(COLOR_DISABLE);
                    } else {
                        solarDay.setTextColor(date.getType() == DateBean.TYPE_THIS_MONTH ? COLOR_THIS_MONTH : COLOR_OTHER_MONTH);
                    }
                    playMinute.setTextColor(COLOR_PLAYED);
                }
            }
        }
    }
}
