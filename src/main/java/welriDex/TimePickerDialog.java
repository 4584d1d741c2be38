/*
 * Activity shown as a dialog that displays a date and time taken from the launching intent, keeps
 * that time running, and finishes on OK only when the date and time agree with the device clock.
 * applyDate takes day, month and year from the "ms" extra, and applyDuration takes hour and minute
 * from it. clockTicker then advances the minute every 60 s. From settings, a 500 ms refresher
 * keeps the device time, date and zone texts current. Both loops run on one Handler that onDestroy
 * clears.
 */
package welriDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;

public class TimePickerDialog extends app.base.BaseActivity{

    /**
     * hour and minute hold the shown time that clockTicker advances and the OK check compares;
     * currentTimeString refreshes currentHour and currentMinute.
     */
    int hour = 0, minute = 0 , currentHour = 0, currentMinute = 0;
    long elapsedSeconds = 0;
	StringBuffer durationText = new StringBuffer("");
    Button okButton, helpButton,  changeTimeButton;
    /**
     * day, month and year come from applyDate, with month 0-based like Calendar.MONTH as the OK
     * check expects; clockTicker bumps day past midnight.
     */
    int day = 0;
    TextView timeText, timeZoneText, dateText;
    TextView deviceTimeText , deviceDateText;
    Handler handler = new Handler();
    int month, year;
	private static final int MILLIS_PER_SECOND = 1000;
	private static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	private static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	private static final int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;



