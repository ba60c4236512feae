/*
 * Shows the bridges as colored markers on a map and ties marker taps to the shared info panel.
 * onViewCreated starts the MapView and checks Google Play services. When they are available, it
 * either downloads the bridges and merges them into the local database, or reads the database
 * directly, and then adds one marker per bridge. Each marker's title holds its bridge id, which is
 * how the click handlers and refreshStatuses find the matching Bridge in allBridges. Icons follow
 * Bridge.getStatus: green for open, yellow for soon to close, red for divorced, with a checked
 * variant for the marker that previousMarker and selectedBridge track.
 */
package ru.cynetro.bridge.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.cynetro.bridge.ChangeMarkerIcon;
import ru.cynetro.bridge.ChangeSlidingState;
import ru.cynetro.bridge.FillInfoAboutBridge;
import ru.cynetro.bridge.HideFabs;
import ru.cynetro.bridge.R;
import ru.cynetro.bridge.RefreshStatuses;
import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.RestClient;
import ru.cynetro.bridge.io.model.Bridge;
import ru.cynetro.bridge.io.model.Bridges;
import ru.cynetro.bridge.utils.PreferencesHelper;

public class MapFragment extends Fragment implements RefreshStatuses, ChangeMarkerIcon {

    /**
     * ListFragment's map button passes this value to changeFragment to request this fragment.
     */
    public static final int REQUEST_CODE = 2;
    private ChangeSlidingState callbackChangeSlidingState;
    private FillInfoAboutBridge callbackFillInfo;
    private HideFabs callbackHideFabs;
    private DbHelper dbHelper;
    /**
     * Camera target and zoom applied once, without animation, when the map is ready.
     */
    private static final LatLng SPB_BASE_LAT_LNG = new LatLng(59.9279986, 30.3543547);
    private static final int BASE_ZOOM = 11;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int ERROR_DIALOG_CODE = 1122;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Marker tapped most recently. Its icon goes back to the unchecked one when another marker or
     * the empty map is tapped, and the field stays set after a map tap.
     */
    private Marker previousMarker;
    /**
     * Bridge whose marker shows the checked icon, or null after a tap on the empty map.
     * refreshStatuses uses it to keep that marker checked and its panel current.
     */
    private Bridge selectedBridge;
    /**
     * Null until the markers are built from the database. It stays null if the download fails.
     */
    private Bridges allBridges;
    /**
     * One marker per bridge, in the order they were added. It is null before addMarkersOnMap runs.
     */
    private ArrayList<Marker> allMarkers;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement all three interfaces, or attaching fails with
        // ClassCastException.
        callbackChangeSlidingState = (ChangeSlidingState) activity;
        callbackFillInfo = (FillInfoAboutBridge) activity;
        callbackHideFabs = (HideFabs) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Maps must be initialized before CameraUpdateFactory or BitmapDescriptorFactory is used
        // below.
        MapsInitializer.initialize(getActivity());
        mapView = (MapView) view.findViewById(R.id.mapViewFragmentMap);
        // The MapView needs onCreate with the saved state before it can render.
        mapView.onCreate(savedInstanceState);

        // Необходимо для отображения карты при переходе с другого фрагмента
        mapView.onResume();

