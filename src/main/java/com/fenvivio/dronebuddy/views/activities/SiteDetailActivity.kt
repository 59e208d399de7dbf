/*
 * Shows one flying site, passed in as a serialized SubmitSite, with its name, description,
 * optional link, photo, type labels, coordinates and address, plus a small non-interactive Mapbox
 * map centred on it with a pin. The map is set up asynchronously: onCreate starts it, onMapReady
 * loads the style, and the style callback creates the marker manager, moves the camera, turns on
 * the user-location layer and adds the pin. The lifecycle overrides forward each event to the
 * MapView. Favorite state comes from the "fav" intent extra or, when that extra is absent, from
 * the signed-in user's Firestore "favorite" subcollection. Toggling it writes that subcollection
 * and adjusts the site's favoriteNum in "FlyingSites".
 */
package com.fenvivio.dronebuddy.views.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.donkingliang.labels.LabelsView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.fenvivio.dronebuddy.R
import com.fenvivio.dronebuddy.models.SubmitSite
import com.fenvivio.dronebuddy.utils.UiUtils
import com.fenvivio.dronebuddy.utils.Utils
import com.luck.picture.lib.utils.ToastUtils
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager

/**
 * The activity is its own map-ready callback, the pin's position listener and the long-click
 * handler for the coordinates text.
 */
