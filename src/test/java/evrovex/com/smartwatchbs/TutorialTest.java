/*
 * Opens the tutorial from the network list's drawer and checks its page flipper: four pages
 * starting at the first, an automatic flip after 5 s once the window is visible, and swipes that
 * move one page forward or back. A second test checks that the text size scales with the screen
 * width, as on the other screens.
 */
package evrovex.com.smartwatchbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import evrovex.com.smartwatchbs.utils.customview.MyViewFlipper;

public class TutorialTest extends AppTest {

    @Test
    public void opensFromTheDrawerAndFlipsEveryFiveSecondsAndOnASwipe() {
        WiFiActivity wifiActivity = open(WiFiActivity.class, new Intent());
        NavigationView nav = wifiActivity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_tutorial, 0);
        TutorialActivity tutorial = follow(TutorialActivity.class);

        MyViewFlipper pages = tutorial.findViewById(R.id.main_layout_1_viewswitcher_1);
        // Four pages, with the first shown on opening.
        assertEquals(4, pages.getChildCount());
        assertEquals(0, pages.getDisplayedChild());
        // the window manager shows the window: the flipper runs only while it is visible
        tutorial.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advancing the main looper's clock by 5 s fires one automatic flip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pages.getDisplayedChild());

        // a leftward swipe shows the next page, a rightward one the previous
        swipe(pages, 300, 100, 100, 110);
        // A swipe from x 300 to 100 is leftward and moves from page 1 to 2; the reverse swipe goes
        // back to 1.
        assertEquals(2, pages.getDisplayedChild());
        swipe(pages, 100, 100, 300, 110);
        assertEquals(1, pages.getDisplayedChild());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sizesItsTextInPixelsLikeTheOtherScreens() {
        WiFiActivity wifiActivity = open(WiFiActivity.class, new Intent());
        ((NavigationView) wifiActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tutorial, 0);
        TutorialActivity tutorial = follow(TutorialActivity.class);
        // 14 px of the 240x320 screen, times 1080 / 240 * 0.8
        assertEquals(50.4, ((TextView) tutorial.findViewById(R.id.main_sv_1_text_1)).getTextSize(), 0.01);
    }
}
