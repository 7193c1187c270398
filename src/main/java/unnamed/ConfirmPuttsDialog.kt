/*
 * Shows a dialog with a map of one hole's green, where the user confirms, adds, drags or deletes
 * putts before they are saved. The Builder collects the inputs, and the init block builds the hole
 * polygons and keeps the tee and green. showDialog raises the session's sync flag, shows the
 * dialog and loads the map; onResult then places the pin marker, one ShotMarker per putt and a
 * polyline joining them, all held in gameGolfMap.touchMarkers. The touch listeners edit that
 * marker list in place, and camera callbacks reposition three screen-anchored control markers. OK
 * saves on an IO thread through savePutts, which turns the shot markers back into shot records;
 * OK, Cancel and dialog cancel each lower the sync flag.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlayOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.data.model.Enums
import org.melriria.game.data.model.HolePolygons
import org.melriria.game.data.model.PinPositionAPI
import org.melriria.game.data.model.Polygon
import org.melriria.game.data.model.RoundMaster
import org.melriria.game.data.model.UpdateShotSave
import org.melriria.game.maps.GameGolfMapView
import org.melriria.game.ui.TaggingActivity
import org.melriria.game.views.FontTextView
import org.melriria.game.views.HelpButton
import java.util.ArrayList
import java.util.LinkedList
import java.util.UUID

/**
 * Only Builder.build calls the private constructor, and it guarantees every argument except
 * dataStore is non-null; putts may be an empty list.
 */
