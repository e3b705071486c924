/*
 * Lets the user tick entries from a name list, anchor an in-game time to the real clock, and then
 * shows either a dated schedule of when the ticked entries come up or a list of their values. The
 * anchor lives in data.settings as base time, month, day, hour and cycle offset, and the ticked
 * state lives in data.flags. Each change writes both to data.dataFilePath through FileHelper. The
 * field mode picks which view fills resultView: 0 for the schedule and 1 for the list. Hour-based
 * values use calendar, which is fixed when the activity is built, while the 10-second tick count
 * is read fresh on each call.
 */
package com.calnoro.shijian;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnex.shurpg.CalnoroApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

    DataFileLoader data = new DataFileLoader();
    FileHelper fileHelper = new FileHelper();
    TextView resultView;
    EditText timeInput;
    /**
     * 0 shows the schedule from showTimeHistory, 1 the value list from showSelectedList.
     */
    int mode = 0;
    /**
     * Nothing shown here updates it, so hour counts stay relative to when the activity was
     * created.
     */
    Calendar calendar = Calendar.getInstance();
    int offset;
    int savedValue = CalnoroApplication.getLevel();

    /**
     * Whole hours from the anchor's month, day and hour to calendar's hour. An anchor date later in
     * the year than calendar's date is taken from the year before.
     */
    int hoursSinceAnchor(int setMonth, int setDay, int setHour) {
        // Working on a clone leaves calendar unchanged; the clone keeps calendar's minutes and
        // seconds, so the difference comes out in whole hours.
        Calendar anchor = (Calendar) calendar.clone();
        anchor.set(calendar.get(Calendar.YEAR), setMonth, setDay);
        if (anchor.after(calendar)) {
            anchor.set(calendar.get(Calendar.YEAR) - 1, setMonth, setDay);
        }
        anchor.set(Calendar.HOUR_OF_DAY, setHour);
        // Example: calendar is 5 March 10:30 and the anchor is 5 March hour 8, so the anchor
        // becomes 8:30 and the result is 2.
        return (int) ((calendar.getTimeInMillis() - anchor.getTimeInMillis()) / 3600000);
    }

    void refreshComputed() {
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMin = calendar.get(Calendar.MINUTE);
        // The indices follow the array written on confirm: [0] base time with the minute part
        // removed, [1] month, [2] day, [3] hour, [4] cycle offset.
        int setMonth = Integer.valueOf(data.settings[1]);
        int setDay = Integer.valueOf(data.settings[2]);
        int setHour = Integer.valueOf(data.settings[3]);
        int baseTime = Integer.valueOf(data.settings[0]);
        // Derives the current game time from the anchor saved at confirm time. For example, with
        // base 100, 2 hours later and minute 30, the result is 100 + 2*36 + 30*3/5 = 190; a day
        // later and an hour earlier adds 23*36.
        int ingameTime = baseTime + hoursSinceAnchor(setMonth, setDay, setHour) * 36 + nowMin * 3 / 5;
        // The derived time is put in the input field, so a later confirm saves it again as a new
        // anchor.
        timeInput.setText(ingameTime + "");
    }

    void showTimeHistory() {
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int setMonth = Integer.valueOf(data.settings[1]);
        int setDay = Integer.valueOf(data.settings[2]);
        int setHour = Integer.valueOf(data.settings[3]);
        int baseTime = Integer.valueOf(data.settings[0]);
        int nowTime = baseTime + hoursSinceAnchor(setMonth, setDay, setHour) * 36;
        // Counts 10-second ticks since the epoch, on the current clock rather than calendar.
        long secondTime = (Calendar.getInstance().getTimeInMillis() / 10000);
        // The cycle position plus the offset saved on confirm. Example: confirming 5000 at
        // position 4000 stores 1000, and 60 ticks later this is 4060 + 1000 = 5060.
        int resetTime = (int) ((secondTime % 10015) + Integer.valueOf(data.settings[4]));
        // The most resetTime can reach before the position wraps; larger entry values only come
        // after a wrap.
        final int cycleEnd = Integer.valueOf(data.settings[4]) + 10015;

        String displayList = "";
        for (int i = 0; i < data.entryNames.length; i ++) {
            if (Boolean.valueOf(data.flags[i])) {
                displayList = displayList + "," + data.entryNames[i];
            }
        }
        if (displayList.equals("")) {
            resultView.setText(displayList);
            return;
        }
        // Drops the leading comma before splitting, so ",A,B" gives A and B.
        String[] selectedNames = displayList.subSequence(1, displayList.length()).toString().split(",");

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String outPut = "";
        String lastDate = "1970";
        for (int i = 0; i < data.namedValues.length; i = i + 2) {
            // lowerBound is the larger of the offset and resetTime - 360. Example: offset 1000 and
            // resetTime 5060 give 4700, so only values from 4700 to 5924 are kept.
            int lowerBound = Integer.valueOf(data.settings[4]);
            if (!(Integer.valueOf(data.settings[4]) >= resetTime - 360)) {
                lowerBound = resetTime - 360;
            }
            if ((Integer) data.namedValues[i + 1] < lowerBound
                    || (Integer) data.namedValues[i + 1] > (resetTime + 864)) {
                continue;
            }
            for (int j = 0; j < selectedNames.length; j++) {
                //当游戏时间即将重置时，显示关于时辰重置的提示
                if (data.namedValues[i].equals(selectedNames[j]) && (Integer) data.namedValues[i + 1] > cycleEnd) {
                    outPut = outPut + "时辰即将重置";
                } else if (data.namedValues[i].equals(selectedNames[j])) {
                    // The number of ticks until the value is reached, added to now; value 5100
                    // with resetTime 5060 gives 41 ticks, which is 410 seconds ahead, then scaled
                    // to milliseconds.
                    long eventTime = secondTime - resetTime + ((Integer) data.namedValues[i + 1]) + 1;
                    eventTime = eventTime * 10000;
                    String newDate = "\n" + formatDate(String.valueOf(eventTime), "yyyy-MM-dd");
                    // A date header is written only when the date differs from the previous
                    // entry's; order follows namedValues.
                    if (!lastDate.equals(newDate)) {
                        outPut = outPut + newDate + "\n";
                        lastDate = newDate;
                    }
                    outPut = outPut + formatDate(String.valueOf(eventTime), "HH:mm") + ":  " + data.namedValues[i] + "\n";
                }
            }
        }
        resultView.setText(outPut);
    }

    void showSelectedList() {
        String listItem = "";
        for (int i = 0; i < data.entryNames.length; i++) {
            if (Boolean.valueOf(data.flags[i])) {
                listItem = listItem + "," + data.entryNames[i];
            }
        }
        String outPut = "";
        if (!listItem.equals("")) {
            // namedValues holds name and Integer pairs; each pair whose name is ticked prints
            // once, thanks to the break, in namedValues order.
            String[] items = listItem.subSequence(1, listItem.length()).toString().split(",");
            for (int i = 0; i < data.namedValues.length; i = i + 2) {
                for (int j = 0; j < items.length; j++) {
                    if (data.namedValues[i].equals(items[j])) {
                        outPut = outPut + data.padNumber((Integer) data.namedValues[i + 1], 5) + "  " + data.namedValues[i]
                                + "\n";
                        break;
                    }
                }
            }
        }
        // With nothing ticked, the view is cleared.
        resultView.setText(outPut);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout linearLayout = new LinearLayout(this);

        LinearLayout scrollViewLayout = new LinearLayout(this);
        ScrollView nameListView = new ScrollView(this);

        final LinearLayout buttonLayout = new LinearLayout(this);
        final LinearLayout contentLayout = new LinearLayout(this);
        final ScrollView outPutView = new ScrollView(this);
        resultView = new TextView(this);
        timeInput = new EditText(this);
        Button confirmButton = new Button(this);
        Button convertButton = new Button(this);
        //设置横向或纵向布局
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollViewLayout.setOrientation(LinearLayout.VERTICAL);

        //布局中添加名字列表
        for (int i = 0; i < data.entryNames.length; i++) {
            CheckBox nameCBox = new CheckBox(this);
            nameCBox.setText(data.entryNames[i]);
            nameCBox.setChecked((data.flags[i].equals("true")) ? true : false);
            //指定该复选框的tag
            nameCBox.setTag(i);
            //添加该复选框单击事件
            nameCBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //标示该选项是否需要显示
                    data.flags[(Integer) v.getTag()] = !Boolean.valueOf(data.flags[(Integer) v.getTag()]) + "";
                    // The file holds the flags joined by commas, a newline, then the settings
                    // joined by commas followed by data.versionMarker.
                    fileHelper.writeFile(data.dataFilePath, data.join(data.flags, ",") + "\n" + data.join(data.settings, ",") + data.versionMarker); //保存
                    if (mode == 0) {
                        showTimeHistory();
                    } else {
                        showSelectedList();
                    }

                }
            });
            scrollViewLayout.addView(nameCBox);
        }
        //将名字列表加入滚动条
        nameListView.addView(scrollViewLayout);
        timeInput.setHint("输入游戏时辰");
        // "-1" in settings[0] means no time has been confirmed yet, so there is nothing to derive.
        if (!data.settings[0].equals("-1")) {
            refreshComputed();
        }
        savedValue = CalnoroApplication.getLevel();
        // A positive value from CalnoroApplication.getLevel() is confirmed at once as the game
        // time, in the same way as the confirm button.
        if (savedValue > 0) {
            timeInput.setText(savedValue + "");
            int diffT = 0;
            long secondTime = (Calendar.getInstance().getTimeInMillis() / 10000);
            int resetTime = (int) (secondTime % 10015);
            diffT = Integer.valueOf(timeInput.getText().toString()) - resetTime;
            // The minute part is removed from the base so that refreshComputed can add it back;
            // entering 500 at minute 30 stores 482.
            data.settings = new String[]{(Integer.valueOf(timeInput.getText().toString()) - calendar.get(Calendar.MINUTE) * 3 / 5) + "", calendar.get(Calendar.MONTH) + "",
                    calendar.get(Calendar.DAY_OF_MONTH) + "", calendar.get(Calendar.HOUR_OF_DAY) + "", diffT + ""};

            fileHelper.writeFile(data.dataFilePath, data.join(data.flags, ",") + "\n" + data.join(data.settings, ",") + data.versionMarker); //保存
            // The list view is mode 1's view, so the first 转换 switches to the schedule.
            mode = 1;
            showSelectedList();
        } else {
            showTimeHistory();
        }
        // The field is read-only, so its text comes only from refreshComputed or savedValue.
        timeInput.setEnabled(false);

        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取输入的时辰，修改配置
                if (!timeInput.getText().toString().equals("")) {
                    int diffT = 0;
                    long secondTime = (Calendar.getInstance().getTimeInMillis() / 10000);
                    int resetTime = (int) (secondTime % 10015);
                    // The offset makes the cycle position plus the offset equal the entered time
                    // at this moment.
                    diffT = Integer.valueOf(timeInput.getText().toString()) - resetTime;
                    offset = diffT;
                    data.settings = new String[]{(Integer.valueOf(timeInput.getText().toString()) - calendar.get(Calendar.MINUTE) * 3 / 5) + "",
                            calendar.get(Calendar.MONTH) + "", calendar.get(Calendar.DAY_OF_MONTH) + "", calendar.get(Calendar.HOUR_OF_DAY) + "", diffT + ""};


                    fileHelper.writeFile(data.dataFilePath, data.join(data.flags, ",") + "\n" + data.join(data.settings, ",") + data.versionMarker); //保存
                    Toast.makeText(v.getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    if (mode == 0) {
                        showTimeHistory();
                    } else {
                        showSelectedList();
                    }
                } else {
                    Toast.makeText(v.getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        convertButton.setText("转换");
        convertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list view is refused until a first confirm has replaced settings[0]="-1".
                if (mode == 0) {
                    if (data.settings[0].equals("-1")) {
                        Toast.makeText(v.getContext(), "第一次需要确定", Toast.LENGTH_SHORT).show();
                    } else {
                        mode = 1;
                        showSelectedList();
                    }
                } else {
                    mode = 0;
                    showTimeHistory();
                }
            }
        });

        //将滚动条加入布局
        contentLayout.addView(nameListView);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.addView(timeInput);
        buttonLayout.addView(confirmButton);
        buttonLayout.addView(convertButton);
        contentLayout.addView(buttonLayout);
        resultView.setGravity(Gravity.LEFT);
        resultView.setTextSize(18);
        outPutView.addView(resultView);
        //将布局加入窗口
        linearLayout.addView(contentLayout);
        linearLayout.addView(outPutView);
        // addView has given each child default layout params, so they exist here; the names take
        // two-thirds of the height, and the left column a third of the width.
        nameListView.getLayoutParams().height = screenHeight / 3 * 2;
        contentLayout.getLayoutParams().width = screenWidth / 3;
        setContentView(linearLayout);
    }

    public static String formatDate(String date, String formatStr) {
        // date is a millisecond count as text; a null or empty value, or the text "null", gives an
        // empty string.
        if (null == date || date.isEmpty() || date.equals("null")) {
            return "";
        }
        if (null == formatStr || formatStr.isEmpty()) {
            formatStr = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        //格式化
        return sdf.format(new Date(Long.valueOf(date)));
    }

}
