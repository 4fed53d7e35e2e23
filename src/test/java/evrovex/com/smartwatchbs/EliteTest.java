/*
 * Drives the elite screen through messages from the handheld. A compass screen is opened and fed
 * fixes and channels. An ALARM MOD_ELITE message names up to two channels for the screen's two
 * slots, and the tests read each slot's number, name, battery, stop sign, distance and age from
 * its views. Later messages update the slots, and a rotation or a trip to the tutorial must leave
 * the slots in a consistent state. ALARM MOD_COMPASS closes the screen and returns to the same
 * compass instance.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import evrovex.com.smartwatchbs.mod.compass.PlusEvoluteCompassView;
import evrovex.com.smartwatchbs.mod.elite.EliteEvoluteView;

/** The elite screen: two of the device's channels side by side. */
public class EliteTest extends AppTest {

    /**
     * Reassigned after a rotation, so the text and image helpers read the instance now shown.
     */
    private EliteEvoluteView elite;

    private String text(int id) {
        return ((TextView) elite.findViewById(id)).getText().toString();
    }

    private String image(int id) {
        // Gives the name of the drawable the view shows, compared below with names such as
        // bat_carica and dog_stop.
        return imageName(elite.findViewById(id));
    }

    private PlusEvoluteCompassView openCompass() throws Exception {
        PlusEvoluteCompassView compass = openCompass("VER_ELITE", PlusEvoluteCompassView.class);
        // Two handheld fixes 10 s apart in the fourth field, sent before any channel reports.
        handheld.send("LOC 44.0 11.0 300 1000000 8 6");
        handheld.send("LOC 44.0 11.0 300 1010000 8 6");
        // Channels 3 and 5 lie 0.0009 and 0.0018 degrees north of the handheld, about 100 m and
        // 200 m, while channel 8 lies to the east.
        handheld.send("CH 3 Fido 44.0009 11.0 300 1000000 2 true true true");
        handheld.send("CH 5 Rex 44.0018 11.0 300 1000000 2 true true true");
        handheld.send("CH 8 Ugo 44.0 11.002 300 1000000 3 true true true");
        TextView channel = compass.findViewById(R.id.plus_compass_numCh);
        // Waiting for CH3 on the compass lets the reports reach the app before the test goes on.
        idleUntil(() -> channel.getText().toString().equals("CH3"));
        return compass;
    }

