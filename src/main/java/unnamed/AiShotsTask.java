package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.room.GygDatabase;

/**
 * The AI shot planner: from the hole's stored plans (one per start point, with up to three
 * targets and clubs and the expected putts) it takes the plan whose start point lies nearest to
 * where the player stands, and turns it into one trajectory a shot, ending at the first target on
 * a green. With no plans stored for the hole the result is null, which turns AI mode off.
 */
public class AiShotsTask extends CallbackTask<Object, ArrayList<TrajectoryModel>> {
    public static final String TAG = AppUtils.getClassName(AiShotsTask.class);
    private final RoundSessionManager session;
    private final TaggingGameFragment.AiHoleHolder aiHoleHolder;

    public AiShotsTask(DataCallback listener, RoundSessionManager session, TaggingGameFragment.AiHoleHolder aiHoleHolder) {
        super(listener, TAG);
        this.session = session;
        this.aiHoleHolder = aiHoleHolder;
    }

    /** params[0] holds hole index id, start location, green polygons, pin and shot number. */
    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<TrajectoryModel> doInBackground(Object... params) {
        Object[] args = (Object[]) params[0];
        long holeIndexId = ((Number) args[0]).longValue();
        LatLng start = (LatLng) args[1];
        ArrayList<Polygon> greens = (ArrayList<Polygon>) args[2];
        List<PinState> plans = GygDatabase.getInstance().aiHoleIndexDao().getByHoleIndexId(holeIndexId);
        PinState plan = null;
        double nearest = Double.MAX_VALUE;
        for (PinState candidate : plans) {
            double distance = SphericalUtil.computeDistanceBetween(start,
                    new LatLng(candidate.getCenterLat(), candidate.getCenterLng()));
            if (distance < nearest) {
                nearest = distance;
                plan = candidate;
            }
        }
        if (plan == null || isCancelled()) {
            return null;
        }
        // The AI club view shows the plan's clubs, with the one of the chosen shot mode picked.
        aiHoleHolder.setHoleIndex(plan, ((Number) args[4]).intValue());
        LatLng[] targets = {new LatLng(plan.getPoint0Lat(), plan.getPoint0Lng()),
                new LatLng(plan.getPoint1Lat(), plan.getPoint1Lng()),
                new LatLng(plan.getPoint2Lat(), plan.getPoint2Lng())};
        int[] clubs = {plan.getValue0(), plan.getValue1(), plan.getValue2()};
        ArrayList<TrajectoryModel> result = new ArrayList<>();
        LatLng from = start;
        for (int i = 0; i < targets.length && clubs[i] > 0; i++) {
            LatLng target = targets[i];
            TrajectoryModel shot = new TrajectoryModel(from, target, target, clubs[i], clubLabel(clubs[i]),
                    plan.getMode(), SphericalUtil.computeDistanceBetween(from, target));
            shot.setExpectedPutts(plan.getScale());
            result.add(shot);
            if (onGreen(greens, target)) {
                break;
            }
            from = target;
        }
        return result;
    }

    private static boolean onGreen(ArrayList<Polygon> greens, LatLng point) {
        for (Polygon green : greens) {
            if (green.isPointInPolygon(point)) {
                return true;
            }
        }
        return false;
    }

    /** The tag label of the player's club of that sub-type, "-" when the player has none. */
    private String clubLabel(int clubSubTypeId) {
        if (session != null && session.getUserEquipmentClubTagApi() != null) {
            for (ClubUsageData club : session.getUserEquipmentClubTagApi().getUserEquipClubTag()) {
                if (club.getEquipment_subtype_id() == clubSubTypeId) {
                    return club.getTaggingLabel();
                }
            }
        }
        return "-";
    }
}