    /**
     * Runs every 500 ms, with tickMillis collecting the halves. After 120 runs (60,000 ms) it
     * advances minute by one and resets tickMillis, wrapping minute at 60 and hour at 24. It
     * reposts itself until onDestroy removes it.
     */
    Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            tickMillis +=500;
            int sec = (int) (tickMillis/1000);
            if(sec>=60){
                sec = sec%60;
                tickMillis =0;
                minute++;

            }
            if(minute>=60){
                minute = minute%60;
                hour++;
            }
            if(hour>=24){
                hour = hour%24;
                day++;
            }
            hour +=minute /60;
            timeText.setText(String.format(Locale.US,"%d : %02d", hour, minute));
            handler.postDelayed(this, 500);

        }
    };
    int counter = 0;

    // Counts the seconds since the store start time and shows them added to the picked time
    private Runnable elapsedTimeUpdater = new Runnable() {
        @Override
        public void run() {
            if(elapsedSeconds == 0){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date now = null;
                Date startTime = null;
                try {
                    String storedStart = AppHelper.getPreference("Enterstore-StartTime", "-1");
                    startTime = format.parse(storedStart.equals("-1") ? AppHelper.dateHelper.getCurrentDateTime() : storedStart);
                    now = format.parse(AppHelper.dateHelper.getCurrentDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = now.getTime() - startTime.getTime();
                elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            }else{
                elapsedSeconds = elapsedSeconds + 1;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long total = elapsedSeconds;
                    long hours = total / 3600;
                    long remainder = total % 3600;
                    long minutes = remainder / 60;
                    long seconds = remainder % 60;
                    timeText.setText(String.format(Locale.US, "%02d : %02d", hour + hours, minute + minutes));
                }
            });
        }
    };

    /**
     * setupDialog writes to all of these views, so this must run before it and after
     * setContentView.
     */
    private void bindViews() {
        timeText = (TextView)findViewById(R.id.tv_time);
        changeTimeButton = (Button)findViewById(R.id.btn_change_time);
        okButton = (Button)findViewById(R.id.btn_OK_time);
        helpButton = (Button)findViewById(R.id.btn_help);
        dateText = (TextView)findViewById(R.id.tv_date);

        deviceTimeText = (TextView)findViewById(R.id.dv_time);
        deviceDateText = (TextView)findViewById(R.id.dv_date);

        timeZoneText = (TextView)findViewById(R.id.time_zone_txt);

    }
	private String currentDateString(){
		Date currentTime = Calendar.getInstance().getTime();
		@SuppressLint("SimpleDateFormat")
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		return dateFormat.format(currentTime);
	}

	/**
	 * Besides returning the device time, this stores its parts in currentHour and currentMinute;
	 * the minute is not padded, so 9:05 reads "9 : 5".
	 */
	private String currentTimeString(){
		Calendar c = Calendar.getInstance();
		this.currentHour = c.get(Calendar.HOUR_OF_DAY);
		this.currentMinute = c.get(Calendar.MINUTE);
		return currentHour +" : "+currentMinute;


	}

	private String timeZoneString(){
		Calendar calendar = Calendar.getInstance();
		return

				" "+calendar.getTimeZone().getDisplayName(false, TimeZone.SHORT)+" :: "+calendar.getTimeZone().getID();
	}

    private void setupDialog() {

        // Tapping outside the window does not finish the activity.
        this.setFinishOnTouchOutside(false);
        // The intent's hour and minute are only defaults; applyTime below overwrites both whenever
        // ms is positive.
        if(getIntent().hasExtra("hour"))
            hour = getIntent().getIntExtra("hour",0);
        if(getIntent().hasExtra("minute"))
            minute = getIntent().getIntExtra("minute",0);


        // ms serves as epoch ms for the date and as a duration for the time. When it is missing it
        // is 0, which gives the epoch date and leaves the intent's hour and minute in place.
        initialMillis = getIntent().getLongExtra("ms",0);
        elapsedSeconds = initialMillis;
        applyTime(elapsedSeconds);

        // Even with zero delay the ticker runs after this method returns, so the unpadded text set
        // next is soon replaced in the ticker's format.
        startTicking();
        String tx = hour+" : "+minute;
        timeText.setText(tx);
		deviceTimeText.setText(currentTimeString());
		deviceDateText.setText(currentDateString());
        timeZoneText.setText(timeZoneString());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar  = Calendar.getInstance();

                // Year, 0-based month, day and hour must equal the device's, and minute must be
                // within five either side: with a device time of 14:32, minutes 27 to 37 are
                // accepted.
                if (year == calendar.get(Calendar.YEAR) &&
                        month == calendar.get(Calendar.MONTH) &&
                        day == calendar.get(Calendar.DAY_OF_MONTH) &&
                        hour == calendar.get(Calendar.HOUR_OF_DAY) &&
                        minute >= calendar.get(Calendar.MINUTE)-5 &&  minute <= calendar.get(Calendar.MINUTE)+5) {

                    TimePickerDialog.this.finish();
				}
                else{

                    Toaster.makeText(getBaseContext(), getString(R.string.err_toast_time_is_unaccurate), Toast.LENGTH_SHORT, -1).show();
                }

            }
        });

        changeTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The return from settings lands in onActivityResult, which ignores both the 101
                // code and the result.
                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 101);

            }
        });

        if(helpButton!=null){
            helpButton.setVisibility(View.INVISIBLE);
        }


    }


    private void startTicking(){
            handler.postDelayed(clockTicker, 0);
	}
	private void applyTime(long initialMillis) {
        applyDate(initialMillis);
		applyDuration(initialMillis);
	}
	/**
	 * Reads ms as epoch ms in the default zone; 0 gives 1970/01/01 in zones at or east of UTC.
	 */
	private void applyDate(long ms) {
		@SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);

		day = c.get(Calendar.DAY_OF_MONTH);
		month = c.get(Calendar.MONTH);
		year = c.get(Calendar.YEAR);
		dateText.setText(format.format(c.getTime()));
	}
	/**
	 * Splits ms into days, hours, minutes and seconds. Hour and minute are set whenever ms is
	 * positive. Hour gets +3 or +4 and minute gets +30, carried into hour. Example:
	 * 5,400,000 ms with the +4 branch gives hour 1+4=5, minute 30+30=60, which becomes 0 with hour
	 * 6.
	 */
	private void applyDuration(long ms) {
        // Taken before ms is reduced, so exactly two days (172,800,000 ms) leaves ms at 0 yet
        // still sets hour to the offset alone and minute to 30.
        boolean hasTime = ms > 0;
        if(ms>MILLIS_PER_DAY){
            durationText.append(" days ").append(ms / MILLIS_PER_DAY);
            ms %= MILLIS_PER_DAY;
        }
        if(hasTime){
            // The hour offset depends on the month
            if(AppHelper.dateHelper.getMonth()>=7) {
                hour = (int) (ms/MILLIS_PER_HOUR)+3;
                durationText.append(" hours ").append((ms/MILLIS_PER_HOUR)+3);
            }else{
                hour = (int) (ms/MILLIS_PER_HOUR)+4;
                durationText.append(" hours ").append((ms/MILLIS_PER_HOUR)+4);
            }
            ms %= MILLIS_PER_HOUR;
        }
        if(hasTime){
            durationText.append(" minutes ").append((ms/MILLIS_PER_MINUTE)+30);
            minute = (int)(ms/MILLIS_PER_MINUTE)+30;
            if(minute >=60){
                minute = (int)minute %60;
                hour = hour +1;
            }
            ms %= MILLIS_PER_MINUTE;
        }
        if(ms>MILLIS_PER_SECOND){
            durationText.append(" seconds ").append(ms / MILLIS_PER_SECOND);
            ms %= MILLIS_PER_SECOND;
        }
	}
	/**
	 * ms counted since clockTicker last advanced the minute.
	 */
	long tickMillis;
	private long initialMillis;
	/**
	 * Kept so that a later return from settings removes the running loop before it starts a new
	 * one.
	 */
	private Runnable deviceRefresher;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from settings, whatever its result, starts the refresher and reveals the
		// views it writes to.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_time_picker_add_views);
        TextView timeTextAlert = (TextView)findViewById(R.id.Qtv_time);

        TextView dateTextAlert = (TextView)findViewById(R.id.Qtv_date);

        handler.removeCallbacks(deviceRefresher);
        deviceRefresher = new Runnable() {
            @Override
            public void run() {
				timeTextAlert.setText(currentTimeString());
				dateTextAlert.setText(currentDateString());
				deviceTimeText.setText(currentTimeString());
				deviceDateText.setText(currentDateString());
				timeZoneText.setText(timeZoneString());
				handler.postDelayed(this, 500);
			}
        };
        handler.post(deviceRefresher);
		findViewById(R.id.Qview).setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and bindViews before setupDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.dialogfromtop;
        setContentView(R.layout.time_picker);
        bindViews();
        setupDialog();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, which stops both clockTicker and
		// deviceRefresher so neither touches views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
