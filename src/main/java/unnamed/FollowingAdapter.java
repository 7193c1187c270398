/*
 * Binds a paged list of users to RecyclerView rows whose layout depends on followType: LIKE and
 * INVITE flip the row's ViewFlipper to a fixed child, and otherwise a follow/unfollow button
 * appears for users other than the signed-in one. Tapping the button sends a follow (POST) or
 * unfollow (DELETE) request through RequestQueue2; on success the row's you_follow flag is flipped
 * and the button restyled, and progress is hidden on success or error. Binding the last row asks
 * the owner for the next page, which setItems then appends to users.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Enums.FollowType;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.FriendsProfile;
import org.melriria.game.ui.LoginActivity;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.MyRecyclerView;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingAdapter extends BaseSliceAdapter {

	public static final String TAG = AppUtils.getClassName(FollowingAdapter.class);

	public ActivityContext owner;
	public DisplayImageOptions displayOptions;
	public LayoutInflater inflater;

	public ArrayList<User> users;

	public ImageLoader imageLoader;
	/**
	 * Fades in each avatar that loads; one instance is shared by all rows.
	 */
	public ImageLoadingListener imageListener = new ImageFadeListener();

	/**
	 * Chooses the row mode in bindRow and the row click behavior in onFollowingClicked; its text
	 * is also the log tag for JSON errors.
	 */
	public Enums.FollowType followType;

	public FollowingAdapter(
			ActivityContext owner, MyRecyclerView followingList,
			ArrayList<User> users, FollowType followType) {

		super(followingList);

		this.owner = owner;
		this.followType = followType;

		imageLoader = ImageLoader.getInstance();
		this.users = users;
		// Circular avatar, with the default avatar drawable shown for empty URIs and failures;
		// images are cached on disk but not in memory, and the view is reset before each load so a
		// recycled row does not show the previous user's picture meanwhile.
		this.displayOptions = (new DisplayImageOptions.Builder())
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.cacheInMemory(false)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();

		inflater = LayoutInflater.from(owner.getContext());
	}

	@Override
	public void setItems(ArrayList newItems, String label) {
		// An empty adapter adopts the given list object itself instead of copying it, so later
		// pages are appended into that same list; otherwise the new page is appended to the
		// current one.
		if (this.getItemCount() == 0) {
			this.users = newItems;
		} else {
			this.users.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public void clearItems() {
		// Clears in place, so the next setItems sees a count of 0 and adopts the new list.
		if (users != null) {
			users.clear();
		}
		notifyDataSetChanged();
	}

	public final void onFollowClicked(long followId, int rowPos, View buttonView) {
		// The button's current label decides the direction: any label other than the follow string
		// resource sends an un-follow.
		boolean isUnfollow = !((Button) buttonView).getText().toString()
				.equals(owner.getContext().getString(R.string.follow));
		// A user id of 0 is treated as no session: the login screen is opened in a new task
		// instead of calling the API.
		if (UserSession.getUserId() != 0) {
			// Progress stays visible until toggleFollowState or onFollowError hides it.
			owner.showProgress(true);
			if (isUnfollow)
				unfollowUser(followId, rowPos, buttonView); // service call to
															// un-follow
			else
				followUser(followId, rowPos, buttonView);
		} else {
			Intent loginIntent = new Intent(owner.getContext(), LoginActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.getContext().startActivity(loginIntent);
		}
	}

	/**
	 * An id of -1 marks a row without a real user; no profile is opened for it.
	 */
	public final void openProfile(long cuserId, boolean you_follow) {
		if (cuserId != -1) {
			Intent intent = FriendsProfile.createIntent(owner.getContext(), cuserId);
			owner.getContext().startActivity(intent);
		}
	}

    /**
     * Calls the api to follow the user
     * @param userID
     */
    public final void followUser( long userID,final int rowPos,final View buttonView){

        // If parsing fails, the error is logged and the request is still sent, with a null body.
        JSONObject requestBody = null;
        String url = ApiUrls.followingUrl();
        try {
            // The org.json parser accepts the single quotes, so the body becomes a user_id member
            // whose value is the id as a string.
            requestBody = new JSONObject("{'user_id':'" + userID + "'}");
        } catch (JSONException e) {
            Logger4.error(followType.toString(), "Handled - follow:" + e, e);
        }
        ApiJsonRequest followRequest = new ApiJsonRequest(Method.POST, url, requestBody, createSuccessListener(rowPos, buttonView),
                createErrorListener(),owner.getRequestTag());
        RequestQueue2.getInstance().add(followRequest);

    }

    /**
     * Calls the api to unfollow the user
     * @param userID
     */
    public final void unfollowUser( long userID,final int rowPos,final View buttonView){
        // The id replaces the $USERID$ placeholder in the URL template; the DELETE request carries
        // no body.
        String url = ApiUrls.followingUserTemplateUrl().replace("$USERID$", ""+userID);
        ApiJsonRequest followRequest = new ApiJsonRequest(Method.DELETE, url,
                createSuccessListener(rowPos, buttonView), createErrorListener() , owner.getRequestTag());

        RequestQueue2.getInstance().add(followRequest);
    }

	/**
	 * The listener captures row position and button so the response updates that same row.
	 */
	public final Response.Listener createSuccessListener(final int rowPos, final View buttonView) {
		return new Response.Listener() {

			@Override
			public void onResponse(Object jsonResponse) {
				toggleFollowState(rowPos, buttonView, (JSONObject) jsonResponse);
			}
		};
	}

	public final Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onFollowError(error);
			}
		};
	}

	private void onFollowError(VolleyError error) {
		owner.showProgress(false);
	}

	/**
	 * Flips the follow state of the row's user after a successful follow/un-follow
	 * call and restyles the button to match.
	 */
	private void toggleFollowState(int rowPos, View buttonView, JSONObject result) {

		// The new state is the inverse of the row's cached flag, e.g. you_follow false becomes
		// true and the button switches to the unfollow label on the white bordered background.
		User followBean = getItem(rowPos);

		boolean youFollow = followBean.you_follow;
		youFollow = !youFollow;

		followBean.you_follow = youFollow;

		AppCompatButton followButton = (AppCompatButton) buttonView;

		if (youFollow) {

			followButton
					.setText(owner.getContext().getString(R.string.unfollow));

			followButton.setBackground(ContextCompat.getDrawable(owner.getContext(), R.drawable.btn_rounded_white_75_border));
			followButton
			.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.white_75));

		} else {
			followButton.setText(owner.getContext().getString(R.string.follow));

			followButton.setBackground(ContextCompat.getDrawable(owner.getContext(), R.drawable.btn_american_red_rounded));
			followButton
			.setTextColor(Color.WHITE);
		}

		owner.showProgress(false);
	}

	public void bindRow(FollowingViewHolder vh, int position) {

		// Binding the last row triggers the next page load; with 20 rows, binding row 19 calls
		// loadNextPage.
		if (position >= getItemCount() - 1) {
			owner.loadNextPage();
		}

		// The position is stored as the row view's id so onInviteChanged can map the checkbox back
		// to its user.
		vh.itemView.setId(position);

		User user = getItem(position);
		// getItem returns null past the end of the list, leaving the row's views as they were.
		if (user == null)
			return;

		long followId = user.getId();
		boolean you_follow = user.you_follow;

		if (followType == FollowType.LIKE) {
			// Child 2 of the flipper is used for likes and child 1 for invites.
			vh.flipper.setDisplayedChild(2);
		} else if (followType == FollowType.INVITE) {
			vh.flipper.setDisplayedChild(1);
			vh.inviteCheck.setChecked(user.invite);
			// The checkbox is tagged with its row view so the listener can read the row position
			// from that view's id.
			vh.inviteCheck.setTag(vh.itemView);
			vh.inviteCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							onInviteChanged(buttonView, isChecked);
						}
					});
		} else if (followId != UserSession.getUserId() && followId != -1) {
			vh.actionButton.setVisibility(View.VISIBLE);
			if (user.you_follow) {

				String follow = owner.getContext().getString(R.string.unfollow);
				vh.actionButton.setText(follow);

				vh.actionButton.setBackground(ContextCompat.getDrawable(owner.getContext(), R.drawable.btn_rounded_white_75_border));
				vh.actionButton
				.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.white_75));

			} else {
				vh.actionButton.setText(owner.getContext().getString(R.string.follow));

				vh.actionButton.setBackground(ContextCompat.getDrawable(owner.getContext(), R.drawable.btn_american_red_rounded));
				vh.actionButton
				.setTextColor(Color.WHITE);
			}

			vh.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// followId and position are captured at bind time; rebinding the row replaces
					// this listener.
					onFollowRequested(followId, position, v);
				}
			});

		} else {
			vh.actionButton.setVisibility(View.GONE);
		}

		vh.userRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFollowingClicked(followId, you_follow, v);
			}
		});

		String imageUrl;
		// Avatar URLs carry a %SIZE% placeholder replaced by medium; a URL without http, such as
		// one starting with //, gets http: prepended. Without an avatar the bundled drawable is
		// loaded.
		if (!TextUtils.isEmpty(user.avatar)) {
			imageUrl = user.avatar.replace("%SIZE%", "medium");
			if (!imageUrl.contains("http"))
				imageUrl = "http:" + imageUrl;
		} else
			imageUrl = "drawable://" + R.drawable.avatar;

		// The tag holds the URL last requested for this view, so rebinding the same user does not
		// restart the load.
		if (!imageUrl.equals(vh.avatar.getTag())) {
			imageLoader.displayImage(imageUrl, vh.avatar, displayOptions,
					imageListener);
			vh.avatar.setTag(imageUrl);
		}
		vh.nameView.setText(String.format("%s %s", user.firstname, user.lastname));
		vh.nameView.setTextColor(Color.WHITE);
		String address = user.getUserPlaceOfResidence();
		if (!TextUtils.isEmpty(address)) {
			vh.locationView.setVisibility(View.VISIBLE);
			vh.locationView.setText(address);
			vh.locationView.setTextColor(Color.WHITE);
		} else {
			vh.locationView.setVisibility(View.GONE);
		}
	}

	private void onInviteChanged(CompoundButton buttonView, boolean isChecked){
		// The checkbox tag is the row view, whose id bindRow set to the row position.
		int rowPos = ((View)buttonView.getTag()).getId();
		User followBean = getItem(rowPos);
		followBean.invite = isChecked;
	}
	
	private void onFollowingClicked(long followId, boolean you_follow, View view){
		// In invite mode a row tap toggles the row's checkbox, which fires onInviteChanged; in
		// other modes it opens the profile.
		if (followType == FollowType.INVITE) {
			CheckBox chkFollwoing = (CheckBox) view.findViewById(R.id.chk_following);
			chkFollwoing.setChecked(!chkFollwoing.isChecked());
		} else {
			openProfile(followId, you_follow);
		}
	}

	private void onFollowRequested(long followId, int rowPos, View buttonView) {
		onFollowClicked(followId, rowPos, buttonView);
	}

	@Override
	public User getItem(int position) {
		// Positions at or past the end, or a null list, yield null instead of throwing.
		if (users == null || users.size() <= position)
			return null;

		return (User) users.get(position);
	}

	@Override
	public int getItemCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from onCreateViewHolder, which only creates FollowingViewHolder, so
		// the cast holds.
		FollowingViewHolder vh = (FollowingViewHolder) holder;

		bindRow(vh, position);
	}

	@Override
	public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A single row layout is used for every view type.
		View row = inflater.inflate(R.layout.gamepeople_following_row, parent,
				false);
		return new FollowingViewHolder(row);
	}

	/**
	 * Looks the views up once per row view; bindRow reuses them on every bind.
	 */
	public class FollowingViewHolder extends RecyclerView.ViewHolder {
		public FollowingViewHolder(View itemView) {
			super(itemView);

			userRow = itemView.findViewById(R.id.rl_user_clickable);

			avatar = (CircularImageView) itemView.findViewById(R.id.imguser);
			actionButton = (AppCompatButton) itemView.findViewById(R.id.shareB);
			nameView = (TextView) itemView.findViewById(R.id.txtUserName);
			locationView = (TextView) itemView.findViewById(R.id.txtCityname);

			flipper = (ViewFlipper) itemView.findViewById(R.id.flipper);

			inviteCheck = (CheckBox) itemView.findViewById(R.id.chk_following);
		}
		public View userRow;
		public CircularImageView avatar;
		public AppCompatButton actionButton;
		public TextView nameView;
		public TextView locationView;
		public ViewFlipper flipper;
		public CheckBox inviteCheck;
	}

	public static class ImageFadeListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the 500 ms fade.
			if (loadedImage != null) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
