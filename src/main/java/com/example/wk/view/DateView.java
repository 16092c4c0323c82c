/*
 * Wraps a CalendarView with previous and next month buttons and a year-month header, and turns a
 * touched day into a DateOfWK sent to LeaveMainActivity under the message code chosen by setType.
 * The year and month fields shadow the calendar's displayed month and are stepped together with
 * previousMonth and nextMonth so that the header stays in step.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.bean.DateOfWK;
import com.example.wk.util.CalendarView;
import com.example.wk.util.Cell;
import com.example.wkevolve.act.R;

public class DateView extends RelativeLayout implements CalendarView.OnCellTouchListener {
    private CalendarView mView = null;
    private TextView date;
    private Button pre, next;
    /**
     * month is 0-based like CalendarView.getMonth; both the header and DateOfWK add 1 to it.
     */
    private int year, month, type, day;
    private RelativeLayout rback;
    private ImageButton leftBtn;
    private Context ctx;

    public DateView(Context context, AttributeSet attrs) {
	super(context, attrs);
	ctx = context;
	LayoutInflater.from(context).inflate(R.layout.date, this);
	mView = (CalendarView) findViewById(R.id.calendar);
	mView.setOnCellTouchListener(this);
	year = mView.getYear();
	month = mView.getMonth();
	pre = (Button) findViewById(R.id.pre);
	pre.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Wrapping back from month 0 of year Y gives month 11 of year Y-1.
		if (month == 0) {
		    month = 11;
		    year -= 1;
		} else {
		    month -= 1;
		}
		mView.previousMonth();
		date.setText(year + "年" + (month + 1) + "月");
	    }
	});
	next = (Button) findViewById(R.id.next);
	next.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Wrapping forward from month 11 of year Y gives month 0 of year Y+1.
		if (month == 11) {
		    month = 0;
		    year += 1;
		} else {
		    month += 1;
		}
		mView.nextMonth();
		date.setText(year + "年" + (month + 1) + "月");
	    }
	});
	date = (TextView) findViewById(R.id.datecontent);
	date.setText(year + "年" + (month + 1) + "月");
	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
	leftBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		LeaveMainActivity.sendHandlerMessage(1002, null);
	    }
	});
    }

    /**
     * type becomes the handler message code for touched dates; it is 0 until set.
     */
    public void setType(int type) {
	this.type = type;
    }

    @Override
    public void onTouch(Cell cell) {

	// These locals read the calendar's own year and month rather than the header fields.
	int year = mView.getYear();
	int month = mView.getMonth();
	day = cell.getDayOfMonth();
	// a gray cell belongs to the previous or next month
	if (cell instanceof CalendarView.GrayCell) {
	    // A gray cell with a day below 15 is treated as the next month and any other as the
	    // previous one; for example, gray day 3 while month 11 is shown becomes month 0 of the
	    // following year.
	    if (day < 15) {
		if (month == 11) {
		    month = 0;
		    year += 1;
		} else {
		    month += 1;
		}
	    } else {
		if (month == 0) {
		    month = 11;
		    year -= 1;
		} else {
		    month -= 1;
		}
	    }
	}
	DateOfWK date = new DateOfWK();
	date.setDay(day);
	// DateOfWK receives a 1-based month.
	date.setMonth(month + 1);
	date.setYear(year);
	LeaveMainActivity.sendHandlerMessage(type, date);
    }
}
