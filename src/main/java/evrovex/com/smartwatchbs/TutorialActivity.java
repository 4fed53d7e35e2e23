/*
 * Runs a fullscreen tutorial screen: a flipper that cycles four inflated pages every five seconds,
 * inside a navigation drawer whose two menu items switch the app language through LocaleHelper.
 * attachBaseContext wraps the base context with LocaleHelper.onAttach before onCreate builds the
 * views, and onCreate must run before showNext, showPrevious or the drawer callbacks, since they
 * use the flipper and the menu items it stores.
 */
package evrovex.com.smartwatchbs;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import evrovex.com.smartwatchbs.utils.ViewUtils;
import evrovex.com.smartwatchbs.utils.customview.MyViewFlipper;
import evrovex.com.smartwatchbs.utils.customview.Switchable;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

public
class TutorialActivity extends AppCompatActivity implements Switchable, NavigationView.OnNavigationItemSelectedListener {

    private MyViewFlipper mMainViewFlipper;
    private LinearLayout layout;
    private TextView header;
    private MenuItem en_EN,it_IT;
    private LayoutInflater inflater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate adds any content; requesting
        // them later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into the content frame with it as parent attaches the layout directly, in
        // place of setContentView.
        ViewGroup v= findViewById(android.R.id.content);
        inflater.inflate(R.layout.activity_tutorial_contenitor, v);
        header = findViewById(R.id.main_layout_header_text);
        // The size is in pixels, so whatever ViewUtils returns for 14 is used unscaled.
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(14));
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        try{
            // Any exception here, such as a missing action bar, is printed and ignored so onCreate
            // can continue.
            getSupportActionBar().setTitle(null);
        }catch(Exception e){e.printStackTrace();}
        DrawerLayout drawer = findViewById(R.id.activity_tutorial_contenitor);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);


        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours.
        navigationView.setItemIconTintList(null);

        Menu menu = navigationView.getMenu();
        // Both items are kept so onNavigationItemSelected can match the clicked item by reference.
        en_EN = menu.findItem(R.id.en_EN);
        it_IT = menu.findItem(R.id.it_IT);

        layout = findViewById(R.id.main_layout_1);
        mMainViewFlipper = findViewById(R.id.main_layout_1_viewswitcher_1);
        loadFlipperViews(mMainViewFlipper);
        // With auto start on, the flipper begins cycling once attached to the window, showing each
        // page for 5000 ms.
        mMainViewFlipper.setFlipInterval(5000);
        mMainViewFlipper.setAutoStart(true);


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }


    /**
     * Adds the four pages in order, so page 1 shows first; each is inflated with no parent, then
     * attached by addView.
     */
    private void loadFlipperViews(ViewFlipper v){
        LayoutInflater  inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.main_sv_1, null);
        TextView text = layout.findViewById(R.id.main_sv_1_text_1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(14));
        v.addView(layout);

        layout = inflater.inflate(R.layout.main_sv_2, null);
        text= layout.findViewById(R.id.main_sv_2_text_1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(14));
        v.addView(layout);

        layout = inflater.inflate(R.layout.main_sv_3, null);
        text = layout.findViewById(R.id.main_sv_3_text_1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(14));
        v.addView(layout);

        layout = inflater.inflate(R.layout.main_sv_4, null);
        text = layout.findViewById(R.id.main_sv_4_text_1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(14));
        v.addView(layout);

    }




    @Override
    public void showNext() {
        mMainViewFlipper.showNext();
    }

    @Override
    public void showPrevious() {
        mMainViewFlipper.showPrevious();

    }



    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = null;
        try{
        // Items other than these two do nothing but are still reported as handled.
        if (item == en_EN) {
            LocaleHelper.setLocale(getApplicationContext(), Locale.ENGLISH.getLanguage());
            drawer = findViewById(R.id.activity_tutorial_contenitor);
            drawer.closeDrawer(Gravity.START);
        } else if (item == it_IT) {
            LocaleHelper.setLocale(getApplicationContext(), Locale.ITALIAN.getLanguage());
            drawer = findViewById(R.id.activity_tutorial_contenitor);
            drawer.closeDrawer(Gravity.START);
        }}catch(Exception e){e.printStackTrace();}
        // Returning true marks the item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.activity_tutorial_contenitor);
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

}