        //Генерация карты
        try {
            //Проверка инициализации карты
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any result other than SUCCESS, such as services that are missing or outdated, skips all
        // map setup, so map, markers and listeners all stay unset.
        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            //google play services недоступны. прячем кнопки и показываем диалог ошибки
            callbackHideFabs.hideFabs();
            GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), ERROR_DIALOG_CODE).show();
        } else {
            // getMap returns the map synchronously, so the camera can be moved right away.
            map = mapView.getMap();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(SPB_BASE_LAT_LNG, BASE_ZOOM));
            // The helper is kept in a field because the download callback uses it after this
            // method returns.
            dbHelper = new DbHelper(getActivity());
            // needToDownload chooses between a network refresh and reading the local database
            // alone.
            if (PreferencesHelper.needToDownload(getActivity())) {
                RestClient restClient = new RestClient();
                // Retrofit 1 delivers success or failure later on the main thread, so the map can
                // be touched there, and markers appear only once the response has been stored.
                restClient.getApiService().getBridges(new Callback<Bridges>() {
                    @Override
                    public void success(Bridges bridges, Response response) {
                        // An empty database gets the whole response inserted. Otherwise each
                        // bridge is updated one by one, and a favourite keeps its stored lead time,
                        // since the server sends neither.
                        if (dbHelper.getAllBridges().size() == 0) {
                            dbHelper.addBridges(bridges.objects);
                        } else {
                            // Gson builds each bridge from Bridge's field defaults, isInFavorites
                            // false and timeBeforeNotification 3. A favourite stored with 10, for
                            // example, goes back into updateBridge with 10, not 3.
                            for (Bridge bridge : bridges.objects) {
                                if (dbHelper.bridgeInFavorites(bridge.id)) {
                                    bridge.isInFavorites = true;
                                    bridge.timeBeforeNotification = dbHelper.getBridgeById(bridge.id).timeBeforeNotification;
                                }
                                dbHelper.updateBridge(bridge);
                            }
                        }

                        // Markers are built from a fresh database read rather than from the
                        // response, so the stored favourite data comes with them.
                        allBridges = new Bridges();
                        allBridges.objects = dbHelper.getAllBridges();
                        addMarkersOnMap(allBridges.objects);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure only a toast is shown. allBridges stays null and no markers
                        // are added. Once the user has left the map there is no activity to show it on.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Offline path: the same rebuild as after a successful download, from whatever the
                // database holds.
                allBridges = new Bridges();
                allBridges.objects = dbHelper.getAllBridges();
                addMarkersOnMap(allBridges.objects);
            }

            //Переопределяем слушатели кликов на карте
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    //По тычку в пустоту убираем информационную панель и возвращаем маркеру исходную иконку
                    selectedBridge = null;
                    callbackChangeSlidingState.changeSlidingState(ChangeSlidingState.PANEL_HIDDEN, true);
                    if (allBridges!=null && previousMarker != null) {
                        // addMarker stored the bridge id as the title, so parsing it back finds
                        // the Bridge.
                        Bridge previousBridge = allBridges.getBridgeById(Integer.parseInt(previousMarker.getTitle()));
                        setUncheckedMarkerIcon(previousBridge, previousMarker);
                    }
                }
            });

            //Переопределяем слушатели нажатий на маркеры
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    // The old marker is unchecked first. Tapping the same marker again unchecks it
                    // and then checks it again.
                    if (previousMarker != null) {
                        Bridge previousBridge = allBridges.getBridgeById(Integer.parseInt(previousMarker.getTitle()));
                        setUncheckedMarkerIcon(previousBridge, previousMarker);
                    }
                    // Looking the bridge up by title depends on allBridges having been set by one
                    // of the two loading paths.
                    selectedBridge = allBridges.getBridgeById(Integer.parseInt(marker.getTitle()));
                    previousMarker = marker;
                    setCheckedMarkerIcon(selectedBridge, marker);
                    // Сначала прячем панель, чтобы информация не мигала при переходе
                    callbackChangeSlidingState.changeSlidingState(ChangeSlidingState.PANEL_HIDDEN, false);
                    //Заполняем информацию о нужном мосте
                    callbackFillInfo.fillInfoLayout(selectedBridge);
                    //Показываем панель
                    callbackChangeSlidingState.changeSlidingState(ChangeSlidingState.PANEL_FROM_MAP, true);

                    // Returning true consumes the tap, so the map skips its default camera move
                    // and info window for this marker.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive each lifecycle event of the host. This repeats the onResume
        // call made in onViewCreated.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void addMarkersOnMap(ArrayList<Bridge> bridges) {
        // Starts the list that refreshStatuses walks.
        allMarkers = new ArrayList<>();
        for (int i = 0; i < bridges.size(); i++) {
            addMarker(bridges.get(i));
        }
    }

    private void addMarker(Bridge bridge) {
        // Any status outside the three constants falls back to the green icon.
        int status = bridge.getStatus();
        int iconId;
        switch (status) {
            case Bridge.BRIDGE_OPEN:
                iconId = R.drawable.green_bridge_shadow;
                break;
            case Bridge.BRIDGE_SOON_CLOSE:
                iconId = R.drawable.yellow_bridge_shadow;
                break;
            case Bridge.BRIDGE_DIVORCED:
                iconId = R.drawable.red_bridge_shadow;
                break;
            default:
                iconId = R.drawable.green_bridge_shadow;
                break;
        }

        // The title is the bridge id as text and is the only link from a marker back to its
        // Bridge. The snippet holds the status number, for example 2 for divorced.
        Marker marker = map.addMarker(new MarkerOptions().title("" + bridge.id)
                        .position(new LatLng(bridge.lat, bridge.lng))
                        .snippet("" + bridge.getStatus())
                        .icon(BitmapDescriptorFactory.fromResource(iconId))
        );
        allMarkers.add(marker);
    }

    @Override
    public void setUncheckedMarkerIcon(Bridge bridge, @Nullable Marker marker) {
        // With a null marker, the previously tapped marker is used instead and the selection is
        // cleared.
        if (marker == null) {
            if (previousMarker != null) {
                marker = previousMarker;
                selectedBridge = null;
            }
        }
        // Only the three known statuses set an icon. Any other value leaves the marker as it was.
        switch (bridge.getStatus()) {
            case Bridge.BRIDGE_OPEN:
                assert marker != null;
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green_bridge_shadow));
                break;
            case Bridge.BRIDGE_SOON_CLOSE:
                assert marker != null;
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_bridge_shadow));
                break;
            case Bridge.BRIDGE_DIVORCED:
                assert marker != null;
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red_bridge_shadow));
                break;
        }
    }

    @Override
    public void setCheckedMarkerIcon(Bridge bridge, Marker marker) {
        // Same mapping as the unchecked icons, using the checked drawables. An unknown status
        // leaves the icon unchanged.
        switch (bridge.getStatus()) {
            case Bridge.BRIDGE_OPEN:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checked_green_bridge));
                break;
            case Bridge.BRIDGE_SOON_CLOSE:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checked_yelow_bridge));
                break;
            case Bridge.BRIDGE_DIVORCED:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checked_red_bridge));
                break;
        }
    }

    @Override
    public void refreshStatuses() {
        // getStatus depends on the clock, so icons are recomputed on every call. Before the
        // markers are added (or when the download failed) there is nothing to refresh. Iteration
        // order does not matter.
        if (allMarkers == null) return;
        for (int i = allMarkers.size()- 1; i >=0 ; i--) {
            Marker marker = allMarkers.get(i);
            // getStatus is evaluated again for each bridge, against the current time, inside the
            // icon setters.
            Bridge currentBridge = allBridges.getBridgeById(Integer.parseInt(marker.getTitle()));
            // Ids are compared rather than object references. The selected bridge keeps its
            // checked icon, and its panel is refilled with the fresh status.
            if (selectedBridge!=null && currentBridge.id==selectedBridge.id) {
                setCheckedMarkerIcon(currentBridge, marker);
                callbackFillInfo.fillInfoLayout(currentBridge);
            } else {
                setUncheckedMarkerIcon(currentBridge, marker);
            }

        }
    }
}
