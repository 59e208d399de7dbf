package com.fenvivio.dronebuddy.mapbox.fragments;

import android.content.DialogInterface;

import com.fenvivio.dronebuddy.managers.PreferencesManager;

public class ProFilterBottomSheetFragment extends FilterBottomSheetFragment {
    /**
     * This is static, so every instance shares the most recent listener passed to newInstance. It
     * stays null until newInstance runs, and the callbacks below dereference it.
     */
    static MapFiltersChangeListener changeListener;

    public static ProFilterBottomSheetFragment newInstance(MapFiltersChangeListener mapFiltersChangeListener) {
        changeListener = mapFiltersChangeListener;
        ProFilterBottomSheetFragment mapFilterBottomSheetFragment = new ProFilterBottomSheetFragment();
        return mapFilterBottomSheetFragment;
    }

    @Override
    protected void setupMapFilterList() {
        // This override leaves the filter list empty instead of filling it.
        mapPointsList.clear();
    }

    @Override
    protected void cacheMapPointsTypesList() {
        PreferencesManager.newInstance(requireActivity()).cacheMapPointsTypesList(mapPointsList, true);
    }

    @Override
    public void onMapPointTypeCheckedChange(int adapterPosition, boolean isChecked) {
        super.onMapPointTypeCheckedChange(adapterPosition, isChecked);
        // The listener is notified after the superclass has handled the change.
        changeListener.onFiltersChange();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is only told about a map type change when the superclass flag is set.
        if (changeMapStyle) {
            changeListener.onMapTypeChange();
        }
    }

    interface MapFiltersChangeListener {
        void onFiltersChange();
        void onMapTypeChange();
    }
}
