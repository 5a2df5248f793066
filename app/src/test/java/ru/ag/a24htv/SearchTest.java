/*
 * Robolectric test of SearchActivity as the query text changes, without submitting it. A
 * one-letter query neither fills the program results nor sends a /search request, as the NETWORK
 * REQUEST log shows. A full word yields two programs, and the card at position 1 opens
 * ProgramActivity for its program. A query with no matches shows the empty view.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Search as the user types: channels found on the device, programs and videos from the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void typedTextFindsChannelsAndProgramsAndOpensACard() {
        AppHost.signIn("1000001", "111111");
        SearchActivity search = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));

        // The false argument leaves the query unsubmitted, so only the text-change handling runs.
        search.mSearchWidget.setQuery("Н", false);
        AppHost.idle();
        assertEquals(0, search.programs.size());
        // The log of network requests proves that no search was sent for a single letter.
        assertTrue(ShadowLog.getLogsForTag("NETWORK REQUEST").stream().noneMatch(l -> l.msg.contains("/search?")));

        search.mSearchWidget.setQuery("Новости", false);
        // The server answers asynchronously, so the test waits for exactly two programs.
        AppHost.waitFor("the results", () -> search.programs.size() == 2);
        assertEquals("Новости 24", search.programs.get(0).channels.get(0).name);
        ChannelPlayerTest.play("the program card", () -> search.searchResult.findViewHolderForAdapterPosition(1) != null);
        View card = search.searchResult.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppHost.describe(search).contains("Новости"));
        card.findViewById(R.id.container).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        // The card at position 1 is program 102, passed as the "program_id" extra.
        assertEquals(102, next.getIntExtra("program_id", 0));

        search.mSearchWidget.setQuery("Юпитер", false);
        AppHost.waitFor("nothing found", () -> search.emptySearch.getVisibility() == View.VISIBLE);
    }
}
