/*
 * Shows a monthly report of two amounts and opens three record lists. initView labels the month
 * picker with the current year and month and requests that month; mHandler parses each status "1"
 * reply into fenchengTj and writes the two amounts into their TextViews. The back and next arrows
 * open the same wheel dialog, seeded from the label text. Confirming stores the chosen parts in
 * public static fields, relabels and requests that month again. Those static fields are also read
 * by YltActivity to pick the month it lists.
 */
package com.calmezo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.activity.base.BaseActivity;
import com.calmezo.bean.Detail;
import com.calmezo.bean.MyFenchengTj;
import com.calmezo.net.HttpApi;
import com.calmezo.net.JsonResult;
import com.calmezo.utils.DWLog;
import com.calmezo.utils.JsonUtils;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 销售报告   xiaoshoutongji
 */
public class XiaoShouBaoGaoActivity extends BaseActivity {
    private static final String TAG = XiaoShouBaoGaoActivity.class
            .getSimpleName();
    private static List<Detail> details = new ArrayList<Detail>();
    ImageButton btnBack, btnHome;

    /**
     * One handler serves both the first request and every month picked in the dialogs. Each reply
     * overwrites fenchengTj and the two totals, whichever request it answers.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Decoded with the platform default charset, since no charset is passed to the String
            // constructor.
            String result = new String(responseBody);
            DWLog.i(TAG, result);
            // Hidden before the status check, so it also closes when the reply is unreadable or
            // its status is not "1".
            loadingDialog.hide();
            JsonResult jr = JsonResult.getJsonResult(result);
            // A null result or any other status changes nothing, so the amounts from the previous
            // reply, or the layout defaults, stay on screen.
            if (jr != null && "1".equals(jr.getStatus())) {
                fenchengTj = JsonUtils.formJsonObject(jr.getData(),
                        MyFenchengTj.class);
                // Refreshes before logging. Both read fenchengTj, which has just been parsed.
                responseRefreshView();
                Log.i("toby", "总分成"+fenchengTj.hole_performance);
                Log.i("toby", "月份成"+fenchengTj.month_performance);
                Log.i("toby", fenchengTj.toString());


            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // No message is shown on failure. The amounts keep their earlier values even if the
            // label was already changed by the dialog.
            loadingDialog.hide();
        }
    };
    TextView tv_show;
    WheelMain wheelMain;
    Calendar calendar;
    /**
     * Same pattern as the label built in initView and in the dialogs. M takes the month without a
     * leading zero, so a March label reads 3月 and parses back to month index 2.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * Static, so these values outlive this activity and are visible to other screens. They are
     * written only when a dialog's confirm button is pressed; until then pickedYear and
     * pickedMonth are null.
     */
    public static String[] pickedDate;

    @Override
    protected int getLayoutId() {
        return R.layout.xiaoshoubaogao;
    }

    public ImageView pickback;
    public ImageView picknext;

