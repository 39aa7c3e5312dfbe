// Stand-in for the date-pick dialog library com.codbking.widget (not served): a plain dialog with
// Android's DatePicker and TimePicker. The type chooses the pickers shown; the picked date is shown
// above them in the message format; OK hands it to the sure listener.
package com.codbking.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends AlertDialog {

    private int yearLimit;
    private Date startDate = new Date();
    private DateType type = DateType.TYPE_ALL;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView messageView;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** Years offered before and after the start date's year; 0 leaves the range open. */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        content.addView(messageView);

        if (type != DateType.TYPE_HM) {
            datePicker = new DatePicker(context);
            if (yearLimit > 0) {
                Calendar min = Calendar.getInstance();
                min.clear();
                min.set(start.get(Calendar.YEAR) - yearLimit, Calendar.JANUARY, 1);
                Calendar max = Calendar.getInstance();
                max.clear();
                max.set(start.get(Calendar.YEAR) + yearLimit, Calendar.DECEMBER, 31);
                datePicker.setMinDate(min.getTimeInMillis());
                datePicker.setMaxDate(max.getTimeInMillis());
            }
            datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                    (view, year, month, day) -> onPicked());
            content.addView(datePicker);
        }
        if (type != DateType.TYPE_YMD) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(start.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> onPicked());
            content.addView(timePicker);
        }
        setView(content);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface dialog, int which) -> {
            if (onSureLisener != null) {
                onSureLisener.onSure(getSelectedDate());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface dialog, int which) -> dismiss());
        super.onCreate(savedInstanceState);
        showMessage();
    }

    private void onPicked() {
        showMessage();
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getSelectedDate());
        }
    }

    private void showMessage() {
        messageView.setText(new SimpleDateFormat(messageFormat).format(getSelectedDate()));
    }

    private Date getSelectedDate() {
        Calendar selected = Calendar.getInstance();
        selected.setTime(startDate);
        if (datePicker != null) {
            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            selected.set(Calendar.MINUTE, type == DateType.TYPE_YMDH ? 0 : timePicker.getCurrentMinute());
        }
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        return selected.getTime();
    }
}