    @Test
    public void showsTheAlarmsChannelsTakesTheirAlarmsAndClosesOnModCompass() throws Exception {
        PlusEvoluteCompassView compass = openCompass();
        // The two numbers fill the first and the second slot, in that order.
        handheld.send("ALARM MOD_ELITE 5 8");
        elite = follow(EliteEvoluteView.class);

        idleUntil(() -> text(R.id.elite_2_chNum_1).equals("CH5"));
        assertEquals("Rex", text(R.id.elite_2_NomeCh_1));
        assertEquals("CH8", text(R.id.elite_2_chNum_2));
        assertEquals("Ugo", text(R.id.elite_2_NomeCh_2));
        // Channel 8 was reported with 3 in its seventh field, shown as bat_carica.
        assertEquals("bat_carica", image(R.id.elite_2_batteriaCh_2));

        // a battery change, a stop alarm, then the link goes on
        handheld.send("CH 8 Ugo 44.0 11.002 300 1010000 1 true true true");
        // The same channel reported with 1 in that field turns the image to bat_media.
        idleUntil(() -> image(R.id.elite_2_batteriaCh_2).equals("bat_media"));
        handheld.send("ALARM AL_FERMA_SI 5");
        // The stop alarm names channel 5, so the first slot, which holds it, shows dog_stop.
        idleUntil(() -> image(R.id.elite_2_ferma_1).equals("dog_stop"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast has its own layout and carries the text in alarm_ferma_txt, formatted with the
        // channel number.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.alarm_ferma_txt);
        assertEquals(context.getString(R.string.cane_ferma, 5), message.getText().toString());
        handheld.send("LOC 44.0009 11.0 300 1020000 8 6");
        // The handheld moves to 44.0009 while channel 5 stays at 44.0018: 0.0009 degrees of
        // latitude at about 111 km per degree gives 100 m.
        idleUntil(() -> text(R.id.elite_2_distanza_1).equals("100 m"));

        handheld.send("ALARM MOD_COMPASS");
        idleUntil(elite::isFinishing);
        // back returns the screen below, which must be the very compass opened first, not a new
        // one.
        assertSame(compass, back());
    }

    @Test
    public void aRotationKeepsOneSetOfSlots() throws Exception {
        openCompass();
        handheld.send("ALARM MOD_ELITE 5 8");
        elite = follow(EliteEvoluteView.class);
        idleUntil(() -> text(R.id.elite_2_chNum_1).equals("CH5"));

        // recreate replaces the activity, so the field is read again from the top of the stack.
        screens.peek().recreate();
        elite = (EliteEvoluteView) screens.peek().get();
        // A single child in elite_fragment means the recreated screen did not add a second set of
        // slots on top of the restored one.
        assertEquals(1, ((ViewGroup) elite.findViewById(R.id.elite_fragment)).getChildCount());
        idleUntil(() -> text(R.id.elite_2_chNum_1).equals("CH5"));
        assertEquals("CH8", text(R.id.elite_2_chNum_2));
    }

    @Test
    public void aSlotClearedOnComingBackShowsNoneOfItsChannel() throws Exception {
        openCompass();
        // Only one channel is named, so the second slot starts empty.
        handheld.send("ALARM MOD_ELITE 5");
        elite = follow(EliteEvoluteView.class);
        // the second slot takes the next channel that reports
        handheld.send("CH 8 Ugo 44.0018 11.0 300 1010000 3 true true true");
        handheld.send("LOC 44.0 11.0 300 1020000 8 6");
        // Channel 8 is now at 44.0018 and the handheld at 44.0, which puts about 200 m in the
        // second slot.
        idleUntil(() -> text(R.id.elite_2_distanza_2).equals("200 m"));

        // back from the tutorial the screen shows the alarm's one channel again
        ((NavigationView) elite.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tutorial, 0);
        follow(TutorialActivity.class);
        assertSame(elite, back());
        // On coming back, the second slot is cleared because the alarm named one channel.
        assertEquals("", text(R.id.elite_2_chNum_2));
        handheld.send("LOC 44.0009 11.0 300 1030000 8 6");
        // A new fix still updates the first slot (44.0018 minus 44.0009 gives 100 m), while the
        // cleared slot's distance and age stay blank, so channel 8 is not shown again.
        idleUntil(() -> text(R.id.elite_2_distanza_1).equals("100 m"));
        assertEquals("", text(R.id.elite_2_distanza_2));
        assertEquals("", text(R.id.elite_2_timeage_2));
    }

    @Test
    public void withoutChannelsItTakesTheFirstTwoThatReport() throws Exception {
        openCompass();
        // With no channel named, both slots fill from the reports that follow.
        handheld.send("ALARM MOD_ELITE");
        elite = follow(EliteEvoluteView.class);

        handheld.send("CH 3 Fido 44.0009 11.0 300 1010000 2 true true true");
        idleUntil(() -> text(R.id.elite_2_chNum_1).equals("CH3"));
        // the empty slot waits too
        assertEquals(context.getString(R.string.attendere_satelliti), text(R.id.elite_2_distanza_2));
        // A second report from channel 3 must not take the second slot as well; the report from
        // channel 5 does.
        handheld.send("CH 3 Fido 44.0009 11.0 300 1020000 2 true true true");
        handheld.send("CH 5 Rex 44.0018 11.0 300 1010000 2 true true true");
        idleUntil(() -> text(R.id.elite_2_chNum_2).equals("CH5"));
        handheld.send("LOC 44.0 11.0 300 1020000 8 6");
        idleUntil(() -> text(R.id.elite_2_distanza_2).equals("200 m"));
        // Channel 3's last position, 44.0009, is 100 m from the handheld at 44.0, and channel 5 at
        // 44.0018 is 200 m away.
        assertEquals("100 m", text(R.id.elite_2_distanza_1));
    }
}
