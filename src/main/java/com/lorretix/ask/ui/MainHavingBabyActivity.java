/*
 * Lets the user pick a date and, depending on a radio choice, either treats it as the expected
 * date or derives a birth date 280 days after it. The picker mirrors each pick into three labels,
 * and saving reads the date back from those labels. calculateBirthday turns the labels and the
 * current radio choice into the endDate field. saveEndDatetoShared then formats that field and
 * stores it in shared preferences as epoch seconds and as a yyyy-MM-dd string. The field carries
 * the result between the two methods, so calculateBirthday must run before endDate is read.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainHavingBabyActivity extends Activity {

    private static int START_YEAR = 1990, END_YEAR = 2100;

    /**
     * Number of days added to the picked date in "right" mode to derive the stored birth date.
     */
    private static int PREGNANCY_INTERVAL_DAY = 280;

    TextView tvyear;
    TextView tvmonth;
    TextView tvday;

    String yearstr;
    String monthstr;
    String daystr;

    private DatePicker datePicker;

    private Button menstruationdate;
    private Button expecteddate;
    private Button btn;
    private Button backButton;

    /**
     * Result of calculateBirthday, in milliseconds, until saveEndDatetoShared overwrites it with
     * seconds.
     */
    private long endDate;

    /**
     * Holds either "left" or "right" and selects which range and rule calculateBirthday applies.
     */
    String whichSelected;

    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_having_baby);

        tvyear = (TextView) findViewById(R.id.tvyear);

        tvmonth = (TextView) findViewById(R.id.tvmonth);

        tvday = (TextView) findViewById(R.id.tvday);


        Calendar calendar = Calendar.getInstance();

        final int year = calendar.get(Calendar.YEAR);

        final int month = calendar.get(Calendar.MONTH);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        tvyear.setText(year + getResources().getString(R.string.year));

        tvmonth.setText((month + 1)
                + getResources().getString(R.string.month));

        tvday.setText(day
                + getResources().getString(R.string.day));

        // Defaults to "left", so a save made before any radio change uses the expected-date rules.
        whichSelected = "left";

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            public void onDateChanged(DatePicker view, int y, int m, int d) {

                tvyear.setText(y + getResources().getString(R.string.year));

                tvmonth.setText((m + 1)
                        + getResources().getString(R.string.month));

                tvday.setText(d + getResources().getString(R.string.day));
            }

        });


        btn = (Button) findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String getyear = tvyear.getText().toString();
                String getmonth = tvmonth.getText().toString();
                String getday = tvday.getText().toString();

                // onCreate and the picker listener always fill the labels, so this check only
                // refuses the save if a label has somehow become empty.
                if (getyear == null || getyear.equals("") || getmonth == null || getmonth.equals("") || getday == null || getday.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_search_baby_birth,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                saveEndDatetoShared();
                finish();
            }
        });

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the your_expected_date button selects "left"; any other checked id selects
                // "right".
                if (checkedId == R.id.your_expected_date) {
                    whichSelected = "left";
                } else {
                    whichSelected = "right";
                }
            }
        });

    }

    /**
     * Parses the labels by dropping each one's last character, then writes endDate according to
     * the given mode. The calendar keeps the current time of day, so goldtime is a whole-day
     * distance from now.
     */
    private void calculateBirthday(String whichSelected) {
        int lgyear = tvyear.getText().toString().length();
        String getyear = tvyear.getText().toString().substring(0, lgyear - 1);

        int lgmonth = tvmonth.getText().toString().length();
        String getmonth = tvmonth.getText().toString().substring(0, lgmonth - 1);

        int lgday = tvday.getText().toString().length();
        String getday = tvday.getText().toString().substring(0, lgday - 1);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(getyear));
        calendar.set(Calendar.MONTH, Integer.parseInt(getmonth) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getday));
        long expectedTime = calendar.getTimeInMillis();
        long nowTime = Calendar.getInstance().getTimeInMillis();

        // 选择日期与当前时间的差（毫秒）
        long goldtime = expectedTime - nowTime;

        // Left mode keeps picks within (-360, 300] days as chosen. The upper test allows 300 days
        // while the clamp branch starts at 280, so a pick 290 days ahead is stored unchanged. A
        // pick 310 days ahead becomes 279 days from now.
        if (whichSelected.equals("left")) {

            //360天前至300天后
            if (goldtime > -360 * 24 * 60 * 60 * 1000L
                    && goldtime <= 300 * 24 * 60 * 60 * 1000L) {

                // 那么系统自动任务这个预产期就是宝宝的实际生日
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getday));
                endDate = calendar.getTimeInMillis();

            } else if (goldtime < -360 * 24 * 60 * 60 * 1000L) {

                // 取从今天开始到360天前的时间
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
                        - 360 * 24 * 60 * 60 * 1000L);
                endDate = calendar2.getTimeInMillis();

            } else if (goldtime >= 280 * 24 * 60 * 60 * 1000L) {

                // 取从今天开始到279天后的时间
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
                        + 279 * 24 * 60 * 60 * 1000L);
                endDate = calendar2.getTimeInMillis();
            }
        } else if (whichSelected.equals("right")) {
            //640天前至20天后
            if (goldtime > -640 * 24 * 60 * 60 * 1000L
                    && goldtime <= 20 * 24 * 60 * 60 * 1000L) {

                // Calendar is lenient by default, so a day of month past the month's end rolls
                // into later months. Day 15 plus 280 therefore lands 280 days after the picked
                // date.
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getday)
                        + PREGNANCY_INTERVAL_DAY);
                endDate = calendar.getTimeInMillis();

            } else if (goldtime < -640 * 24 * 60 * 60 * 1000L) {

                // 取从今天开始到640天前的时间
                Calendar calendar2 = Calendar.getInstance();
                // Clamped values in this mode are stored as they are, without adding
                // PREGNANCY_INTERVAL_DAY.
                calendar2.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
                        - 640 * 24 * 60 * 60 * 1000L);
                endDate = calendar2.getTimeInMillis();

            } else if (goldtime > 20 * 24 * 60 * 60 * 1000L) {

                // 取从今天开始到20天后的时间
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
                        + 20 * 24 * 60 * 60 * 1000L);
                endDate = calendar2.getTimeInMillis();

            }
        }

    }

    private void saveEndDatetoShared() {
        // Runs first so that endDate holds this save's result before it is formatted and
        // truncated.
        calculateBirthday(whichSelected);

        // 定义格式，不显示时间
        String str = FORMAT.format(new Date(endDate));
        // 截取为秒
        endDate = Long.parseLong(String.valueOf(endDate).substring(0, 10));

        // endDate is now epoch seconds, the first 10 digits of the millisecond value.
        // MainHavedBabyActivity writes the same keys, so whichever screen saves last wins.
        SharedPreferencesUtil.setValue(getApplicationContext(), "babyBirthday", endDate);
        SharedPreferencesUtil.setValue(getApplicationContext(), "babyBirthdayFormat", str);
    }

}
