/*
 * Drives SendActivity and AlbumActivity from the home screen against a web service process started
 * through Stubs. setUp resets the singletons and writes ten photos, the newest large; openSend
 * stores chosen frames and opens the send screen, and pick opens the album, taps photos, confirms
 * and hands the result back to the send screen. Upload tests read what the service stored under
 * dir/<frame id>/ and check dialogs, toasts and the stored choose states. tearDown stops any
 * service a test started, whether or not it ran.
 */
package com.valvano.hdgenius.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.MediaStoreHost;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.adapter.SendAlbumAdapter;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.SendExitHintDialog;
import com.valvano.hdgenius.dialog.SendFailDialog;
import com.valvano.hdgenius.dialog.SendStateFailDialog;
import com.valvano.hdgenius.dialog.UploadDialog;
import com.valvano.hdgenius.lib.media.bean.MediaBean;
import com.valvano.hdgenius.ui.send.SendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking photos, sending them over the internet and the send screen guide, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SendPhotosTest {
    /**
     * Frame ids given to the web service as id:password pairs.
     */
    private static final String A = "SF0000A1B2C3", B = "SF0000D4E5F6", C = "SF0000G7H8I9";
    /** The device's images, newest first; the newest is large enough for MediaUtils to compress. */
    private final List<File> photos = MediaStoreHost.PHOTOS;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Stays null in tests that start no web service; Stubs.stop then does nothing.
     */
    private Process web;
    private ActivityController<SendActivity> send;

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        MediaStoreHost.make(tmp.getRoot(), 10, 700);
        // Fails early if the newest photo is not over 100 KiB, since the upload test checks its
        // compressed copy.
        assertTrue(photos.get(0).length() > 100 * 1024);
    }

    @After
    public void tearDown() throws Exception {
        Stubs.stop(web);
    }

    /** Home with stored, chosen frames (before its first resume: guide off; after: guide on) -> tv_album. */
    private SendActivity openSend(boolean guide, String... ids) {
        if (!guide) {
            store(ids);
        }
        Activity home = AppStart.launch();
        if (guide) {
            store(ids);
        }
        home.findViewById(R.id.tv_album).performClick();
        // Kept in the field so pick and the tests can pause, resume and read the same send screen.
        send = Robolectric.buildActivity(SendActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return send.get();
    }

    private static void store(String... ids) {
        for (String id : ids) {
            FrameBean frame = new FrameBean();
            frame.setFrameId(id);
            frame.setFrameName(id);
            // Choose state 1 marks the frame as chosen for sending.
            frame.setChooseState(1);
            DbUtils.getInstance().insertFrame(frame);
        }
    }

    /** Taps add, picks the photos at the grid positions in AlbumActivity, taps tv_complete and returns. */
    private RecyclerView pick(View add, int... positions) throws InterruptedException {
        add.performClick();
        Intent intent = shadowOf(send.get()).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The send screen is paused while the album is in front and resumed after the result
        // arrives, as in the real activity order.
        send.pause();
        Activity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.media_view);
        // Waits, idling the looper, until the grid holds one child per photo.
        Stubs.await(() -> grid.getChildCount() == photos.size());
        for (int position : positions) {
            // Waits before each tap so the holder found for a position matches the adapter's
            // current data.
            Stubs.await(() -> !grid.hasPendingAdapterUpdates());
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        album.findViewById(R.id.tv_complete).performClick();
        assertTrue(album.isFinishing());
        // Delivers the album's result intent to the send screen as the answer to the request it
        // started.
        shadowOf(send.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        send.resume();
        return grid;
    }

    /**
     * Position 0 is the add tile only while nothing is chosen; after picking, chosen photos come
     * first and the add tile, a null entry, last.
     */
    private View addTile() {
        return ((RecyclerView) send.get().findViewById(R.id.rv_album)).findViewHolderForAdapterPosition(0).itemView;
    }

    private List<MediaBean> chosen() {
        return ((SendAlbumAdapter) ((RecyclerView) send.get().findViewById(R.id.rv_album)).getAdapter()).mSourceData;
    }

    /**
     * Looks at the latest dialog only, so an earlier dialog still showing does not count.
     */
    private static boolean shown(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing();
    }

    /**
     * Ten taps: the tenth is refused with the max hint, the button reads 9, position 9 shows
     * v_forge and position 8 does not, and the send list holds photos 0 to 8 newest first then the
     * null add tile.
     */
    @Test
    public void albumChoosesUpToNineAndReturnsThemBeforeTheAddTile() throws Exception {
        openSend(false, A);
        RecyclerView grid = pick(addTile(), 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        Activity album = (Activity) grid.getContext();

        assertEquals(album.getString(R.string.album_max_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(album.getString(R.string.album_ok, "9"), ((TextView) album.findViewById(R.id.tv_complete)).getText().toString());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.v_forge).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.v_forge).getVisibility());
        List<MediaBean> list = chosen();
        assertEquals(10, list.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(photos.get(i).getPath(), list.get(i).getFilePath());
        }
        assertNull(list.get(9));
        assertEquals(View.VISIBLE, send.get().findViewById(R.id.bt_send).getVisibility());
    }

    /**
     * The album is expected to list every photo again after recreate, not only on first creation.
     */
    @Test
    public void albumListsThePhotosAgainWhenItIsRecreated() throws Exception {
        AppStart.launch();
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class).setup();
        BooleanSupplier listed = () -> ((RecyclerView) album.get().findViewById(R.id.media_view)).getChildCount() == photos.size();
        Stubs.await(listed);
        album.recreate();
        Stubs.await(listed);
    }

    /**
     * A, B and C are stored chosen, B is unchecked on the send screen, and photos 0 and 1 are
     * sent: A and C should get the large one with the luban prefix and the small one byte for
     * byte, B nothing, and the stored states 1, 0, 1.
     */
    @Test
    public void sendUploadsEachPhotoOnceForAllChosenFramesThenClears() throws Exception {
        File dir = tmp.newFolder("web");
        web = Stubs.webService(dir, A + ":1", B + ":2", C + ":3");
        openSend(false, A, B, C);
        RecyclerView frames = send.get().findViewById(R.id.rv_frame);
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_frame).performClick();
        pick(addTile(), 0, 1);

        send.get().findViewById(R.id.bt_send).performClick();
        Stubs.await(() -> send.get().findViewById(R.id.bt_send).getVisibility() == View.GONE);

        assertEquals(Arrays.asList((MediaBean) null), chosen());
        assertEquals(send.get().getString(R.string.send_upload_success), ShadowToast.getTextOfLatestToast());
        // getShownDialogs also keeps dismissed dialogs, so the upload dialog is still found after
        // it closed.
        Dialog upload = ShadowDialog.getShownDialogs().stream().filter(UploadDialog.class::isInstance).findFirst().get();
        assertFalse(upload.isShowing());
        assertEquals(send.get().getString(R.string.send_upload_internet, "2/2"), ((TextView) upload.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.pb_upload)).getProgress());
        for (String id : new String[]{A, C}) {
            // the large photo goes compressed by MediaUtils, the small one as it is
            assertTrue(new File(dir, id + "/luban" + photos.get(0).getName()).length() > 0);
            assertArrayEquals(Files.readAllBytes(photos.get(1).toPath()), Files.readAllBytes(new File(dir, id + "/" + photos.get(1).getName()).toPath()));
        }
        assertFalse(new File(dir, B).exists());
        List<FrameBean> stored = DbUtils.getInstance().getAllFrame();
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(stored.get(0).getChooseState(), stored.get(1).getChooseState(), stored.get(2).getChooseState()));
    }

    /**
     * The service knows only B while A is chosen; with the guide on, the refusal should show
     * SendStateFailDialog.
     */
    @Test
    public void refusedFrameStateWithTheGuideOnShowsSendStateFailDialog() throws Exception {
        web = Stubs.webService(tmp.newFolder("web"), B + ":2");
        openSend(true, A);
        pick(send.get().findViewById(R.id.tv_mask_send), 0);
        send.get().findViewById(R.id.bt_mask_send).performClick();
        Stubs.await(() -> shown(SendStateFailDialog.class));
    }

    /**
     * No service runs at the first send, so it fails; the service starts before retry, and the
     * retry should store photo 1 under A.
     */
    @Test
    public void failedUploadShowsSendFailDialogWhoseRetrySendsAgain() throws Exception {
        openSend(false, A);
        pick(addTile(), 1);
        send.get().findViewById(R.id.bt_send).performClick();
        Stubs.await(() -> shown(SendFailDialog.class));

        File dir = tmp.newFolder("web");
        web = Stubs.webService(dir, A + ":1");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        Stubs.await(() -> new File(dir, A + "/" + photos.get(1).getName()).exists());
    }

    /**
     * The first send fails with the service's 500 and keeps photo 1 and the add tile, two entries;
     * the retry, with the folder free but the photo deleted, should fail again and store nothing.
     */
    @Test
    public void anErrorStatusOrAnUnreadablePhotoFailsTheSend() throws Exception {
        File dir = tmp.newFolder("web");
        File blocked = new File(dir, A);
        // A file where the frame's folder goes: the server can't store and answers 500.
        assertTrue(blocked.createNewFile());
        web = Stubs.webService(dir, A + ":1");
        openSend(false, A);
        pick(addTile(), 1);
        send.get().findViewById(R.id.bt_send).performClick();
        Stubs.await(() -> shown(SendFailDialog.class));
        assertEquals(2, chosen().size());

        blocked.delete();
        photos.get(1).delete();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        Stubs.await(() -> shown(SendFailDialog.class));
        assertFalse(new File(dir, A + "/" + photos.get(1).getName()).exists());
    }

    /**
     * Guide flow: tv_mask_send opens the album, then bt_mask_send appears; back asks with
     * SendExitHintDialog and cancel keeps the screen; sending shows the success mask, and tapping
     * it should hide it and turn the mask off.
     */
    @Test
    public void guideStepsThroughAddSendAndSuccessAndBackAsksFirst() throws Exception {
        web = Stubs.webService(tmp.newFolder("web"), A + ":1");
        SendActivity activity = openSend(true, A);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_mask_send).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_mask_hand).getVisibility());

        pick(activity.findViewById(R.id.tv_mask_send), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_mask_send).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_mask_send).getVisibility());
        activity.onBackPressed();
        assertTrue(shown(SendExitHintDialog.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();

        activity.findViewById(R.id.bt_mask_send).performClick();
        View success = activity.findViewById(R.id.iv_mask_success);
        Stubs.await(() -> success.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.view_mask).performClick();
        assertEquals(View.GONE, success.getVisibility());
        assertFalse(Global.isShowMask());
    }

    /**
     * Twelve frames named SF0000000010 to SF0000000021: i = 0 gives SF00000000 plus 10.
     */
    @Test
    public void anUncheckedFrameStaysUncheckedWhenItsRowIsReused() throws Exception {
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = "SF00000000" + (10 + i);
        }
        openSend(false, ids);
        RecyclerView frames = send.get().findViewById(R.id.rv_frame);
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_frame).performClick();
        // Scrolls 800 px down then 800 px back in 40 px steps, idling after each, so row 0 can
        // leave the screen and be bound again on return.
        for (int dy : new int[]{40, -40}) {
            for (int i = 0; i < 20; i++) {
                frames.scrollBy(0, dy);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertFalse(((CheckBox) frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_frame)).isChecked());
    }
}
