/*
 * Drives the wizard in ViewPagerActivity: pick a student, then mark a morning absence from the
 * today page or from the date list. Absences are checked in the server's state under the student's
 * first route, keyed by day. main is kept between openWizard calls, so one test can open the
 * wizard twice from the same main screen. wizardController is kept so a test can recreate the
 * wizard as on a rotation. saved waits for and checks the confirmation snackbar that every save
 * shows.
 */
package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;

import stubserver.State;

/** Job 11: the "won't use the bus" wizard (ViewPagerActivity). */
public class WizardTest extends AppTest {

    /**
     * Created on the first openWizard call in a test and reused by later calls.
     */
    private MainFragmentActivity main;
    /**
     * Holds the wizard opened most recently; recreate and get act on it.
     */
    private ActivityController<ViewPagerActivity> wizardController;

    private ViewPagerActivity openWizard() {
        if (main == null) {
            // Only the first call logs in and starts the main screen from the intent login fired.
            main = start(MainFragmentActivity.class, waitForStarted(login("05321112233", "1234"), MainFragmentActivity.class));
        }
        click(main.getWindow().getDecorView(), R.id.goState);
        // setup takes the wizard through create, start and resume, using the intent the goState
        // button fired.
        wizardController = Robolectric.buildActivity(ViewPagerActivity.class, waitForStarted(main, ViewPagerActivity.class)).setup();
        return wizardController.get();
    }

    /** Taps the student's row on the first page. */
    private static void pickStudent(ViewPagerActivity wizard, String name) {
        // Clicks every row whose name matches, with no early exit, passing a freshly built row
        // view for each.
        ListView list = wizard.fragmentStudentList.getView().findViewById(R.id.studentListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StudentDetailInfo) list.getAdapter().getItem(i)).getStudentName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Picking a student moves the pager from page 0 to page 1.
        waitFor(() -> wizard.viewPager.getCurrentItem() == 1);
    }

    /** On the date list page: ticks tomorrow, goes on and saves the check page's morning. */
    private static void saveTomorrowsMorning(ViewPagerActivity wizard) {
        ListView days = wizard.fragmentDateList.getView().findViewById(R.id.dateListView);
        // Row 1 of the date list is tomorrow.
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        click(wizard.getWindow().getDecorView(), R.id.next);
        click(wizard.fragmentStudentCheck.getView(), R.id.morning);
        saved(wizard);
    }

    private static void saved(ViewPagerActivity wizard) {
        // A snackbar with any text ends the wait, so a different message fails the assert at once
        // instead of timing out.
        waitFor(() -> snackbarText(wizard) != null);
        assertEquals("İşleminiz kaydedildi", snackbarText(wizard));
    }

    /** Ali's morning route's absence flag for the day. */
    private boolean absent(LocalDate day) {
        // Reads the parent's first student's first route; a day with no entry counts as not
        // absent.
        synchronized (server.state()) {
            return server.state().parent("05321112233").students.get(0).routes.get(0).absent
                    .getOrDefault(day.format(State.DAY), false);
        }
    }

    @Test
    public void morningTileSavesTheAbsenceAndTurnsGray() {
        ViewPagerActivity wizard = openWizard();
        pickStudent(wizard, "Ali Yılmaz");
        click(wizard.fragmentTodayNotGo.getView(), R.id.morning);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        saved(wizard);
        // From 18:00 the morning tile applies to tomorrow: at 18:30 the day checked is today plus
        // one, at 17:59 it is today.
        boolean evening = LocalTime.now().getHour() >= 18;
        assertTrue(absent(LocalDate.now().plusDays(evening ? 1 : 0)));

        ViewPagerActivity again = openWizard();
        pickStudent(again, "Ali Yılmaz");
        View morning = again.fragmentTodayNotGo.getView().findViewById(R.id.morning);
        // A saved absence shows as a gray tile, labelled with the matching cancel text.
        assertEquals(R.drawable.button_background_gray, shadowOf(morning.getBackground()).getCreatedFromResId());
        assertEquals(again.getString(evening ? R.string.morning_tomorrow_cancel : R.string.morning_cancel),
                ((TextView) morning.findViewById(R.id.textMorning)).getText().toString());
    }

    @Test
    public void dateListSendsTheTickedDayOnceAfterThePageIsRebuilt() {
        ViewPagerActivity wizard = openWizard();
        View buttons = wizard.getWindow().getDecorView();
        pickStudent(wizard, "Ali Yılmaz");
        // Next, back, back returns to the student page, so picking again builds the date page a
        // second time.
        click(buttons, R.id.next);
        click(buttons, R.id.back);
        click(buttons, R.id.back);
        pickStudent(wizard, "Ali Yılmaz");
        click(buttons, R.id.next);
        saveTomorrowsMorning(wizard);
        // Only the ticked day is sent: tomorrow is absent and today is not.
        assertTrue(absent(LocalDate.now().plusDays(1)));
        assertFalse(absent(LocalDate.now()));
    }

    @Test
    public void rotatedWizardStartsAgainAndSavedPagesCloseOnlyTheirOwnScreen() {
        ViewPagerActivity wizard = openWizard();
        pickStudent(wizard, "Ali Yılmaz");
        click(wizard.fragmentTodayNotGo.getView(), R.id.morning);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        saved(wizard);
        // Rotated within the second before the saved page closes the screen.
        wizardController.recreate();
        // Running one second of delayed tasks lets the saved page's close fire after the recreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The recreated activity is a new instance and must be fetched again from the controller.
        wizard = wizardController.get();
        pickStudent(wizard, "Ali Yılmaz");
        click(wizard.getWindow().getDecorView(), R.id.next);
        saveTomorrowsMorning(wizard);
        wizardController.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delayed close from either save must not finish the recreated screen.
        assertFalse(wizardController.get().isFinishing());
    }
}