internal class ConfirmPuttsDialog
private constructor(
    private val activity: TaggingActivity,
    private val pin: LatLng,
    polygons: HolePolygons,
    private val putts: LinkedList<UpdateShotSave>,
    private val dataStore: AmtRoundController?,
    private val taggingShots: RoundSessionManager
) : OnGolfMapReadyCallback {

    // Set only by the init block, so polygons must contain a TEE and a GREEN polygon, or reading
    // these lateinit fields in onResult or the touch handlers throws. If there are several of one
    // type, the last one wins.
    private lateinit var tee: Polygon
    private lateinit var green: Polygon

    // Assigned in showDialog; ButtonClickListener dismisses it, so the buttons rely on showDialog
    // having run first.
    private lateinit var dialog: AlertDialog

    // mapView is assigned in showDialog, and gameGolfMap only once onResult runs.
    private lateinit var mapView: GameGolfMapView
    private lateinit var gameGolfMap: GolfMapController

    // Created in onResult. refreshShotsPolyline rebuilds its points from the current marker order,
    // so it must exist before any touch or tap handler runs.
    private lateinit var shotsPolyline: ShotsPolyline
    // Holds the DeleteMarker (trash can) built by updateBinMarker. The drag and up handlers test
    // its hitRect to decide whether a shot is being deleted.
    private var pinMarker: DeleteMarker? = null
    // Both stay null until the first camera animation settles and CameraCallback calls the update
    // functions.
    private var zoomMarker: ZoomMarker? = null
    private var onOffMarker: OnOffGreenTouchMarker? = null

    /** The x/y offset of the map view on the screen - x stored in index 0, y stored in index 1.  */
    private val screenOffset = intArrayOf(0, 0)


    // Each polygon is built here, before getBounds, getCentre or isPointInPolygon is used on it in
    // onResult and the touch handlers.
    init {
        for (polygon in polygons.all) {
            polygon.build()
            if(polygon.type == Polygon.Type.TEE) {
                tee = polygon
            } else if (polygon.type == Polygon.Type.GREEN) {
                green = polygon
            }
        }
    }

    // Raises the sync flag. The OK and Cancel handlers, or cancelling the dialog, lower it.
    fun showDialog() {

        //Set flag = Sync in progress
        taggingShots.setSyncInProgress(true)

        //Size the dialog to the available screen area, less the system bars
        val width: Int
        // From API 30 the usable width is the window bounds minus the left and right system bar
        // insets, for example 1080 - 0 - 0 = 1080; older versions use the display's widthPixels.
        if (Build.VERSION.SDK_INT >= 30){
            activity.display
            val metrics = activity.windowManager.currentWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            width = metrics.bounds.width() - insets.left - insets.right
        } else {
            val displaymetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
            width = displaymetrics.widthPixels
        }
        val height: Int
        // Same split for height, for example bounds 2400 minus a top inset of 80 and a bottom
        // inset of 130 gives 2190.
        if (Build.VERSION.SDK_INT >= 30){
            activity.display
            val metrics = activity.windowManager.currentWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            height = metrics.bounds.height() - insets.bottom - insets.top
        } else {
            val displaymetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
            height = displaymetrics.heightPixels
        }

        // The title is formatted with the session's selected hole number.
        val title = activity.getString(R.string.title_confirm_putts_lower_case, taggingShots.selectedHoleNo)

        val view = activity.layoutInflater.inflate(R.layout.dialog_confirm_putts, null)
        val titleTv = view.findViewById<FontTextView>(R.id.ftv_confirm_putts_title)
        titleTv.text = title

        // Must be assigned before loadMap at the end of this method, and before the map listeners
        // use it for screen offsets.
        mapView = view.findViewById(R.id.game_golf_map_view)

        //Set Buttons
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(ButtonClickListener())
        // Cancel and OK share one listener class, which branches on the clicked view's id.
        view.findViewById<View>(R.id.btn_ok).setOnClickListener(ButtonClickListener())

        // help page
        val flipper = view.findViewById<ViewFlipper>(R.id.flipper)
        val flipperIcon = view.findViewById<ViewFlipper>(R.id.flipper_icon)
        val helpList = view.findViewById<ListView>(R.id.lv_confirm_putts_help)
        val helpBtn = view.findViewById<HelpButton>(R.id.help_btn_confirm_putts)
        // The help page is child 1 of both flippers; the map page is child 0.
        helpBtn.setOnClickListener { Companion.showHelpPage(activity, flipper, flipperIcon) }
        val backToPlay = view.findViewById<ImageView>(R.id.img_confirm_putts_map_icon)
        backToPlay.setOnClickListener {
            Companion.hideHelpPage(
                activity,
                flipper,
                flipperIcon
            )
        }
        // Each help string becomes one bulleted list row whose text up to the first colon is bold.
        val helpThings = activity.resources.getStringArray(R.array.confirm_putts_help)
        val helpSpanned: MutableList<SpannableString> = ArrayList(helpThings.size)
        for (help in helpThings) {
            helpSpanned.add(formatHelpLine(help))
        }
        helpList.adapter = ArrayAdapter(
            activity,
            android.R.layout.simple_list_item_1, android.R.id.text1, helpSpanned
        )
        // end help page

        val builder = AlertDialog.Builder(activity)
        // Cancelling does not reach ButtonClickListener, so the cancel listener has to clear the
        // sync flag itself.
        builder.setView(view)
                .setOnCancelListener { taggingShots.setSyncInProgress(false) }
                .setOnKeyListener { _: DialogInterface?, keyCode: Int, keyEvent: KeyEvent ->
                    // Back on the help page returns to the map page
                    if (flipper.displayedChild == 1 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                        // hideHelpPage returns true, which consumes Back so the dialog stays open.
                        // On the map page the listener returns false and Back falls through to the
                        // default cancel, which clears the flag above.
                        Companion.hideHelpPage(activity, flipper, flipperIcon)
                    } else {
                        false
                    }
                }

        // The layout is applied after create(), when a window exists; if window is null the dialog
        // keeps its default size.
        dialog = builder.create()
        dialog.window?.setLayout(width, height) //Controlling width and height.
        dialog.show()

        //Setup Map
        MapsInitializer.initialize(activity)
        // The map view is created from the dialog's saved state bundle and resumed before loadMap
        // requests the map.
        mapView.create(dialog.onSaveInstanceState())
        mapView.resume()
        // This is passed as the OnGolfMapReadyCallback. Map setup continues in onResult, which sets
        // gameGolfMap, so nothing may use gameGolfMap before then.
        mapView.loadMap(this)
    }


    /** Update the position of the bin Marker to match the position of the view.  */
    private fun updateBinMarker() {

        // Get the x/y of map view in the game dialog on the screen and set the bin marker location.
        mapView.getLocationOnScreen(screenOffset)

        // Anchor 60 dp left of the map view's right edge and 15 dp above its top. For example,
        // with left 40, width 1000 and 3 px per dp, x = 40 + 1000 - 180 = 860 and y = top - 45. It
        // is then converted to a LatLng so the marker tracks the view rather than the ground.
        var screenX = (screenOffset[0] + mapView.width) - DpDimension.toPixelsInt(60f)
        val screenY = screenOffset[1] - DpDimension.toPixelsInt(15f)

        val screenLocation = Point(screenX, screenY)
        val bin = gameGolfMap.projection.fromScreenLocation(screenLocation)

        // Three cases: a marker already on the map is just moved; a built marker with no map
        // marker gets its position set and is added; no marker at all is built with a listener and
        // added.
        pinMarker?.let { binMarker ->
            val marker = binMarker.marker
            if (marker != null) {
                marker.position = bin
            } else {
                binMarker.position = bin
                gameGolfMap.addMarker(binMarker)
            }
        } ?: run {
            // The cast relies on MarkerFactory returning the builder class matching the requested
            // type; a mismatch would throw ClassCastException.
            val binBuilder = MarkerFactory.create(MarkerFactory.MarkerType.BIN) as DeleteMarker.Builder
            binBuilder.position = bin
            binBuilder.markerListener = TouchMarkerListener()
            pinMarker = binBuilder.build()
            gameGolfMap.addMarker(pinMarker!!)
        }
    }

    /** Update the position of the on/off green Marker to match the position of the view.  */
    private fun updateOnOffMarker() {

        // Get the x/y of map view in the game dialog on the screen and set the on/off marker location.
        mapView.getLocationOnScreen(screenOffset)

        // Anchor 50 dp right of the map view's left edge and 40 dp above its top, turned into a
        // LatLng the same way as the bin marker.
        var screenX = screenOffset[0] + DpDimension.toPixelsInt(50f)
        val screenY = screenOffset[1] - DpDimension.toPixelsInt(40f)

        val screenLocation = Point(screenX, screenY)
        val zoom = gameGolfMap.projection.fromScreenLocation(screenLocation)

        onOffMarker?.let { onOff ->
            val marker = onOff.marker
            if (marker != null) {
                marker.position = zoom
            } else {
                onOff.position = zoom
                gameGolfMap.addMarker(onOff)
            }
        } ?: run {
            // No marker listener is set on this builder, unlike the bin and zoom markers.
            val onOffBuilder = MarkerFactory.create(MarkerFactory.MarkerType.ON_OFF) as OnOffGreenTouchMarker.Builder
            onOffBuilder.setPosition(zoom)
            onOffMarker = onOffBuilder.build()
            gameGolfMap.addMarker(onOffMarker!!)
        }
    }

    /** Update the position of the zoom Marker to match the position of the view.  */
    private fun updateZoomMarker() {

        // Get the x/y of map view in the game dialog on the screen and set the zoom marker location.
        mapView.getLocationOnScreen(screenOffset)

        // Same x as the bin marker but 55 dp above the top, so the zoom control sits 40 dp above
        // the trash can.
        var screenX = (screenOffset[0] + mapView.width) - DpDimension.toPixelsInt(60f)
        val screenY = screenOffset[1] - DpDimension.toPixelsInt(55f)

        val screenLocation = Point(screenX, screenY)
        val zoom = gameGolfMap.projection.fromScreenLocation(screenLocation)

        zoomMarker?.let { zoomTouchMarker ->
            val marker = zoomTouchMarker.marker
            if (marker != null) {
                marker.position = zoom
            } else {
                zoomTouchMarker.position = zoom
                gameGolfMap.addMarker(zoomTouchMarker)
            }
        } ?: run {
            val zoomBuilder = MarkerFactory.create(MarkerFactory.MarkerType.ZOOM) as ZoomMarker.Builder
            zoomBuilder.setPosition(zoom)
            zoomBuilder.markerListener = TouchMarkerListener()
            zoomMarker = zoomBuilder.build()
            gameGolfMap.addMarker(zoomMarker!!)
        }
    }

    // The zoom step comes from the zoom marker's state and defaults to 1 when there is no marker
    // or state. For example, camera zoom 17 with delta 1 animates to 18 over 500 ms about the same
    // target.
    private fun animateCameraToZoom() {
        val zoom = zoomMarker?.zoomState?.zoomDelta ?: 1

        // Animate the camera to the correct zoom level.
        val cameraPosition = gameGolfMap.cameraPosition
        // CameraCallback repositions the anchored markers once the animation finishes or is
        // cancelled.
        val update = CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom + zoom)
        gameGolfMap.animateCamera(
                update,
                500,
                CameraCallback()
        )
    }

    // The line follows the order of MarkerPainter markers in touchMarkers, so inserting or
    // removing markers there changes the drawn path.
    private fun refreshShotsPolyline() {
        shotsPolyline.points().clear()
        // The points are cleared and re-added each time, not patched, so the line always matches
        // the current marker list.
        val shots = gameGolfMap.touchMarkers.filterIsInstance<MarkerPainter>()
        shots.map { shot -> shot.position }.forEach { shot -> shotsPolyline.points().add(shot) }

        val polyline = shotsPolyline.polyline
        // An existing map polyline has its points replaced; otherwise the polyline is added to the
        // map for the first time.
        if (polyline != null)
            polyline.points = shotsPolyline.points()
        else
            gameGolfMap.addPolyline(shotsPolyline)
    }

    // Labels count from the end of touchMarkers. Shot markers [A, B, C] get C = 1, B = 2 and A =
    // 3, which matches onResult adding the last putt first.
    private fun renumberShotMarkers() {
        val shots: List<ShotMarker> = gameGolfMap.touchMarkers.filterIsInstance<ShotMarker>()
        for ((index, editShotMarker) in shots.asReversed().withIndex()) {
            editShotMarker.setLabel((index + 1).toString())
            // A label is part of the marker options, so each map marker is removed and recreated
            // from fresh options instead of being updated.
            editShotMarker.marker?.remove()
            val markerOptions = editShotMarker.createMarkerOptions(activity)
            editShotMarker.marker = gameGolfMap.addMarkerFromOptions(markerOptions)
        }
    }

    // Writes the marker's edits into its shot record and chains its ordering onto save, the record
    // before it. It changes s.shot itself and returns it, so savePutts can append it and chain the
    // next putt onto it.
    private fun applyShotUpdate(s: ShotMarker, save: UpdateShotSave): UpdateShotSave {
        val editShot = s.shot
        // Coordinates are stored as strings rounded to 6 decimal places.
        editShot.latitude = UnitUtils.roundTo(s.position.latitude, 6).toString() + ""
        editShot.longitude = UnitUtils.roundTo(s.position.longitude, 6).toString() + ""

        // Ranks and the round sequence number follow the previous record by one, for example a
        // previous rank of 4.0 gives 5.0. The hole index and hole sequence number are copied
        // unchanged.
        editShot.shot_ordering_rank = save.shot_ordering_rank + 1
        editShot.shot_round_sequence_number = save.shot_round_sequence_number + 1
        editShot.shot_need_update = false
        editShot.isWaitingResponse = false
        editShot.editedWhileWaiting = false
        editShot.localOrderingRank = save.localOrderingRank + 1
        editShot.localHoleIndex = save.localHoleIndex

        // A putt is recorded as such only when its marker's on-green toggle is ON.
        editShot.setPuttShot(s.onGreen == ToggleState.ON)
        editShot.shot_hole_sequence_number = save.shot_hole_sequence_number

        // updating the current shot save
        return s.shot
    }

    // Map-ready callback from loadMap. It sets gameGolfMap first, because every listener and
    // marker helper reads it.
    override fun onResult(gameGolfMap: GolfMapController) {
        this.gameGolfMap = gameGolfMap
        this.gameGolfMap.setTapListener(MapTapListener())
        this.gameGolfMap.setCameraListener(ZoomChangeListener())

        val uiSettings = gameGolfMap.uiSettings
        // All user gestures are off, so the camera moves only through the animations started here
        // and by animateCameraToZoom.
        uiSettings.isZoomGesturesEnabled = false
        uiSettings.isScrollGesturesEnabled = false
        uiSettings.isMapToolbarEnabled = false
        uiSettings.isRotateGesturesEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isCompassEnabled = false

        val prefs = MelriRiaApplication.getPreferences()
        val prefUseSatellite = prefs.getBoolean("pref_playgolf_map_satellite", activity.resources.getBoolean(R.bool.pref_map_satellite_default))

        // Satellite imagery is used only when online and the preference allows it. Otherwise the
        // base map is hidden and course tiles are drawn instead.
        if (NetworkUtils.isConnected() && prefUseSatellite) {
            gameGolfMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
        } else {
            gameGolfMap.mapType = GoogleMap.MAP_TYPE_NONE
            val mapTileProvider = MapTileProvider(activity.mapsView.course.id)
            val overlayOptions = TileOverlayOptions().tileProvider(mapTileProvider)
            val tileOverlay = gameGolfMap.addTileOverlay(overlayOptions)
            // A z-index of -10 keeps the tile layer below the green polygon and the markers.
            tileOverlay?.zIndex = -10f
        }

        //Calculate the zoom of the camera to fit the green

        val padding = DpDimension.TWENTY.dimensionInt
        // The zoom is fitted to the green's bounds inside the map view, less 20 dp of padding on
        // each axis.
        val bounds = green.getBounds()
        val zoom = MapUtil.calculateZoom(activity.resources, bounds, (mapView.width - padding), mapView.height - padding)

        // The heading from the tee centre to the green centre is used as the camera bearing, so
        // play runs up the screen.
        var bearing =
            SphericalUtil.computeHeading(tee.getCentre(), green.getCentre()).toFloat()

        // computeHeading returns degrees in [-180, 180), and this maps them to [0, 360); for
        // example -45 becomes 315.
        if (bearing < 0) {
            bearing += 360
        }

        val cameraPosition = CameraPosition.Builder()
            .target(green.getCentre())
            .zoom(zoom)
            .bearing(bearing)
            .build()

        val update = CameraUpdateFactory.newCameraPosition(cameraPosition)
        // When this first animation settles, CameraCallback creates the bin, zoom and on/off
        // markers.
        gameGolfMap.animateCamera(update, 500, CameraCallback())

        val greenPoly = PolygonMapItem.Builder().setPolygon(green)
        gameGolfMap.addPolygon(greenPoly.build())

        // The pin's position is the first point of the line, and the putts follow in marker order.
        shotsPolyline = ShotsPolyline()

        //Add Pin Marker
        val markerBuilder = MarkerFactory.create(MarkerFactory.MarkerType.EDIT_PIN) as EditPinTouchMarker.Builder
        // The pin marker starts selected, with index 0 and draggable, so the first map tap adds a
        // putt right after it.
        markerBuilder.setPosition(pin)
            .setLeft(true)
            .setSelected(true)
            .setPutts(0)
            .setDraggable(true)
            .setIndex(0)
        markerBuilder.setMarkerListener(TouchMarkerListener())
        gameGolfMap.addMarker(markerBuilder.build())
        shotsPolyline.points().add(pin)

        //For Each Shot, last first, add an ShotMarker
        var shotCount = 0
        // Putts are added last-first. With 3 putts, the last gets shotCount 1 and label 3, and the
        // first gets shotCount 3 and label 1. index is shotCount, so it counts from the pin while
        // the label counts from the first putt.
        for (shot in putts.asReversed()) {
            shotCount++
            val editMarkerBuilder = MarkerFactory.create(MarkerFactory.MarkerType.EDIT_SHOT) as ShotMarker.Builder
            editMarkerBuilder.setPosition(shot.latLng)

            editMarkerBuilder.setSelected(false)
                .setLabel((putts.size - (shotCount - 1)).toString() + "")
            // The label side alternates: shotCount 1 is on the right, 2 on the left, and so on.
            editMarkerBuilder.setLeft((shotCount - 1) % 2 != 0)
                .setSourceBitValue(shot.shot_source_bit_value)
            editMarkerBuilder.setShot(shot)
                .setMarkerListener(TouchMarkerListener())
                .setIndex(shotCount)
            // The on-green toggle starts from the stored putt flag, not from the polygon test.
            val toggleState = if (shot.isPutt) ToggleState.ON else ToggleState.OFF
            editMarkerBuilder.setOnGreen(toggleState)

            gameGolfMap.addMarker(editMarkerBuilder.build())
            shotsPolyline.points().add(shot.latLng)
        }

        // Added once, after every point is in place; later changes go through
        // refreshShotsPolyline.
        gameGolfMap.addPolyline(shotsPolyline)
    }

    // A tap adds a new putt right after the currently selected marker.
    inner class MapTapListener : GolfMapController.TapListener {
        override fun onMapTap(event: MotionEvent) {
            // The first selectable marker in touchMarkers is the anchor; if none is selectable,
            // indexing [0] throws.
            val tag: AbstractMarker = gameGolfMap.touchMarkers.filter { t -> t.isSelectable }.toList()[0]
            // The new marker takes the anchor's index plus one, or 1 when the anchor is not a shot
            // (the pin). For example, a selected shot with index 2 gives 3.
            val shotCount = if (tag is ShotMarker) tag.index + 1 else 1

            // Only a MarkerPainter can be flagged; the new marker goes on the opposite side from a
            // flagged anchor.
            val flagged = if(tag is MarkerPainter) tag.isFlagged else false
            val markerBuilder: ShotMarker.Builder = MarkerFactory.create(MarkerFactory.MarkerType.EDIT_SHOT) as ShotMarker.Builder

            val tapLatLng = gameGolfMap.projection.fromScreenLocation(Point(event.x.toInt(), event.y.toInt()))
            // The session creates the shot record for the tapped point on the selected hole; the
            // lines below then override its ordering, sync and source fields.
            val shot: UpdateShotSave = taggingShots.createNewShot(
                    tapLatLng,
                    true,
                    taggingShots.selectedHoleIndex,
                    "P",
                    false,
                    "",
                    "",
                    false,
                    false,
                    "",
                    null
            )

            // Ordering values are zeroed because applyShotUpdate assigns real ones from the
            // preceding record when the putts are saved.
            shot.shot_ordering_rank = 0.0
            shot.shot_round_sequence_number = 0.0
            shot.shot_need_update = false
            shot.isWaitingResponse = false
            shot.editedWhileWaiting = false
            shot.isEdit = true
            shot.shot_utc_timestamp = ""
            shot.localOrderingRank = 0
            shot.localHoleIndex = taggingShots.selectedHoleIndex
            shot.shot_source_bit_value = Enums.SourceBitValue.EDIT_ADD.value
            // A fresh UUID, the EDIT_ADD source and the putt club subtype mark the record as a
            // putt added in this editor.
            shot.uuid = UUID.randomUUID().toString()

            // The putt flag comes from whether the tap lies inside the green polygon.
            shot.setPuttShot(green.isPointInPolygon(tapLatLng))
            shot.shot_hole_sequence_number = 0
            shot.equipment_subtype_id = Enums.ClubSubType.PUTT.id.toLong()

            // Projects the same tap point again, so the position equals tapLatLng.
            markerBuilder.setPosition(gameGolfMap.projection.fromScreenLocation(Point(event.x.toInt(), event.y.toInt())))
            markerBuilder.setSelected(true)
                    .setLabel(shotCount.toString())
                    .setIndex(shotCount)

            markerBuilder.setShot(shot)
            markerBuilder.setLeft(!flagged)
            markerBuilder.setOnGreen(if (green.isPointInPolygon(markerBuilder.position!!)) ToggleState.ON else ToggleState.OFF)
            markerBuilder.setMarkerListener(TouchMarkerListener())
            // The new marker is inserted just after the anchor so it follows it in the line.
            // Renumbering then rewrites every label, including the one set above.
            gameGolfMap.insertMarker(gameGolfMap.touchMarkers.indexOf(tag) + 1, markerBuilder.build())
            renumberShotMarkers()
            refreshShotsPolyline()

        }
    }

    // Moves the three control markers with the camera. It only repositions markers that already
    // have a map marker and never creates them.
    inner class ZoomChangeListener : GolfMapController.CameraChangeListener {
        override fun onCameraMove(zoom: Float) {
            //Update the three marker positions on the map.
            mapView.getLocationOnScreen(screenOffset)
            // These offsets must match updateBinMarker, updateZoomMarker and updateOnOffMarker, or
            // the controls jump when the camera moves.
            val binScreen = Point(
                    ((screenOffset[0] + mapView.width) - DpDimension.toPixelsInt(60f)),
                    screenOffset[1] - DpDimension.toPixelsInt(15f)
            )
            val zoomScreen = Point(
                    screenOffset[0] + mapView.width - DpDimension.toPixelsInt(60f),
                    screenOffset[1] - DpDimension.toPixelsInt(55f)
            )
            val onOffScreen = Point(
                    screenOffset[0] + DpDimension.toPixelsInt(50f),
                    (screenOffset[1] - DpDimension.toPixelsInt(40f))
            )

            val binPosition = gameGolfMap.projection.fromScreenLocation(binScreen)
            val zoomPosition = gameGolfMap.projection.fromScreenLocation(zoomScreen)
            val onOffPosition = gameGolfMap.projection.fromScreenLocation(onOffScreen)

            pinMarker?.marker?.position = binPosition
            zoomMarker?.marker?.position = zoomPosition
            onOffMarker?.marker?.position = onOffPosition
            // Each touch marker is redrawn at the new camera position.
            for (marker in gameGolfMap.touchMarkers) {
                marker.updateMarker()
            }
        }
    }

    // Each builder gets its own instance, so lastTouchPosition belongs to a single marker.
    inner class TouchMarkerListener : GolfMapController.MarkerListener {
        /**
         * Position at touch down, used to put the pin back if it is dropped off the green.
         */
        var lastTouchPosition: LatLng? = null

        override fun onTouchMarkerDown(touchMarker: AbstractMarker, event: MotionEvent) {
            lastTouchPosition = touchMarker.position
            // A touch down is handled as a drag, so the line and the trash can icon update as soon
            // as a marker is touched.
            onTouchMarkerDrag(touchMarker, event)
        }

        /** Redraw the shots line and, for an edit shot, switch the trash can icon while it is over the trash can. */
        override fun onTouchMarkerDrag(touchMarker: AbstractMarker, event: MotionEvent) {
            // The line is redrawn for every drag of a MarkerPainter, pin or shot.
            if (touchMarker is MarkerPainter)
                refreshShotsPolyline()

            if (touchMarker is ShotMarker) {
                // if the marker is over the trash can the change the icon to a red trash can
                if (pinMarker != null) {
                    // The shot's position is projected to screen coordinates and tested against
                    // the trash can's hit rectangle.
                    val pinPoint = gameGolfMap.projection.toScreenLocation(touchMarker.position)
                    if (pinMarker!!.hitRect.contains(pinPoint.x, pinPoint.y)) {

                        //Set Pin Marker icon to red
                        if (pinMarker!!.iconResId == R.drawable.ic_delete_white) {
                            // The icon changes only on a transition, white to red on entering, and
                            // the map marker is rebuilt because the icon is part of its options.
                            pinMarker!!.iconResId = R.drawable.ic_delete_red
                            pinMarker!!.marker = gameGolfMap.addMarkerFromOptions(pinMarker!!.createMarkerOptions(activity))
                        }
                    } else if (pinMarker!!.iconResId == R.drawable.ic_delete_red) {

                        // Leaving the rectangle turns a red icon back to white.
                        pinMarker!!.iconResId = R.drawable.ic_delete_white
                        pinMarker!!.marker = gameGolfMap.addMarkerFromOptions(pinMarker!!.createMarkerOptions(activity))
                    }
                }

            }
        }

        /**
         * A pin dropped off the green goes back to where it was. An edit shot dropped over the trash can
         * is removed and the trash can is put back to white; otherwise its on/off green state is updated.
         */
        override fun onTouchMarkerUp(touchMarker: AbstractMarker, event: MotionEvent) {
            // A pin may only rest on the green. Off the green its map marker returns to the
            // touch-down position, or to (0, 0) if none was recorded.
            if (touchMarker is EditPinTouchMarker) {
                // On the green the dragged position is kept as it is.
                if (!green.isPointInPolygon(touchMarker.position)) {
                    val marker = touchMarker.marker
                    if (marker != null) {
                        marker.position = lastTouchPosition ?: LatLng(0.0, 0.0)
                    }
                    touchMarker.updateMarker()
                }
                refreshShotsPolyline()

            } else if (touchMarker is ShotMarker) {
                // The dropped shot is projected to screen coordinates for the same hit test used
                // while dragging.
                val screenLocation = gameGolfMap.projection.toScreenLocation(touchMarker.position)

                var overPin = false

                if (pinMarker != null) {
                    val pinRect = pinMarker!!.hitRect
                    overPin = pinRect?.contains(screenLocation.x, screenLocation.y) == true
                }

                // A shot dropped on the trash can leaves touchMarkers, the labels are redone, and
                // the icon is reset to white.
                if (overPin) {
                    gameGolfMap.removeMarker(touchMarker)
                    renumberShotMarkers()

                    if (pinMarker?.iconResId == R.drawable.ic_delete_red) {
                        pinMarker!!.iconResId = R.drawable.ic_delete_white
                        pinMarker!!.marker = gameGolfMap.addMarkerFromOptions(pinMarker!!.createMarkerOptions(activity))
                    }
                } else {
                    // Otherwise the on-green toggle follows the green polygon, and the marker is
                    // redrawn only when the state changes.
                    if (green.isPointInPolygon(touchMarker.position)) {
                        if (touchMarker.onGreen == ToggleState.OFF) {
                            touchMarker.onGreen = ToggleState.ON
                            gameGolfMap.showMarker(touchMarker)
                        }
                    } else if (touchMarker.onGreen == ToggleState.ON) {
                        touchMarker.onGreen = ToggleState.OFF
                        gameGolfMap.showMarker(touchMarker)
                    }
                }

                refreshShotsPolyline()
            }
        }

        override fun onTouchMarkerLongPress(touchMarker: AbstractMarker) {
            // Confirm before clearing the putts, unless the user chose to stop being asked
            if (touchMarker is DeleteMarker) {

                // Once the user has ticked the checkbox, the preference is true and clearing
                // happens with no prompt.
                val hasChecked = PreferenceStore.getInstance().getBoolean("confirm_putts_delete")
                if (hasChecked)
                    clearMarkers()
                else {
                    // The confirm dialog sits at the top of the screen with a transparent
                    // background and a custom animation.
                    val checkBoxLayout = activity.layoutInflater.inflate(R.layout.dialog_confirm_putts_delete, null)
                    val alertDialog2Builder: AlertDialog.Builder
                    val checkBox = checkBoxLayout.findViewById<CheckBox>(R.id.cb_confirm_putts_remember_delete)
                    alertDialog2Builder = AlertDialog.Builder(activity)

                    alertDialog2Builder.setView(checkBoxLayout)
                    val dlg = alertDialog2Builder.create()
                    dlg.window?.apply {
                        setGravity(Gravity.TOP)
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        attributes.windowAnimations = R.style.DialogAnimation
                    }

                    val d2bOK = checkBoxLayout.findViewById<AppCompatButton>(R.id.btn_delete)
                    d2bOK.setOnClickListener {

                        // The preference is stored only when Delete is pressed with the box
                        // ticked; Cancel stores nothing.
                        if (checkBox.isChecked)
                            PreferenceStore.getInstance().edit().putBoolean("confirm_putts_delete", true).apply()

                        AppUtils.dismissDialog(dlg)
                        clearMarkers()
                    }

                    val d2bCancel = checkBoxLayout.findViewById<AppCompatButton>(R.id.btn_cancel)
                    d2bCancel.setOnClickListener { AppUtils.dismissDialog(dlg) }

                    dlg.show()
                }
            } else if (touchMarker is ZoomMarker) {
                animateCameraToZoom()
            }
        }

        /**
         * Removes every shot marker and calls selectMarker on the pin marker; the pin itself
         * stays.
         */
        fun clearMarkers() {
            val deletedEditMarkers = arrayListOf<AbstractMarker>()
            // It iterates over an array copy, so removeMarker can change touchMarkers during the
            // loop.
            gameGolfMap.touchMarkers.toArray().forEach {
                when (it) {
                    is ShotMarker -> {
                    gameGolfMap.removeMarker(it)
                    deletedEditMarkers.add(it)
                    }
                    is EditPinTouchMarker -> {
                    gameGolfMap.selectMarker(it)
                    }
                }
                shotsPolyline.refresh()
            }

        }
    }

    // Setters return the builder for chaining. Activity, pin, polygons and taggingShots are
    // required, putts defaults to empty, and ahs is optional and becomes dataStore.
    internal data class Builder(private var activity: TaggingActivity? = null) {

        private var pin: LatLng? = null
        private var ahs: AmtRoundController? = null
        private var taggingShots: RoundSessionManager? = null
        private var polygons: HolePolygons? = null
        private var putts: LinkedList<UpdateShotSave>? = null

        fun addActivity(activity: TaggingActivity): Builder {
            this.activity = activity
            return this
        }

        fun addPin(pin: LatLng): Builder {
            this.pin = pin
            return this
        }

        fun addPolygons(polygons: HolePolygons): Builder {
            this.polygons = polygons
            return this
        }

        fun addPutts(putts: LinkedList<UpdateShotSave>): Builder {
            this.putts = putts
            return this
        }

        fun addAhs(ahs: AmtRoundController): Builder {
            this.ahs = ahs
            return this
        }

        fun addTaggingShots(taggingShots: RoundSessionManager): Builder {
            this.taggingShots = taggingShots
            return this
        }

        /**
         * Checks run in the order activity, pin, polygons, then the putts default, then
         * taggingShots; the first missing value throws a RuntimeException.
         */
        fun build(): ConfirmPuttsDialog {
            if (activity == null) {
                throw RuntimeException("Activity can NOT be NULL")
            }
            if (pin == null) {
                throw RuntimeException("Pin can NOT be NULL")
            }
            if (polygons == null) {
                throw RuntimeException("Polygons can NOT be NULL")
            }
            if (putts == null) {
                putts = LinkedList()
            }
            if (taggingShots == null) {
                throw RuntimeException("TaggingShots can NOT be NULL")
            }
            return ConfirmPuttsDialog(activity!!, pin!!, polygons!!, putts!!, ahs, taggingShots!!)
        }
    }

    // For both buttons the main dialog is dismissed before anything else runs.
    inner class ButtonClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            AppUtils.dismissDialog(dialog)

            //Handle Selection
            when (v?.id) {
                // The save runs in GlobalScope on the main thread, so it continues after the
                // dialog is gone.
                R.id.btn_ok -> GlobalScope.launch(Dispatchers.Main) {

                        //Display Dialog
                        val progressDialog = DialogHelper.createProgressDialog(activity, activity.getString(R.string.dialog_layout_saving), false, false)

                        // savePutts moves to the IO dispatcher itself; the result comes back on
                        // the main thread for the UI work below.
                        val success = async { savePutts(gameGolfMap.touchMarkers) }.await()

                        // Only a successful save marks the hole's putts as CONFIRM; a failure
                        // shows a warning and leaves the state as it was.
                        if (!success)
                            Toaster.showWarningText("Issue saving putts!!", Toast.LENGTH_LONG)
                        else
                            taggingShots.setHolePuttState(taggingShots.selectedHoleIndex, RoundMaster.HolePuttState.CONFIRM)

                        AppUtils.dismissDialog(progressDialog)

                        //Clear Flag = Sync in progress
                        taggingShots.setSyncInProgress(false)
                        // Putts of a challenge round go to the challenge now, as a putt shot's do
                        if (success && (taggingShots.getRoundMaster()?.challengeId ?: 0L) != 0L) activity.refreshChallenge()
                        // The progress dialog is dismissed and the sync flag cleared whether the
                        // save succeeded or not; a challenge refresh happens only on success with
                        // a non-zero challenge id.
                        activity.navigationBar().hideAll(false, false, false)

                    }
                // Cancel changes no data and only lowers the flag raised in showDialog.
                R.id.btn_cancel -> {
                    //Set Flag = Sync NOT in progress
                    taggingShots.setSyncInProgress(false)
                }
            }
        }
    }

    /** Save the pin placement in the cache.  */
    private fun savePinAt(session: RoundSessionManager, position: LatLng) {
        // Writes the pin into the session's cached pin position for the selected hole and saves
        // the cache back. It then passes the pin to dataStore when one was supplied, and logs a
        // warning at each step that finds nothing.
        val api = session.getPinPositionApi()
        if (api != null) {
            val pinPosition : PinPositionAPI.PinPosition? = api.getPinPosition(session.selectedHoleNo)
            if (pinPosition != null) {
                pinPosition.setLocation(position, 3)
                session.savePinPositionApi(api)

                //Pass the pin location on to the round data store
                if (dataStore != null) {
                    dataStore.setPinPlacement(session.selectedHoleNo, position.latitude, position.longitude)
                } else {
                    Logger4.w(TAG, "savePin - Unable to get pin position object to set pin location.")
                }
            } else {
                Logger4.w(TAG, "savePin - Unable to get pin position object to set pin location.")
            }
        } else {
            Logger4.w(TAG, "savePin - pinPosition from DB is null")
        }
    }

    //Save putts to DB
    private suspend fun savePutts(list: ArrayList<AbstractMarker>) : Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()

                // The cast assumes the session's holeShots is a LinkedList of UpdateShotSave;
                // anything else throws here and is caught below.
                @Suppress("UNCHECKED_CAST")
                val origList = taggingShots.holeShots as LinkedList<UpdateShotSave>
                // Keeps the hole's shots that are not removed and not putts. Existing putts are
                // dropped and replaced by the markers on the map.
                val oldList = origList.asSequence().filter { s -> !s.removed && s.equipment_subtype_id != Enums.ClubSubType.PUTT.id.toLong() }.toMutableList()

                // touchMarkers runs pin, last putt, ..., first putt, so reversing it visits the
                // first putt first and chains each putt onto the record before it. For example, a
                // last non-putt rank of 3.0 gives putts 4.0 and 5.0.
                list.asReversed().forEach { m ->
                    when (m) {
                        is EditPinTouchMarker -> savePinAt(taggingShots, m.position)
                        is ShotMarker -> {
                            // last() needs at least one record; on an empty list it throws
                            // NoSuchElementException, which the catch turns into false.
                            val new = applyShotUpdate(m, oldList.last())
                            oldList.add(new)
                        }
                    }
                }

                // All of the round's shots are reloaded, and only this hole's entry, keyed by its
                // local hole index, is replaced before the whole map is saved.
                val shotMap = taggingShots.loadShotsFromDb(taggingShots.playGolfRoundId, false, TAG)
                shotMap.put(oldList.last().localHoleIndex, LinkedList(oldList))
                taggingShots.saveShots(shotMap, RoundSessionManager.ShotSaveType.NONE)

                val endTime = System.currentTimeMillis()
                //Make everything show for at least 800 msec.
                val diff = endTime - startTime
                // The IO thread sleeps out the rest of 800 ms, so a save of 300 ms waits another
                // 500 ms before the progress dialog closes.
                if (diff < 800) {
                Thread.sleep(800 - diff)
                }
                true
            } catch (ex: Exception) {
                // Any exception is logged and reported as false, which leads to the warning toast.
                Logger4.e(TAG, "Handled - savePutts:$ex", ex)
                false
            }
        }
    }

    // Finish and cancel both run the same settle code, so the controls are repositioned even when
    // an animation is interrupted.
    inner class CameraCallback : GoogleMap.CancelableCallback {
        override fun onCancel() {
            onCameraSettled()
        }

        override fun onFinish() {
            onCameraSettled()
        }

        fun onCameraSettled() {

            // The first settle builds the three control markers; later ones only move them.
            zoomMarker?.refresh()
            updateBinMarker()
            updateZoomMarker()
            updateOnOffMarker()

            // update any markers to make sure the labels are drawn after the map settles
            for (mapItem in gameGolfMap.touchMarkers) {
                mapItem.updateMarker()
            }
        }
    }

    companion object {
        /**
         * Log tag used by savePutts and savePinAt.
         */
        private val TAG = AppUtils.makeLogTag(ConfirmPuttsDialog::class.java)

        /**
         * Format the help string as bold up to the first colon and add the bullet.
         *
         * @param helpLine the help line
         * @return the formatted line
         */
        fun formatHelpLine(helpLine: String): SpannableString {
            // Bold runs from 0 to one past the first colon: "Tap: add" bolds "Tap:" (0 to 4). With
            // no colon, indexOf gives -1, the end is 0 and nothing is bold.
            val spanString = SpannableString(helpLine)
            spanString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                helpLine.indexOf(":") + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The bullet covers the whole line, with a 30 px gap before the text.
            spanString.setSpan(BulletSpan(30), 0, helpLine.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            return spanString
        }

        /**
         * The help page slides in from the right, and both flippers switch together so the icon
         * matches the page.
         */
        fun showHelpPage(context: Context, flipper: ViewFlipper, flipperIcon: ViewFlipper) {
            flipper.setInAnimation(context, R.anim.slide_in_right)
            flipper.setOutAnimation(context, R.anim.slide_out_left)
            flipper.displayedChild = 1
            flipperIcon.displayedChild = 1
        }

        /**
         * Reverses showHelpPage. It returns true so the dialog's key listener can return the
         * result directly as "consumed".
         */
        fun hideHelpPage(context: Context, flipper: ViewFlipper, flipperIcon: ViewFlipper): Boolean {
            flipper.setInAnimation(context, R.anim.slide_in_left)
            flipper.setOutAnimation(context, R.anim.slide_out_right)
            flipper.displayedChild = 0
            flipperIcon.displayedChild = 0
            return true
        }
    }
}
