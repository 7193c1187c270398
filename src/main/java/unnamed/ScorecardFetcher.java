package unnamed;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Loads a scorecard's hole polygons and pin positions from the server, as one response keyed by
 * the scorecard id. The request goes under the caller's network tag.
 */
public final class ScorecardFetcher implements Callable<JSONObject> {
    private final long scorecardId;
    private final String tag;

    public ScorecardFetcher(long scorecardId, String tag) {
        this.scorecardId = scorecardId;
        this.tag = tag;
    }

    @Override
    public JSONObject call() throws Exception {
        return ServerApi.fetchByUrl(ApiUrls.scorecardPolygonUrl(scorecardId), tag);
    }
}
