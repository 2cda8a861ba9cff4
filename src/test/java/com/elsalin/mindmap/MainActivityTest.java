/*
 * Drives MainActivity through Robolectric on the main looper and checks what each of its controls
 * does: the outline shown at start, editing, undo, dragging, saving a PNG behind the storage
 * permission, the manual, the radius dialog, the rewarded videos and the banner cover. Each test
 * starts its own activity with launch, and click and edit idle the looper after acting so posted
 * work has run before any assertion. Results are read back through saveFile and loadFile, the
 * single RewardedVideoAd that MobileAds hands out, and the toasts and dialogs Robolectric records.
 */
package com.elsalin.mindmap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** Starts the app and lets the banner load. */
    private static MainActivity launch() {
        // setup takes the activity through create, start and resume. Idling for one second then
        // runs the banner's onAdLoaded, which AdView posts 1000 ms after loadAd.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        // idle runs whatever the click posted to the main looper, such as toasts or a dialog
        // dismissal, before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the view itself
     * before its children in order, or null when none matches. edit relies on this order to reach
     * the dialog's first Button.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        // The instanceof test in the loop condition ends the loop at once for leaf views, so the
        // casts only run on groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Types the outline in the edit dialog and taps its done button, the dialog's first button. */
    private static void edit(MainActivity activity, String outline) {
        click(activity.findViewById(R.id.toggleButton1000));
        // Button 1000 is expected to open the edit dialog, which getLatestDialog returns as the
        // newest dialog shown.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class).setText(outline);
        click(find(dialog, Button.class));
    }

    @Test
    public void startDrawsTheExampleOrTheSavedOutline() throws Exception {
        MainActivity activity = launch();
        // With no saved outline, the root takes the first line of the example string resource.
        assertEquals(activity.getString(R.string.example).split("\n")[0], activity.mazeview.root.content);

        // Longer than one 1024-byte read, with characters of three bytes.
        StringBuilder outline = new StringBuilder("心智圖");
        // Each branch line takes about 9 to 11 bytes in UTF-8, so 300 of them run to roughly 3000
        // bytes. A three-byte character can then straddle a read boundary.
        for (int i = 0; i < 300; i++)
            outline.append("\n 分支").append(i);
        activity.saveFile("心智圖.txt", outline.toString());
        // A second launch reads the saved file back. The outline must come back whole, with the
        // first line as root and one child for each of the 300 branch lines.
        Maze maze = launch().mazeview;
        assertEquals(outline.toString(), maze.content);
        assertEquals("心智圖", maze.root.content);
        assertEquals(300, maze.root.child.size());
    }

    @Test
    public void editSavesTheOutlineAndRebuildsTheMap() throws Exception {
        MainActivity activity = launch();
        edit(activity, "plan\n step");
        // This is the same file the start reads, so the edited outline is what the next launch
        // shows.
        assertEquals("plan\n step", activity.loadFile("心智圖.txt"));
        assertEquals("plan", activity.mazeview.root.content);
        assertEquals("step", activity.mazeview.root.child.get(0).content);
        // After done, the success toast is shown and the edit dialog is no longer showing.
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void undoGoesBackOneEditAndRecentresTheMap() {
        MainActivity activity = launch();
        Maze maze = activity.mazeview;
        String example = maze.content;
        // A nonzero shift makes the recentring visible: undo with no edit behind it leaves the
        // content unchanged but sets both shifts back to 0.
        maze.shift_x = 30;
        maze.shift_y = 40;
        click(activity.findViewById(R.id.toggleButton1001));
        assertEquals(example, maze.content);
        assertEquals(0, maze.shift_x, 0);
        assertEquals(0, maze.shift_y, 0);

        // After one edit, one undo restores both the example text and the tree built from it.
        edit(activity, "plan");
        click(activity.findViewById(R.id.toggleButton1001));
        assertEquals(example, maze.content);
        assertEquals(example.split("\n")[0], maze.root.content);
    }

    @Test
    public void dragShiftsTheMapByTheFingersTravel() {
        MainActivity activity = launch();
        // Down at (100, 300), then moves to (130, 340) and (150, 320). The move steps, 30 + 20 and
        // 40 − 20, add up to 50 and 20, the travel since ACTION_DOWN.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 340, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 320, 0));
        assertEquals(50, activity.mazeview.shift_x, 0);
        assertEquals(20, activity.mazeview.shift_y, 0);
    }

    @Test
    public void saveWritesAPngOfTheWholeMapOnlyWithThePermission() throws Exception {
        MainActivity activity = launch();
        // The downloads directory must start empty, since the later count of exactly one file
        // rests on it.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        click(activity.findViewById(R.id.toggleButton1005));
        // Without the permission, the first click requests WRITE_EXTERNAL_STORAGE, and the test
        // answers that request by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.access), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An interrupted request returns no result.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.access), ShadowToast.getTextOfLatestToast());
        // Neither the denial nor the empty result writes any file.
        assertEquals(0, downloads.list().length);

        // Once the permission is granted, the same button writes the image at once, with no new
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.toggleButton1005));
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        byte[] file = Files.readAllBytes(saved[0].toPath());
        // Decoding the bytes shows the file is a readable bitmap before its size is checked.
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        // radius 400 times the example's depth 3, times 2
        assertEquals(2400, png.getWidth());
        assertEquals(2400, png.getHeight());
    }

    @Test
    public void manualShowsTheManualAndTheLetter() {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.toggleButton1006));
        // contains checks that both the manual and letter strings appear in the message, without
        // fixing their order or separator.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.contains(activity.getString(R.string.manual)));
        assertTrue(message.contains(activity.getString(R.string.letter)));
    }

    /**
     * Opens the radius dialog with button 1007, types into its first EditText and confirms with
     * the positive button.
     */
    private static void enterRadius(MainActivity activity, String radius) {
        click(activity.findViewById(R.id.toggleButton1007));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(radius);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void radiusTakesANumberAndIgnoresAnEmptyEntry() {
        MainActivity activity = launch();
        enterRadius(activity, "");
        // An empty entry keeps the default radius of 400 and shows no toast at all.
        assertEquals(400, activity.mazeview.radius, 0);
        assertNull(ShadowToast.getLatestToast());

        enterRadius(activity, "250");
        assertEquals(250, activity.mazeview.radius, 0);
        // The toast appends the float 250f, so it reads as the sel string followed by 250.0.
        assertEquals(activity.getString(R.string.sel) + 250f, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRewardButtonShowsTheLoadedVideo() {
        MainActivity activity = launch();
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(activity);
        // MobileAds returns one shared video, so it is reloaded before each button. Since show
        // clears loaded, isLoaded turning false proves that each button showed it.
        for (int id : new int[]{R.id.toggleButton1002, R.id.toggleButton1003, R.id.toggleButton1004}) {
            // The video's loadAd sets loaded and calls onRewardedVideoAdLoaded immediately, so no
            // idling is needed here.
            activity.loadRewardedVideoAd();
            assertTrue(video.isLoaded());
            click(activity.findViewById(id));
            assertFalse(video.isLoaded());
        }
    }

    @Test
    public void aBannerClickCoversTheBannerUntilTomorrow() throws Exception {
        MainActivity activity = launch();
        View banner = activity.findViewById(R.id.adView);
        View cover = activity.findViewById(R.id.adProtect);
        // The cover's layout height is expected to equal the banner's measured 100 pixels, so it
        // hides the banner fully.
        assertEquals(100, banner.getHeight());
        assertEquals(100, cover.getLayoutParams().height);
        assertEquals(View.GONE, cover.getVisibility());

        // A banner click calls onAdLeftApplication. The activity is expected to show the cover and
        // store tomorrow's date in dates.txt as yyyy_MM_dd.
        click(banner);
        assertEquals(View.VISIBLE, cover.getVisibility());
        SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 1);
        assertEquals(day.format(date.getTime()), activity.loadFile("dates.txt"));
        // A fresh launch reads that stored date and keeps the cover on while the date lies ahead.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adProtect).getVisibility());

        date.add(Calendar.DATE, -1);
        // With today's date stored instead, the next launch hides the cover again.
        activity.saveFile("dates.txt", day.format(date.getTime()));
        assertEquals(View.GONE, launch().findViewById(R.id.adProtect).getVisibility());
    }
}
