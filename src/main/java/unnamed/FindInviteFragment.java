/*
 * Lists users the player can follow or pick, filling a ContactListAdapter from three background
 * tasks. The type argument picks the mode: find, the default, loads recommended users; any other
 * value loads nearby and followed users; and roundsetup also drops the users passed in the users
 * argument from both lists. Tasks start in onCreate, before the view exists, so their results are
 * stored in recommendedUsers and applied in onViewCreated if they arrive first. Searches started
 * by the host activity run SearchUsersTask and replace the list, and returnSelectedUsers sends the
 * checked ids back as the activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.BaseUserContact;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.ui.FindInviteActivity;
import org.json.JSONObject;

/*
 * Fragment to find users and pick users to invite
 */
public class FindInviteFragment extends TrackedScreenFragment implements
		View.OnClickListener, FindInviteActivity.SearchableFragment {

	public final static String TAG = AppUtils.getClassName(FindInviteFragment.class);
	/**
	 * Either find or the type argument, chosen once in onCreate.
	 */
	public String mode;
	public ListView listView;
	/**
	 * Last list delivered by RecommendedUsersTask or FollowingUsersTask, kept so onViewCreated can
	 * show it if it arrived before the view.
	 */
	public ArrayList recommendedUsers;
	/**
	 * Set only in roundsetup mode; these users are removed by id from the nearby and followed
	 * lists.
	 */
	public ArrayList preselectedUsers;
	public LinearLayout emptyView;

	/**
	 * A null bundle leaves the fragment without arguments, which onCreate treats as find mode.
	 */
	public static FindInviteFragment newInstance(Bundle args) {
		FindInviteFragment frag = new FindInviteFragment();
		if (args != null)
			frag.setArguments(args);
		return frag;
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mode = args == null ? "find" : args.getString("type", "find");
        if (mode.equals("find")) {
            new RecommendedUsersTask().execute(FindInviteActivity.EXECUTOR);
        } else {
            if (mode.equals("roundsetup")) {
                if (args != null)
                    preselectedUsers = args.getParcelableArrayList("users");
            }
            new FollowingUsersTask().execute(FindInviteActivity.EXECUTOR);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find_invite, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView = view.findViewById(R.id.rl_invite_contacts);
		listView = view.findViewById(R.id.lst_users);
		// The adapter gets the same arguments bundle; the cast assumes the host is a
		// FindInviteActivity.
		listView.setAdapter(new ContactListAdapter((FindInviteActivity) getActivity(),
                getArguments()));

		// Covers a load task that finished before the view existed.
		if (recommendedUsers != null) {
			((ContactListAdapter) listView.getAdapter()).setUsers(recommendedUsers);
		}

		view.findViewById(R.id.rl_invite_contacts_onclick).setOnClickListener(this);

	}

	@Override
	public void updateFollowing(long id, boolean following) {
		((ContactListAdapter) listView.getAdapter()).updateFollowing(id, following);
	}

	/**
	 * Start search
	 */
	@Override
	public void search(String searchQuery, int range[]) {

		new StringBuilder().append("searchQuery: ").append(searchQuery);
		// An empty or null query clears the results through showSearchResults(null, null), which
		// shows the empty view, and no task runs.
		if (TextUtils.isEmpty(searchQuery)) {
			showSearchResults(null, null);
			return;
		}
		// The range values travel as strings and are parsed back in searchUsers as offset and
		// limit, in that order.
		String params[] = { searchQuery, range[0] + "", range[1] + "" };
		new SearchUsersTask().execute(FindInviteActivity.EXECUTOR, (Object[]) params);
	}

	/**
	 * Show search results in listview
	 * 
	 * @param searchUserResult found users, null when there is no search
	 * @param resultInfo paging info of the result
	 */
	public final void showSearchResults(ArrayList searchUserResult, ResultSetInfo
            resultInfo) {
		new StringBuilder().append("searchUserResult:").append(searchUserResult);
		// null means no search, so the invite-contacts view is shown; any list, even an empty one,
		// hides it.
		if (searchUserResult == null)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
		((ContactListAdapter) listView.getAdapter()).updateResults(searchUserResult,
				resultInfo);
		// A first page (offset 0) scrolls back to the top; later pages keep the current position.
		if (resultInfo != null && resultInfo.offset == 0) {
			listView.setSelection(0);
		}
	}

	@Override
	public int[] getSearchRange() {
		return ((ContactListAdapter) listView.getAdapter()).getSearchRange();
	}

	// return selected users to invoking activity
	public void returnSelectedUsers() {
		Intent data = new Intent();

		ContactListAdapter adapter = ((ContactListAdapter) listView.getAdapter());
		ArrayList list = new ArrayList();
		// Collects the ids of checked entries in adapter order; every item is cast to User.
		for (int i = 0; i < adapter.getCount(); i++) {
			User sparseUser = (User) adapter.getItem(i);
			if (sparseUser.isChecked)
				list.add(sparseUser.id);
		}

		long ids[] = new long[list.size()];
		for (int j = 0; j < list.size(); ++j) {
			// Unboxes each stored Long into the primitive array sent as user_ids.
			ids[j] = (long) list.get(j);
		}
		data.putExtra("user_ids", ids);

		// getActivity must be non-null here; the host receives RESULT_OK and closes.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	// Handle clicks
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_invite_contacts_onclick:
			if (getActivity() == null)
				break;
			((FindInviteActivity) getActivity()).openContacts();
			break;
		default:
			break;
		}
	}

	/**
	 * Async task that searches users by name on the server
	 */
	public class SearchUsersTask extends BackgroundTask {

		public ResultSetInfo resultInfo;

		public SearchUsersTask() {
			super(logTag());
		}

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Progress is shown through runOnUiThread and skipped if the fragment has no activity.
            runOnUiThread(this::showLoading);
        }

        private void showLoading() {
            if (getActivity() == null)
                return;
            ((FindInviteActivity) getActivity()).showProgress(true);
        }

		public ArrayList searchUsers(String... params) {
			try {
				String keyword = params[0];
				// params must hold the keyword, offset and limit, the last two as numeric strings;
				// a bad number is caught below and yields an empty list.
				int offset = Integer.parseInt(params[1]);
				int limit = Integer.parseInt(params[2]);
				String[] keywords = { keyword };
				JSONObject resp = ServerApi.searchUsersByName(keywords,
                        offset, limit, logTag());
				resultInfo = ResultSetInfo.parseResponse(resp);
				ArrayList users = SparseUserParser.parseUserList(resp);
				// Only the first page gets the leading entry with id Long.MAX_VALUE whose username
				// is the search-result title.
				if (offset == 0) {
					User sparseUser = new User();
					sparseUser.id = Long.MAX_VALUE;
					sparseUser.username = getActivity().getString(
							R.string.searchresult);
					users.add(0, sparseUser);
				}
				return users;
			} catch (Exception exc) {
				Logger4.error(logTag(), "Handled - SearchUsers:" + exc, exc);
			}
			// On failure an empty list is returned, not null, so showSearchResults hides the empty
			// view and passes an empty list to the adapter.
			return new ArrayList();
		}

		@Override
		public Object doInBackground(Object[] params) {
			return searchUsers((String[]) params);
		}

		public void onSearchFinished(ArrayList result) {
			super.onPostExecute(result);

			// Results are shown before progress is hidden; the progress call is skipped if the
			// fragment has no activity.
			showSearchResultsFor(FindInviteFragment.this, result, resultInfo);

            if (getActivity() == null)
                return;
            ((FindInviteActivity) getActivity()).showProgress(false);
		}

		@Override
		public void onPostExecute(Object result) {
			onSearchFinished((ArrayList) result);
		}
	}

	/**
	 * Async task that loads the recommended users from the server
	 */
	public class RecommendedUsersTask extends BackgroundTask {

		public RecommendedUsersTask() {
			super(logTag());
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			if (getActivity() == null)
				return;
			((FindInviteActivity) getActivity()).showProgress(true);
		}

		@Override
		public ArrayList doInBackground(Object... params) {
			try {
				JSONObject resp = ServerApi.fetchRecommendedUsers(logTag());
				ArrayList result = SparseUserParser.parseUserList(resp);
				User sparseUser = new User();
				sparseUser.id = Long.MAX_VALUE;
				sparseUser.username = getActivity().getString(
						R.string.playeryoumayknow);
				// Prepends a title entry with id Long.MAX_VALUE that carries the
				// players-you-may-know string.
				result.add(0, sparseUser);
				return result;
			} catch (Exception exc) {
				Logger4.error(logTag(), "Handled - GetRecommended:" + exc, exc);
			}
			// null signals failure; onRecommendedLoaded then keeps the previous list and only
			// hides progress.
			return null;
		}

		public void onRecommendedLoaded(ArrayList result) {
			super.onPostExecute(result);
			if (result != null) {
				// The list is always stored, and shown only if the view already exists.
				setRecommendedUsers(FindInviteFragment.this, result);
				if (getListView(FindInviteFragment.this) != null) {
					logTag();
					new StringBuilder().append("GetRecommended.onPostExecute result:")
							.append(result.size());
					((ContactListAdapter) getListView(FindInviteFragment.this)
                            .getAdapter())
							.setUsers(result);
				}
			}
			if (getActivity() == null)
				return;
			((FindInviteActivity) getActivity()).showProgress(false);
		}

		@Override
		public void onPostExecute(Object result) {
			onRecommendedLoaded((ArrayList) result);
		}
	}

	public static String logTag() {
		return TAG;
	}

    /**
     * Static accessors that the inner task classes use to read and write the fragment's fields.
     */
    public static ListView getListView(FindInviteFragment instance) {
        return instance.listView;
    }

    public static void setRecommendedUsers(FindInviteFragment instance, ArrayList result) {
        instance.recommendedUsers = result;
    }

    public static ArrayList getPreselectedUsers(FindInviteFragment instance) {
        return instance.preselectedUsers;
    }

    public static void showSearchResultsFor(FindInviteFragment instance, ArrayList result, ResultSetInfo
            resultInfo) {
        instance.showSearchResults(result, resultInfo);
    }

	/**
	 * Pull nearby and followed users
	 * 
	 */
	public class FollowingUsersTask extends BackgroundTask {

		public ArrayList users;

		public FollowingUsersTask() {
			super(logTag());
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (getActivity() == null)
				return;
			((FindInviteActivity) getActivity()).showProgress(true);
		}

		@Override
		public Boolean doInBackground(Object... params) {
			try {
				JSONObject jsonFrom = new JSONObject();
				jsonFrom.put("distance", "5000m");
				BatchAPI.Request fromUser = new BatchAPI.Request(
						0, "user/nearby",
						0);
				String followUrl = "user/" + UserSession.getUserId()
						+ "/following.json?offset=0&limit=100&with[]=you_follow";
				BatchAPI.Request you_follow = new BatchAPI.Request(
						0, followUrl,
						1);
				// Both requests go in one batch; responses[0] is read as nearby and responses[1]
				// as following, matching the order the requests were added.
				BatchAPI batchReq = new BatchAPI();
				batchReq.addRequest(fromUser);
				batchReq.addRequest(you_follow);
				BatchAPI.Response[] responses = ServerApi.sendBatch(batchReq,
						logTag());

                BatchAPI.Response nearbyResponse = responses[0];
				if (nearbyResponse.isSuccessful()) {
					ArrayList nearbyUsers = SparseUserParser.parseUserList(nearbyResponse.getBody());
					// An empty nearby list leaves users null, so the followed section then starts
					// the list.
					if (!nearbyUsers.isEmpty()) {
						users = nearbyUsers;
						if (getPreselectedUsers(FindInviteFragment.this) != null
								&& !getPreselectedUsers(FindInviteFragment.this)
										.isEmpty()) {
							// Iterator.remove drops each nearby user whose id matches a
							// preselected user without breaking the iteration.
							Iterator<BaseUserContact> iter = users.iterator();
							while (iter.hasNext()) {
								BaseUserContact user = iter.next();
								for (Object u : getPreselectedUsers(FindInviteFragment.this)) {
									BaseUserContact preselected = (BaseUserContact) u;
									if (preselected.getId() == user.getId()) {
										iter.remove();
									}
								}
							}
						}
						// The PLAYERS NEARBY title is added only if users remain after filtering;
						// if all were removed, users is an empty list rather than null.
						if (!users.isEmpty()) {
							User sparseUser = new User();
							sparseUser.id = Long.MAX_VALUE;
							sparseUser.username = "PLAYERS NEARBY";
							users.add(0, sparseUser);
						}
					}
				}

                BatchAPI.Response followingResponse = responses[1];
				if (followingResponse.isSuccessful()) {
					MyLongSparseArray followedUsers = SparseUserParser
							.parseUserMap(followingResponse.getBody());
					if (getPreselectedUsers(FindInviteFragment.this) != null
							&& !getPreselectedUsers(FindInviteFragment.this)
									.isEmpty()) {
						for (Object u : getPreselectedUsers(FindInviteFragment.this)) {
							BaseUserContact user = (BaseUserContact) u;
							followedUsers.remove(user.getId());
						}
					}
					ArrayList followedList = (ArrayList) followedUsers.asList();
					// Followed users are sorted by their own natural ordering before they are
					// added.
					Collections.sort(followedList);

					User sparseUser = new User();
					sparseUser.id = Long.MAX_VALUE;
					sparseUser.username = "PLAYERS YOU FOLLOW";
					
					// With nearby users present, the followed title and list are appended after
					// them; otherwise the followed list becomes users with its title first. A
					// nearby list emptied by filtering takes the first branch, so the followed
					// title still ends up first.
					if (users != null) {
						users.add(sparseUser);
						users.addAll(followedList);
					} else {
						users = followedList;
						users.add(0, sparseUser);
					}
				}
				// true is returned whenever no exception occurs, even if neither response
				// succeeded, in which case users stays null and is still handed to the adapter.
				return true;
			} catch (Exception exc) {
				Logger4.error(logTag(), "GetFollowingUsers.doInBackground:" + exc,
						exc);
			}
			return false;
		}

		public void onFollowingLoaded(Boolean result) {
			super.onPostExecute(result);
			// Only success replaces the stored list and the adapter's users; on failure progress
			// is just hidden.
			if (result) {
				setRecommendedUsers(FindInviteFragment.this, users);
				logTag();
				new StringBuilder().append("GetFollowingUsers.onPostExecute result:")
						.append(users);
				if (getListView(FindInviteFragment.this) != null)
					((ContactListAdapter) getListView(FindInviteFragment.this)
							.getAdapter()).setUsers(users);
			} else {
				getActivity();
			}
			if (getActivity() == null)
				return;
			((FindInviteActivity) getActivity()).showProgress(false);
		}

		@Override
		public void onPostExecute(Object result) {
			onFollowingLoaded((Boolean) result);
		}
	}
}
