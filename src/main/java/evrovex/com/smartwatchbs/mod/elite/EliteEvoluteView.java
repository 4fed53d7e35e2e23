package evrovex.com.smartwatchbs.mod.elite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evrovex.com.smartwatchbs.LocaleHelper;
import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.TutorialActivity;
import evrovex.com.smartwatchbs.input.EliteInputListener;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.alarm.AlarmObserver;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.customview.AlarmFermaToast;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeObserver;
import evrovex.com.smartwatchbs.utils.param.ParametroChangeProcessor;

import com.google.android.material.navigation.NavigationView;
import com.model.Alarm;
import com.model.Comando;
import com.model.Parametro;
import com.model.Visualizzazione;

import java.util.Arrays;
import java.util.Locale;

/**
 * Activity for the elite screen. It picks a layout from the number of channels passed in, moves
 * between channels on swipes, and reacts to alarms while in the foreground.
 */
public class EliteEvoluteView extends AppCompatActivity implements EliteView,
        AlarmObserver,
        ParametroChangeObserver,
        NavigationView.OnNavigationItemSelectedListener {

    private View fragmentview;
    private LayoutInflater inflater; //this is needed for inflating xml layout

    /**@brief valore che indica il canale selezionato correntemente*/
    private int ch;
    private EliteInputListener mEliteInputListener;

    /**@brief layout che contiene l'informazione da visualizzare*/
    private LinearLayout layout;

    private DataContainer mDataContainer;

    /**@brief tipo di visualizzazione richiesta dall'utente
     *
     * può essere DUE TRE QUATTRO e SEI
     */
    private Visualizzazione visual;

    /**@brief canali dell'allarme MOD_ELITE, mostrati dal fragment*/
    private int[] canali;

    /**@brief elemento relativo al fragment 2*/
    private EliteFragment2 mFragment2;

    /**@brief elemento relativo al fragment 3*/
    private EliteFragment3 mFragment3;

    /** @brief attributo che implementa l'algoritmo di sorveglianza delle variazioni relative ai parametri locali e ai canali*/
    private ParametroChangeProcessor mParameterChangeProcessor;

    /**@brief attributo utilizzato per sapere quando ho un allarme in arrivo*/
    private AlarmProcessor mAlarmProcessor;

    private MenuItem en_EN;
    private MenuItem it_IT;
    private MenuItem tutorial;

    public EliteEvoluteView() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The window feature and fullscreen flags are set before super.onCreate and before any
        // content is added, since requestWindowFeature throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Log.i("ELITE VIEW", "OnCreate Inizio");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into the system content frame instead of calling setContentView, so the views
        // below are looked up in that frame.
        inflater.inflate(R.layout.elite_contenitor_layout, (ViewGroup)findViewById(android.R.id.content));
        fragmentview = findViewById(R.id.elite_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // A failure here is only logged, so creation carries on without clearing the title.
        try {
            getSupportActionBar().setTitle(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.elite_contenitor_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open_nav_menu, R.string.close_nav_menu);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // The intent must carry extras. A present "CH" must be an Integer. When it is missing, ch
        // is -1, so with non-negative keys the first ChUp picks the lowest channel.
        Object chObj=getIntent().getExtras().get("CH");
        if(chObj==null)
            ch=-1;
        else
            ch=(Integer)chObj;

        // "CANALI" must be an int[]: its length picks the layout (2, 3, 4 and 6 the matching one;
        // any other length, or no extra, falls back to DUE) and onResume hands its channels to
        // the fragment.
        Object visualObj = getIntent().getExtras().get("CANALI");
        if(visualObj==null) {
            visual = Visualizzazione.DUE;
        }
        else {
            int v[]=(int[])visualObj;
            canali=v;
            switch (v.length) {
                case 2:
                    visual=Visualizzazione.DUE;
                    break;
                case 3:
                    visual=Visualizzazione.TRE;
                    break;
                case 4:
                    visual=Visualizzazione.QUATTRO;
                    break;
                case 6:
                    visual=Visualizzazione.SEI;
                    break;
                default:
                    visual=Visualizzazione.DUE;
                    break;
            }
        }
        // A recreated activity (after a rotation) gets its fragment back from the fragment
        // manager, so it adds none.
        if(savedInstanceState==null)
            loadFragment(visual);
        else
            mFragment2=(EliteFragment2)getSupportFragmentManager().findFragmentByTag("FalcoMapFragment");
        // Observers are registered in onResume, not here, so nothing reaches this activity before
        // its first resume.
        mAlarmProcessor = AlarmProcessor.getIstance(this);
        mParameterChangeProcessor = ParametroChangeProcessor.getIstance();
        mEliteInputListener=new EliteInputListener(this);
        fragmentview.setOnTouchListener(mEliteInputListener);

        // The container's key set is the channel list that ChUp and ChDown step through.
        mDataContainer=DataContainer.getIstance(
                MySQliteLocLocHelper.getIstance(getApplicationContext()),
                MySQliteChLocHelper.getIstance(getApplicationContext()));

        // The items are kept so that onNavigationItemSelected can compare by identity.
        Menu menu=navigationView.getMenu();
        en_EN=menu.findItem(R.id.en_EN);
        it_IT=menu.findItem(R.id.it_IT);
        tutorial=menu.findItem(R.id.nav_tutorial);

        Log.i("FALCO MAP VIEW", "OnCreate Fine");
    }

    /**
     * Uses add, not replace, so each call puts another fragment into elite_fragment.
     */
    private void loadFragment(Visualizzazione v) {

        switch (v) {

            case DUE:
                mFragment2=new EliteFragment2();
                getSupportFragmentManager().beginTransaction().add(R.id.elite_fragment,mFragment2,"FalcoMapFragment").commit();
                break;
            case TRE:
                break;
            case QUATTRO:
                break;
            case SEI:
                break;
            default:
                getSupportFragmentManager().beginTransaction().add(R.id.elite_fragment,new EliteFragment2(),"EliteFragment2").commit();
                break;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the language chosen from the drawer, as on the other screens.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        // Any failure is only logged, and the selection is always reported as handled.
        try
        {
            if(menuItem == en_EN) {
                String lang= Locale.ENGLISH.getLanguage();
                LocaleHelper.setLocale(getApplicationContext(), lang);
                ((DrawerLayout) findViewById(R.id.elite_contenitor_layout)).closeDrawer(Gravity.START);
            }
            else if (menuItem == it_IT) {
                String lang= Locale.ITALIAN.getLanguage();
                LocaleHelper.setLocale(getApplicationContext(), lang);
                ((DrawerLayout) findViewById(R.id.elite_contenitor_layout)).closeDrawer(Gravity.START);
            }
            else if (menuItem == tutorial) {
                ((DrawerLayout) findViewById(R.id.elite_contenitor_layout)).closeDrawer(Gravity.START);
                startActivity(new Intent(EliteEvoluteView.this, TutorialActivity.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.elite_contenitor_layout);
        // Back closes an open drawer first; only with the drawer closed does back leave the
        // activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    /** @brief metodo utilizzato per cominciare a osservare i parametri locali e i canali*/
    @Override
    protected void onResume() {
        super.onResume();
        // This pairs with the removal in onPause, so alarms and parameter changes reach the
        // activity only while it is in the foreground.
        mAlarmProcessor.addObserver(this);
        mParameterChangeProcessor.addObserver(this);
        // The fragment's onCreate has set both slots to -1 by now.
        if(mFragment2!=null && canali!=null && canali.length>0)
            mFragment2.setCh(canali[0], canali.length>1 ? canali[1] : -1);
    }

    /** @brief metodo utilizzato per smettere di osservare i parametri locali e i canali*/
    @Override
    protected void onPause() {
        super.onPause();
        mAlarmProcessor.removeObserver(this);
        mParameterChangeProcessor.removeObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Selects the next higher channel, wrapping around to the lowest one
     */
    @Override
    public void ChUp() {
        // Picks the smallest key strictly greater than ch, wrapping to the lowest. With keys
        // {1,3,5}: ch 3 goes to 5, ch 5 goes to 1, ch -1 goes to 1. An empty key set leaves ch
        // unchanged.
        Integer keys[] = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if(keys.length<=0)
            return;
        Arrays.sort(keys);
        for(int i=0; i<keys.length; i++) {
            if(ch<keys[i]) {
                ch=keys[i];
                return;
            }
        }
        ch=keys[0];
        Log.d("FALCO MAP VIEW","CH: "+ch);
    }


    /**
     * Selects the next lower channel, wrapping around to the highest one
     */
    @Override
    public void ChDown() {
        // Picks the largest key strictly smaller than ch, wrapping to the highest. With keys
        // {1,3,5}: ch 3 goes to 1, ch 1 goes to 5, ch 4 goes to 3. An empty key set leaves ch
        // unchanged.
        Integer keys[] = mDataContainer.getKey().toArray(new Integer[mDataContainer.getKey().size()]);
        if(keys.length<=0)
            return;
        Arrays.sort(keys);
        for(int i=keys.length-1; i>=0 ; i--) {
            if(ch>keys[i]) {
                ch=keys[i];
                return;
            }
        }
        ch=keys[keys.length-1];
        Log.d("FALCO COMPASS VIEW","CH: "+ch);
    }

    @Override
    public void setCh(int ch) {
        // No range check; a value that is not a key still works as the start point for ChUp and
        // ChDown.
        this.ch=ch;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * Callback for changes of channel parameters; not handled here
     *
     * @param p    - parametro
     * @param ch1  - canale a cui si riferisce
     * @param data -value
     */
    @Override
    public void onParametroChangeCh(Parametro p, int ch1, Object data) {

    }

    /**
     * Callback for changes of local values; not handled here
     *
     * @param p    - parametro
     * @param data - i dati
     */
    @Override
    public void onParametroChangeLoc(Parametro p, Object data) {

    }

    @Override
    public void processAlarm(Alarm alarm) {

        // The alarm code decides the reaction, and codes that are not listed are ignored.
        switch (alarm.getC2()) {

            case CHANGE_CH:

                // Only the first channel is used, so the alarm's channel array must not be empty.
                setCh(alarm.getCh()[0]);
                break;

            case AL_FERMA_SI:
            case AL_FERMA_NO:
                // The link's thread calls here: the toast is shown on the UI thread.
                runOnUiThread(new PrintFermaToast(alarm));
                break;
            case MOD_COMPASS:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The stop or run message of the alarm's first channel, as the compass screens show it.
     */
    private class PrintFermaToast implements Runnable {
        private final Alarm alarm;

        public PrintFermaToast(Alarm a) {
            alarm = a;
        }

        @Override
        public void run() {
            boolean ferma = alarm.getC2() == Comando.AL_FERMA_SI;
            AlarmFermaToast myToast = new AlarmFermaToast(getApplicationContext());
            myToast.setImg(ferma ? R.drawable.dog_stop : R.drawable.dog_run);
            myToast.setMsg(String.format(getString(ferma ? R.string.cane_ferma : R.string.cane_run), alarm.getCh()[0]));
            Toast toast = new Toast(getApplicationContext());
            toast.setView(myToast.getView());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
