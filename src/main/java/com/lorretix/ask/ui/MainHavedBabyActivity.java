/*
 * Lets the user pick a baby's birth date on a DatePicker and mirrors each pick into three labels;
 * on save it reads the date back from those labels, not from the picker. The chosen date is
 * compared with the current time and kept as picked, or moved to 360 days ago or 279 days ahead
 * when outside the allowed range. It is then stored in shared preferences twice: as epoch seconds
 * under babyBirthday and as a yyyy-MM-dd string under babyBirthdayFormat. Back just closes the
 * screen.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainHavedBabyActivity extends Activity {

	TextView tvyear;
	TextView tvmonth;
	TextView tvday;

	String yearstr;
	String monthstr;
	String daystr;

	private DatePicker datePicker;

	private Button btn;
	private Button backButton;
	/**
	 * Formats the stored display string as a date only, so the time of day carried in endDate is
	 * dropped from it.
	 */
	private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_haved_baby);

		tvyear = (TextView) findViewById(R.id.tvyear);

		tvmonth = (TextView) findViewById(R.id.tvmonth);

		tvday = (TextView) findViewById(R.id.tvday);

		Calendar calendar = Calendar.getInstance();

		final int year = calendar.get(Calendar.YEAR);

		final int month = calendar.get(Calendar.MONTH);

		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		tvyear.setText(year + getResources().getString(R.string.year));

		// Calendar.MONTH is zero-based, so the label shows month + 1, and the save handler
		// subtracts 1 again when it parses the label.
		tvmonth.setText((month + 1)
				+ getResources().getString(R.string.month));

		tvday.setText(day
				+ getResources().getString(R.string.day));

		datePicker = (DatePicker) findViewById(R.id.datePicker);

		// The picker starts at today, and each change rewrites the three labels, which are the
		// only source the save handler reads.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker view, int y, int m, int d) {

				tvyear.setText(y + getResources().getString(R.string.year));

				tvmonth.setText((m + 1)
						+ getResources().getString(R.string.month));

				tvday.setText(d + getResources().getString(R.string.day));
			}

		});

		// 保存宝宝生日，超出范围的日期取边界值
		btn = (Button) findViewById(R.id.btn_save);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long endDate = 0;

				// Each label is a number followed by its suffix string, and substring removes only
				// the last character. Parsing therefore works when each suffix is one character;
				// for example, a label of 2024 plus one suffix character yields "2024".
				int lgyear = tvyear.getText().toString().length();
				int lgmonth = tvmonth.getText().toString().length();
				int lgday = tvday.getText().toString().length();
				String getyear = tvyear.getText().toString().substring(0, lgyear - 1);
				String getmonth = tvmonth.getText().toString()
						.substring(0, lgmonth - 1);
				String getday = tvday.getText().toString().substring(0, lgday - 1);

				// getInstance keeps the current time of day, so after year, month and day are set,
				// goldtime is the picked date's distance from now in whole days. For example, a
				// pick 10 days ahead gives 864,000,000 ms.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, Integer.parseInt(getyear));
				calendar.set(Calendar.MONTH, Integer.parseInt(getmonth) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getday));
				long expectedTime = calendar.getTimeInMillis();
				long nowTime = Calendar.getInstance().getTimeInMillis();

				long goldtime = expectedTime - nowTime;

				// Picks within (-360, 280) days of now are stored as chosen, earlier ones are
				// clamped to 360 days ago and later ones to 279 days ahead. The int part of each
				// bound fits an int (360*24*60*60 = 31,104,000). Only the final *1000L must be long,
				// because 31,104,000,000 ms would overflow an int.
				if (goldtime > -360 * 24 * 60 * 60 * 1000L
						&& goldtime < 280 * 24 * 60 * 60 * 1000L) {

					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getday));
					endDate = calendar.getTimeInMillis();

				} else if (goldtime < -360 * 24 * 60 * 60 * 1000L) {

					// The clamp starts from a fresh current time rather than from the picked date,
					// so the stored value is exactly 360 days before the moment of saving.
					Calendar calendar2 = Calendar.getInstance();
					calendar2
							.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
									- 360 * 24 * 60 * 60 * 1000L);
					endDate = calendar2.getTimeInMillis();

				} else if (goldtime >= 280 * 24 * 60 * 60 * 1000L) {

					// Picks 280 days ahead or later become 279 days from now.
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTimeInMillis(Calendar.getInstance()
							.getTimeInMillis() + 279 * 24 * 60 * 60 * 1000L);
					endDate = calendar2.getTimeInMillis();
				}

				// 定义格式，不显示时间
				String str = FORMAT.format(new Date(endDate));
				// 截取为秒
				endDate = Long.parseLong(String.valueOf(endDate).substring(0, 10));

				// At this point babyBirthday holds seconds: the first 10 digits of a 13-digit
				// millisecond value, so 1700000000123 becomes 1700000000. MainListActivity
				// requests ads only when this value is nonzero.
				SharedPreferencesUtil.setValue(getApplicationContext(), "babyBirthday", endDate);
				SharedPreferencesUtil.setValue(getApplicationContext(), "babyBirthdayFormat", str);

				Toast.makeText(getApplicationContext(), "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}


}
