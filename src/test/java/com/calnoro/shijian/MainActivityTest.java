/*
 * Drives MainActivity under Robolectric as a user would. start sets the game time with
 * CalnoroApplication.setLevel and then builds the activity, views collects the widgets of one type
 * from the view tree, and press clicks a widget by its label. The tests cover the launcher entry,
 * the first screen, the toasts and the file written by 确定, the schedule shown by 转换, and how a
 * later start reads the saved anchor and boxes. Within a test, the starts share the file at
 * tool.data.dataFilePath, so later asserts depend on what earlier starts wrote.
 */
package com.calnoro.shijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririnex.shurpg.CalnoroApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The time-table tool as a user works it: check boxes, the game-time field, 确定 and 转换. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The level must be set before setup, because the tests expect the field to show it as soon as
     * setup returns.
     */
    static MainActivity start(int gameTime) {
        CalnoroApplication.setLevel(gameTime);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Walks depth first and adds each view before its children, so results come in layout order;
     * boxes.get(1) and press rely on that order.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof test in the loop condition stops at leaf views before the cast is
        // reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * CheckBox extends TextView, so this also toggles a box by its label; only the first match is
     * clicked, and a missing label fails the test.
     */
    static void press(MainActivity tool, String label) {
        for (TextView view : views(tool.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    @Test
    public void startsFromItsOwnLauncherEntryBesideTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        // Matches every launcher activity in this package, so both the game's entry and the tool's
        // entry should be listed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<String>();
        String label = null;
        for (ResolveInfo entry : packages.queryIntentActivities(launch, 0)) {
            entries.add(entry.activityInfo.name);
            if (entry.activityInfo.name.equals(MainActivity.class.getName())) {
                label = entry.loadLabel(packages).toString();
            }
        }
        assertTrue(entries.toString(), entries.contains("com.bririnex.shurpg.AndroidLauncher"));
        assertEquals("时间表", label);

        CalnoroApplication.setLevel(500);
        // Starts the tool through the launcher intent, now aimed at MainActivity, to show that the
        // entry opens a working screen.
        MainActivity tool = Robolectric.buildActivity(MainActivity.class,
                launch.setClassName(app, MainActivity.class.getName())).setup().get();
        assertEquals(3, views(tool.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>()).size());
        assertEquals("500", tool.timeInput.getText().toString());
    }

    @Test
    public void opensWithACheckBoxPerEventAndTheGameTime() {
        MainActivity tool = start(500);
        List<CheckBox> boxes = views(tool.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>());
        assertEquals(3, boxes.size());
        assertEquals("狼王出没", boxes.get(1).getText().toString());
        assertFalse(boxes.get(1).isChecked());
        assertEquals("500", tool.timeInput.getText().toString());
        assertFalse(tool.timeInput.isEnabled());
    }

    @Test
    public void confirmNeedsAGameTimeAndSavesTheAnchor() {
        MainActivity tool = start(0);
        // With game time 0 the field counts as empty, so no file is written.
        press(tool, "确定");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        File file = new File(tool.data.dataFilePath);
        assertFalse(file.exists());

        tool = start(500);
        // The start with 500 already wrote the file, so delete must succeed; 确定 then writes it
        // again.
        assertTrue(file.delete());
        // Wall time in 10-second units is read before and after the press, so the saved offset can
        // match either unit if one ends in between.
        long before = System.currentTimeMillis() / 10000;
        press(tool, "确定");
        long after = System.currentTimeMillis() / 10000;
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String[] lines = new FileHelper().readFile(file.getPath()).split("\n");
        // The first line holds one flag per check box, and none are checked.
        assertEquals("false,false,false", lines[0]);
        String[] anchor = lines[1].split(",");
        // Game time 500 less the minute term; the offset is 500 less the wall time in the 10015 cycle.
        assertEquals(500 - tool.calendar.get(Calendar.MINUTE) * 3 / 5, Integer.parseInt(anchor[0]));
        assertEquals(tool.calendar.get(Calendar.HOUR_OF_DAY), Integer.parseInt(anchor[3]));
        // If the wall unit were 20030, then 20030 % 10015 = 0 and the offset 0, so anchor[4] would
        // be 500.
        long offset = 500 - Integer.parseInt(anchor[4]);
        assertTrue(offset == before % 10015 || offset == after % 10015);
    }

    @Test
    public void convertListsTheCheckedEventsAndSwitchesBack() {
        MainActivity tool = start(0);
        press(tool, "转换");
        // No anchor has been saved yet, so 转换 only shows the toast.
        assertEquals("第一次需要确定", ShadowToast.getTextOfLatestToast());

        long before = System.currentTimeMillis() / 10000;
        tool = start(1800);
        press(tool, "狼王出没");
        // The game times are 3600 apart and padded to five digits.
        assertEquals("01800  狼王出没\n05400  狼王出没\n09000  狼王出没\n", tool.resultView.getText().toString());
        press(tool, "转换");
        long after = System.currentTimeMillis() / 10000;
        // Game time 1800 is the anchor moment, shown one 10-second unit later.
        String schedule = tool.resultView.getText().toString();
        boolean found = false;
        // Each 10-second unit that passed during the test is tried, since the exact unit of the
        // anchor is unknown; the time shown is the next unit.
        for (long unit = before; unit <= after; unit++) {
            Date at = new Date((unit + 1) * 10000);
            found |= schedule.equals("\n" + new SimpleDateFormat("yyyy-MM-dd").format(at) + "\n"
                    + new SimpleDateFormat("HH:mm").format(at) + ":  狼王出没\n");
        }
        assertTrue(schedule, found);
        // A second press switches back to the list of game times.
        press(tool, "转换");
        assertEquals("01800  狼王出没\n05400  狼王出没\n09000  狼王出没\n", tool.resultView.getText().toString());
    }

    @Test
    public void scheduleOfAGameTimeFarPastTheCycleIsEmpty() {
        // Game time 40000 lies far past the 10015 cycle, so the checked event yields no line.
        MainActivity tool = start(40000);
        press(tool, "狼王出没");
        press(tool, "转换");
        assertEquals("", tool.resultView.getText().toString());
    }

    @Test
    public void openedADayLaterAnHourEarlierAddsTheHoursBetween() {
        MainActivity first = start(500);
        // With level 0, the value in the field must come from the saved anchor.
        CalnoroApplication.setLevel(0);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class);
        // The calendar is set before setup, so the new screen sees a clock 23 hours later; at 36
        // game units an hour the field shows 500 + 828 = 1328.
        again.get().calendar = (Calendar) first.calendar.clone();
        again.get().calendar.add(Calendar.HOUR_OF_DAY, 23);
        assertEquals(500 + 23 * 36 + "", again.setup().get().timeInput.getText().toString());
    }

    @Test
    public void secondStartShowsTheSameAnchorAndCheckBoxes() {
        MainActivity first = start(500);
        // The third box is checked without 确定; the second start must still show it checked.
        press(first, "老者传功");
        CalnoroApplication.setLevel(0);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class);
        again.get().calendar = first.calendar; // opened again at the same moment
        MainActivity second = again.setup().get();
        assertEquals("500", second.timeInput.getText().toString());
        List<CheckBox> boxes = views(second.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>());
        assertFalse(boxes.get(0).isChecked());
        assertTrue(boxes.get(2).isChecked());
    }
}