    @Override
    protected void initView() {
        pickback = UIHelper.findViewById(this, R.id.back);
        picknext = UIHelper.findViewById(this, R.id.next);
        tv_show = UIHelper.findViewById(this, R.id.pickshow);

        totalfencheng = UIHelper.findViewById(this, R.id.mytotalfencheng);
        yuefencheng = UIHelper.findViewById(this, R.id.myyuefengcheng);

        ylt = UIHelper.findViewById(this, R.id.rl_ylt_record);
        cdb = UIHelper.findViewById(this, R.id.rl_cdb_record);
        hdy = UIHelper.findViewById(this, R.id.rl_hdy_record);

        btnBack = UIHelper.findViewById(this, R.id.btn_back);
        btnHome = UIHelper.findViewById(this, R.id.btn_home);
        btnHome.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        ylt.setOnClickListener(this);
        cdb.setOnClickListener(this);
        hdy.setOnClickListener(this);

        pickback.setOnClickListener(this);
        picknext.setOnClickListener(this);
        // Captured once here. sendRequestReport reads this field, while the dialogs work on local
        // Calendar objects, so picking a month never changes it.
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the label shows months 1 to 12.
        tv_show.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append("年").append((calendar.get(Calendar.MONTH) + 1))
                .append("月"));
        // Sent last, after every view the handler writes to has been bound.
        sendRequestReport();
    }

    MyFenchengTj fenchengTj;
    public TextView totalfencheng;
    public TextView yuefencheng;

    RelativeLayout ylt;
    RelativeLayout cdb;
    RelativeLayout hdy;

    // 请求数据
    private void sendRequestReport() {
        // Offline, nothing is sent and no message is shown.
        if (NetworkUtils.isNetConnected(this)) {
            loadingDialog.show();
            // Year and month go out as decimal strings, with the month already shifted to 1 to 12.
            HttpApi.xiaoshoutongji(calendar.get(Calendar.YEAR) + "",
                    (calendar.get(Calendar.MONTH) + 1) + "", mHandler);
        }

    }

    /**
     * YltActivity checks only pickedYear for null or empty before using pickedYear and pickedMonth
     * together.
     */
    public static String pickedYear;
    public static String pickedMonth;
    public static String pickedDay;

    // 刷新数据
    private void responseRefreshView() {
        // Only called after fenchengTj has been parsed from a status "1" reply, so fenchengTj is set here.
        totalfencheng.setText(fenchengTj.getHole_performance() + "元");
        yuefencheng.setText(fenchengTj.getMonth_performance() + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_home:
                // Starts MainActivity without flags and leaves this activity running beneath it.
                Intent intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
                break;
            case R.id.back:
                LayoutInflater inflater = LayoutInflater.from(this);
                final View timepickerView = inflater.inflate(R.layout.timepicker,
                        null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                // Stored in the field rather than a local, because the confirm listener below
                // reads wheelMain when it is pressed.
                wheelMain = new WheelMain(timepickerView);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = tv_show.getText().toString();
                // Shadows the calendar field, so sendRequestReport still asks for the month
                // captured in initView.
                Calendar calendar = Calendar.getInstance();
                // The label is written as year 年 month 月. The picker is seeded from it (day 1)
                // when JudgeDate accepts that text; otherwise it opens on today.
                if (JudgeDate.isDate(time, "yyyy年M月")) {
                    try {
                        // If parsing fails, the exception is only printed and the calendar keeps
                        // today's date.
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                // After a successful parse this is 1, because the label carries no day; with the
                // fallback it is today's day.
                int day = calendar.get(Calendar.DATE);

                // Receives Calendar's zero-based month unchanged.
                wheelMain.initDateTimePicker(year, month, day);
                new AlertDialog.Builder(this)
                        .setTitle("选择时间")
                        .setView(timepickerView)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Assumes getTime returns at least three "-" separated
                                        // parts. With fewer, reading pickedDate[2] throws
                                        // ArrayIndexOutOfBoundsException.
                                        pickedDate = wheelMain.getTime().split("-");
                                        pickedYear = pickedDate[0];
                                        pickedMonth = pickedDate[1];
                                        pickedDay = pickedDate[2];

                                        // The new label is the text the next dialog will parse to
                                        // seed itself.
                                        tv_show.setText(new StringBuilder().append(pickedYear)
                                                .append("年").append(pickedMonth)
                                                .append("月"));
                                        // Unlike sendRequestReport, this sends without a network
                                        // check and without showing the loading dialog.
                                        HttpApi.xiaoshoutongji(pickedYear,pickedMonth,mHandler);

                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
                break;
            // Identical to the back case, built with its own locals. Both arrows open a free
            // picker rather than stepping one month.
            case R.id.next:
                LayoutInflater inflater2 = LayoutInflater.from(this);
                final View timepickerView2 = inflater2.inflate(R.layout.timepicker,
                        null);
                ScreenInfo screenInfo2 = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerView2);
                wheelMain.screenheight = screenInfo2.getHeight();
                // Read from the label, which the back dialog may also have just changed.
                String time2 = tv_show.getText().toString();
                Calendar calendar2 = Calendar.getInstance();
                if (JudgeDate.isDate(time2, "yyyy年M月")) {
                    try {
                        calendar2.setTime(dateFormat.parse(time2));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year2 = calendar2.get(Calendar.YEAR);
                int month2 = calendar2.get(Calendar.MONTH);
                int day2 = calendar2.get(Calendar.DATE);

                wheelMain.initDateTimePicker(year2, month2, day2);
                new AlertDialog.Builder(this)
                        .setTitle("选择时间")
                        .setView(timepickerView2)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        pickedDate = wheelMain.getTime().split("-");
                                        pickedYear = pickedDate[0];
                                        pickedMonth = pickedDate[1];
                                        pickedDay = pickedDate[2];

                                        tv_show.setText(new StringBuilder().append(pickedYear)
                                                .append("年").append(pickedMonth)
                                                .append("月"));
                                        // Like the back dialog, this request runs without a
                                        // network check or the loading dialog.
                                        HttpApi.xiaoshoutongji(pickedYear,pickedMonth,mHandler);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
                break;
            // YltActivity lists the month last confirmed in either dialog. If none has been
            // confirmed, it lists the current month.
            case R.id.rl_ylt_record://月利通
                Intent intent2 = new Intent(XiaoShouBaoGaoActivity.this, YltActivity.class);
                this.startActivity(intent2);
                break;
            case R.id.rl_cdb_record:
                Intent intent3 = new Intent(XiaoShouBaoGaoActivity.this, CdbActivity.class);
                this.startActivity(intent3);
                break;
            case R.id.rl_hdy_record:
                Intent intent4 = new Intent(XiaoShouBaoGaoActivity.this, HdyActivity.class);
                this.startActivity(intent4);
                break;
            // Any other view id, including ones this listener was never registered on, is ignored.
            default:
                break;

        }
    }


}
