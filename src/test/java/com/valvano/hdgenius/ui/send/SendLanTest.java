package com.valvano.hdgenius.ui.send;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.SendFailDialog;
import com.valvano.hdgenius.lib.media.bean.MediaBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A send over the LAN from SendActivity on Wi-Fi with the guide off. */
@RunWith(RobolectricTestRunner.class)
public class SendLanTest {
    static final String ID = "SF0000A1B2C3";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwmPAAK2IYWhIAdyBoAdY6dBYAAAAASUVORK5CYII=");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process stub;
    private final ArrayList<MediaBean> album = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Global.setShowMask(false);
        Global.setShowWelcome(false);
        FrameBean frame = new FrameBean();
        frame.setFrameId(ID);
        frame.setFrameName("Living");
        frame.setChooseState(1);
        DbUtils.getInstance().insertFrame(frame);
        for (String name : new String[] {"a.png", "b.png"}) {
            File photo = tmp.newFile(name);
            Files.write(photo.toPath(), PNG);
            MediaBean bean = new MediaBean();
            bean.setFilePath(photo.getPath());
            album.add(bean);
        }
    }

    @After
    public void tearDown() throws Exception {
        Stubs.stop(stub);
    }

    private void send() {
        AppStart.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendActivity.class).putParcelableArrayListExtra("album", album);
        Robolectric.buildActivity(SendActivity.class, intent).setup().get().findViewById(R.id.bt_send).performClick();
    }

    private void assertArrived(File dir) throws Exception {
        Stubs.await(() -> new File(dir, "b.png").length() == PNG.length && new File(dir, "a.png").length() == PNG.length);
        assertArrayEquals(PNG, Files.readAllBytes(new File(dir, "a.png").toPath()));
        Stubs.await(() -> "Sent successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photosGoToTheFrameOverTheLan() throws Exception {
        File frameDir = tmp.newFolder("frame");
        stub = Stubs.frame(frameDir, ID, "Living");
        send();
        assertArrived(frameDir);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertEquals("Sending over local network: A1B2C3  2/2", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_upload)).getProgress());
    }

    @Test
    public void aFailedTransferShowsSendFailDialog() throws Exception {
        stub = Stubs.frame(tmp.newFolder("frame"), ID, "Living");
        new File(album.get(1).getFilePath()).delete();
        send();
        Stubs.await(() -> ShadowDialog.getLatestDialog() instanceof SendFailDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoFrameTheInternetIsUsedAfterTenSeconds() throws Exception {
        File webDir = tmp.newFolder("web");
        stub = Stubs.webService(webDir, ID + ":123456");
        send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(new File(webDir, ID).exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrived(new File(webDir, ID));
    }
}
