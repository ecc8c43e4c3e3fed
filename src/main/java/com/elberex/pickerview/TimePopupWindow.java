package com.elberex.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elberex.assist.R;
import com.elberex.pickerview.lib.OnWheelChangedListener;
import com.elberex.pickerview.lib.WheelAdapter;
import com.elberex.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Popup with year, month, day, hour and minute wheels. The years run from the earlier of this
 * year and the shown date's year to ten years after the later of the two; the day wheel follows
 * the month's length. "确定" hands the picked time (seconds 0) to the listener.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type { ALL }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int YEARS_AHEAD = 10;
    private WheelView year, month, day, hour, minute;
    private int startYear;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.views_time_picker, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        view.findViewById(R.id.views_time_cancel).setOnClickListener(this);
        view.findViewById(R.id.views_time_submit).setOnClickListener(this);
        year = (WheelView) view.findViewById(R.id.views_time_year);
        month = (WheelView) view.findViewById(R.id.views_time_month);
        day = (WheelView) view.findViewById(R.id.views_time_day);
        hour = (WheelView) view.findViewById(R.id.views_time_hour);
        minute = (WheelView) view.findViewById(R.id.views_time_min);
        year.setLabel("年");
        month.setLabel("月");
        day.setLabel("日");
        hour.setLabel("时");
        minute.setLabel("分");
        month.setAdapter(new NumberAdapter(1, 12));
        hour.setAdapter(new NumberAdapter(0, 23));
        minute.setAdapter(new NumberAdapter(0, 59));
        OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        year.addChangingListener(daysFollow);
        month.addChangingListener(daysFollow);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener l) {
        listener = l;
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        if (date != null)
            c.setTime(date);
        startYear = Math.min(thisYear, c.get(Calendar.YEAR));
        year.setAdapter(new NumberAdapter(startYear, Math.max(thisYear, c.get(Calendar.YEAR)) + YEARS_AHEAD));
        year.setCurrentItem(c.get(Calendar.YEAR) - startYear);
        month.setCurrentItem(c.get(Calendar.MONTH));
        updateDays();
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        minute.setCurrentItem(c.get(Calendar.MINUTE));
        showAtLocation(parent, gravity, x, y);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + year.getCurrentItem(), month.getCurrentItem(), 1);
        day.setAdapter(new NumberAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.views_time_submit && listener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(startYear + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1,
                    hour.getCurrentItem(), minute.getCurrentItem());
            listener.onTimeSelect(c.getTime());
        }
        dismiss();
    }

    /** The numbers min to max, two digits at least. */
    private static class NumberAdapter implements WheelAdapter {
        private int min, max;

        NumberAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public String getItem(int index) {
            int n = min + index;
            return (n < 10 ? "0" : "") + n;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public int getMaximumLength() {
            return String.valueOf(max).length();
        }
    }
}
