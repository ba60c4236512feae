/*
 * Switches the container between a list and a map fragment and drives a sliding info panel over
 * them, whose yFraction is 1 when hidden and 0 when shown. The fragments call back through the
 * implemented interfaces. setCurrentBridge must come before showDialog, which acts on that bridge,
 * and fillInfoLayout fills the panel before changeSlidingState slides it up. While the activity is
 * resumed, a handler runnable asks the current fragment to refresh its statuses once a minute. An
 * intent carrying a bridge id, at start or later, is held until onResume, which loads that bridge
 * from the database and opens its panel.
 */
package ru.cynetro.bridge.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ru.cynetro.bridge.ChangeFragment;
import ru.cynetro.bridge.ChangeMarkerIcon;
import ru.cynetro.bridge.ChangeSlidingState;
import ru.cynetro.bridge.FillInfoAboutBridge;
import ru.cynetro.bridge.HideFabs;
import ru.cynetro.bridge.R;
import ru.cynetro.bridge.RefreshListData;
import ru.cynetro.bridge.RefreshStatuses;
import ru.cynetro.bridge.SetCurrentBridge;
import ru.cynetro.bridge.ShowFavoritesDialog;
import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.utils.PreferencesHelper;
import ru.cynetro.bridge.utils.SlidingUpLinearLayout;
import ru.cynetro.bridge.utils.notifications.ShowNotification;

/**
 * Hosts the list (index 1) and the map (index 2), the sliding info panel and the map's buttons,
 * and answers the fragments' callbacks.
 */
