/*
 * Draws an AI-suggested shot plan for the current hole on the Google map as markers, dots, solid
 * and dashed lines and a rotated heat-map image. showAiShots is the refresh entry: it clears every
 * drawn overlay, then calls addEmptyHoleMarker when the hole has no active shots, or otherwise
 * replays the last cached addEditShotOnMap arguments. Both paths pick a start location and call
 * innerAddAiShots, which starts an AiShotsTask whose result reaches AiListener.onPostExecute. That
 * callback stores the trajectories in roundManager, reports AI mode, expected score and plays-like
 * distances to aiModeListener, and draws the plan. Everything drawn is collected in overlays so
 * later refreshes and clearShotMarkers can remove it.
 */
package unnamed;

import kotlin.math.MathKt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.UpdateShotSave;

public class AiShotOverlayController extends GolfShotMapController {


    public final String tag = getClass().getSimpleName();
    /**
     * Holds every MarkerInfo drawn by this controller; showAiShots and clearShotMarkers clear each
     * entry's overlays and then empty the list.
     */
    public ArrayList<MarkerInfo> overlays = new ArrayList<>();
    /**
     * Selected hole index at the last refresh; starting at -1 means the first call is not treated
     * as a repeat for the same hole.
     */
    public int lastHoleNumber = -1;
    /**
     * Set at the start of each refresh; the next showAiShots call for the same hole only clears it
     * and returns without redrawing.
     */
    public boolean skipRefresh;
    /**
     * True while showAiShots is redrawing, so a re-entrant call for the same hole returns; it is
     * reset in a finally block.
     */
    public boolean refreshing;
    /**
     * Set by addLastOnGoingShot; AiListener compares it with the first AI shot to decide whether
     * that shot is skipped.
     */
    public UpdateShotSave lastShot;
    /**
     * Built on first use in addLineOverlay and reused by later calls.
     */
    public Bitmap pinBitmap;
    /**
     * The running AI request; innerAddAiShots cancels it before starting a new one.
     */
    public AiShotsTask aiTask;
    /**
     * The pending fields cache the last addEditShotOnMap arguments so that showAiShots can redraw
     * the same shot.
     */
    public UpdateShotSave pendingShot;
    public String pendingLabel;
    public int pendingIndex;
    public double pendingDistance;
    public int pendingCount;
    public boolean pendingFlag;
    public int pendingZOffset;
    /**
     * Kotlin lazy computes the preference once on the first isTeeSnappingEnabled call and returns
     * the cached value afterwards.
     */
    public final kotlin.Lazy<Boolean> teeSnappingEnabled = kotlin.LazyKt.lazy(TeeSnappingSupplier.INSTANCE);

    public AiShotOverlayController(GameActivity activity) {
        super(activity);
    }

    /**
     * Intentionally empty; the AI overlays are removed through clearShotMarkers and showAiShots
     * instead.
     */
    @Override public void clearAiShotMarkers() {}

    /**
     * Draws the last recorded shot, then requests the AI plan starting from getUserOrTeeLocation.
     * Returns the side flag that the AI markers start on, or the foreground argument unchanged
     * when the hole needs no plan.
     */
    @Override
    public boolean addEditShotOnMap(UpdateShotSave lastShot, String shortClubName, int clubSubType, double distance, int shotNb, boolean foreground, int zOffset) {
        // && binds tighter than ||: stop when the hole is finished, or when at least one shot
        // exists and the last one is a putt.
        if (roundManager.getHoleState() == RoundMaster.HoleState.FINISH || !roundManager.getHoleShots().isEmpty() && ((UpdateShotSave) roundManager.getHoleShots().getLast()).isPutt()) {
            aiModeListener.setAiMode(Enums.AiMode.NOT);
            return foreground;
        }
        this.pendingShot = lastShot;
        this.pendingLabel = shortClubName;
        this.pendingIndex = clubSubType;
        this.pendingDistance = distance;
        this.pendingCount = shotNb;
        this.pendingFlag = foreground;
        this.pendingZOffset = zOffset;
        // zOffset is passed as shotsOrder and raises this marker's z-index above the base of 1100.
        boolean markerOnLeftSide = addLastOnGoingShot(lastShot, shortClubName, clubSubType, distance, foreground, zOffset);
        LatLng teeLocation = getUserOrTeeLocation();
        // The AI markers start on the side opposite the last shot's label; AiListener then flips
        // sides after every AI shot.
        innerAddAiShots(teeLocation, !markerOnLeftSide, shotNb);
        return !markerOnLeftSide;
    }

