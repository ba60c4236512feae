/*
 * Shows every bridge stored in the local database as a scrolling list and passes taps to the
 * hosting activity through five callback interfaces. onViewCreated loads the bridges once, hides
 * the info panel and binds a BridgesAdapter with this fragment as its click and touch listener. A
 * tap on a plain ImageView inside a row marks that bridge as current and asks for the favorites
 * dialog. Any other tap fills the info panel and slides it up from the list. refreshList and
 * refreshStatuses redraw the rows from the same list object, without reading the database again.
 */
package ru.cynetro.bridge.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.cynetro.bridge.BridgesAdapter;
import ru.cynetro.bridge.ChangeFragment;
import ru.cynetro.bridge.ChangeSlidingState;
import ru.cynetro.bridge.FillInfoAboutBridge;
import ru.cynetro.bridge.R;
import ru.cynetro.bridge.RefreshListData;
import ru.cynetro.bridge.RefreshStatuses;
import ru.cynetro.bridge.SetCurrentBridge;
import ru.cynetro.bridge.ShowFavoritesDialog;
import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.model.Bridge;

public class ListFragment extends Fragment implements BridgesAdapter.ClickListener, RefreshListData, BridgesAdapter.TouchListener, RefreshStatuses {

    /**
     * Identifies this fragment. The map button passes MapFragment's counterpart to changeFragment.
     */
    public static final int REQUEST_CODE = 1;

    private ChangeFragment callbackChangeFragment;
    private FillInfoAboutBridge callbackFillInfo;
    private ChangeSlidingState callbackChangeSlidingState;
    private ShowFavoritesDialog callbackShowDialog;
    private SetCurrentBridge callbackSetCurrentBridge;
    /**
     * Last bridge tapped in the list, or null until the first tap. refreshStatuses refills the
     * panel with it.
     */
    private Bridge selectedBridge;
    private RecyclerView.LayoutManager layoutmanagerBridgesList;
    private BridgesAdapter adapterBridgesList;
    private RecyclerView recyclerviewBridgesList;
    private ArrayList<Bridge> allBridges;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement all five interfaces, or one of these casts throws
        // ClassCastException while attaching.
        callbackChangeFragment = (ChangeFragment) activity;
        callbackFillInfo = (FillInfoAboutBridge) activity;
        callbackChangeSlidingState = (ChangeSlidingState) activity;
        callbackShowDialog = (ShowFavoritesDialog) activity;
        callbackSetCurrentBridge = (SetCurrentBridge) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageViewMap = (ImageView) view.findViewById(R.id.imageViewListFragmentMap);
        ImageView imageViewInfo = (ImageView) view.findViewById(R.id.imageViewListFragmentInfo);
        //Выставляем слушателей нажатий на кнопку с картой
        imageViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAlpha(0.6f);
                // Dimmed as press feedback before handing over to the map.
                callbackChangeFragment.changeFragment(MapFragment.REQUEST_CODE);
            }
        });

        //Выставляем слушателей нажатий на кнопку инфы
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                startActivity(intent);
            }
        });
        //Настраиваем работу RecyclerView
        recyclerviewBridgesList = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes need no relayout of the list itself.
        recyclerviewBridgesList.setHasFixedSize(true);
        layoutmanagerBridgesList = new LinearLayoutManager(getActivity());
        recyclerviewBridgesList.setLayoutManager(layoutmanagerBridgesList);

        //Загрузка данных в список из базы
        DbHelper dbHelper = new DbHelper(getActivity());
        // The list is read only here. refreshList just notifies the adapter and does not reload
        // anything from the database.
        allBridges = dbHelper.getAllBridges();
        // The helper is closed right after the read, because only the returned list is kept.
        dbHelper.close();

        //Меняем состояние панели
        callbackChangeSlidingState.changeSlidingState(ChangeSlidingState.PANEL_HIDDEN, false);
        //Генерация адаптера для списка
        adapterBridgesList = new BridgesAdapter(allBridges);
        //Добавляем слушателя нажатий
        adapterBridgesList.setClickListener(this);
        adapterBridgesList.setTouchListener(this);
        //Цепляем адаптер к списку
        recyclerviewBridgesList.setAdapter(adapterBridgesList);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void itemClicked(View view, int position) {
        selectedBridge = adapterBridgesList.getItem(position);
        // The test is for the exact class. Only a plain ImageView counts as the favorites control,
        // while a subclass such as ImageButton, or any other view, opens the info panel.
        if (view.getClass().equals(ImageView.class)) {
            callbackSetCurrentBridge.setCurrentBridge(selectedBridge);
            callbackShowDialog.showDialog();
        } else {
            // The panel is filled before it is shown, so it appears with this bridge's data.
            callbackFillInfo.fillInfoLayout(selectedBridge);
            callbackChangeSlidingState.changeSlidingState(ChangeSlidingState.PANEL_FROM_LIST, true);
        }
    }

    @Override
    public void refreshList() {
        dataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false for every event and does nothing with the touch.
        return false;
    }

    @Override
    public void refreshStatuses() {
        // Bridge.getStatus depends on the clock, so the panel for the last tapped bridge is
        // refilled before the rows are redrawn.
        callbackFillInfo.fillInfoLayout(selectedBridge);
        refreshList();
    }

    @UiThread
    protected void dataSetChanged() {
        // notifyDataSetChanged must run on the main thread, as the UiThread annotation marks.
        adapterBridgesList.notifyDataSetChanged();
    }
}
