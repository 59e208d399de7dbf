/*
 * Settings screen where the user picks the default map source, toggles the map legend and tunes
 * the list of map point types shown through a FlyZoneAdapter. The point list is loaded once in
 * onCreate, either from the preferences cache or from a freshly built default list when nothing is
 * cached. That same list object is handed to the adapter. Radio button changes write straight into
 * the current User object, and adapter callbacks edit list entries in place, so nothing is saved
 * while the screen is open. Both the user and the list are persisted only in onStop.
 */
package com.fenvivio.dronebuddy.views.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.views.adapters.FlyZoneAdapter;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;
import com.fenvivio.dronebuddy.vo.MapPoints;

import java.util.ArrayList;

public class MapSourceFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, FlyZoneAdapter.FlyZoneInterface {
    private static final String TAG = "MapSourceFragment";

    private FlyZoneAdapter flyZoneAdapter;

    private RadioButton droneBuddyRadioBtn;
    private RadioButton dji;
    private RadioButton onRadioBtn;
    private RadioButton offRadioBtn;

    /**
     * Shared by the adapter and this fragment. The adapter reads it and the callbacks below mutate
     * its elements by position, so it must keep the order the adapter was built with.
     */
    private final ArrayList<MapPoints> mapPointsList = new ArrayList<>();

    /* ============================= LifeCycle ============================= */

    public static MapSourceFragment newInstance() {
        return new MapSourceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMapFilterList();
    }

    private void setupMapFilterList() {
        // Clearing first keeps the list equal to a single source; without it, a second call would
        // append a duplicate set of point types.
        mapPointsList.clear();
        ArrayList<MapPoints> cachedArray = PreferencesManager
                .newInstance(getActivity()).getMapPointsTypesList(false);

        // A null cache and an empty cached list are treated the same, and both fall back to the
        // newly created default list.
        if (cachedArray != null && !cachedArray.isEmpty()) {
            mapPointsList.addAll(cachedArray);
        } else {
            mapPointsList.addAll(MapBoxUtils.Companion.getNewCreatedMapPointsList());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_source, container, false);
        initUi(view);
        return view;
    }

    /* ============================= UI ============================= */

    private void initUi(View view) {
        getMainActivity().hideActionBar();
        setupBackButton(view);
        initView(view);
        // Listeners are attached before the defaults are checked, so the setChecked calls that
        // follow trigger onCheckedChanged at once and write the shown values back to the user.
        setOnCheckedChangeListener();
        initDefaultsRadioButtons();

        setupUpgradedViews(view);

        setupAdapter();
        setupRecyclerView(view);
        initBackgroundColor(view);
    }

    /**
     * =====================     View and Listener  =====================
     */
    private void initView(View view) {
        droneBuddyRadioBtn = view.findViewById(R.id.radio_drone_buddy);
        dji = view.findViewById(R.id.radio_dji);
        onRadioBtn = view.findViewById(R.id.rb_on);
        offRadioBtn = view.findViewById(R.id.rb_off);
    }

    private void setOnCheckedChangeListener() {
        droneBuddyRadioBtn.setOnCheckedChangeListener(this);
        dji.setOnCheckedChangeListener(this);
        onRadioBtn.setOnCheckedChangeListener(this);
        offRadioBtn.setOnCheckedChangeListener(this);
    }

    /**
     * Any map type other than TYPE_DJI selects the Drone Buddy button, and that button's listener
     * then stores TYPE_DRONE_BUDDY.
     */
    private void initDefaultsRadioButtons() {
        User user = UserManager.getInstance().getCurrentUser(getActivity());
        if (user.getDefaultMapType() == User.TYPE_DJI) {
            dji.setChecked(true);
        } else {
            droneBuddyRadioBtn.setChecked(true);
        }

        // Either branch checks a button whose listener stores the same boolean, so the legend
        // setting is written back unchanged.
        if (user.isShowMapLegend()) {
            onRadioBtn.setChecked(true);
        } else {
            offRadioBtn.setChecked(true);
        }
    }

    /**
     * Hides the ll_nfz_map_api_source row and the rg_nfz_map_api_source group when the user cached
     * in preferences is not upgraded; otherwise both keep their layout visibility.
     */
    private void setupUpgradedViews(View view) {
        if (!PreferencesManager
                .newInstance(requireActivity())
                .getCachedUser()
                .isUpgraded()
        ) {
            view.findViewById(R.id.ll_nfz_map_api_source).setVisibility(View.GONE);
            view.findViewById(R.id.rg_nfz_map_api_source).setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        // Passes this fragment as the callback target, so seek bar and checkbox changes arrive in
        // onSeekBarUpdates and onCheckedUpdates.
        flyZoneAdapter = new FlyZoneAdapter(mapPointsList, this);
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_fly_zone);
        recyclerView.setAdapter(flyZoneAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    private void initBackgroundColor(View view) {
        // The upgraded flag of the UserManager user picks the pro or normal color, which is
        // applied to the root view rather than to a layout inside it.
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            view.getRootView().setBackgroundColor
                    (backgroundColorPro());
        } else {
            view.getRootView().setBackgroundColor
                    (backgroundColorNormal());
        }
    }

    private void setupBackButton(View view) {
        ImageView btnBack = view.findViewById(R.id.iv_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * =====================      RadioButtons Action    =====================
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        User user = UserManager.getInstance().getCurrentUser(getActivity());
        // Unchecked events are ignored, so when selecting one button deselects another, only the
        // newly selected button writes a value.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_dji:
                    user.setDefaultMapType(User.TYPE_DJI);
                    break;
                case R.id.radio_drone_buddy:
                    user.setDefaultMapType(User.TYPE_DRONE_BUDDY);
                    break;
                case R.id.rb_on:
                    user.setShowMapLegend(true);
                    break;
                case R.id.rb_off:
                    user.setShowMapLegend(false);
                    break;
            }
        }
    }

    @Override
    public void onSeekBarUpdates(int position, double value) {
        // The position comes from the adapter and indexes mapPointsList directly, so an index
        // outside the list would throw. The value is stored as passed, with no unit conversion.
        mapPointsList.get(position).setDistanceMiles(value);
    }

    @Override
    public void onCheckedUpdates(int position, boolean isChecked) {
        // Marks the point type at that position as selected or not; the change stays in memory
        // until onStop.
        mapPointsList.get(position).setSelected(isChecked);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the user first, then caches the edited point list with the same false flag used
        // when reading it in setupMapFilterList, so the next onCreate loads these edits.
        UserManager.getInstance().saveCurrentUser(getActivity());
        PreferencesManager.newInstance(requireActivity()).cacheMapPointsTypesList(mapPointsList, false);
    }
}