    /**
     * Chooses where the first shot of the hole starts and requests the AI plan from there. With
     * snapping off while already in AI mode, the user-or-tee location is used. Otherwise a user
     * inside the hole polygon may be snapped to the tee geofence, and a user outside it gets
     * getTeeLocation.
     */
    @Override
    public void addEmptyHoleMarker(int shotNb) {
        if (roundManager.getHoleState() == RoundMaster.HoleState.FINISH || !roundManager.getHoleShots().isEmpty() && ((UpdateShotSave) roundManager.getHoleShots().getLast()).isPutt()) {
            aiModeListener.setAiMode(Enums.AiMode.NOT);
            return;
        }
        final Polygon teePoly = holePolygons != null ? holePolygons.getHolePolygon() : null;
        LatLng teeLocation = getUserOrTeeLocation();
        // snapToGeofence takes the library's own LatLng type, so the same location is rebuilt in
        // that type.
        com.torririo.amtlib.LatLng amtTeeLocation = new com.torririo.amtlib.LatLng(getUserOrTeeLocation().latitude, getUserOrTeeLocation().longitude);
        // The round's gender is converted by its ordinal position.
        Gender apigender = Gender.fromValue(roundManager.getGolfGender().ordinal());
        boolean wasInTeeArea = false;
        if (!isTeeSnappingEnabled() && aiMode == Enums.AiMode.AI) {
            teeLocation = getUserOrTeeLocation();
        } else {
            if (teePoly != null) {
                LatLng userLocation = getUserOrTeeLocation();
                if (teePoly.isPointInPolygon(userLocation)) {
                    wasInTeeArea = true;
                }
            }
            if (wasInTeeArea) {
                // Snapping is only considered while the hole's score index is 0.
                if (roundManager.getHoleIndexScore() == 0) {
                    // Only the last polygon of the hole decides; any other polygon type resets the result
                    boolean wasInFairwayArea = false;
                    // Example: with polygons [TEE containing the user, then GREEN not containing
                    // them], the loop ends with false, so snapping is still considered.
                    for (Polygon poly : holePolygons.getAll()) {
                        switch(poly.getType()) {
                            case GREEN:
                            case FAIRWAY:
                            case TEE:
                                LatLng userLocation = getUserOrTeeLocation();
                                wasInFairwayArea = poly.isPointInPolygon(userLocation);
                                break;
                            default:
                                wasInFairwayArea = false;
                                break;
                        }
                    }
                    if (!wasInFairwayArea) {
                        Polygon greenPolygon = holePolygons != null ? holePolygons.getGreenPolygon() : null;
                        Polygon teePolygon = holePolygons != null ? holePolygons.getTeePolygon(Enums.GolfGender.FEMALE) : null;
                        LatLng greenCentre = greenPolygon != null ? greenPolygon.getCentre() : null;
                        LatLng teeCentre = teePolygon != null ? teePolygon.getCentre() : null;
                        // The snapped location is requested even when a centre is missing, but it
                        // is only used when both centres exist.
                        com.torririo.amtlib.LatLng snappedTee = pinChangeListener.snapToGeofence(roundManager.getCurrentHoleNumber(), amtTeeLocation, apigender);
                        LatLng snappedTeeLatLng = new LatLng(snappedTee.getLatitude(), snappedTee.getLongitude());
                        if (greenCentre != null && teeCentre != null) {
                            // Distances are in metres. Example: a hole of 350 m from green centre
                            // to tee centre snaps a user standing 360 m from the green, or one 15
                            // m from the snapped tee. A user 200 m from the green and 40 m from
                            // that tee keeps their location.
                            double distanceHole = SphericalUtil.computeDistanceBetween(greenCentre, teeCentre);
                            double distanceSnapped = SphericalUtil.computeDistanceBetween(greenCentre, getUserOrTeeLocation());
                            double distanceTeeBox = SphericalUtil.computeDistanceBetween(snappedTeeLatLng, getUserOrTeeLocation());
                            if (distanceSnapped > distanceHole || distanceTeeBox < 20) {
                                teeLocation = snappedTeeLatLng;
                            }
                        }
                    }
                }
            } else {
                // A user outside the hole polygon, or a hole without one, starts from the tee
                // location.
                teeLocation = getTeeLocation();
            }
        }
        Logger4.info(tag, "snapToTeeLocation: " + teeLocation + ", userLocation: " + getUserOrTeeLocation(), null, 4, null);

        // Passing false anchors the first AI marker at its left edge; later markers alternate.
        innerAddAiShots(teeLocation, false, shotNb);
    }

