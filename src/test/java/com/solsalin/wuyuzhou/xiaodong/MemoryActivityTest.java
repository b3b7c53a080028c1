/*
 * Tests the saved-memory list screen, both as reached from the main screen and as built directly
 * over two stored entries. Entries live under the memorydata key as JSON strings, so tests set
 * them up through SaveData and check them back with Gson. Rows are driven with real touch events
 * dispatched through the window, which lets a swipe reveal the delete button. The picture test
 * registers a small media content provider and feeds activity results back in. The started field
 * carries the intent main launched, so the memory screen's result can be handed back to main.
 */
package com.solsalin.wuyuzhou.xiaodong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsalin.wuyuzhou.xiaodong.bean.MemoryBean;
import com.solsalin.wuyuzhou.xiaodong.util.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The memory screen: its rows, picking one for the main screen, deleting one, and a row's picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MemoryActivityTest {
    /**
     * Application context shared with the activities, so SaveData written here is what they read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Intent main last started for result, kept so receiveResult can answer that same request.
     */
    private Intent started;

    @Test
    public void listsSavedEntriesAndHandsThePickedOneToTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Positive opens the memory list; nothing has been saved yet, so it has no rows.
        press(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), texts(started(main)));

        // Negative saves gear 1.0, left hand, light off; the next save records gear 1.1, right
        // hand, light on.
        press(main, DialogInterface.BUTTON_NEGATIVE);
        click(main, R.id.main_add, R.id.main_right, R.id.main_light);
        press(main, DialogInterface.BUTTON_NEGATIVE);
        // Changes main's state after the saves; these changes must not appear in the list.
        click(main, R.id.main_left, R.id.main_minus);
        press(main, DialogInterface.BUTTON_POSITIVE);
        MemoryActivity memory = started(main);
        // Rows appear in save order, each a line of gear, hand and light.
        assertEquals(Arrays.asList("Gear 1.0 · left hand · light off", "Gear 1.1 · right hand · light on"), texts(memory));

        // Tapping the second row must return it with result code 3 and the entry as a serialized
        // MemoryBean.
        tap(row(memory, 1));
        assertTrue(memory.isFinishing());
        assertEquals(3, shadowOf(memory).getResultCode());
        Intent result = shadowOf(memory).getResultIntent();
        assertEquals("1.1", ((MemoryBean) result.getSerializableExtra("memory_item")).getGear());
        // Turns main's light off, so restoring light on from the result is visible.
        click(main, R.id.main_light);
        // Answers main's own start request with the memory screen's result; main must apply the
        // entry's light, gear and hand.
        shadowOf(main).receiveResult(started, 3, result);
        assertTrue(((CheckBox) main.findViewById(R.id.main_light)).isChecked());
        assertEquals("1.1", ((TextView) main.findViewById(R.id.main_gear)).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.main_right)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.main_left)).isChecked());
    }

    @Test
    public void swipeLeftAndDeleteRemovesTheRowAfterItsAnimation() {
        MemoryActivity memory = openOnTwo();
        // A 300 px leftward swipe on the first row reveals its delete button as the row's second
        // child.
        touch(row(memory, 0), -300);
        idle();
        View row = row(memory, 0);
        TextView delete = (TextView) ((ViewGroup) row).getChildAt(1);
        assertEquals("Delete", delete.getText().toString());
        assertTrue(delete.isShown());

        touch(delete, 0);
        // Runs at most five queued tasks, stopping as soon as the delete animation is attached to
        // the row.
        for (int i = 0; i < 5 && row.getAnimation() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(row.getAnimation() instanceof TranslateAnimation);
        assertEquals(300, row.getAnimation().getDuration());
        // The entry is still stored while the 300 ms slide runs.
        assertEquals(2, SaveData.getStrListValue(ctx, "memorydata").size());
        // One second covers the 300 ms animation; after it the row and its stored entry are gone
        // and only the 2.0 entry remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Gear 2.0 · right hand · light on"), texts(memory));
        assertEquals(1, SaveData.getStrListValue(ctx, "memorydata").size());
        assertEquals("2.0", stored(0).getGear());
    }

    @Test
    public void rowPictureComesFromAlbumOrCameraAndACancelledPickKeepsIt() throws Exception {
        // Registers Media under the authority media, which the album Uri below points to.
        Robolectric.setupContentProvider(Media.class, "media");
        MemoryActivity memory = openOnTwo();
        // Snapshot of the raw stored text, so a cancelled pick can be shown to change nothing.
        String before = SaveData.getString(ctx, "memorydata");
        // Row 0, item 1, the album.
        Intent pick = choose(memory, 0, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(memory).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(before, SaveData.getString(ctx, "memorydata"));

        File red = png(new File(ctx.getCacheDir(), "red.png"), Color.RED);
        shadowOf(memory).receiveResult(choose(memory, 0, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media" + red.getPath())));
        idle();
        assertEquals(red.getPath(), stored(0).getImg_path());
        assertEquals(Color.RED, shownColor(memory, 0));

        // Storage is marked mounted before the camera is chosen, which writes to a file Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = choose(memory, 1, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", out.getScheme());
        // Writes a blue image at the output path before reporting success, as the camera would.
        png(new File(out.getPath()), Color.BLUE);
        shadowOf(memory).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(out.getPath(), stored(1).getImg_path());
        assertEquals(Color.BLUE, shownColor(memory, 1));
        // Row 0 keeps its album picture after row 1 changes.
        assertEquals(red.getPath(), stored(0).getImg_path());
    }

    /** Media store: an album Uri's DATA is its path; a scanned file (the camera's output) keeps its Uri. */
    public static class Media extends ContentProvider {
        /**
         * Answers any call with a file Uri for the path passed as arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Single-column cursor whose one row holds the Uri's path as DATA.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {u.getPath()});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MemoryActivity openOnTwo() {
        // Two entries written as single-quoted JSON: hand 0 and light 0 in the first, hand 1 and
        // light 1 in the second.
        SaveData.putStrListValue(ctx, "memorydata",
                Arrays.asList("{gear:'1.0',hand:0,light:0}", "{gear:'2.0',hand:1,light:1}"));
        return started(null);
    }

    /** Builds the memory screen from the intent main started (or with none). */
    private MemoryActivity started(MainActivity main) {
        // With no main, the memory screen is built with a null intent.
        started = main == null ? null : shadowOf(main).getNextStartedActivityForResult().intent;
        MemoryActivity memory = Robolectric.buildActivity(MemoryActivity.class, started).setup().get();
        // Idles so the list lays out its rows before tests read them.
        idle();
        return memory;
    }

    private MemoryBean stored(int i) {
        return new Gson().fromJson(SaveData.getStrListValue(ctx, "memorydata").get(i), MemoryBean.class);
    }

    /** Taps the main screen's memory button and then a button of its dialog. */
    private static void press(MainActivity main, int button) {
        click(main, R.id.main_memory);
        // In these tests POSITIVE opens the list and NEGATIVE saves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Taps a row's picture, chooses a dialog item; returns the intent started. */
    private static Intent choose(MemoryActivity memory, int row, int item) {
        // Taps the picture inside the row, which opens a two-item chooser.
        tap(row(memory, row).findViewById(R.id.memory_img));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the camera and item 1 the album.
        assertArrayEquals(new CharSequence[] {"Take photo", "Select from album"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(item);
        idle();
        // The chosen action is started for result; its intent is what receiveResult answers.
        return shadowOf(memory).getNextStartedActivityForResult().intent;
    }

    private static View row(MemoryActivity memory, int position) {
        // Offsets by one, so position 0 is the list's second child.
        return ((ListView) memory.findViewById(R.id.swipe)).getChildAt(position + 1);
    }

    private static List<String> texts(MemoryActivity memory) {
        List<String> texts = new ArrayList<>();
        ListView list = memory.findViewById(R.id.swipe);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.memory_text);
            // Children without a memory_text view are skipped.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    private static int shownColor(MemoryActivity memory, int position) {
        ImageView img = row(memory, position).findViewById(R.id.memory_img);
        // Colour of the shown bitmap's top-left pixel; the test images are a single pixel.
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static File png(File file, int color) throws Exception {
        // Creates the parent directory first so the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 1 x 1 bitmap of the given colour, saved as PNG at full quality.
            Bitmap.createBitmap(new int[] {color}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    private static void tap(View view) {
        touch(view, 0);
        idle();
    }

    /** Touches the view's centre through its window and lifts dx pixels sideways. */
    private static void touch(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, because the events go to the root view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN at the centre, then MOVE and UP dx pixels to the side, all with one timestamp.
            MotionEvent e = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? x : x + dx, y, 0);
            // Dispatched from the root so parents such as the list see the gesture and can treat
            // it as a swipe.
            view.getRootView().dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch.
            e.recycle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