public class MainActivity extends AppCompatActivity implements ChangeFragment, FillInfoAboutBridge,
        ChangeSlidingState, ShowFavoritesDialog, SetCurrentBridge, HideFabs {

    /**
     * Intent extra with the id of the bridge to open; when it is absent the value is -1, which
     * shows nothing.
     */
    public static final String EXTRA_BRIDGE_ID = "bridgeId";
    /**
     * One minute between status refreshes, in milliseconds.
     */
    private static final long REFRESH_PERIOD = 60 * 1000;
    private static final long SLIDE_DURATION = 300;

    /**
     * Replaced on every changeFragment; callbacks test it with instanceof, since only some
     * fragments take refreshes or marker icons.
     */
    private Fragment currentFragment;
    private SlidingUpLinearLayout slidingPanel;
    private TextView textViewPanelName;
    private TextView textViewPanelTime;
    private TextView textViewPanelDescription;
    private View fabList;
    private View fabInfo;
    /** The bridge whose bell was tapped. */
    private Bridge currentBridge;
    /** The bridge shown in the panel. */
    private Bridge panelBridge;
    /**
     * Which way the panel was opened, or PANEL_HIDDEN; onBackPressed reads it to choose between
     * closing the panel and leaving.
     */
    private int panelState = PANEL_HIDDEN;
    /** The bridge that a tapped notification asks for, shown on resume; -1 for none. */
    private int bridgeIdToShow = -1;

    /**
     * A main-looper handler, so the refresh runs on the UI thread that owns the fragment's views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statusRefresher = new Runnable() {
        @Override
        public void run() {
            if (currentFragment instanceof RefreshStatuses) {
                ((RefreshStatuses) currentFragment).refreshStatuses();
            }
            // Reposts itself, so refreshes repeat each minute until onPause removes it.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        slidingPanel = (SlidingUpLinearLayout) findViewById(R.id.slidingPanel);
        textViewPanelName = (TextView) findViewById(R.id.textViewPanelName);
        textViewPanelTime = (TextView) findViewById(R.id.textViewPanelTime);
        textViewPanelDescription = (TextView) findViewById(R.id.textViewPanelDescription);
        fabList = findViewById(R.id.imageViewMainFabList);
        fabInfo = findViewById(R.id.imageViewMainFabInfo);

        // A map-only button that goes back to the list.
        fabList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(ListFragment.REQUEST_CODE);
            }
        });
        fabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });

        // The first run opens the map, whose fragment downloads the bridges.
        if (PreferencesHelper.firstRun(this)) {
            changeFragment(MapFragment.REQUEST_CODE);
        } else {
            changeFragment(ListFragment.REQUEST_CODE);
        }
        // Only recorded here; onResume shows it after changeFragment has hidden the panel.
        bridgeIdToShow = getIntent().getIntExtra(EXTRA_BRIDGE_ID, -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        // Read while paused; the onResume that follows opens this bridge.
        bridgeIdToShow = intent.getIntExtra(EXTRA_BRIDGE_ID, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown here, after the fragment has set up its view and hidden the panel.
        if (bridgeIdToShow != -1) {
            // A short-lived helper, closed right after the one lookup.
            DbHelper dbHelper = new DbHelper(this);
            Bridge bridge = dbHelper.getBridgeById(bridgeIdToShow);
            dbHelper.close();
            // Cleared before showing, so later resumes leave the panel alone.
            bridgeIdToShow = -1;
            fillInfoLayout(bridge);
            // Marked as opened from the list even over the map, so a back press closes it without
            // touching a marker icon.
            changeSlidingState(PANEL_FROM_LIST, true);
        }
        // The first refresh comes a full minute after resume; onPause cancels it, so none run in
        // the background.
        handler.postDelayed(statusRefresher, REFRESH_PERIOD);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(statusRefresher);
    }

    @Override
    public void onBackPressed() {
        // Nothing is open, so back does the default, which finishes the activity.
        if (panelState == PANEL_HIDDEN) {
            super.onBackPressed();
            return;
        }
        // A panel opened from the map gives its marker the unchecked icon back.
        if (panelState == PANEL_FROM_MAP && currentFragment instanceof ChangeMarkerIcon) {
            ((ChangeMarkerIcon) currentFragment).setUncheckedMarkerIcon(panelBridge, null);
        }
        // Here back only closes the panel; a second press leaves.
        changeSlidingState(PANEL_HIDDEN, true);
    }

    @Override
    public void changeFragment(int index) {
        // Any index other than the map's code gives the list.
        boolean map = index == MapFragment.REQUEST_CODE;
        currentFragment = map ? new MapFragment() : new ListFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        // The list and info buttons show only over the map.
        fabList.setVisibility(map ? View.VISIBLE : View.GONE);
        fabInfo.setVisibility(map ? View.VISIBLE : View.GONE);
        // Each new fragment starts with the panel closed, snapped there without animation.
        changeSlidingState(PANEL_HIDDEN, false);
    }

    @Override
    public void fillInfoLayout(Bridge bridge) {
        // A null bridge leaves the panel text and panelBridge as they were.
        if (bridge == null) {
            return;
        }
        // Remembered so onBackPressed can give this bridge's marker its unchecked icon.
        panelBridge = bridge;
        textViewPanelName.setText(bridge.getName());
        textViewPanelTime.setText(bridge.getDivorceTimes());
        textViewPanelDescription.setText(bridge.getDescription());
    }

    /**
     * PANEL_FROM_LIST and PANEL_FROM_MAP show the panel, PANEL_HIDDEN hides it.
     */
    @Override
    public void changeSlidingState(int state, boolean animate) {
        panelState = state;
        float yFraction = state == PANEL_HIDDEN ? 1f : 0f;
        if (animate) {
            // ObjectAnimator calls the view's setYFraction by the property name, moving from the
            // current fraction to the target over 300 ms.
            ObjectAnimator.ofFloat(slidingPanel, "yFraction", yFraction).setDuration(SLIDE_DURATION).start();
        } else {
            slidingPanel.setYFraction(yFraction);
        }
    }

    @Override
    public void setCurrentBridge(Bridge bridge) {
        // Stored until showDialog acts on it.
        currentBridge = bridge;
    }

    /**
     * A favourite is removed with its alarms; any other bridge gets a choice of lead time, and
     * is stored as favourite with one alarm a divorce.
     */
    @Override
    public void showDialog() {
        // Captured once, so the dialog listener updates this bridge even if another bell is tapped
        // meanwhile.
        final Bridge bridge = currentBridge;
        if (bridge.isInFavorites) {
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.deleteBridgeFromFavorites(bridge.id);
            dbHelper.close();
            new ShowNotification().cancelAlarm(this, bridge);
            // Cleared on the in-memory object too, so the refreshed list shows it as not
            // favourite.
            bridge.isInFavorites = false;
            refreshList();
            return;
        }
        // The stored lead time is preselected; a single tap on any item commits, with no OK
        // button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.notify_before)
                .setSingleChoiceItems(R.array.string_values_time_list,
                        PreferencesHelper.getTimeToNotification(this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item index is saved as the next default and as this bridge's
                                // lead time, e.g. MINUTES_15.
                                PreferencesHelper.setTimeToNotification(MainActivity.this, which);
                                bridge.timeBeforeNotification = which;
                                bridge.isInFavorites = true;
                                DbHelper dbHelper = new DbHelper(MainActivity.this);
                                // Written before the alarms are set; updateBridge stores the
                                // favourite flag and the lead time.
                                dbHelper.updateBridge(bridge);
                                dbHelper.close();
                                new ShowNotification().createAlarm(MainActivity.this, bridge);
                                refreshList();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    @Override
    public void hideFabs() {
        fabList.setVisibility(View.GONE);
        fabInfo.setVisibility(View.GONE);
    }

    private void refreshList() {
        // Fragments without the interface are left alone.
        if (currentFragment instanceof RefreshListData) {
            ((RefreshListData) currentFragment).refreshList();
        }
    }
}
