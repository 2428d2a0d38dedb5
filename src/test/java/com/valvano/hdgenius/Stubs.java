package com.valvano.hdgenius;

import android.os.Looper;

import com.valvano.smartframe.innernet.client.AShareClient;
import com.valvano.smartframe.innernet.client.StreamServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-ins in stubs/ as the README says, and clears the app's singletons that would
 * otherwise carry one test's application into the next.
 */
public final class Stubs {
    /** The port that hdgenius.server names (pom.xml sets it). */
    public static final int WEB_PORT = URI.create(System.getProperty("hdgenius.server")).getPort();

    private Stubs() {
    }

    /** The web service stand-in, knowing the frames given as "id:password". */
    public static Process webService(File dir, String... frames) throws IOException {
        List<String> args = new ArrayList<>(Arrays.asList("stubs/server/WebServiceStub.java",
                "--port", "" + WEB_PORT, "--dir", dir.getPath()));
        for (String frame : frames) {
            args.add("--frame");
            args.add(frame);
        }
        return start(args);
    }

    /** The photo frame stand-in. */
    public static Process frame(File dir, String id, String name) throws IOException {
        return start(Arrays.asList("stubs/frame/FrameStub.java", "--id", id, "--name", name, "--dir", dir.getPath(),
                "--udp-port", System.getProperty("smartframe.scan.port")));
    }

    private static Process start(List<String> args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("ready")) {
            process.destroy();
            throw new IOException("stand-in did not start: " + args);
        }
        Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
        drain.setDaemon(true);
        drain.start();
        return process;
    }

    public static void stop(Process process) throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Clears the app's singletons; call before each test. */
    public static void reset() throws Exception {
        clear("com.valvano.hdgenius.db.DbUtils", "sDbUtil");
        // The LAN client's scan, connection and the phone's file server outlive a test otherwise.
        AShareClient client = (AShareClient) clear("com.valvano.smartframe.innernet.client.AShareClient", "instance");
        if (client != null) {
            client.closeUdp();
        }
        AShareClient.deselectServer();
        StreamServer.instance().stop();
    }

    private static Object clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