    /**
     * Redraws the AI plan, debounced per hole. Example: a call for hole 3 draws; a second call for
     * hole 3 only clears skipRefresh; a third call draws again. A call for a different hole always
     * draws.
     */
    @Override
    public void showAiShots(int shotNb) {
        if (roundManager.getHoleState() == RoundMaster.HoleState.FINISH || !roundManager.getHoleShots().isEmpty() && ((UpdateShotSave) roundManager.getHoleShots().getLast()).isPutt()) {
            aiModeListener.setAiMode(Enums.AiMode.NOT);
            return;
        }
        if (lastHoleNumber == roundManager.getSelectedHoleIndex()) {
            if (refreshing) return;
            if (skipRefresh) {
                skipRefresh = false;
                return;
            }
        }
        lastHoleNumber = roundManager.getSelectedHoleIndex();
        refreshing = true;
        skipRefresh = true;
        try {
            // The shot count for the newly selected hole decides between the empty-hole path and
            // the replay of the cached shot.
            final int currentShotCount = roundManager.getActiveShots(lastHoleNumber).size();
            for (final MarkerInfo overlay : overlays) {
                overlay.clearOverlays();
            }

            overlays.clear();
            if (currentShotCount <= 0) {
                addEmptyHoleMarker(shotNb);
            } else {
                // Replays the arguments cached by the most recent addEditShotOnMap call.
                addEditShotOnMap(pendingShot, pendingLabel, pendingIndex, pendingDistance, pendingCount, pendingFlag, pendingZOffset);
            }
        } catch (final Exception e) {
            Logger4.error(tag, "Handled - refreshAiShots:" + e, e);
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void clearShotMarkers() {
        // Removes the superclass's markers first, then every AI overlay this class drew.
        super.clearShotMarkers();
        for (final MarkerInfo marker : overlays) {
            marker.clearOverlays();
        }
        overlays.clear();
    }

    @Override
    public void addShotSummaryMarker(LinkedList goodShots, boolean showOnScreen) {
    }

    /**
     * Starts an AI request from location unless range-finder or edit mode is active. The hole id
     * comes from the scorecard entry at currentHoleNumber - 1, so hole numbers are 1-based.
     */
    public final void innerAddAiShots(LatLng location, boolean foreground, int shotNum) {
        if (rangeFinderEnabled || isEditMode()) {
            return;
        }
        final AiListener currentListener = new AiListener(location, foreground);
        long hole = scorecard.getHoleIndex().get(roundManager.getCurrentHoleNumber() - 1).getId();
        ArrayList<Polygon> greens = holePolygons != null ? holePolygons.getGreenPolygons() : null;
        // The previous task is cancelled before a new one replaces it in aiTask.
        if (aiTask != null) {
            aiTask.cancel(true);
        }
        if (greens != null) {
            aiTask = new AiShotsTask(currentListener, roundManager, aiModeListener.getAiHoleHolder());
            // The task gets a single element: an array of hole id, start location, green polygons,
            // pin location and shot number, in that order.
            aiTask.execute(new Object[]{new Object[]{hole, location, greens, getPinLocation(), shotNum}});
        } else {
            Logger4.warn(tag, "innerAddAiShots - greenPolygons is NULL", null, 4, null);
            // With no green polygons, the listener receives null at once, which switches AI mode
            // to NOT.
            currentListener.onPostExecute(null);
        }
    }

    /**
     * Places the heat-map image for the trajectory's club subtype, read from a file named by that
     * id, centred on the target. It is rotated to the heading from userLocation to the target. A
     * missing or undecodable file draws nothing.
     */
    public final void addGroundOverlay(TrajectoryModel trajectory, LatLng userLocation) {
        if (rangeFinderEnabled || isEditMode()) {
            return;
        }
        final MarkerInfo markerInfo = new MarkerInfo(0);
        final File imageDir = UserSession.getHeatMapsDir();
        final File imageFile = new File(imageDir, String.valueOf(trajectory.getClubSubTypeId()));
        final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(imageFile.getPath());
        if (bitmap == null) {
            return;
        }
        // computeHeading returns degrees in the range -180 to 180, measured clockwise from north.
        double theta = SphericalUtil.computeHeading(userLocation, trajectory.getTargetLocation());

        // convert -180/180 to 0/360
        if (theta < 0) {
            // Example: a heading of -90 (west) becomes 270.
            theta = 360 + theta;
        }
        final GroundOverlayOptions options = new GroundOverlayOptions();
        // This overload takes width and height in metres, so the bitmap's pixel size sets the
        // ground size.
        options.position(trajectory.getTargetLocation(), bitmap.getWidth(), bitmap.getHeight());
        options.image(BitmapDescriptorFactory.fromPath(imageFile.getAbsolutePath()));
        options.bearing((float) theta);
        // 1001 keeps the heat map below the lines and markers, which start at 1100.
        options.zIndex((float) 1001);

        markerInfo.setOverlay(googleMap.addGroundOverlay(options));
        overlays.add(markerInfo);
    }

    /**
     * Draws a dashed dark-red line from fromPoint to toPoint, with a centred pin icon at toPoint.
     * Only the line is drawn when no pin bitmap can be created.
     */
    public final void addLineOverlay(LatLng fromPoint, LatLng toPoint) {
        if (activity == null) {
            return;
        }
        final MarkerInfo markerInfo = new MarkerInfo(0);
        final List<LatLng> points = java.util.Arrays.asList(fromPoint, toPoint);
        final int color = Color.parseColor("#AF272F");
        final List<PatternItem> pattern =
                java.util.Arrays.asList(new Dash(10), new Gap(15));
        final PolylineOptions lineOptions =
                new PolylineOptions().addAll(points).width(6).color(color).pattern(pattern).zIndex((float) 1101);
        markerInfo.setQuaternaryPolyline(googleMap.addPolylineFromOptions(lineOptions));
        if (pinBitmap == null) {
            pinBitmap = MarkerBitmapFactory.createPinBitmap();
        }
        if (pinBitmap != null) {
            final MarkerOptions markerOptions =
                    new MarkerOptions().position(toPoint).icon(BitmapDescriptorFactory.fromBitmap(pinBitmap)).anchor(.5f, .5f).zIndex((float) 1100);
            markerInfo.setEndMarker(googleMap.addMarkerFromOptions(markerOptions));
        }
        overlays.add(markerInfo);
    }

    /**
     * Draws the last recorded shot: the edit-shot lines from the shot to the user, plus a label
     * with club name, distance and penalty. Returns whether the label was placed left of the
     * point. A null shot or null coordinate is drawn at 0.
     */
    public final boolean addLastOnGoingShot(UpdateShotSave lastShot, String shortClubName, int clubSubType, double clubAverageDistance, boolean foreground,
                                       int shotsOrder) {
        this.lastShot = lastShot;
        double latitude = 0;
        if (lastShot != null && lastShot.latitude != null) {
            latitude = Double.parseDouble(lastShot.latitude);
        }
        double longitude = 0;
        if (lastShot != null && lastShot.longitude != null) {
            longitude = Double.parseDouble(lastShot.longitude);
        }
        final LatLng shotLatLng = new LatLng(latitude, longitude);

        long par = 4;
        final MarkerInfo markerInfo = new MarkerInfo(0);
        // Par of the current hole, 4 when it can't be read
        try {
            par = scorecard.getHoleIndex().get(roundManager.getCurrentHoleNumber() - 1).getMenPar();
        } catch (Exception e) {
            Logger4.error(tag, "Handled - addAiLastOnGoingShot:" + e, e);
        }
        // The distance runs from the shot to the user-or-tee location, in metres before scaling.
        double distanceInMeters = SphericalUtil.computeDistanceBetween(shotLatLng, getUserOrTeeLocation());
        String txtDistance = "";
        // The cast truncates: 150 m × 1.09361329834 = 164.04, which shows as "164 yds".
        txtDistance += (int) (distanceInMeters * distanceScale);
        // The exact yard factor selects the unit suffix; any other scale is labelled in metres.
        if (distanceScale == 1.09361329834) {
            txtDistance += " yds";
        } else {
            txtDistance += " mtrs";
        }

        // Colour index is clubSubType - 1, so a subtype of 1 maps to index 0.
        int[] colors = ShotEditUtils.getShotColors(clubSubType - 1, par);
        final EditShotLines.Builder editUtilsLinesBuilder = new EditShotLines.Builder();
        editUtilsLinesBuilder.setMap(googleMap).setResources(activity.getResources()).setMarkerInfo(markerInfo).setShotLocation(shotLatLng).setUserLocation(getUserOrTeeLocation()).setClubDistance(clubAverageDistance).setColors(colors).build().draw();
        // marker drawn on the left side of the shot location
        boolean markerOnLeftSide;
        markerOnLeftSide = isMarkerWithinScreen(shotLatLng, foreground);
        String shotPenalty = "";
        if (lastShot != null && lastShot.penalty_shot > 0) {
            // Example: penalty_shot 2 gives "+2PS".
            shotPenalty = "+" + lastShot.penalty_shot + "PS";
        }
        Bitmap markerBitmap = MarkerBitmapFactory.createShotBitmap(activity.getResources(), shortClubName, txtDistance, shotPenalty, markerOnLeftSide,
                lastShot != null && lastShot.shot_source_bit_value == 2 ?
                        MarkerBitmapFactory.MarkerStyle.DETECTED :
                        MarkerBitmapFactory.MarkerStyle.DEFAULT);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(shotLatLng);
        // Anchor x 1 puts the bitmap left of the point; anchor x 0 puts it to the right.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).anchor(markerOnLeftSide ? 1f : 0f, .5f);
        markerOptions.zIndex((float) 1100 + shotsOrder);
        markerInfo.setStartMarker(googleMap.addMarkerFromOptions(markerOptions));

        overlays.add(markerInfo);
        return markerOnLeftSide;
    }

    /**
     * The first call reads the preference; later calls return the cached value.
     */
    public final boolean isTeeSnappingEnabled() {
        return this.teeSnappingEnabled.getValue().booleanValue();
    }

    /**
     * Receives the AI task result and draws the plan. lastShotLocation orients the heat map, and
     * alternate flips after each AI shot so labels zigzag left and right.
     */
    public final class AiListener extends AsyncCallback {
        public final LatLng lastShotLocation;
        public boolean alternate;

        public AiListener(LatLng lastShotLocation, boolean foreground) {
            this.lastShotLocation = lastShotLocation;
            this.alternate = foreground;
        }

        @Override
        public void onPostExecute(Object objectResult) {
            super.onPostExecute(objectResult);
            // A result arriving after edit or range-finder mode was turned on, or with no
            // activity, is dropped.
            if (isEditMode() || isRangeFinderEnabled() || activity == null) {
                return;
            }
            if (objectResult == null) {
                aiModeListener.setAiMode(Enums.AiMode.NOT);
            } else {
                ArrayList<TrajectoryModel> aiResult = (ArrayList<TrajectoryModel>) objectResult;
                roundManager.setAiShots(aiResult);

                // AI mode is only kept when the plan has more than one trajectory.
                aiModeListener.setAiMode(aiResult.size() > 1 ? Enums.AiMode.AI : Enums.AiMode.NOT);
                TrajectoryModel touchDownShot = !aiResult.isEmpty() ? aiResult.get(0) : null;
                final LinkedList<UpdateShotSave> aiShots = new LinkedList<>();
                int shotCount = roundManager.getHoleIndexScore();
                // Expected putts come from the first trajectory and are also shown on the final
                // PIN label.
                double puttsFromFirstShot = !aiResult.isEmpty() ? aiResult.get(0).getExpectedPutts() : 0;
                for (final TrajectoryModel shot : aiResult) {
                    // Trajectories with a subtype id of 0 or less get no marker, but they still
                    // count in aiResult.size() for the expected score.
                    if (shot.getClubSubTypeId() > 0) {
                        final UpdateShotSave aiShotToSave = new UpdateShotSave();
                        aiShotToSave.tag_label = shot.getTagLabel();
                        aiShotToSave.latitude = String.valueOf(shot.getLocation().latitude);
                        aiShotToSave.longitude = String.valueOf(shot.getLocation().longitude);
                        aiShotToSave.equipment_subtype_id = shot.getClubSubTypeId();
                        aiShotToSave.setPuttShot((int) aiShotToSave.equipment_subtype_id == Enums.ClubSubType.PUTT.getId());
                        aiShotToSave.shot_source_bit_value = Enums.SourceBitValue.LIVE.value;
                        aiShotToSave.penalty_shot = 0;
                        aiShots.add(aiShotToSave);
                    }
                }

                // Example: score index 2, three trajectories and 1.8 putts give 2 + 3 + 1.8 - 1 =
                // 5.8.
                aiModeListener.setAiExpectedScore(shotCount + aiResult.size() + puttsFromFirstShot - 1);

                if (touchDownShot != null && touchDownShot.getTouchDownLocation() != null) {
                    addLineOverlay(touchDownShot.getLocation(), touchDownShot.getTouchDownLocation());
                    // The first distance runs to the target and the second to the touchdown point,
                    // both scaled to the display unit. For example, 150 m in yards rounds to 164.
                    double distance1 = distanceScale * SphericalUtil.computeDistanceBetween(touchDownShot.getLocation(), touchDownShot.getTargetLocation());
                    double distance2 = distanceScale * SphericalUtil.computeDistanceBetween(touchDownShot.getLocation(), touchDownShot.getTouchDownLocation());

                    aiModeListener.setPlaysLikeDistances(MathKt.roundToInt(distance1), MathKt.roundToInt(distance2));
                } else {
                    aiModeListener.setPlaysLikeDistances(0, 0);
                }
                final ArrayList<LatLng> locations = new ArrayList<>();
                for (int i = 0; i < aiShots.size(); i++) {
                    final UpdateShotSave aiShot = aiShots.get(i);
                    LatLng latLng = aiShot.getLatLng();
                    // Shots landing on the green are drawn at the pin instead.
                    if (holePolygons != null && holePolygons.getGreenPolygon() != null && holePolygons.getGreenPolygon().isPointInPolygon(latLng)) {
                        latLng = getPinLocation();
                    }
                    // Skip the first AI shot when it lies within 10 yards of the last recorded shot
                    final boolean shouldSkipAiShot = i == 0 && lastShot != null && !aiShot.isPutt() && !latLng.equals(getPinLocation()) &&
                            roundManager.getHoleIndexScore() > 0 && SphericalUtil.computeDistanceBetween(latLng, lastShot.getLatLng()) < 9.144;
                    // A skipped first shot still enters locations and still flips alternate, so
                    // the lines and the label sides stay in step.
                    if (!shouldSkipAiShot) {
                        String shotLabel = TextUtils.isEmpty(aiShot.tag_label) ? "-" : aiShot.tag_label;
                        if (aiShot.equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                            shotLabel = "P";
                        }
                        String shotPenalty = "";
                        if (aiShot.penalty_shot > 0) {
                            shotPenalty = "+" + aiShot.penalty_shot + "PS";
                        }
                        final LatLng nextLatLng;
                        final boolean pinShot;
                        // The last shot points to the pin and shows putts with no distance.
                        // Otherwise the next shot is used, or the pin when that next shot is a
                        // putt.
                        if (aiShots.size() - 1 == i) {
                            nextLatLng = getPinLocation();
                            pinShot = true;
                        } else {
                            final UpdateShotSave nextShot = aiShots.get(i + 1);
                            nextLatLng = nextShot.isPutt() ? getPinLocation() : nextShot.getLatLng();
                            pinShot = false;
                        }
                        float zoomLevel = googleMap.getCameraPosition().zoom;
                        // The dot is 1.5 dp below zoom 17 and 1 dp otherwise.
                        double circleRadius = UnitUtils.dipToPx(activity.getResources(), zoomLevel < 17 ? 1.5f : 1);
                        int distanceToNextYards = !pinShot ? MathKt.roundToInt(
                                SphericalUtil.computeDistanceBetween(latLng, nextLatLng) * distanceScale) : 0;

                        MarkerInfo marker = new MarkerInfo(0);
                        final Bitmap bitmap;
                        // Only the first AI marker uses the AI_ON style.
                        MarkerBitmapFactory.MarkerStyle shotStyle = i == 0 ? MarkerBitmapFactory.MarkerStyle.AI_ON : MarkerBitmapFactory.MarkerStyle.AI_OFF;
                        String distanceToPin = distanceToNextYards + (distanceScale == 1.09361329834 ? " yds" : " mtrs");
                        if (pinShot) {
                            String puttsText;
                            // Example: 2.0 gives "2 Putts", 1.0 gives "1 Putt", and 2.3 gives "2.3
                            // Putts".
                            if (puttsFromFirstShot % 1 == 0) {
                                puttsText = String.format(Locale.US, "%.0f", puttsFromFirstShot) + (puttsFromFirstShot == 1 ? " Putt" : " Putts");
                            } else {
                                puttsText = String.format(Locale.US, "%.1f", puttsFromFirstShot) + " Putts";
                            }
                            bitmap = MarkerBitmapFactory.createShotBitmap(activity.getResources(), "PIN", puttsText, shotPenalty, alternate, shotStyle);
                        } else {
                            bitmap =
                                    MarkerBitmapFactory.createShotBitmap(activity.getResources(), shotLabel, distanceToPin, shotPenalty, alternate, shotStyle);
                        }
                        final MarkerOptions markerOptions;
                        try {
                            markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .anchor(alternate ? 1f : 0f, .5f).zIndex((float) 1103);
                            marker.setStartMarker(googleMap.addMarkerFromOptions(markerOptions));
                        } catch (Exception e) {
                            Logger4.error(tag, "Handled - AiListener.onPostExecute:" + e, e);
                        }
                        marker.setCircle(googleMap.addCircle(
                                new CircleOptions().center(new LatLng(latLng.latitude, latLng.longitude)).zIndex((float) 1102).radius(circleRadius)
                                        .fillColor(Color.WHITE).strokeColor(Color.WHITE).strokeWidth(0)));
                        overlays.add(marker);
                    }
                    locations.add(latLng);
                    alternate = !alternate;
                }
                MarkerInfo marker = new MarkerInfo(0);
                // Example: locations [A, B, C] draw a solid white A–B segment, then a translucent
                // white line B–C after the first point is removed.
                if (locations.size() > 1) {
                    marker.setPoints(locations);
                    ArrayList<LatLng> points = marker.getPoints();
                    if (points != null) {
                        points.add(getPinLocation());
                    }
                    marker.setPrimaryPolyline(googleMap.addPolylineFromOptions(
                            new PolylineOptions().add(locations.get(0)).add(locations.get(1)).width(6).color(Color.WHITE).zIndex(((float) 1100))));
                }
                if (locations.size() > 2) {
                    locations.remove(0);
                    marker.setPoints(locations);
                    ArrayList<LatLng> points = marker.getPoints();
                    if (points != null) {
                        points.add(getPinLocation());
                    }
                    marker.setSecondaryPolyline(googleMap.addPolylineFromOptions(
                            new PolylineOptions().addAll(locations).width(6).color(0x55ffffff).zIndex(((float) 1100))));
                }
                overlays.add(marker);
                // The existing pin marker is removed from the map and its reference cleared.
                if (pinMarker != null) {
                    pinMarker.remove();
                    pinMarker = null;
                }
                if (touchDownShot != null) {
                    // The heat map uses the first trajectory, oriented from the location this
                    // request started at.
                    addGroundOverlay(touchDownShot, lastShotLocation);
                }
            }
        }
    }



}
