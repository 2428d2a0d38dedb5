/*
 * Covers the home screen under Robolectric. One test builds HomeActivity directly and walks the
 * guide mask from welcome to bind to album, checking what each mask click starts. Another writes
 * the serialized frame files of the older app before launch and expects them moved into the
 * database and deleted. The rest launch through AppStart and check the album button with no frame
 * stored and the recommend page's URL, version text and progress bar.
 */
package com.valvano.hdgenius.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.NoFrameHintDialog;
import com.valvano.hdgenius.lib.utils.GlobalUtils;
import com.valvano.hdgenius.ui.bind.BindActivity;
import com.valvano.hdgenius.ui.send.SendActivity;
import com.valvano.smartframe.bean.FrameInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Clears the singletons so each test starts from an empty database and stopped network
        // state.
        Stubs.reset();
    }

    /**
     * Consumes the next started activity, so a second call sees the one after it.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guideStepsFromWelcomeToBindToAlbum() {
        // Needed because this test builds HomeActivity directly instead of through
        // AppStart.launch, which grants storage itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View mask = home.findViewById(R.id.view_mask);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_mask_welcome).getVisibility());

        mask.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.iv_mask_welcome).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_mask_bind).getVisibility());
        ImageView hand = home.findViewById(R.id.iv_mask_hand);
        assertTrue(((AnimationDrawable) hand.getDrawable()).isRunning());
        home.findViewById(R.id.tv_mask_bind).performClick();
        assertEquals(BindActivity.class.getName(), started(home));

        // What a successful bind leaves behind.
        GlobalUtils.put("show_bind", false);
        // Pausing and resuming makes home read show_bind again; with it false the bind step is
        // expected gone and the album step shown.
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.tv_mask_bind).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_mask_album).getVisibility());
        home.findViewById(R.id.tv_mask_album).performClick();
        assertEquals(SendActivity.class.getName(), started(home));
    }

    /**
     * frameData holds two FrameInfo entries and selectframeData the chosen id; after launch Hall
     * comes first with choose state 0, Kitchen is chosen with 1, both files are gone and the mask
     * is off.
     */
    @Test
    public void importsTheOlderAppsFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File frames = new File(app.getFilesDir(), "frameData");
        File chosen = new File(app.getFilesDir(), "selectframeData");
        // Copying into new ArrayList makes the file hold a java.util.ArrayList rather than the
        // list type Arrays.asList returns.
        write(frames, new ArrayList<>(Arrays.asList(new FrameInfo("SF0000000001", "Hall", "111111"),
                new FrameInfo("SF0000000002", "Kitchen", "222222"))));
        write(chosen, new ArrayList<>(Arrays.asList("SF0000000002")));

        AppStart.launch();

        List<FrameBean> stored = DbUtils.getInstance().getAllFrame();
        assertEquals(2, stored.size());
        assertEquals("Hall", stored.get(0).getFrameName());
        assertEquals(0, stored.get(0).getChooseState());
        assertEquals(1, stored.get(1).getChooseState());
        assertFalse(frames.exists() || chosen.exists());
        assertFalse(Global.isShowMask());
    }

    /**
     * try-with-resources closes the stream, which flushes the serialized object to the file.
     */
    private static void write(File file, Object object) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }

    /**
     * With no frame stored the album button shows NoFrameHintDialog; its bind button is expected
     * to start BindActivity and dismiss the dialog.
     */
    @Test
    public void albumWithoutFrameHintsToBind() {
        Activity home = AppStart.launch();
        home.findViewById(R.id.tv_album).performClick();
        NoFrameHintDialog hint = (NoFrameHintDialog) ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.bt_bind).performClick();
        assertEquals(BindActivity.class.getName(), started(home));
        assertFalse(hint.isShowing());
    }

    /**
     * Drives the WebChromeClient by hand: progress 40 shows the bar at 40, progress 100 hides it.
     */
    @Test
    public void recommendPageLoadsWithProgressAndVersion() {
        Activity home = AppStart.launch();
        home.findViewById(R.id.tv_recommend).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity recommend = AppStart.start(intent);
        WebView web = recommend.findViewById(R.id.web);
        assertEquals("http://www.frame-share.example/Index/sharea/frameID", shadowOf(web).getLastLoadedUrl());
        assertTrue(((TextView) recommend.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));

        ProgressBar progress = recommend.findViewById(R.id.pb_progress);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // Runs any messages still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
