/*
 * Tests FileHelper in a JUnit TemporaryFolder, which is new for each test and deleted after it, so
 * the two cases never see each other's files.
 */
package com.calnoro.shijian;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeThenReadEndsEveryLineInNewline() {
        String path = new File(folder.getRoot(), "data.txt").getPath();
        FileHelper helper = new FileHelper();
        helper.writeFile(path, "first\nsecond");
        // The written text had no final newline, yet one comes back after "second".
        assertEquals("first\nsecond\n", helper.readFile(path));
    }

    @Test
    public void missingFileReadsEmpty() {
        assertEquals("", new FileHelper().readFile(new File(folder.getRoot(), "none").getPath()));
    }
}
