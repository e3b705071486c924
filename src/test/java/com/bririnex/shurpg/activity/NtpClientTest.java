package com.bririnex.shurpg.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NtpClient against Debian's chrony, which this test starts on 127.0.0.1 unless one answers there already. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NtpClientTest {
    /**
     * Stays null when a server was already answering, so stopChrony has nothing to stop.
     */
    private static Process chrony;

    @BeforeClass
    public static void startChrony() throws Exception {
        if (new NtpClient().requestTime("127.0.0.1", 1000)) {
            return;
        }
        File dir = Files.createTempDirectory("chrony").toFile();
        File conf = new File(dir, "chrony.conf");
        Files.write(conf.toPath(), ("port 123\nbindaddress 127.0.0.1\nallow 127.0.0.1\n"
                + "local stratum 8\ncmdport 0\npidfile " + dir + "/chronyd.pid\n"
                + "driftfile " + dir + "/drift\n").getBytes());
        // -d keeps chronyd in the foreground so that destroy can end it, and -x keeps it from
        // adjusting the system clock.
        chrony = new ProcessBuilder("chronyd", "-d", "-x", "-f", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        // Polls up to 50 times, each a 200 ms request plus a 100 ms sleep, so about 15 s at most;
        // setup carries on even if the server never answers.
        for (int i = 0; i < 50 && !new NtpClient().requestTime("127.0.0.1", 200); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopChrony() {
        if (chrony != null) {
            chrony.destroy();
        }
    }

    @Test
    public void requestTimeGivesTheServersTime() {
        NtpClient client = new NtpClient();
        assertTrue(client.requestTime("127.0.0.1", 3000));
        // chrony serves this machine's own clock
        assertTrue(Math.abs(client.getNtpTime() - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void unreachableHostReturnsFalse() {
        assertFalse(new NtpClient().requestTime("no-such-host.invalid", 500));
    }
}
