package com.valvano.smartframe.innernet.client;

import android.os.Looper;

import com.valvano.hdgenius.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AShareClient's calls on a frame (the stand-in) found by the scan and connected. */
@RunWith(RobolectricTestRunner.class)
public class LanClientTest {
    static final String ID = "SF0000A1B2C3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process stub;
    private File dir;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        Stubs.reset();
        dir = tmp.newFolder();
        stub = Stubs.frame(dir, ID, "Living");
        AShareClient client = AShareClient.getInstance();
        client.startupUdp(RuntimeEnvironment.getApplication());
        client.registerCallback(new AShareCallback() {
            @Override
            public void onServerChanged(String id, int state) {
                events.add("changed " + id + " " + state);
            }

            @Override
            public void onServerState(ServerState state) {
                events.add("volume " + state.mVolume);
            }

            @Override
            public void onMsgStatusReport(int state, BaseMsg msg, AShareRequest req) {
                events.add("status " + state + " " + msg.mSeqId);
            }
        });
        client.scan();
        await("changed " + ID + " 0");
        client.tryConnectService(client.getServerById(ID));
        await("changed " + ID + " 2");
    }

    @After
    public void tearDown() throws Exception {
        Stubs.stop(stub);
    }

    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !events.contains(event) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.remove(event));
    }

    @Test
    public void anActionIsAnsweredThroughTheCallback() throws Exception {
        AShareClient.sendSetVolume("Photo", 30);
        AShareClient.sendGetVolume("Photo");
        await("volume 30");
    }

    @Test
    public void sendFileChunksArriveWhole() throws Exception {
        byte[] data = new byte[150000];
        new Random(5).nextBytes(data);
        File file = new File(tmp.newFolder(), "big.bin");
        Files.write(file.toPath(), data);
        BaseMsg msg = AShareClient.sendFile(file.getPath(), "Photo");
        for (int chunk = 0; chunk < 3; chunk++) {
            await("status 200 " + msg.mSeqId);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.bin").toPath()));
    }

    @Test
    public void anotherFrameOfTheSameNameGoingOfflineKeepsTheConnection() {
        AShareClient client = AShareClient.getInstance();
        client.new MyServiceListener().onServerMessage(new ServiceMessage(
                "SERVICE:com.valvano.smartFrame\nName:Living\nId:SF0000D4E5F6\nState:Offline\n"), null);
        assertNotNull(AShareClient.getSelectedServer());
    }
}
