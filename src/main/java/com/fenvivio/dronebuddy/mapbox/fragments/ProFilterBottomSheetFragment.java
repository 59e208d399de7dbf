/*
 * Filter sheet that starts from an emptied filter list, caches its list through PreferencesManager
 * with the flag set to true, reports each checkbox change to the listener at once, and reports a
 * map type change when the sheet is dismissed with changeMapStyle set.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvivio.dronebuddy.managers.PreferencesManager;

public class ProFilterBottomSheetFragment extends FilterBottomSheetFragment {
    /**
     * The listener passed to newInstance. The host shows the sheet in its child fragment manager,
     * so a sheet that the system recreates without newInstance takes its parent fragment.
     */
    MapFiltersChangeListener changeListener;

    public static ProFilterBottomSheetFragment newInstance(MapFiltersChangeListener mapFiltersChangeListener) {
        ProFilterBottomSheetFragment mapFilterBottomSheetFragment = new ProFilterBottomSheetFragment();
        mapFilterBottomSheetFragment.changeListener = mapFiltersChangeListener;
        return mapFilterBottomSheetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (changeListener == null) {
            // When the sheet is recreated without newInstance, a parent that does not implement
            // the listener makes this cast throw, and with no parent fragment the listener stays
            // null.
            changeListener = (MapFiltersChangeListener) getParentFragment();
        }
    }

    @Override
    protected void setupMapFilterList() {
        mapPointsList.clear();
    }

    @Override
    protected void cacheMapPointsTypesList() {
        PreferencesManager.newInstance(requireActivity()).cacheMapPointsTypesList(mapPointsList, true);
    }

    @Override
    public void onMapPointTypeCheckedChange(int adapterPosition, boolean isChecked) {
        super.onMapPointTypeCheckedChange(adapterPosition, isChecked);
        // The listener is notified after the superclass has applied the change.
        changeListener.onFiltersChange();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The map type change is sent only once, when the sheet closes, and only if changeMapStyle
        // was set.
        if (changeMapStyle) {
            changeListener.onMapTypeChange();
        }
    }

    interface MapFiltersChangeListener {
        void onFiltersChange();
        void onMapTypeChange();
    }
}
