/*
 * Covers a student's photo through a list dialog of camera, library and delete. The camera or
 * picker reply is fed back as an activity result, and the test then checks which photo keys the
 * server holds. chooseItem taps a dialog row, answer returns a result for the request the activity
 * last started for one, and pickedImage builds the picker's reply. tutorial looks for the one-time
 * overlay on the content view. After each simulated click or result the main looper is idled so
 * that posted work runs before the next step.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.showcase.ShowcaseView;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Job 15: student photos (camera, library, delete) and the one-time tutorial. */
public class StudentPhotosTest extends AppTest {

    /** Taps the item with this label in the list dialog shown last. */
    static void chooseItem(String label) {
        // Scans the adapter for a row whose text equals the label; the first match is clicked and
        // the method returns.
        ListView items = ((AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                // A null view is passed, so the click relies on position alone.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row matched, failing the test with the label it looked for.
        throw new AssertionError("no item " + label);
    }

    /** The camera or picker answers the request the activity started with this action. */
    static void answer(Activity activity, String action, Intent result) {
        // Takes the next activity started for a result, checks it used the expected action, and
        // replies with RESULT_OK and the given data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a real 40x30 JPEG into the cache directory so the app can decode the file: URI it
     * receives, as it would from a gallery pick.
     */
    static Intent pickedImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /**
     * Only direct children of the content view are checked; null means no tutorial overlay is
     * showing.
     */
    static ShowcaseView tutorial(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) return (ShowcaseView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void pickedAndTakenPhotosAreUploadedThenDeleted() throws Exception {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        Fragment students = MyHomeTest.openDrawerItem(main, 2);
        ListView list = students.getView().findViewById(R.id.listViewAllStudents);
        // The list holds two students; row 1 is Ali Yılmaz, whose photo key is S_1_101.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ali Yılmaz", ((StudentDetailInfo) list.getAdapter().getItem(1)).getStudentName());

        list.performItemClick(null, 1, 1);
        chooseItem(main.getString(R.string.library));
        answer(main, Intent.ACTION_GET_CONTENT, pickedImage());
        waitFor(() -> main.getString(R.string.upload_photo_success).equals(snackbarText(main)));
        synchronized (server.state()) {
            // The key set printing as "[S_1_101]" proves exactly one photo was stored, the picked
            // one.
            assertEquals("[S_1_101]", server.state().photos.keySet().toString());
        }

        // Camera permission is granted first, so choosing the camera goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        list.performItemClick(null, 0, 0);
        chooseItem(main.getString(R.string.camera));
        // The camera's reply carries a 20x20 thumbnail in the "data" extra rather than a file.
        answer(main, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Row 0's photo is stored under S_1_102.
        waitFor(() -> server.state().photos.containsKey("S_1_102"));

        list.performItemClick(null, 1, 1);
        chooseItem(main.getString(R.string.delete_photo));
        // Deleting row 1 removes only S_1_101, and row 0's photo stays.
        waitFor(() -> !server.state().photos.containsKey("S_1_101"));
        assertTrue(server.state().photos.containsKey("S_1_102"));
    }

    @Test
    public void tutorialShowsOnceAndOkayClosesIt() {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        MyHomeTest.openDrawerItem(main, 2);
        ShowcaseView tutorial = tutorial(main);
        // In the overlay's first child, child 0 is the title and child 2 the okay button.
        ViewGroup box = (ViewGroup) tutorial.getChildAt(0);
        assertEquals(main.getString(R.string.tutorial_title_students), ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.okay), ((TextView) box.getChildAt(2)).getText().toString());

        box.getChildAt(2).performClick();
        assertNull(tutorial(main));
        // Leaving for drawer item 0 and coming back shows that the tutorial is not shown again.
        MyHomeTest.openDrawerItem(main, 0);
        MyHomeTest.openDrawerItem(main, 2);
        assertNull(tutorial(main));
    }

    @Test
    public void uploadAnsweredAfterTheScreenWasLeftIsKept() throws Exception {
        MainFragmentActivity main = MyHomeTest.mainScreen(this, "05321112233", "1234");
        ListView list = MyHomeTest.openDrawerItem(main, 2).getView().findViewById(R.id.listViewAllStudents);
        // Inside the lock, the upload request is seen to reach /api/image and the screen is then
        // left, all before any reply is handled.
        synchronized (server.state()) {
            list.performItemClick(null, 1, 1);
            chooseItem(main.getString(R.string.library));
            answer(main, Intent.ACTION_GET_CONTENT, pickedImage());
            waitFor(() -> server.received("/api/image"));
            MyHomeTest.openDrawerItem(main, 0);
        }
        // The reply is handled only now, after the students screen is gone, and the photo must
        // still be stored.
        handleReplies();
        assertTrue(server.state().photos.containsKey("S_1_101"));
    }
}
