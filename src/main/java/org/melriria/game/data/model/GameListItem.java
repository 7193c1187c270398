/*
 * One row of a round-history list that renders itself for a RoundAdapter: type 0 is a round row
 * and any other type is a title row showing mainTitle. The CustomRound constructor derives the
 * titles and date from the round's UTC start time, and the no-argument one builds a placeholder
 * title row. getView dispatches on type. The round row wires its buttons to the adapter in one of
 * three ways, depending on whether the round is signed, downloadable (sync) or unsigned. The item
 * keeps a transient ProgressBar bound by its latest getView so setProgress can move a download
 * bar, and a recycled row unbinds the item it showed before.
 */
package org.melriria.game.data.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.views.SyncRoundView;

import unnamed.RoundAdapter;
import unnamed.UnitUtils;
import unnamed.UserSession;

public class GameListItem implements Serializable {
    private static final long serialVersionUID = 5458832444105592476L;
    /**
     * Stored as the row view's tag so a recycled view skips the findViewById lookups. Title rows
     * fill only mainTitleTV.
     */
    public class ViewHolder {
        TextView gameTitleTV;
        TextView gameContentTV;
        TextView mainTitleTV;
        SyncRoundView syncRoundView;
        TextView txtScore;
        TextView txtHoles;
        RelativeLayout detailRl;
        AppCompatButton btnUnsignedRoundDiscard, btnUnsignedRoundGameView, btnMerge, btnSync;
        ProgressBar prgDownload;
        LinearLayout llScore;
        View vOption;
    }
    /**
     * Start time in milliseconds for rounds, and creation time for the placeholder.
     */
    public final long time;
    private final boolean isSyncRound;
    public final int type;
    private final String gameTitle;
    public final String gameContent;
    private final String mainTitle;
    public final long userId;
    public final long golfCourseId;
    public final String firstName;
    public final long roundId;
    /**
     * Shown as a score relative to par. The CustomRound constructor stores score minus par.
     */
    public final int par;
    public final int totalHoles;
    public final boolean isSigned;
    public final String fileName;
    public final long dataStreamId;
    /**
     * True when the round has a file name, which makes the row show the sync button instead of the
     * score.
     */
    public final boolean sync;
    public final long size;
    public final String date;
    /**
     * Transient, so it is null after deserialization until the next getView binds it.
     */
    public transient ProgressBar progressBar;
    /**
     * Read once at class initialization, which needs the application instance by then. Rounds with
     * more holes hide the merge button.
     */
    private static final int HOLE_LIMIT = MelriRiaApplication.getInstance().getResources().getInteger(R.integer.merge_hole_limit);
    /**
     * Placeholder title row for an empty history, timestamped with the current time.
     */
    public GameListItem(){
        type=1;
        gameTitle = "No Rounds Played Yet";
        gameContent = "No Rounds Played Yet";
        mainTitle="No Rounds Played Yet";
        userId =0;
        golfCourseId =0;
        roundId =0;
        time=System.currentTimeMillis();
        par=0;
        totalHoles=0;
        isSigned = true;
        firstName= UserSession.getFirstName();
        fileName="";
        dataStreamId=0;
        sync=false;
        size=0;
        isSyncRound = false;
        date ="";
        progressBar = null;
    }

    public GameListItem(int type, String mainTitle, String gameTitle, String gameContent, int par, long roundId, long golfCourseId, int totalHoles, long userId, String firstName, boolean isSigned, boolean isSynch, String fileName, long dataStreamId, long size, String date, long time, boolean isSyncRound) {
        this.type = type;
        this.mainTitle = mainTitle;
        this.gameTitle = gameTitle;
        this.gameContent = gameContent;
        this.par = par;
        this.roundId = roundId;
        this.userId = userId;
        this.firstName = firstName;
        this.golfCourseId = golfCourseId;
        this.totalHoles = totalHoles;
        this.isSigned = isSigned;
        this.sync = isSynch;
        this.dataStreamId = dataStreamId;
        this.fileName = fileName;
        this.size = size;
        progressBar = null;
        this.date = date;
        this.time=time;
        this.isSyncRound = isSyncRound;
    }

