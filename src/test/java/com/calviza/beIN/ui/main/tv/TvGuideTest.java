/*
 * Robolectric tests open the TV guide, either by its tab or by a push action passed to signIn, and
 * read the two channel rows that StandIn serves. openTheGuide sets the shared fields guide and
 * channels, so every test calls it first. firstShow reads a text field of a channel row's first
 * programme. The tests check today's guide against the current hour, switch the day and the
 * category, and check that the push path starts on Today.
 */
package com.calviza.beIN.ui.main.tv;

import static com.calviza.beIN.ui.main.Steps.assertRows;
import static com.calviza.beIN.ui.main.Steps.item;
import static com.calviza.beIN.ui.main.Steps.shown;
import static com.calviza.beIN.ui.main.Steps.signIn;
import static com.calviza.beIN.ui.main.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.start.StandIn;
import com.calviza.beIN.ui.main.MainActivity;
import com.calviza.beIN.util.notifications.PushNotificationsActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;

/** TV guide: the TV guide tab by day, hour and category, and its push action, against the stand-in's guide. */
@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {
    private MainActivity main;
    private View guide;
    private RecyclerView channels;

    @Before
    public void standIn() {
        StandIn.ensureRunning();
        StandIn.reset();
    }

    private void openTheGuide(String pushAction) throws InterruptedException {
        main = signIn("sara", "sara1234", pushAction);
        // With a push action, signIn lands on the guide directly; without one, the TV tab has to
        // be tapped.
        if (pushAction == null)
            main.findViewById(R.id.tv_btn).performClick();
        guide = shown(main, TvGuideFragment.class).requireView();
        channels = guide.findViewById(R.id.chanales);
        // The channel list gets its adapter only once the guide data loads, so rows are counted
        // after that.
        waitFor(() -> channels.getAdapter() != null);
        assertRows(2, channels);
    }

    /** A text of the first programme that channel row shows. */
    private String firstShow(int row, int id) throws InterruptedException {
        RecyclerView shows = item(channels, row).findViewById(R.id.tv_guide_recyclerview);
        return ((TextView) item(shows, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void todaysGuideShowsTheSportsChannelsFromThisHourOn() throws Exception {
        openTheGuide(null);
        int hour = LocalTime.now().getHour();
        for (int row = 0; row < 2; row++) {
            String[] times = firstShow(row, R.id.time).split(" - ");  // "08:00 - 12:00"
            // An end of 00:00 means midnight and counts as 24, so a show ending at midnight passes
            // at any hour. For "08:00 - 12:00" at hour 10, the end of 12 is greater than 10.
            int end = times[1].equals("00:00") ? 24 : Integer.parseInt(times[1].substring(0, 2));
            assertTrue(times[0] + " - " + times[1] + " ends after " + hour, end > hour);
        }
    }

    @Test
    public void anotherDaysGuideByCategory() throws Exception {
        openTheGuide(null);
        RecyclerView times = guide.findViewById(R.id.times);
        // Picking the first time slot lists from 00:00, so each channel's first show is the day's
        // first, not the current hour's.
        item(times, 0).findViewById(R.id.time).performClick(); // from 00:00
        // a Friday has a guide of its own in the data; the days shown are today and the next six
        int day = 1;
        // day stops at the offset of the next Friday among days 1 to 6, so on a Tuesday it ends at
        // 3. If today is Friday, day reaches 7 and index 1, the next day, is used instead.
        while (day < 7 && LocalDate.now().plusDays(day).getDayOfWeek() != DayOfWeek.FRIDAY)
            day++;
        boolean friday = day < 7;
        RecyclerView.Adapter<?> todays = channels.getAdapter();
        item(guide.findViewById(R.id.days), friday ? day : 1).performClick();
        // Comparing adapter instances detects that the chosen day's data has replaced today's.
        waitFor(() -> channels.getAdapter() != todays);
        assertRows(2, channels);
        assertEquals("Classic matches", firstShow(0, R.id.msg));

        // second_btn switches the category, and the expected first film depends on whether the
        // chosen day is a Friday.
        guide.findViewById(R.id.second_btn).performClick();
        String movies = friday ? "Classic cinema" : "Late movie: The Long Night";
        // The lambda retries until the first row shows the expected title, since the adapter may
        // still hold the previous category. It wraps firstShow's InterruptedException because the
        // lambda does not declare it.
        assertEquals(movies, waitFor(() -> {
            try {
                String first = firstShow(0, R.id.msg);
                return first.equals(movies) ? first : null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals("Lullabies", firstShow(1, R.id.msg));
    }

    @Test
    public void theTvGuidePushOpensTheGuideAfterSignIn() throws Exception {
        openTheGuide(PushNotificationsActions.TvGuide);
        // The first entry of the day list is labelled Today.
        assertEquals("Today", ((TextView) item(guide.findViewById(R.id.days), 0).findViewById(R.id.day)).getText().toString());
    }
}
