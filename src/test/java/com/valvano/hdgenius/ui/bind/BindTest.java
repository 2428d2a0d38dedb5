package com.valvano.hdgenius.ui.bind;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.BindFailDialog;
import com.valvano.hdgenius.dialog.BindSameDialog;
import com.valvano.hdgenius.dialog.BindSuccessDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private static final String ID = "SF0000A1B2C3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process web;
    private BindActivity screen;

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // The scanner view needs a camera, so a single back-facing one is registered at index 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric's media player shadow needs info for a data source before preparing it, so
        // every source gets an empty default.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        web = Stubs.webService(tmp.newFolder(), ID + ":123456");
    }

    @After
    public void tearDown() throws Exception {
        Stubs.stop(web);
    }

    /** Home's tv_frame opens the bind screen. */
    static BindActivity openBind() {
        Activity home = AppStart.launch();
        home.findViewById(R.id.tv_frame).performClick();
        return (BindActivity) AppStart.start(shadowOf(home).getNextStartedActivity());
    }

    private Dialog bind(String account, String password) throws InterruptedException {
        BindActivity bind = screen = openBind();
        ((EditText) bind.findViewById(R.id.et_account)).setText(account);
        ((EditText) bind.findViewById(R.id.et_password)).setText(password);
        // Clearing recorded dialogs makes the latest dialog one opened by this click, not by an
        // earlier bind in the same test.
        ShadowDialog.reset();
        bind.findViewById(R.id.bt_bind).performClick();
        // The loading dialog shows first while the request runs, so the wait skips it and ends on
        // the result dialog, failing after 15 s.
        Stubs.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof com.valvano.hdgenius.dialog.BindLoadingDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bindsByAccountAndPassword() throws Exception {
        Dialog success = bind(ID, "123456");
        assertTrue(success instanceof BindSuccessDialog);
        assertTrue(((TextView) success.findViewById(R.id.tv_bind_message)).getText().toString().contains("123456"));
        assertEquals(ID, DbUtils.getInstance().getAllFrame().get(0).getFrameId());
        // Two seconds of looper time let the success dialog close itself and the screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!success.isShowing());
        assertTrue(screen.isFinishing());

        // A repeat bind of the same frame goes through a fresh launch and must report the
        // duplicate without adding a row; the wrong password then fails.
        assertTrue(bind(ID, "123456") instanceof BindSameDialog);
        assertEquals(1, DbUtils.getInstance().getAllFrame().size());
        assertTrue(bind(ID, "wrong") instanceof BindFailDialog);
    }

    @Test
    public void emptyAccountOnlyToasts() {
        BindActivity bind = openBind();
        bind.findViewById(R.id.bt_bind).performClick();
        assertEquals(bind.getString(R.string.bind_account_tips), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scannedAccountCommaPasswordBinds() throws Exception {
        BindActivity bind = openBind();
        BarcodeView scanner = ((DecoratedBarcodeView) bind.findViewById(R.id.zxing_scanner)).getBarcodeView();
        // Text without a comma is not split into account and password, so no dialog opens;
        // decodeMode reading SINGLE shows the view is set to decode again.
        scan(scanner, "no-comma");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("SINGLE", field(scanner, "decodeMode").toString());

        scan(scanner, ID + ",123456");
        Stubs.await(() -> ShadowDialog.getLatestDialog() instanceof BindSuccessDialog);
        assertNotNull(DbUtils.getInstance().getAllFrame().get(0));
    }

    /** Delivers a decoded text the way the decoder thread does. */
    private static void scan(BarcodeView scanner, String text) throws Exception {
        Handler results = (Handler) field(scanner, "resultHandler");
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // The view's result handler gets the message the decoder thread sends on success; idling
        // the main looper runs it at once.
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only in BarcodeView itself, so each name must be a field declared
        // there, not in a parent class.
        Field field = BarcodeView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