class SiteDetailActivity : BaseSingleActivity(), OnMapReadyCallback,
    MarkerView.OnPositionUpdateListener, View.OnLongClickListener {

    private lateinit var nameTV: TextView
    private lateinit var descTV: TextView
    private lateinit var siteUrlTV: TextView
    private lateinit var photoIV: ImageView
    private lateinit var typeLabelsView: LabelsView
    private lateinit var coordinatorTV: TextView
    private var mapboxMap: MapboxMap? = null

    private lateinit var location: LatLng
    private lateinit var mapView: MapView
    private lateinit var markerViewManager: MarkerViewManager
    /**
     * Pin size in pixels, from 40dp in onCreate. It sets the pin view's width and height and the
     * anchor offset in onUpdate.
     */
    private var markerWidth: Int = 0
    private lateinit var addressTV: TextView

    private lateinit var submitSite: SubmitSite

    private lateinit var auth: FirebaseAuth
    private lateinit var user: FirebaseUser
    private lateinit var db: FirebaseFirestore
    /**
     * Whether the site is in the user's favorites. It picks the button icon and the branch onFav
     * takes.
     */
    private var fav = false
    private var address: String? = null

    private lateinit var favButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flying_site)
        // The cast throws if the extra is missing or is not a SubmitSite. Latitude and longtitude
        // must be non-null for the next line.
        submitSite = intent.getSerializableExtra(SITE_DETAIL_KEY) as SubmitSite
        fav = intent.getBooleanExtra("fav", false)
        location = LatLng(submitSite.latitude!!, submitSite.longtitude!!)
        address = submitSite.address
        markerWidth = UiUtils.dip2px(this, 40f)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        // A signed-in user is required; a null currentUser throws here.
        user = auth.currentUser!!

        nameTV = findViewById(R.id.siteName)
        descTV = findViewById(R.id.siteDesc)
        siteUrlTV = findViewById(R.id.siteUrl)
        photoIV = findViewById(R.id.photo)
        typeLabelsView = findViewById(R.id.type)
        coordinatorTV = findViewById(R.id.coordinator)
        addressTV = findViewById(R.id.address)
        favButton = findViewById(R.id.fav)
        findViewById<View>(R.id.fav).setOnClickListener {
            onFav()
        }
        findViewById<View>(R.id.share).setOnClickListener {
            onShare()
        }
        findViewById<View>(R.id.nav).setOnClickListener {
            Utils.openMapsApp(this, LatLng(submitSite.latitude!!, submitSite.longtitude!!))
        }


        mapView = findViewById(R.id.map_view)
        // The MapView needs onCreate before getMapAsync. onMapReady arrives later, so nothing
        // after this line can use the map.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        nameTV.text = submitSite.name
        descTV.text = submitSite.site_info

        if (!TextUtils.isEmpty(submitSite.site_url)) {
            siteUrlTV.text = submitSite.site_url
        } else {
            findViewById<View>(R.id.siteUrlLayout).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(submitSite.img_url)) {
            Glide.with(this).load(submitSite.img_url).into(photoIV)
            photoIV.setOnClickListener {
                ImagePreview.getInstance().setContext(this).setIndex(0)
                    .setImageList(arrayOf(submitSite.img_url).toMutableList()).start()
            }

        } else {
            photoIV.visibility = View.GONE
        }

        // types is a ", "-joined string. For example "Park, Beach, " splits into ["Park", "Beach",
        // ""], and dropLastWhile removes the trailing empty entry, leaving two labels.
        val items = submitSite.types!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }
        typeLabelsView.setLabels(items)
        // Every label index is selected, so all of the site's types are shown as selected.
        val selects = ArrayList<Int>()
        for (i in items.indices) {
            selects.add(i)
        }
        typeLabelsView.setSelects(selects)

        coordinatorTV.text = "${submitSite.latitude}, ${submitSite.longtitude}"
        coordinatorTV.setOnLongClickListener(this)
        if (!TextUtils.isEmpty(submitSite.address)) {
            addressTV.text = submitSite.address
        } else {
            addressTV.visibility = View.GONE
        }

        // hasExtra checks only for presence, so an explicit false from the caller also skips the
        // query. The button is drawn now from the current value and drawn again when the query
        // returns.
        if (!intent.hasExtra("fav")) fetchFavData()
        updateFavButton()
    }

    private fun updateFavButton() {
        if (fav) {
            favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_marked_icon, 0, 0, 0)
        } else {
            favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_unmarked_icon, 0, 0, 0)

        }
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        // All gestures are turned off, so the map only displays the site.
        mapboxMap.uiSettings.setAllGesturesEnabled(false)
        // Everything in this callback needs the loaded style. Creating markerViewManager here is
        // why onDestroy checks isInitialized.
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11") { style ->
            markerViewManager = MarkerViewManager(mapView, mapboxMap)
            moveToLocation(location)
            enableLocationComponent(style)
            renderMapPin(location)
        }
    }

    /**
     * The component is always activated, but it is made visible only when fine or coarse location
     * permission is already granted. No permission is requested here.
     */
    @SuppressLint("MissingPermission")
    private fun enableLocationComponent(style: Style) {

        // Get an instance of the component

        val locationComponent: LocationComponent = mapboxMap!!.locationComponent

        // Activate with a built LocationComponentActivationOptions object
        locationComponent.activateLocationComponent(
            LocationComponentActivationOptions.builder(this, style).build()
        )

        // Enable to make component visible, only if a location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        locationComponent.isLocationComponentEnabled = true
    }

    private fun moveToLocation(location: LatLng) {
        // This guards calls made before onMapReady. Here it is reached only from the style
        // callback, where the map is set.
        if (mapboxMap == null) {
            return
        }
        // The camera centres on the site at zoom 9 and animates there over 1000 ms.
        val newCamera = CameraPosition.Builder()
            .target(
                LatLng(
                    location.latitude,
                    location.longitude
                )
            ) // Sets the new camera position
            .zoom(9.0) // Sets the zoom level
            .build() // Builds the CameraPosition object from the builder

        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(newCamera), 1000)
    }

    private fun renderMapPin(point: LatLng) {
        val pinView = ImageView(this)
        pinView.setImageResource(R.drawable.spot_icon)
        pinView.layoutParams = FrameLayout.LayoutParams(markerWidth, markerWidth)
        val markerView = MarkerView(point, pinView)
        markerView.setOnPositionUpdateListener(this)
        markerViewManager.addMarker(markerView)
    }

    /**
     * Shifts the screen point left by half the pin width and up by the full width, so the pin's
     * bottom centre sits on the coordinate. For example, with markerWidth 120 a point at (500,
     * 300) becomes (440, 180).
     */
    override fun onUpdate(screenPositionF: PointF): PointF {
        val pointF = PointF(screenPositionF.x, screenPositionF.y)
        pointF.offset(-markerWidth / 2f, -markerWidth * 1f)
        return pointF
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        // The marker manager exists once the style has loaded.
        if (::markerViewManager.isInitialized) {
            markerViewManager.onDestroy()
        }
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        super.onPointerCaptureChanged(hasCapture)
    }

    /**
     * Reads the whole favorite subcollection and marks the site as a favorite if any stored entry
     * has the same documentId. A failed read leaves fav and the icon unchanged.
     */
    private fun fetchFavData() {
        db.collection("User").document(auth.uid!!).collection("favorite").get()
            .addOnCompleteListener { snapshotTask ->
                if (snapshotTask.isSuccessful) {
                    var existedFavs = snapshotTask.result.toObjects(SubmitSite::class.java)
                    fav = existedFavs.any { site -> site.documentId == submitSite.documentId }
                    updateFavButton()
                }
            }
    }

    private fun onFav() {
        if (fav) {
            // find the current site in the user's "favorite" collection
            db.collection("User").document(user.uid).collection("favorite")
                .whereEqualTo("documentId", submitSite.documentId).get()
                .addOnSuccessListener {
                    // Runs only after the query succeeds, well after fav has already been set to
                    // false below.
                    for (ds in it) {
                        ds.reference.delete()
                    }
                }
            updateSiteFavNumber(false, submitSite.documentId!!)
            fav = false
        } else {
            db.collection("User").document(user.uid).collection("favorite").add(submitSite)
            updateSiteFavNumber(true, submitSite.documentId!!)
            fav = true
        }
        updateFavButton()
    }

    private fun onShare() {
        Utils.shareDroneLocation(this, submitSite.name, submitSite.site_info, LatLng(submitSite.latitude!!, submitSite.longtitude!!))
    }

    /**
     * Matches sites on their documentId field, but writes to the document whose ID is documentId.
     * Each write merges only favoriteNum and clamps it at zero: 0 decremented gives -1, which is
     * written as 0.
     */
    private fun updateSiteFavNumber(increase: Boolean, documentId: String) {
        db.collection("FlyingSites").whereEqualTo("documentId", documentId).get()
            .addOnCompleteListener { snapshotTask ->
                if (snapshotTask.isSuccessful) {
                    var sites = snapshotTask.result.toObjects(SubmitSite::class.java)
                    sites.forEach { site ->
                        var newFavNum = site.favoriteNum!!
                        if (increase) {
                            newFavNum++
                        } else {
                            newFavNum--
                        }
                        db.collection("FlyingSites").document(documentId)
                            .set(
                                mapOf("favoriteNum" to if (newFavNum < 0) 0 else newFavNum),
                                SetOptions.merge()
                            )
                    }
                }
            }
    }

    /**
     * Copies the shown "latitude, longtitude" text. Returning true consumes the long click.
     */
    override fun onLongClick(v: View?): Boolean {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, coordinatorTV.text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showToast(this, "Coordinates is copied to clipboard!")
        return true
    }

    companion object {
        /**
         * Intent extra key that callers use to pass the SubmitSite that onCreate reads.
         */
        const val SITE_DETAIL_KEY = "SITE_DETAIL_KEY"
        private val TAG = SiteDetailActivity::class.java.simpleName
    }

    override fun getToolBarTitle() = "Drone flying site"

    override fun showBackButton() = true

}
