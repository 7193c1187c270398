/*
 * Builds a horizontal golf scorecard: one column per hole, plus Out, In and Total summary columns.
 * onCreate reads the launching extras into fields and picks a loader by "type", which is forced to
 * 4 whenever a play-golf round id is present: cached friend round data for 1 and 2, parcelable
 * scorecard lists from the extras for 3, and cached play-golf blobs with relative hole scores for
 * 4. Each loader first sets genderCode, then builds ScorecardItems whose tee yardage and par
 * depend on it, sorts them, pads them with fillMissingHoles and passes them to populateScorecard,
 * which adds the views and sums the totals. After the loader runs, onCreate writes the score
 * header from the "score" extra, so that text replaces any header populateScorecard set.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.adapters.ScorecardLinearLayout;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.Hole;
import org.melriria.game.data.model.HoleStats;
import org.melriria.game.data.model.Hole_Index;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseIntArray;

import unnamed.BlobCache;
import unnamed.Logger4;
import unnamed.MathUtils;
import unnamed.ObjectCache;
import unnamed.Toaster;
import unnamed.UnitUtils;
import unnamed.UserSession;
import unnamed.AppUtils;

public class ScorecardActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(ScorecardActivity.class);

    /**
     * Receives one ScorecardLinearLayout per column, in the order the columns are added.
     */
    public LinearLayout horizontalData;
    public TextView holesView;
    public TextView courseNameView;
    public TextView genderScoreView;
    public TextView userScoreView;
    public TextView dateView;
    public TextView scoreView;

    public long userId;
    public long roundId;
    /**
     * Copied into every hole item before it is drawn; it is -1 when the "playing_hole" extra is
     * absent.
     */
    public int playingHole;
    // 0 selects the women's tees and par, 1 the men's
    public long genderCode;
    public String score;
    public String firstName = "";
    public long date;
    public long playGolfRoundId;
    public String courseName;
    public String holesText;
    /**
     * The field starts false, but onCreate overwrites editMode with true whenever the extra is
     * missing.
     */
    public boolean editMode = false, isMale = true;

    /**
     * populateScorecard checks only its size: a non-empty map enables the relative-to-par header.
     * It can only become non-empty in setupFriendsData, in edit mode, when the "newscore" extra
     * holds entries.
     */
    public Map newScores = new HashMap();

    /**
     * Packs the launch arguments into one Bundle. The hole scores are stored as a Serializable
     * under "hole_scores", which the play-golf loader reads back.
     */
    public static Intent createIntentWithArgs(final Context context, final long roundId,
            final long playGolfRoundId,
            final String score, final String courseName, final String userName, final long userId, final String holesText,
            final int type, final boolean editMode, final MySparseIntArray holeScore) {
        final Intent intent = new Intent(context, ScorecardActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putLong("round_id", roundId);
        bundle.putLong("play_golf_round_id", playGolfRoundId);
        bundle.putString("score", score);
        bundle.putString("golf_course_name", courseName);
        bundle.putString("first_name", userName);
        bundle.putLong("user_id", userId);
        bundle.putString("hole_number", holesText);
        bundle.putInt("type", type);
        bundle.putBoolean("edit_mode", editMode);
        bundle.putSerializable("hole_scores", holeScore);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Forwards a prebuilt bundle unchanged, so its keys must match the ones onCreate reads.
     */
    public static Intent createIntentFromBundle(final Context context, final Bundle bundle) {
        final Intent intent = new Intent(context, ScorecardActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Must run after setContentView and before any loader, because every loader writes into these
     * views.
     */
    public final void bindViews() {
        horizontalData = (LinearLayout) findViewById(R.id.scorecardHorizontalData);
        genderScoreView = (TextView) findViewById(R.id.scorecardGenderScore);
        userScoreView = (TextView) findViewById(R.id.scorecardUserScore);
        dateView = (TextView) findViewById(R.id.scorecardGolfCourseDate);
        courseNameView = (TextView) findViewById(R.id.scorecardGolfCourseName);
        holesView = (TextView) findViewById(R.id.scorecardTotalHoles);
        scoreView = (TextView) findViewById(R.id.scorecardScoreTv);
    }

    /**
     * Loads the round from the ObjectCache entry keyed by userId and matches it by roundId. Any
     * exception, including one thrown while building or drawing the columns, is logged and closes
     * the activity.
     */
    public final void setupFriendsData() {
        try {

            List items = new ArrayList<ScorecardItem>();

            // The default tees come from the signed-in user's gender; the round's own gender can
            // replace them further down.
            if (ObjectCache.loadUser().attribute_value.getUser_gender() == Enums.GolfGender.FEMALE) {
                genderCode = 0L;
                genderScoreView.setText(getString(R.string.womens));
            } else {
                genderCode = 1L;
                genderScoreView.setText(getString(R.string.mens));
            }
            userScoreView.setText(firstName);
            MyLongSparseArray friendRounds = ObjectCache.loadLongSparseArrayById(userId);

            if (!editMode) {
                String cacheId = "FriendRounds:" + userId;
                // Outside edit mode the relative-to-par header from populateScorecard stays off.
                newScores = new HashMap();

            } else {
                String cacheId = "MyRounds:" + userId;
                // In edit mode the scores come from the "newscore" extra, and an absent extra
                // falls back to an empty map.
                newScores = (HashMap) getIntent().getSerializableExtra("newscore");
                if (newScores == null) {
                    newScores = new HashMap();
                }
            }
            // When the round is not cached, no columns are drawn but the activity stays open.
            if (friendRounds.containsKey(roundId)) {
                FriendsRoundData myRoundData = (FriendsRoundData) friendRounds.get(roundId);
                Round round = myRoundData.getRound();

                long utcTimestamp = UnitUtils.parseUtcToMillis(round.validtimeStartUtcTimestamp);

                // The day of the month picks the ordinal suffix. It is formatted from the same
                // UTC-parsed timestamp as the full date, so the two agree.
                String dayP = new SimpleDateFormat("d", Locale.US).format(new Date(utcTimestamp));
                long day = UnitUtils.parseCgToLong(dayP);
                // Only another player's round switches tees: "female", in any letter case, selects
                // the women's tees, and any other value or a null gender selects the men's.
                if (userId != UserSession.getUserId()) {
                    if (round.attributeValue.gender != null) {
                        if (round.attributeValue.gender.toLowerCase(Locale.US).equals("female")) {
                            genderCode = 0L;
                            genderScoreView.setText(getString(R.string.womens));
                        } else {
                            genderCode = 1L;
                            genderScoreView.setText(getString(R.string.mens));
                        }
                    } else {
                        genderCode = 1L;
                        genderScoreView.setText(getString(R.string.mens));
                    }
                }

                final String postFix = UnitUtils.ordinalSuffix((int) day);
                // The suffix is wrapped in single quotes so SimpleDateFormat prints it as literal
                // text instead of reading its letters as pattern symbols.
                final String EEEE_dd_MMMM_yyyy = "EEEE d'" + postFix + "' MMMM yyyy";

                String date = new SimpleDateFormat(EEEE_dd_MMMM_yyyy, Locale.US).format(new Date(utcTimestamp));
                dateView.setText(String.valueOf(date));

                // Joins this round's holes to the hole index entries by hole_index_id. Each match
                // that has stats becomes one column, and a match without stats is skipped and not
                // counted.
                Iterator iterator = myRoundData.getHoles().iterator();
                int turns = 0;

                long scorecardId = 0;
                while (iterator.hasNext()) {
                    Hole hole = (Hole) iterator.next();
                    if (hole.round_id != roundId) {
                        continue;
                    }

                    Iterator iterator1 = myRoundData.getHoleIndices().iterator();
                    while (iterator1.hasNext()) {
                        Hole_Index index = (Hole_Index) iterator1.next();
                        if (index.id != hole.hole_index_id) {
                            continue;
                        }
                        // This is set before the stats check, so scorecardId ends up as the
                        // scorecard of the last matching index entry, even one whose hole had no
                        // stats.
                        scorecardId = index.scorecard_id;
                        HoleStats stats = myRoundData.getHoleStatses().get(hole.id);
                        if (stats == null) {
                            continue;
                        }
                        ScorecardItem scorecardItem = new ScorecardItem();

                        scorecardItem.holeno = String.valueOf(index.holeno);
                        scorecardItem.champ = String.valueOf(index.men_champ_tee_yard);
                        scorecardItem.gender = String.valueOf((genderCode == 0L) ? index.women_tee_yard : index.men1_tee_yard);
                        scorecardItem.pro = String.valueOf(index.pro_tee_yard);
                        scorecardItem.par = String.valueOf((genderCode == 0L) ? index.women_par : index.men_par);
                        scorecardItem.userScore = String.valueOf(stats.getScore());
                        // When the index has 18 entries, the printed hole number is used;
                        // otherwise the hole's sequence in the round is used, so a 9-entry course
                        // played twice can still be ordered 1 to 18.
                        scorecardItem.sequenceNumber = (myRoundData.getHoleIndices().size() == 18) ? index.holeno : MathUtils.toInt(hole.hole_round_sequence_number);
                        turns++;
                        items.add(scorecardItem);
                    }

                }
                // The count covers only holes that produced a column, before any padding is added.
                holesView.setText(turns + " " + getString(R.string.holes).toUpperCase(Locale.US));
                // Relies on ScorecardItem's own Comparable ordering; fillMissingHoles expects the
                // list already in hole order.
                Collections.sort(items);
                fillMissingHoles(items, myRoundData.getHoleIndices(), scorecardId);

                populateScorecard(items);
            }

        } catch (final Exception e) {
            Logger4.logError(TAG, "Handled - setupFriendsData:" + e, e);
            finish();
        }
    }

    /**
     * Adds each item as a column 68dp wide and sums par and score into the summary items as it
     * goes. The Out column is inserted after the ninth item, and In and Total after the
     * eighteenth. A list of exactly nine items gets Total right after Out. Every par and score
     * must be a numeric string: Long.valueOf throws NumberFormatException otherwise, and only
     * setupFriendsData catches it.
     */
    public final void populateScorecard(List items) {
        ScorecardItem champOutScorecardItem = new ScorecardItem();
        ScorecardItem champInScorecardItem = new ScorecardItem();
        ScorecardItem champTotalScorecardItem = new ScorecardItem();

        champOutScorecardItem.champ = "-";
        champOutScorecardItem.gender = "-";
        champOutScorecardItem.pro = "-";
        champOutScorecardItem.holeno = "" + getString(R.string.out);
        champOutScorecardItem.par = "0";
        champOutScorecardItem.userScore = "0";

        champInScorecardItem.champ = "-";
        champInScorecardItem.gender = "-";
        champInScorecardItem.pro = "-";
        champInScorecardItem.holeno = "" + getString(R.string.in);
        champInScorecardItem.par = "0";
        champInScorecardItem.userScore = "0";

        champTotalScorecardItem.champ = "-";
        champTotalScorecardItem.gender = "-";
        champTotalScorecardItem.pro = "-";
        champTotalScorecardItem.holeno = "" + getString(R.string.total);
        champTotalScorecardItem.par = "0";
        champTotalScorecardItem.userScore = "0";
        int turn = 1;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {

            ScorecardItem scorecardItem = (ScorecardItem) iterator.next();
            scorecardItem.playingHole = playingHole;
            // A blank score is treated as 0 so the running sums can still parse it.
            if (TextUtils.isEmpty(scorecardItem.userScore)) {
                scorecardItem.userScore = "0";
            }

            ScorecardLinearLayout scorecardItemLayout = new ScorecardLinearLayout(getApplicationContext(), scorecardItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UnitUtils.dipToPx(getResources(), 68), LinearLayout.LayoutParams.MATCH_PARENT);
            horizontalData.addView(scorecardItemLayout, params);

            champOutScorecardItem.par = String.valueOf(Long.valueOf(champOutScorecardItem.par) + Long.valueOf(scorecardItem.par));
            champOutScorecardItem.userScore = String.valueOf(Long.valueOf(champOutScorecardItem.userScore) + Long.valueOf(scorecardItem.userScore));

            champTotalScorecardItem.par = String.valueOf(Long.valueOf(champTotalScorecardItem.par) + Long.valueOf(scorecardItem.par));
            champTotalScorecardItem.userScore = String.valueOf(Long.valueOf(champTotalScorecardItem.userScore) + Long.valueOf(scorecardItem.userScore));

            // In sums the tenth item onward; with 18 items that covers holes 10 to 18.
            if (turn > 9) {
                champInScorecardItem.par = String.valueOf(Long.valueOf(champInScorecardItem.par) + Long.valueOf(scorecardItem.par));
                champInScorecardItem.userScore = String.valueOf(Long.valueOf(champInScorecardItem.userScore) + Long.valueOf(scorecardItem.userScore));
            }
            if (turn == 9) {
                ScorecardLinearLayout championOutScorecardItemLayout = new ScorecardLinearLayout(getApplicationContext(), champOutScorecardItem);

                horizontalData.addView(championOutScorecardItemLayout, params);
            } else if (turn == 18) {
                ScorecardLinearLayout scorecardItemLayout1 = new ScorecardLinearLayout(getApplicationContext(), champInScorecardItem);
                horizontalData.addView(scorecardItemLayout1, params);

                ScorecardLinearLayout scorecardItemLayout2 = new ScorecardLinearLayout(getApplicationContext(), champTotalScorecardItem);
                horizontalData.addView(scorecardItemLayout2, params);
            }

            // A nine-hole card has no eighteenth item, so this is the only place it receives a
            // Total column.
            if (turn == 9 && items.size() == 9) {
                ScorecardLinearLayout scorecardItemLayout1 = new ScorecardLinearLayout(getApplicationContext(), champTotalScorecardItem);
                horizontalData.addView(scorecardItemLayout1, params);
            }
            turn++;
        }
        // Shows the total relative to par. For example, a score of 76 on par 72 shows "+4", a
        // score of 70 shows "-2", and a score of 72 shows "E".
        if (newScores.size() > 0) {
            long totalScore = Long.valueOf(champTotalScorecardItem.userScore) - Long.valueOf(champTotalScorecardItem.par);
            if (totalScore < 0) {
                String value = totalScore + "";

                scoreView.setText(value);
            } else if (totalScore > 0) {
                String value = "+" + totalScore;
                scoreView.setText(value);
            } else if (totalScore == 0) {
                scoreView.setText("E");
            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorecard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar must be installed as the support action bar before it is styled and set up.
        setToolbarTitleColor(toolbar);
        setupToolbar();

        bindViews();
        Bundle bundle = getIntent().getExtras();

        long pre;
        long scorecardId = 0;
        int type = 0;
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            firstName = bundle.getString("first_name");
            userId = bundle.getLong("user_id", 0);
            roundId = bundle.getLong("round_id", 0);
            playGolfRoundId = bundle.getLong("play_golf_round_id", 0);
            date = bundle.getLong("date", 0);
            playingHole = bundle.getInt("playing_hole", -1);
            courseName = bundle.getString("golf_course_name");
            score = bundle.getString("score");
            // A missing "edit_mode" extra counts as edit mode here.
            editMode = bundle.getBoolean("edit_mode", true);

            isMale = bundle.getBoolean("is_male", true);
            holesText = bundle.getString("holes");

            // A non-zero play-golf round id always selects the play-golf loader, whatever "type"
            // said.
            if (playGolfRoundId != 0) {
                type = 4;
            }

            // Any other type, including the default 0, loads no columns and leaves only the header
            // fields filled.
            switch (type) {
                case 1:
                case 2:
                    setupFriendsData();
                    break;
                case 3:
                    ArrayList scorecard = bundle.getParcelableArrayList("scorecard");
                    ArrayList holeIndex = bundle.getParcelableArrayList("hole_index");
                    scorecardId = bundle.getLong("scorecard_id", 0);
                    setupScorecardData(scorecard, holeIndex, scorecardId);
                    break;
                case 4:
                    setupPlayGolfData((MySparseIntArray) bundle.getSerializable("hole_scores"));
                    break;
            }
        }
        courseNameView.setText(courseName);
        pre = 0;
        // The header comes from the "score" extra: "5" shows "+5", "-3" shows "-3", and a null or
        // unparsable value shows "0".
        if (score != null) {
            try {
                pre = Long.valueOf(score);
            } catch (NumberFormatException e) {
                Logger4.logError(TAG, "Handled - setupControls:" + e, e);
            }
        }
        if (pre > 0) {
            String temp = "+" + pre;
            scoreView.setText(temp);
        } else {
            scoreView.setText(String.valueOf(pre));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up simply finishes, without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads a list that is non-empty, already sorted and shorter than 18 up to 18 hole columns; an
     * empty or full list is left alone. Which strategy applies depends on the hole index size.
     * Padded holes take their yardage and par from the index entries that match scorecardId and
     * the hole number, using the current genderCode, and get a score of 0.
     */
    public final void fillMissingHoles(List<ScorecardItem> items, ArrayList<Hole_Index> holeIndex, long scorecardId) {
        if (!items.isEmpty()) {
            if (items.size() < 18) {
                if (holeIndex.size() == 18) {
                    int holeLabel = 1;
                    // Walks labels 1 to 18 against list positions. For example, with holes 1, 2
                    // and 4, position 2 holds "4" when the label is 3, so hole 3 is inserted there
                    // and hole 4 shifts to position 3. If no index entry matches a label, nothing
                    // is inserted for it.
                    while (items.size() < 18 && holeLabel <= 18) {
                        if ((holeLabel - 1 >= items.size())
                                || (Integer.parseInt(items.get(holeLabel - 1).holeno) != holeLabel)) {
                            for (Hole_Index hi : holeIndex) {
                                if (hi.scorecard_id == scorecardId && hi.holeno == holeLabel) {
                                    ScorecardItem scorecardItem = new ScorecardItem();
                                    scorecardItem.holeno = String.valueOf(holeLabel);
                                    scorecardItem.champ = String.valueOf(hi.men_champ_tee_yard);
                                    scorecardItem.gender = String.valueOf((genderCode == 0L) ? hi.women_tee_yard : hi.men1_tee_yard);
                                    scorecardItem.pro = String.valueOf(hi.pro_tee_yard);
                                    scorecardItem.par = String.valueOf((genderCode == 0L) ? hi.women_par : hi.men_par);
                                    scorecardItem.userScore = "0";
                                    items.add(holeLabel - 1, scorecardItem);
                                }
                            }

                        }
                        holeLabel++;
                    }
                } else if (holeIndex.size() == 9) {
                    // A 9-hole course is played twice: labels run 1..9 and start over
                    int holeNumber = 1;
                    int holeLabel = 1;
                    // holeNumber is the list position (1 to 18) and holeLabel the printed number.
                    // With holes 1 to 9 present, positions 10 to 18 fail the check, and copies of
                    // labels 1 to 9 are inserted there.
                    while (items.size() < 18 && holeNumber <= 18) {
                        if ((holeNumber - 1 < items.size())
                                && Integer.parseInt(items.get(holeNumber - 1).holeno) == holeLabel) {

                            if (holeLabel == 9) {
                                // The label is reset to 0 here so the increment at the end of the
                                // loop brings it back to 1 after 9.
                                holeLabel = 0;
                            }

                        } else {
                            for (Hole_Index hi : holeIndex) {
                                if (hi.scorecard_id == scorecardId && hi.holeno == holeLabel) {

                                    ScorecardItem scorecardItem = new ScorecardItem();
                                    scorecardItem.holeno = String.valueOf(holeLabel);
                                    scorecardItem.champ = String.valueOf(hi.men_champ_tee_yard);
                                    scorecardItem.gender = String.valueOf((genderCode == 0L) ? hi.women_tee_yard : hi.men1_tee_yard);
                                    scorecardItem.pro = String.valueOf(hi.pro_tee_yard);
                                    scorecardItem.par = String.valueOf((genderCode == 0L) ? hi.women_par : hi.men_par);
                                    scorecardItem.userScore = "0";
                                    "adding:".concat(String.valueOf(scorecardItem));
                                    items.add(holeNumber - 1, scorecardItem);
                                } else {
                                    "scorecardId:".concat(String.valueOf(scorecardId)).concat("hi.scorecardId:").concat(String.valueOf(hi.scorecard_id)).concat("holelabel:").concat(String.valueOf(holeLabel)).concat(", hi.holeno:").concat(String.valueOf(hi.holeno));
                                }
                            }
                            // The reset here comes after the inserts, so the copy of hole 9 is
                            // created before the label cycles back.
                            if (holeLabel == 9) {
                                holeLabel = 0;
                            }
                        }
                        holeNumber++;
                        holeLabel++;
                    }
                } else {
                    // The list is non-empty here, so the last element exists, and the padding
                    // continues its sequence. For example, 12 items ending at sequence 12 gain
                    // holes 13 to 18 with sequences 13 to 18.
                    int sequenceNumber = items.get(items.size() - 1).sequenceNumber;
                    while (items.size() < 18) {
                        ScorecardItem scorecardItem = new ScorecardItem();
                        // These placeholders have no matching index data, so they show "-" for
                        // yardages and par 0.
                        scorecardItem.holeno = String.valueOf((items.size() + 1));
                        scorecardItem.champ = "-";
                        scorecardItem.gender = "-";
                        scorecardItem.pro = "-";
                        scorecardItem.par = "0";
                        scorecardItem.userScore = "0";
                        scorecardItem.sequenceNumber = ++sequenceNumber;
                        items.add(scorecardItem);
                    }
                }


            }
        }
    }

    /**
     * Needs three cached blobs for the signed-in user: the round master collection, the course
     * scorecard, and the custom round map. If any is missing, or the round is not found, an error
     * toast is shown and the card stays empty.
     */
    public final void setupPlayGolfData(final MySparseIntArray holeScores) {

        List items = new ArrayList<ScorecardItem>();

        if (ObjectCache.loadUser().attribute_value.getUser_gender() == Enums.GolfGender.FEMALE) {
            genderCode = 0L;
            genderScoreView.setText(getString(R.string.womens));
        } else {
            genderCode = 1L;
            genderScoreView.setText(getString(R.string.mens));
        }
        userScoreView.setText(firstName);

        String cacheId = "play_golf_round_master_collection";
        RoundMasterCollection masterCollection = BlobCache.getBlob(RoundMasterCollection.class, UserSession.getUserId(), cacheId, "");
        if (masterCollection == null) {
            Toaster.showError(R.string.issue_loading_data, Toast.LENGTH_LONG);
            return;
        }
        RoundMaster round = masterCollection.getPlayGolfRound(playGolfRoundId);
        if (round == null) {
            Toaster.showError(R.string.issue_loading_data, Toast.LENGTH_LONG);
            return;
        }

        ScorecardAPI scorecard = BlobCache.getBlob(ScorecardAPI.class, UserSession.getUserId(), "org.melriria.game.ScorecardAPI_object", String.valueOf(round.getGolfCourseId()));
        if (scorecard == null) {
            Toaster.showError(R.string.issue_loading_data, Toast.LENGTH_LONG);
            return;
        }

        // Copies the cached hole list before sorting it by hole number, so the order of the cached
        // object is not changed.
        ArrayList<Hole_Index> holeIndex = new ArrayList<Hole_Index>(scorecard.getHoleIndex());
        Collections.sort(holeIndex, (a, b) -> a.holeno - b.holeno);

        Map customMap = BlobCache.getBlob(LinkedHashMap.class, UserSession.getUserId(), "", "custom_round");

        if (customMap == null) {
            Toaster.showError(R.string.issue_loading_data, Toast.LENGTH_LONG);
            return;
        }
        // The custom round entry only provides the holes label; when it is absent, the label stays
        // unset.
        CustomRound customRound = (CustomRound) customMap.get(round.getPlayGolfRoundId());

        if (customRound != null) {
            holesView.setText(customRound.total_holes + " " + getString(R.string.holes).toUpperCase(Locale.US));
        }
        Iterator iterator = holeIndex.iterator();
        while (iterator.hasNext()) {

            Hole_Index index = (Hole_Index) iterator.next();

            ScorecardItem scorecardItem = new ScorecardItem();
            scorecardItem.holeno = String.valueOf(index.holeno);
            scorecardItem.champ = String.valueOf(index.men_champ_tee_yard);
            scorecardItem.gender = String.valueOf((genderCode == 0L) ? index.women_tee_yard : index.men1_tee_yard);
            scorecardItem.pro = String.valueOf(index.pro_tee_yard);
            int par = (genderCode == 0L) ? index.women_par : index.men_par;
            // Hole scores are stored relative to par; an unplayed hole (no score) shows 0
            int userScore = par + holeScores.get(index.holeno);
            // For example, par 4 with a stored +1 shows 5, and with a stored -1 shows 3.
            if (holeScores.indexOfKey(index.holeno) < 0) {
                userScore = 0;
            }
            scorecardItem.par = String.valueOf(par);
            scorecardItem.userScore = String.valueOf(userScore);
            // Sequence follows the hole number, since the loop already walks holes in sorted
            // order.
            scorecardItem.sequenceNumber = index.holeno;
            items.add(scorecardItem);

        }

        Collections.sort(items);
        // Padding matches index entries against this scorecard's id.
        fillMissingHoles(items, holeIndex, scorecard.getId());

        populateScorecard(items);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d", Locale.US);
        // The play-golf round id is formatted as epoch milliseconds to produce the date shown.
        Date date2 = new Date(round.getPlayGolfRoundId());

        final String postFix = UnitUtils.ordinalSuffix((int) UnitUtils.parseCgToLong(simpleDateFormat.format(date2)));
        final String EEEE_dd_MMMM_yyyy = "EEEE d'" + postFix + "' MMMM yyyy";

        String date = new SimpleDateFormat(EEEE_dd_MMMM_yyyy, Locale.US).format(date2);
        dateView.setText(String.valueOf(date));
    }

    /**
     * Tee choice comes from the "is_male" extra rather than from a cached user, and the date comes
     * from the "date" extra.
     */
    public final void setupScorecardData(ArrayList items, ArrayList<Hole_Index> holeIndex, long scorecardId) {

        if (!isMale) {
            genderCode = 0L;
            genderScoreView.setText(getString(R.string.womens));
        } else {
            genderCode = 1L;
            genderScoreView.setText(getString(R.string.mens));
        }

        userScoreView.setText(firstName);
        holesView.setText(holesText);

        final String postFix = UnitUtils.ordinalSuffix((int) UnitUtils.parseCgToLong(new SimpleDateFormat("d", Locale.US).format(new Date(this.date))));
        final String EEEE_dd_MMMM_yyyy = "EEEE d'" + postFix + "' MMMM yyyy";

        String date = new SimpleDateFormat(EEEE_dd_MMMM_yyyy, Locale.US).format(new Date(this.date));
        dateView.setText(String.valueOf(date));
        "items:".concat(String.valueOf(items.size())).concat(", holeIndex:").concat(String.valueOf(holeIndex.size())).concat(", scorecardId:").concat(String.valueOf(scorecardId));
        // Sorts by numeric hole number, so "10" comes after "9". fillMissingHoles compares
        // positions against this order.
        Collections.sort(items, (a, b) -> Integer.parseInt(((ScorecardItem) a).holeno) - Integer.parseInt(((ScorecardItem) b).holeno));
        fillMissingHoles(items, holeIndex, scorecardId);

        populateScorecard(items);


    }


    @Override
    public String getScreenName() {
        return "Scorecard";
    }
}
