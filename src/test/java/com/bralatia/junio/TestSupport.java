package com.bralatia.junio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server of stubs/ on localhost:8089 (the app's setting) and lets the main
 * looper run while background work answers.
 */
public final class TestSupport {

    private static Process server;

    public static void startServer(File dataDir) throws Exception {
        stopServer();
        ProcessBuilder builder = dataDir == null
                ? new ProcessBuilder("python3", "stubs/server.py", "--port", "8089")
                : new ProcessBuilder("python3", "stubs/server.py", "--port", "8089", "--data", dataDir.getPath());
        server = builder.redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("serving")) {
            throw new IllegalStateException("stand-in server did not start: " + line);
        }
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; its clock moves on with
     * the real one, so delayed posts run too.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
