/*
 * Static helpers, exposed to Java through @JvmStatic, for the Mapbox map screens: default
 * no-fly-zone entries, the style URL for the saved preference, the location puck, a dropped
 * marker, and distances in miles. The marker is one source-and-layer pair. initDroppedMarker must
 * add it to a loaded style before showMarkerLayer moves and reveals it or hideMarkerLayer hides
 * it. Those two do nothing when the style or layer is missing.
 */
package com.fenvivio.dronebuddy.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.fenvivio.dronebuddy.R
import com.fenvivio.dronebuddy.managers.PreferencesManager
import com.fenvivio.dronebuddy.vo.MapCircleDistanceDefault
import com.fenvivio.dronebuddy.vo.MapPoints
import com.fenvivio.dronebuddy.vo.MapPointsType
import com.fenvivio.dronebuddy.vo.MapStyle
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * No instance is needed; every helper sits in the companion object.
 */
class MapBoxUtils {

    companion object {
        private const val METERS_PER_MILE = 1609.344
        private const val DROPPED_MARKER_ICON_ID = "dropped_marker_icon"
        private const val DROPPED_MARKER_SOURCE_ID = "dropped_marker_source"
        private const val DROPPED_MARKER_LAYER_ID = "dropped_marker_layer"

        /**
         * One selected entry per no-fly-zone type at its default distance, rounded to a tenth of a
         * mile, e.g. 16093 m gives 10.0. Editor-selected sites belong to the where-to-fly map.
         */
        @JvmStatic
        fun getNewCreatedMapPointsList(): ArrayList<MapPoints> {
            val list = ArrayList<MapPoints>()
            for (type in MapPointsType.values()) {
                if (type == MapPointsType.editor_selected) continue
                // Metres to miles, kept to one decimal with Math.round and a division by 10.0, so
                // the division is not integer. For example, 5000 m is 3.1069 mi, times 10 is
                // 31.07, which rounds to 31, giving 3.1.
                val miles = Math.round(MapCircleDistanceDefault.getCircleDistance(type) / METERS_PER_MILE * 10) / 10.0
                list.add(MapPoints(type, miles, true))
            }
            return list
        }

        @JvmStatic
        fun getMapStyle(context: Context): String {
            // The saved ordinal indexes MapStyle.values(), so an out-of-range ordinal throws and
            // reordering the enum changes which style a saved value picks. The when has no else,
            // so a new MapStyle constant will not compile until it gets a URL here.
            return when (MapStyle.values()[PreferencesManager.newInstance(context).mapStyleOrdinal]) {
                MapStyle.STANDARD -> "mapbox://styles/mapbox/streets-v11"
                MapStyle.SATELLITE -> "mapbox://styles/mapbox/satellite-v9"
                MapStyle.OUTDOORS -> "mapbox://styles/mapbox/outdoors-v11"
            }
        }

        /**
         * Always activates the component; it is shown only when a location permission is granted.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun enableLocationComponent(mapboxMap: MapboxMap, context: Context, style: Style) {
            val locationComponent = mapboxMap.locationComponent
            // Activation must come before isLocationComponentEnabled is set. It needs no
            // permission, which is why it runs unconditionally.
            locationComponent.activateLocationComponent(
                LocationComponentActivationOptions.builder(context, style).build()
            )
            // Either fine or coarse permission is enough to show the puck.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                locationComponent.isLocationComponentEnabled = true
            }
        }

        /**
         * Adds the hidden marker layer that showMarkerLayer moves and shows. Call once per loaded
         * style.
         */
        @JvmStatic
        fun initDroppedMarker(context: Context, style: Style) {
            // The !! throws if the spot_icon drawable cannot be loaded.
            style.addImage(DROPPED_MARKER_ICON_ID, ContextCompat.getDrawable(context, R.drawable.spot_icon)!!)
            // The source starts empty, so the layer draws nothing until showMarkerLayer gives it a
            // geometry.
            style.addSource(GeoJsonSource(DROPPED_MARKER_SOURCE_ID))
            style.addLayer(
                SymbolLayer(DROPPED_MARKER_LAYER_ID, DROPPED_MARKER_SOURCE_ID).withProperties(
                    PropertyFactory.iconImage(DROPPED_MARKER_ICON_ID),
                    PropertyFactory.visibility(Property.NONE)
                )
            )
        }

        @JvmStatic
        fun showMarkerLayer(mapboxMap: MapboxMap, point: LatLng) {
            // Returns quietly when the style has not finished loading.
            val style = mapboxMap.style ?: return
            (style.getSource(DROPPED_MARKER_SOURCE_ID) as? GeoJsonSource)
                ?.setGeoJson(Point.fromLngLat(point.longitude, point.latitude))
            style.getLayer(DROPPED_MARKER_LAYER_ID)?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        }

        @JvmStatic
        fun hideMarkerLayer(mapboxMap: MapboxMap) {
            // The safe calls turn a missing style or layer into a no-op.
            mapboxMap.style?.getLayer(DROPPED_MARKER_LAYER_ID)?.setProperties(PropertyFactory.visibility(Property.NONE))
        }

        /**
         * The distance from location to point in miles, e.g. "3.2 mi". Null when the location is
         * unknown.
         */
        @JvmStatic
        fun getFeatureDistance(activity: Activity, point: LatLng, location: Location?): String? {
            if (location == null) return null
            val results = FloatArray(1)
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(location.latitude, location.longitude, point.latitude, point.longitude, results)
            // Metres over 1609.344 give miles; for example, 5150 m is about 3.2 mi. The number of
            // digits comes from the string resource.
            return activity.getString(R.string.feature_distance_miles, results[0] / METERS_PER_MILE)
        }
    }
}
