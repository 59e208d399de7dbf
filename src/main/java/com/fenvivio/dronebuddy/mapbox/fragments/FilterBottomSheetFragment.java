/*
 * A bottom-sheet dialog where the user picks one map style (standard, satellite or outdoors) and
 * switches map point types on or off. On create it loads the point-type list from preferences, or
 * builds a default list if none is stored. The view then marks the saved style and binds the list
 * to an adapter that reports each check change back here. It also tints the backgrounds by whether
 * the current user is upgraded. Each style tap or type toggle is saved to preferences at once and
 * sets a flag. On dismiss, those flags decide which refresh, if any, the host MapDemoActivity is
 * asked to run.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.mapbox.activities.MapDemoActivity;
import com.fenvivio.dronebuddy.mapbox.adapter.MapPointsTypesAdapter;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapStyle;

import java.util.ArrayList;

public class FilterBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, MapPointsTypesAdapter.OnMapPointTypeCheckedChange {
    private View view;
    /**
     * The adapter holds this same list, so an adapter position indexes straight into it. Check
     * changes change its items in place. It is final and only cleared and refilled, so the
     * adapter's reference never goes stale.
     */
    protected final ArrayList<MapPoints> mapPointsList = new ArrayList<>();

    /**
     * Set by any style tap and read only in onDismiss. A style change wins over a layer change
     * there, so only one refresh call is ever made.
     */
    protected boolean changeMapStyle = false;

    /**
     * Set by any point-type toggle. onDismiss acts on it only when changeMapStyle is still false.
     */
    private boolean changeLayerVisibilities = false;

    private MapPointsTypesAdapter mapPointsTypesAdapter;

    public static FilterBottomSheetFragment newInstance() {
        return new FilterBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMapFilterList();
    }

    /**
     * Clearing first keeps a repeated call from duplicating entries. A null or empty stored list
     * falls back to the default list, so the sheet always has types to show.
     */
    protected void setupMapFilterList() {
        mapPointsList.clear();
        ArrayList<MapPoints> mapTypesList = PreferencesManager.newInstance(getActivity()).getMapPointsTypesList(false);
        if (mapTypesList != null && !mapTypesList.isEmpty()) {
            mapPointsList.addAll(mapTypesList);
        } else {
            mapPointsList.addAll(MapBoxUtils.getNewCreatedMapPointsList());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because every helper called from initUi finds its children through it.
        // This is why initUi has to run after the inflate.
        view = inflater.inflate(R.layout.bottom_sheet_fragment_filter, container, false);
        initUi();
        return view;
    }

    private void initUi() {
        setupMapStyleSelected();
        // setupAdapter must run before setupRecycleView, since the RecyclerView takes the adapter
        // field as it stands. Swapping the two would bind a null adapter.
        setupAdapter();
        setupRecycleView();
        initBackgroundColor();
        setupOnClickListener();
    }

    private void setupMapStyleSelected() {
        // Any stored ordinal that matches neither SATELLITE nor OUTDOORS falls through to
        // standard, including STANDARD itself and any unknown value.
        int ordinalMapType = PreferencesManager.newInstance(requireActivity()).getMapStyleOrdinal();
        if (ordinalMapType == MapStyle.SATELLITE.ordinal()) {
            selectSatelliteStyle();
        } else if (ordinalMapType == MapStyle.OUTDOORS.ordinal()) {
            selectOutdoorStyle();
        } else {
            selectStandardStyle();
        }
    }

    private void setupAdapter() {
        mapPointsTypesAdapter = new MapPointsTypesAdapter(mapPointsList, this);
    }

    private void setupRecycleView() {
        RecyclerView rvMapPointsType = view.findViewById(R.id.rv_map_points_type);
        rvMapPointsType.setAdapter(mapPointsTypesAdapter);
        rvMapPointsType.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    /**
     * Each select method sets exactly one of the three style rows as selected and clears the other
     * two, so exactly one row shows as chosen.
     */
    private void selectStandardStyle() {
        view.findViewById(R.id.ll_standard).setSelected(true);
        view.findViewById(R.id.ll_satellite).setSelected(false);
        view.findViewById(R.id.ll_outdoor).setSelected(false);
    }

    private void selectSatelliteStyle() {
        view.findViewById(R.id.ll_standard).setSelected(false);
        view.findViewById(R.id.ll_satellite).setSelected(true);
        view.findViewById(R.id.ll_outdoor).setSelected(false);
    }

    private void selectOutdoorStyle() {
        view.findViewById(R.id.ll_standard).setSelected(false);
        view.findViewById(R.id.ll_satellite).setSelected(false);
        view.findViewById(R.id.ll_outdoor).setSelected(true);
    }

    private void initBackgroundColor() {
        // Upgraded users get backgroundColorPro and all others get backgroundColorNormal. The
        // colour goes on the root view and all three style rows. Both getters are public, so a
        // subclass can swap the palette without touching this method.
        if (UserManager.getInstance().getCurrentUser(requireActivity()).isUpgraded()) {
            view.getRootView().setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorPro())));
            view.findViewById(R.id.ll_standard).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorPro())));
            view.findViewById(R.id.ll_satellite).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorPro())));
            view.findViewById(R.id.ll_outdoor).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorPro())));
        } else {
            view.getRootView().setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorNormal())));
            view.findViewById(R.id.ll_standard).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorNormal())));
            view.findViewById(R.id.ll_satellite).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorNormal())));
            view.findViewById(R.id.ll_outdoor).setBackgroundColor((UiUtils.getColor(requireContext(), backgroundColorNormal())));
        }
    }

    private void setupOnClickListener() {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.ll_standard).setOnClickListener(this);
        view.findViewById(R.id.ll_satellite).setOnClickListener(this);
        view.findViewById(R.id.ll_outdoor).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fullyExpandedBottomSheet();
    }

    /**
     * The listener is set on the dialog before it is shown, because the Material sheet container
     * only exists once the dialog is showing. The sheet is then stretched to full height and
     * expanded. Its peek height is set to the screen height, so even the collapsed state fills the
     * screen.
     */
    private void fullyExpandedBottomSheet() {
        if (getDialog() != null) {
            getDialog().setOnShowListener(dialog -> {
                BottomSheetDialog bsd = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = bsd.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    // Re-setting the same params object makes the container apply the changed
                    // height.
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setPeekHeight(UiUtils.getScreenHeight());
                }
            });
        }
    }

    /**
     * Tapping a style row saves its ordinal first and then moves the selection. Tapping the row
     * that is already selected still sets changeMapStyle, so the host restyles on dismiss anyway.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else if (view.getId() == R.id.ll_standard) {
            cacheSelectedMapStyle(MapStyle.STANDARD.ordinal());
            selectStandardStyle();
        } else if (view.getId() == R.id.ll_satellite) {
            cacheSelectedMapStyle(MapStyle.SATELLITE.ordinal());
            selectSatelliteStyle();
        } else if (view.getId() == R.id.ll_outdoor) {
            cacheSelectedMapStyle(MapStyle.OUTDOORS.ordinal());
            selectOutdoorStyle();
        }
    }

    private void cacheSelectedMapStyle(int mapStyle) {
        changeMapStyle = true;
        PreferencesManager.newInstance(requireActivity()).cacheMapStyleOrdinal(mapStyle);
    }

    @Override
    public void onMapPointTypeCheckedChange(int position, boolean isChecked) {
        // Each toggle re-saves the whole list, not just the changed item. If the sheet is closed
        // without dismiss reaching the host, the stored state is still current.
        mapPointsList.get(position).setSelected(isChecked);
        changeLayerVisibilities = true;
        cacheMapPointsTypesList();
    }

    protected void cacheMapPointsTypesList() {
        PreferencesManager.newInstance(requireActivity()).cacheMapPointsTypesList(mapPointsList, false);
    }

    /**
     * A colour resource id, not a colour value. initBackgroundColor resolves it through
     * UiUtils.getColor.
     */
    public int backgroundColorNormal() {
        return R.color.background_dark_navy;
    }

    public int backgroundColorPro() {
        return R.color.defaultBackgroundPro;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Preferences are already saved by now. The flags only decide the host notification. A
        // host that is not MapDemoActivity gets no call and must re-read preferences itself.
        if (getActivity() instanceof MapDemoActivity) {
            if (changeMapStyle) {
                ((MapDemoActivity) getActivity()).updateApplyingMapStyleFilter();
            } else if (changeLayerVisibilities) {
                ((MapDemoActivity) getActivity()).updateApplyingLayerVisibilitiesFilter();
            }
        }
        super.onDismiss(dialog);
    }
}
