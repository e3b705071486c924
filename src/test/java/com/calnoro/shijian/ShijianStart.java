package com.calnoro.shijian;

import android.widget.CheckBox;

import com.bririnex.shurpg.CalnoroApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the time-table tool under Robolectric as a user would (see README, "Start"): the game
 * time comes from -Dshijian.time (default 2700); checks every box, presses 确定 and 转换 twice,
 * and prints the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ShijianStart {

    static void print(String step, MainActivity tool) {
        System.out.println("== " + step);
        for (CheckBox box : MainActivityTest.views(tool.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>())) {
            System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        }
        System.out.println("输入游戏时辰: " + tool.timeInput.getText() + "   toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println(tool.resultView.getText());
    }

    @Test
    public void start() {
        // Integer.getInteger gives 2700 when the property is absent or not a number.
        MainActivity tool = MainActivityTest.start(Integer.getInteger("shijian.time", 2700));
        print("opened", tool);
        for (String name : tool.data.entryNames) {
            // Each name is used as a label, so press throws unless some view shows exactly that
            // text.
            MainActivityTest.press(tool, name);
        }
        print("all checked", tool);
        MainActivityTest.press(tool, "确定");
        print("确定", tool);
        MainActivityTest.press(tool, "转换");
        print("转换", tool);
        // A second 转换 switches back to the game-time list.
        MainActivityTest.press(tool, "转换");
        print("转换 again", tool);
    }
}