    public GameListItem(CustomRound round) {
        long validCurrentTime= UnitUtils.parseUtcToMillis(round.validtime_start_utc_timestamp);
        // The day of month is formatted alone, parsed to a number and given its ordinal suffix.
        // The suffix is then embedded as a quoted literal in the full pattern.
        String dayToDisplay = UnitUtils.ordinalSuffix((int) UnitUtils.parseCgToLong(new SimpleDateFormat("d", Locale.US).format(new Date(validCurrentTime))));
        String currentTime = new SimpleDateFormat("EEEE d'" + dayToDisplay + "' MMMM yyyy", Locale.US).format(new Date(validCurrentTime));
        // Splitting on spaces gives weekday, day with suffix, month and year. The first two form
        // gameTitle and the last two mainTitle, and Locale.US keeps the names in English.
        String[] times = currentTime.split(" ");

        type= 0;
        gameTitle = times[0] + " " + times[1];
        mainTitle = times[2] + " " + times[3];
        roundId=round.round_id;
        golfCourseId=round.golfcourse_id;
        par=round.score - round.par;
        gameContent = round.golfcourse_name;
        fileName=round.file_name;
        dataStreamId=round.data_Stream_id;
        size=round.file_size;
        isSigned=round.signed ==1;
        totalHoles=round.total_holes;
        // A round becomes a sync row when it carries a non-empty file name.
        sync = !TextUtils.isEmpty(fileName);
        isSyncRound = false;
        date = currentTime;
        progressBar = null;
        userId = round.user_id;
        time=validCurrentTime;
        firstName="";
    }
    public CustomRound getRound(){
        return new CustomRound(this);
    }
    private View getItemView(RoundAdapter roundAdapter, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Captures the bar bound before rebinding so a download in progress keeps its progress and
        // visibility when the row is redrawn in the sync branch.
        ProgressBar previousBar = progressBar;
        int previousProgress = previousBar != null ? previousBar.getProgress() : 0;
        int previousVisibility = previousBar != null ? previousBar.getVisibility() : View.GONE;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(roundAdapter.getContext());
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gamehistory_game_item, parent, false);
            holder.gameTitleTV = (TextView) convertView.findViewById(R.id.gameTitleTV);
            holder.gameContentTV = (TextView) convertView.findViewById(R.id.gameContentTV);
            holder.txtScore = (TextView) convertView.findViewById(R.id.txt_sign_round_score);
            holder.txtHoles = (TextView) convertView.findViewById(R.id.txt_sign_round_holes);
            holder.detailRl = (RelativeLayout) convertView.findViewById(R.id.detailRL);
            holder.btnUnsignedRoundDiscard = (AppCompatButton) convertView.findViewById(R.id.btnUnsignedGameDiscard);
            holder.btnUnsignedRoundGameView = (AppCompatButton) convertView.findViewById(R.id.btnUnsignedGameReview);
            holder.btnMerge = (AppCompatButton) convertView.findViewById(R.id.btnUnsignedGameMerge);
            holder.llScore = (LinearLayout)convertView.findViewById(R.id.llscore);
            holder.btnSync = (AppCompatButton) convertView.findViewById(R.id.btnSynch);
            holder.prgDownload= (ProgressBar)convertView.findViewById(R.id.prgDownload);
            holder.syncRoundView = (SyncRoundView)convertView.findViewById(R.id.img_sync_round);
            holder.vOption= convertView.findViewById(R.id.optionItemView);
            progressBar=holder.prgDownload;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Reads the row's previous item from detailRl's tag. If that item still holds this
            // row's bar it is unbound, so its later setProgress calls no longer move a bar that
            // now shows this item.
            Object previousItem = holder.detailRl.getTag(R.id.gamelistitem_tag_item);
            if(previousItem != this && previousItem instanceof GameListItem && ((GameListItem) previousItem).progressBar == holder.prgDownload) {
                ((GameListItem) previousItem).progressBar = null;
            }
            progressBar=holder.prgDownload;
        }
        holder.gameTitleTV.setText(gameTitle);
        holder.gameContentTV.setText(gameContent);
        String par;
        if(this.par>0)
            par="+"+this.par;
        else if(this.par<0)
            par=String.valueOf(this.par);
        else
            par="E";
        holder.txtScore.setText(par);
        holder.txtHoles.setText(roundAdapter.getContext().getString(R.string.x_holes, totalHoles));
        holder.vOption.setVisibility(View.GONE);
        // Lets the next recycle of this view find the item it showed.
        holder.detailRl.setTag(R.id.gamelistitem_tag_item, this);
        // The bar starts hidden, and only the sync branch restores it.
        holder.prgDownload.setVisibility(View.GONE);
        holder.syncRoundView.setVisibility(isSyncRound? View.VISIBLE: View.GONE);

        // Merging is offered only when totalHoles is at most HOLE_LIMIT.
        holder.btnMerge.setVisibility(totalHoles <= HOLE_LIMIT ? View.VISIBLE : View.GONE);
        // With no open round, or for rows other than the open round, the buttons read Discard/Edit,
        // and for the open round Discard/Resume.
        if(roundAdapter.getOpenRoundId()==0 || roundAdapter.getOpenRoundId()!=roundId) {
            holder.btnUnsignedRoundDiscard.setText(roundAdapter.getContext().getString(R.string.dialog_game_review_btnDiscard));
            holder.btnUnsignedRoundGameView.setText(roundAdapter.getContext().getString(R.string.btn_round_edit));
        }else if(roundAdapter.getOpenRoundId()==roundId) {
            holder.btnUnsignedRoundDiscard.setText(roundAdapter.getContext().getString(R.string.dialog_game_review_btnDiscard));
            holder.btnUnsignedRoundGameView.setText(roundAdapter.getContext().getString(R.string.resumeRound));
        }

        // Signed rows open on click with no long click and no sync button. Sync rows show only the
        // sync button. Unsigned rows get click, long-click, discard, edit and merge listeners.
        // Every tagged view carries this item, so the adapter can tell which row was acted on.
        if(isSigned) {
            holder.detailRl.setOnClickListener(roundAdapter);
            holder.detailRl.setOnLongClickListener(null);
            holder.btnSync.setVisibility(View.INVISIBLE);
            holder.llScore.setVisibility(View.VISIBLE);
        }else if(sync) {
            holder.btnSync.setVisibility(View.VISIBLE);
            holder.btnSync.setOnClickListener(roundAdapter);
            holder.btnSync.setTag(R.id.gamelistitem_tag_item, this);
            holder.llScore.setVisibility(View.INVISIBLE);
            // Restores the captured state only when this item was bound to a bar before, so a
            // download shown at 40% still shows 40% after scrolling.
            if(previousBar!=null) {
                holder.prgDownload.setProgress(previousProgress);
                holder.prgDownload.setVisibility(previousVisibility);
            }else{
                holder.prgDownload.setVisibility(View.GONE);
            }
        }else {
            holder.detailRl.setOnClickListener(roundAdapter);
            holder.detailRl.setOnLongClickListener(roundAdapter);
            holder.btnUnsignedRoundDiscard.setTag(R.id.gamelistitem_tag_item, this);
            holder.btnUnsignedRoundDiscard.setOnClickListener(roundAdapter);
            holder.btnUnsignedRoundGameView.setTag(R.id.gamelistitem_tag_item, this);
            holder.btnUnsignedRoundGameView.setOnClickListener(roundAdapter);
            holder.btnMerge.setTag(R.id.gamelistitem_tag_item, this);
            holder.btnMerge.setOnClickListener(roundAdapter);
            holder.btnSync.setVisibility(View.INVISIBLE);
            holder.llScore.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Title rows use their own layout and set only mainTitle.
     */
    private View getTitleView(RoundAdapter roundAdapter, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(roundAdapter.getContext());
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gamehistory_game_title, parent, false);
            holder.mainTitleTV = (TextView) convertView.findViewById(R.id.mainTitleTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mainTitleTV.setText(mainTitle);
        return convertView;
    }

    public View getView(RoundAdapter roundAdapter, View convertView, ViewGroup parent) {
        if (type == 0) {
            return getItemView(roundAdapter, convertView, parent);
        }
        return getTitleView(roundAdapter, convertView, parent);
    }

    /**
     * Writes to whichever bar the latest getView bound.
     */
    public void setProgress(int progress) {
        // Needs a prior getView call to bind progressBar; before that, or once its row is reused
        // for another item, it is null.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Round rows report gameTitle and title rows report mainTitle.
     */
    public String toString() {
        String title;
        if (type == 0) {
            title = gameTitle;
        } else {
            title = mainTitle;
        }

        return title;
    }

    @SuppressLint("InflateParams")
    public View getView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = new ViewHolder();
        View convertView = inflater.inflate(R.layout.gamehistory_game_item, parent, false);
        holder.gameTitleTV = (TextView) convertView.findViewById(R.id.gameTitleTV);
        holder.gameContentTV = (TextView) convertView.findViewById(R.id.gameContentTV);
        holder.txtScore = (TextView) convertView.findViewById(R.id.txt_sign_round_score);
        holder.txtHoles = (TextView) convertView.findViewById(R.id.txt_sign_round_holes);
        holder.detailRl = (RelativeLayout) convertView.findViewById(R.id.detailRL);
        holder.prgDownload= (ProgressBar)convertView.findViewById(R.id.prgDownload);
        holder.syncRoundView = (SyncRoundView)convertView.findViewById(R.id.img_sync_round);
        holder.vOption= convertView.findViewById(R.id.optionItemView);

        progressBar=holder.prgDownload;
        convertView.setTag(holder);

        holder.gameTitleTV.setText(gameTitle);
        holder.gameContentTV.setText(gameContent);
        String par;
        // Same formatting as the list row: 3 becomes "+3", -2 stays "-2" and 0 becomes "E".
        if(this.par>0)
            par="+"+this.par;
        else if(this.par<0)
            par=String.valueOf(this.par);
        else
            par="E";
        holder.txtScore.setText(par);
        holder.txtHoles.setText(parent.getContext().getString(R.string.x_holes, totalHoles));
        holder.vOption.setVisibility(View.GONE);
        holder.detailRl.setTag(R.id.gamelistitem_tag_item, this);
        holder.prgDownload.setVisibility(View.GONE);
        holder.syncRoundView.setVisibility(isSyncRound? View.VISIBLE: View.GONE);
        return convertView;
    }
}
