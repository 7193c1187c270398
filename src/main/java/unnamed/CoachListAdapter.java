/*
 * Feeds a RecyclerView with a paged list of coach users, each row showing an avatar loaded through
 * Universal Image Loader, a name, a residence and add or remove buttons; a coach whose id equals a
 * fixed constant gets a plain text row instead. The coaches list is shared state, rewritten by
 * replaceCoaches and read by findCoach, getItemCount and hasNoAssignedCoach. A button click flips
 * the buttons and runs a CoachActionAsync whose completion logs the event and asks the host to
 * refresh; binding the last row requests the next page. The context is cast to CoachListActivity
 * for logging, so the host must be that activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedList;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.CoachActionAsync;
import org.melriria.game.data.model.Coach;
import org.melriria.game.data.model.CoachUser;
import org.melriria.game.ui.CoachListActivity;
import org.melriria.game.ui.FriendsProfile;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.FontTextView;

public class CoachListAdapter extends RecyclerView.Adapter {
    public ActivityContext context;
    /**
     * Holds the caller's list itself, not a copy, so replaceCoaches clears and appends to that
     * same list.
     */
    public LinkedList<CoachUser> coaches;
    public ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public final LayoutInflater inflater;
    public CoachActionAsync pendingTask;

    public CoachListAdapter(ActivityContext context, LinkedList<CoachUser> coaches) {
        this.context = context;
        this.coaches = coaches;
        // Circular avatars cached on disk but not in memory; an empty URI or failed load shows the
        // default avatar, and the view is reset before each load so a recycled row never keeps the
        // previous image.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar)
                .cacheInMemory(false).resetViewBeforeLoading(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        inflater = LayoutInflater.from(context.getContext());
    }

    /**
     * The view's tag remembers the last URI faded in, so rebinding a row with the same image skips
     * the 500 ms fade.
     */
    public static class FadeInImageListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            if (loadedImage != null && !imageUri.equals((String) view.getTag())) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                view.setTag(imageUri);
            }
        }
    }

    /**
     * Diffs the incoming page against the current list before touching it, then page 0 replaces
     * the rows and later pages append; e.g. 20 loaded rows plus a 20-row page 1 give 40.
     */
    public void replaceCoaches(LinkedList<CoachUser> coaches, long page) {
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new CoachDiffCallback(coaches, this.coaches));
        if (page == 0){
            this.coaches.clear();
        }
        this.coaches.addAll(coaches);
        diff.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }

    public class CoachUserViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bind and read by every click handler, so clicks rely on bind having run.
         */
        public CoachUser coachUser;
        public CircularImageView avatarView;
        public TextView fullNameView;
        public TextView homeCourseView;
        public ImageView addButton;
        public ImageView removeButton;
        public View clickableRow;

        public CoachUserViewHolder(@NonNull View itemView) {
            super(itemView);
            clickableRow = itemView.findViewById(R.id.rl_user_clickable);
            avatarView = itemView.findViewById(R.id.imguser);
            fullNameView = itemView.findViewById(R.id.txtFullName);
            homeCourseView = itemView.findViewById(R.id.txtHomeCourse);
            clickableRow.setOnClickListener(view -> onRowClicked(view));
            addButton = itemView.findViewById(R.id.btnAddCoach);
            removeButton = itemView.findViewById(R.id.btnRemoveCoach);
            addButton.setOnClickListener(view -> onAddClicked(view));
            removeButton.setOnClickListener(view -> onRemoveClicked(view));
        }

        /**
         * Buttons flip before the task runs, so the row changes at once; removal sends the coach
         * user's id, while adding sends its user_id.
         */
        private void onRemoveClicked(View view) {
            addButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
            runCoachTask(coachUser.id, view, CoachActionAsync.CoachAction.REMOVE_COACH.ordinal());
        }

        private void onAddClicked(View view) {
            removeButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            runCoachTask(coachUser.user_id, view, CoachActionAsync.CoachAction.ADD_COACH.ordinal());
        }

        private void onRowClicked(View view) {
            openProfile(coachUser.user.id);
        }

        /**
         * The row view's id becomes its position; a null from findCoach leaves the views
         * untouched.
         */
        public void bind(int position) {
            itemView.setId(position);
            coachUser = findCoach(position);
            if (coachUser != null) {
                String profileImageUrl = coachUser.user.avatar;
                // An empty avatar falls back to the bundled drawable URI; a value containing http
                // only has %SIZE% replaced with medium; any other value gets the same replacement
                // and then http: prepended as a scheme.
                if (TextUtils.isEmpty(profileImageUrl) || profileImageUrl.contains("http")) {
                    profileImageUrl = !TextUtils.isEmpty(profileImageUrl) ?
                            profileImageUrl.replace("%SIZE%", "medium") :
                            "drawable://" + R.drawable.avatar;
                } else {
                    profileImageUrl = "http:" + profileImageUrl.replace("%SIZE%", "medium");
                }
                imageLoader.displayImage(profileImageUrl, avatarView, displayOptions, imageLoadingListener);
                fullNameView.setText(coachUser.user.getFullName());
                homeCourseView.setText(coachUser.user.attribute_value.getUserPlaceOfResidence());
                addButton.setVisibility(coachUser.is_my_coach ? View.GONE : View.VISIBLE);
                removeButton.setVisibility(coachUser.is_my_coach ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void runCoachTask(long id, View clickedView, long type) {
        context.showProgress(true);
        // The clicked view's context must implement ActivityContext or this cast fails; the
        // callback captures the same type, id and view.
        pendingTask = new CoachActionAsync((ActivityContext) clickedView.getContext(), () -> handleCoachAction(type, id, clickedView));
        pendingTask.execute(new Long[]{type, id});
    }

    /**
     * Runs when the coach task completes. An add made while no loaded row is marked as the user's
     * coach also logs a first-coach event and shows a congratulation dialog; any action other than
     * the add ordinal is logged as a removal, and the host then reloads the list.
     */
    private void handleCoachAction(long action, long coachId, View clickedView) {
        if (action == CoachActionAsync.CoachAction.ADD_COACH.ordinal() && hasNoAssignedCoach()) {
            ((CoachListActivity) context).trackEvent("COACH PORTAL", "FIRST COACH", "(uId:" + ConnectionState.getUserId() + ",coachId:" + coachId + ")");
            DialogHelper.showSimpleInfo(clickedView.getContext(), clickedView.getResources().getString(R.string.congratulation),
                    clickedView.getResources().getString(R.string.firstcoachmessage));
        }
        ((CoachListActivity) context).trackEvent("COACH PORTAL", action == CoachActionAsync.CoachAction.ADD_COACH.ordinal() ? CoachActionAsync.CoachAction.ADD_COACH.toString() : CoachActionAsync.CoachAction.REMOVE_COACH.toString(), "(uId:" + ConnectionState.getUserId() + ",coachId:" + coachId + ")");
        context.refreshList();
    }

    /**
     * An id of -1 is ignored, so such rows open nothing; otherwise the click is logged and the
     * friend profile screen starts.
     */
    public final void openProfile(long id){
        if (id != -1){
            ((CoachListActivity) context).trackEvent("COACH PORTAL", "COACH DETAIL CLICK", "(uId:" + ConnectionState.getUserId() + ",coachId:" + id + ")");
            context.getContext().startActivity(FriendsProfile.createIntent(context.getContext(), id));

        }
    }

    /**
     * Checks only the loaded pages; an empty list returns true.
     */
    public final boolean hasNoAssignedCoach() {
        for (CoachUser coachUser : coaches) {
            if (coachUser.is_my_coach) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null list or a position past the end; position must not be negative.
     */
    public final CoachUser findCoach(int position) {
        if (coaches != null && coaches.size() > position) {
            return coaches.get(position);
        } else {
            return null;
        }
    }

    /**
     * Uses the add-coach button's resource id as the view type for the fixed-id coach and 0 for
     * every other row, matching the test in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        final Coach coach = findCoach(position);
        return ((coach != null) && (coach.id == 2131427493L)) ? R.id.btnAddCoach : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind of the last position asks for another page, e.g. with 20 rows binding position
        // 19 calls loadNextPage, and it does so again whenever that row is rebound.
        if (position >= getItemCount() - 1){
            context.loadNextPage();
        }
        if (holder.getItemViewType() != R.id.btnAddCoach) {
            ((CoachUserViewHolder) holder).bind(position);
        }else {
            AddCoachViewHolder addCoachViewHolder = (AddCoachViewHolder) holder;
            final Coach coach = findCoach(position);
            if (coach != null) {
                addCoachViewHolder.label.setText(coach.descriptions);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != R.id.btnAddCoach) {
            View view = inflater.inflate(R.layout.coach_list_row, parent, false);
            return new CoachUserViewHolder(view);
        } else {
            View addCoachView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new AddCoachViewHolder(addCoachView);
        }
    }

    @Override
    public int getItemCount() {
        return coaches != null ? coaches.size() : 0;
    }

    public class AddCoachViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public AddCoachViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(android.R.id.text1);
            // Restyles the platform text1 view: steel grey, 14 sp and a Roboto medium face keeping
            // the existing style, or style 0 when there is no typeface.
            label.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(itemView.getResources(), R.color.steelGrey, null));
            label.setTextSize(14);
            @SuppressLint("WrongConstant") final int style = label.getTypeface() != null ? label.getTypeface().getStyle() : 0;
            final Typeface typeface = FontTextView.loadStyledTypeface(MelriRiaApplication.getInstance(), FontTextView.FontType.ROBOTO_MEDIUM, style);
            label.setTypeface(typeface, style);
        }
    }
}
