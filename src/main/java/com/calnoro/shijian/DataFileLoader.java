package com.calnoro.shijian;

import android.app.ActivityThread;

import java.io.File;

/**
 * The time-table tool's data: the table of named timed events it lists, and its state file (the
 * check boxes and the anchor), read through FileHelper when the tool is created. MainActivity
 * writes the file as join(flags, ",") + "\n" + join(settings, ",") + versionMarker.
 */
class DataFileLoader {

    /** The file's last line; a file without it (or with other counts) is ignored. */
    String versionMarker = "\nshijian 1";

    /**
     * shijian.txt in the app's files dir. MainActivity creates this object before it has a context,
     * so the path comes from the process's application.
     */
    String dataFilePath = new File(ActivityThread.currentApplication().getFilesDir(), "shijian.txt").getPath();

    /** One check box per name. */
    String[] entryNames = {"野猪出没", "狼王出没", "老者传功"};

    /** Pairs of event name and game time (10-second units, the cycle is 10015), in time order. */
    Object[] namedValues = {"野猪出没", 600, "狼王出没", 1800, "老者传功", 3000, "野猪出没", 4200, "狼王出没", 5400,
            "老者传功", 6600, "野猪出没", 7800, "狼王出没", 9000};

    /** "true" or "false" per entry name. */
    String[] flags = {"false", "false", "false"};

    /** Base game time, month, day, hour, offset; "-1" first means no anchor yet. */
    String[] settings = {"-1", "0", "0", "0", "0"};

    DataFileLoader() {
        // split drops trailing empty lines. "false,true,false\n-1,0,0,0,0\nshijian 1" gives three
        // lines, and the third matches the marker once "\n" is put back.
        String[] lines = new FileHelper().readFile(dataFilePath).split("\n");
        // A file with other counts of flags or settings keeps the defaults. So does a file whose
        // trailing field is empty, because split drops it and the count falls short.
        if (lines.length == 3 && versionMarker.equals("\n" + lines[2])
                && lines[0].split(",").length == flags.length && lines[1].split(",").length == settings.length) {
            flags = lines[0].split(",");
            settings = lines[1].split(",");
        }
    }

    /** The number with leading zeros up to width digits: padNumber(600, 5) is "00600". */
    String padNumber(int value, int width) {
        // A value already at or over width is returned as is: padNumber(123456, 5) is "123456".
        String text = String.valueOf(value);
        while (text.length() < width) {
            text = "0" + text;
        }
        return text;
    }

    String join(String[] parts, String separator) {
        // Values are joined with no escaping. A comma inside a value would read back as two
        // fields, and the count check would then discard the file.
        return String.join(separator, parts);
    }
}
