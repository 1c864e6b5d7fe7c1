package com.pritavel.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the app; README: mvn -q test-compile exec:exec@run-app). Robolectric
 * starts only through its JUnit runner, so main() runs JUnitCore on this class. It starts the app
 * through AppHost, then reads typed commands, one a line, and prints the screen after each:
 * click NAME, type NAME TEXT (\n in TEXT: a new line), back, wait SECONDS, screen, taximeter off, taximeter on, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppMain.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "app ended" : "app FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        AppHost host = new AppHost();
        host.start();
        host.run(500);
        System.out.println(host.screen());
        while (true) {
            String line = lines.poll();
            if (line == null) {
                host.run(100);
                continue;
            }
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "click": host.click(w[1]); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2].replace("\\n", "\n") : ""); break;
                    case "back": host.back(); break;
                    case "wait": host.run((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "taximeter": host.taximeter.setOn(w[1].equals("on")); break;
                    case "screen": case "": break;
                    case "quit": break;
                    default: System.out.println("? commands: click NAME, type NAME TEXT, back, wait SECONDS, screen, taximeter off|on, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
            if (w[0].equals("quit")) {
                while (host.topDialog() != null) {
                    host.back();
                }
                host.back();
                host.stop();
                System.out.println("app stopped");
                return;
            }
            host.run(300);
            System.out.println(host.screen());
            if (host.activity.isFinishing()) {
                host.stop();
                System.out.println("app stopped");
                return;
            }
        }
    }
}
