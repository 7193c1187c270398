/*
 * Shows a list of challenges split into active, pending and ended lists, one of which is visible
 * at a time. With argument type 0, the adapter queues a cached load and then a batch request for
 * each request type; both report to ChallengeLoadCallback, which replaces the matching lists and
 * merges golf courses. With type 1, it loads the given challenge ids through RoundChallengeTask,
 * whose progress callbacks add challenges one at a time. Tasks run on an executor that wraps a
 * single-thread service and are kept in tasks so onDestroy can cancel them. Tapping a row opens a
 * live leaderboard, or the challenge screen with its known restricted courses.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.BatchRequestAsync;
import org.melriria.game.async.BatchRequestAsync.RequestItem;
import org.melriria.game.async.LoadCachedChallengesAsync;
import org.melriria.game.async.LoadCachedChallengesAsync.ChallengeRequestResult;
import org.melriria.game.async.RoundChallengeTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Enums.RequestType;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.ui.ChallengeActivity;
import org.melriria.game.ui.ChallengesActivity;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.LiveLeaderboardActivity;
import org.melriria.game.ui.RoundChallengesActivity;
import org.json.JSONObject;

public class ChallengesFragment extends TrackedScreenFragment
{

    public final static String TAG = AppUtils.getClassName(ChallengesFragment.class);

    /**
     * A single worker thread backs executor; onDestroy shuts it down after cancelling the tracked
     * tasks.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public final CoroutineDispatcher executor = BackgroundTask.wrapExecutor(executorService);

    public ChallengeAdapter adapter;

    /**
     * Golf courses keyed by id, filled from load results: the first non-null map is adopted and
     * later ones are merged into it. onClick reads it to resolve course restrictions.
     */
    public MyLongSparseArray golfcourses;

    /**
     * A placeholder is shown while a challenge image loads, and images are cached in memory and on
     * disk.
     */
    public final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.challenge_temp) // resource or drawable
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Copied from the arguments in onViewCreated: 0 for request-type lists, 1 for a fixed set of
     * challenge ids. getView shows the invite icon only in mode 0.
     */
    public int type = 0;

    /**
     * Every started task is added here so onDestroy can cancel it.
     */
    public final ArrayList<BackgroundTask> tasks = new ArrayList<>();

    public final ChallengeLoadCallback callback = new ChallengeLoadCallback();
    /**
     * Receives the results of both the cached load and the batch request; it needs a
     * ChallengesActivity host, because the progress indicator calls cast to it.
     */
    public class ChallengeLoadCallback implements DataCallback
    {
        @Override
        public void onPreExecute()
        {
            // A detached fragment ignores the callback.
            if (getActivity() == null) return;
            ((ChallengesActivity)getActivity()).setMySupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result)
        {
            if (getActivity() == null) return;
            if (result == null) return;
            // The result is an array of ChallengeRequestResult, each naming the request type that
            // its challenges belong to.
            ChallengeRequestResult[] crrs = (ChallengeRequestResult[])result;

            for(int i=0;i<crrs.length;i++)
            {
                ChallengeRequestResult crr = crrs[i];
                // Each result replaces the adapter's list for its type; a non-empty set of expired
                // challenges then replaces the pending list.
                getAdapter(ChallengesFragment.this).setChallenges(crr.challenges, crr.requestType);
                if(!crr.expiredChallenges.isEmpty()) getAdapter(ChallengesFragment.this).setChallenges(crr.expiredChallenges, Enums.RequestType.PENDING);

                // The first course map received becomes the fragment's map; later ones are merged
                // into it with addAll.
                if (crr.golfcoursesById != null)
                {
                    if (golfcourses == null)
                    {
                        golfcourses = crr.golfcoursesById;
                    }
                    else
                    {
                        golfcourses.addAll(crr.golfcoursesById);
                    }
                }
            }
            ((ChallengesActivity)getActivity()).setMySupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onProgressUpdate(Object... progress) {}
    }


    /**
     * Used in id mode; it needs a RoundChallengesActivity host, because onPostExecute casts to it
     * to hide the progress indicator.
     */
    public class RoundChallengeCallback implements DataCallback
    {

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onProgressUpdate(Object... progress)
        {
            // Each progress call carries one Challenge in progress[0], which is added to the
            // active list as soon as the callback runs.
            if (progress != null && progress.length > 0)
            {
                Object challenge = progress[0];
                getAdapter(ChallengesFragment.this).addChallenge((Challenge)challenge);
            }
        }

        @Override
        public void onPostExecute(Object result)
        {
            // The final result is the map of golf courses; null leaves the map and the progress
            // indicator untouched.
            if (result == null) return;
            // result = golfcourses

            MyLongSparseArray golfcourses = (MyLongSparseArray)result;

            if (ChallengesFragment.this.golfcourses == null)
            {
                ChallengesFragment.this.golfcourses = golfcourses;
            }
            else
            {
                ChallengesFragment.this.golfcourses.addAll(golfcourses);
            }
            ((RoundChallengesActivity)getActivity()).setProgressVisible(false);
        }
    }


    /**
     * Empty constructor for fragment re-creation; configuration comes only from the arguments
     * bundle set by the factory methods.
     */
    public ChallengesFragment() {}

    /**
     * The keys are read back in onViewCreated and loadChallenges: selectedSortBy is stored as
     * viewSelected and becomes the adapter's request type, while selectedTab is stored as sortBy
     * and becomes its sort order.
     */
    public static ChallengesFragment newInstance(int requestMethod, int privacy_type, int selectedSortBy, int selectedTab)
    {
        ChallengesFragment fragment = new ChallengesFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putInt("method", requestMethod);
        args.putInt("privacy_type", privacy_type);
        args.putInt("viewSelected", selectedSortBy);
        args.putInt("sortBy", selectedTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an id-mode fragment, whose challenges are loaded by RoundChallengeTask instead of by
     * request type.
     */
    public static ChallengesFragment newInstanceForChallengeIds(long challengeIdArray[])
    {
        ChallengesFragment fragment = new ChallengesFragment();

        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putLongArray("challenge_id", challengeIdArray);
        fragment.setArguments(args);
        return fragment;
    }

    public void sortAdapter(int sortby)
    {
        // Does nothing until onViewCreated has created the adapter.
        if (adapter == null) return;
        adapter.sortChallenges(sortby);
    }

    public void filterAdapter(int filterMethod)
    {
        // Switches the visible list through RequestType.getType on the given integer; does nothing
        // before onViewCreated.
        if (adapter == null) return;
        adapter.setRequestType(filterMethod);
    }

    @Override
    public void onDestroy()
    {
        // Null entries are skipped; each tracked task is cancelled, and then the executor stops
        // accepting new work.
        for(BackgroundTask task: tasks)
        {
            if(task == null) continue;
            task.cancel(true);
        }
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.list_challenges);


        // The arguments must have been set by one of the factory methods, because a null bundle
        // would throw here.
        Bundle args = getArguments();
        type = args.getInt("type");
        // Both branches attach the adapter and the empty view, then start a load that is not
        // forced.
        if(type == 0)
        {
            adapter = new ChallengeAdapter(
                    args.getInt("viewSelected", 0),
                    args.getInt("sortBy", 0),
                    args.getInt("method"));
            listView.setAdapter(adapter);
            listView.setEmptyView(view.findViewById(android.R.id.empty));
            adapter.loadChallenges(false);
        }
        else
        {
            adapter = new ChallengeAdapter(args.getLongArray("challenge_id"));
            listView.setAdapter(adapter);
            listView.setEmptyView(view.findViewById(android.R.id.empty));
            adapter.loadChallenges(false);
        }

    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    /**
     * Adapter is required for the {@link ListView}
     */
    public class ChallengeAdapter extends BaseAdapter implements View.OnClickListener
    {

        /**
         * Only the list that matches requestType is shown; each list stays null until its first
         * result arrives, and getCount treats null as empty.
         */
        public ArrayList<Challenge> activeChallenges = null;
        public ArrayList<Challenge> pendingChallenges = null;
        public ArrayList<Challenge> endedChallenges = null;

        /**
         * Defaults to ACTIVE, which is the list id mode shows, since addChallenge fills only the
         * active list.
         */
        public RequestType requestType = RequestType.ACTIVE;
        public final LayoutInflater inflater;
        public int sortBy;
        public int method;

        /**
         * Set only by the id constructor and passed to RoundChallengeTask.
         */
        public Long[] challengeIds;

        /**
         * selectedType picks the visible list through setRequestType; selectedTab becomes the sort
         * order applied after each result.
         */
        public ChallengeAdapter(int selectedType, int selectedTab, int method)
        {
            this.inflater = LayoutInflater.from(getActivity());
            sortBy = selectedTab;
            setRequestType(selectedType);
            this.method = method;
        }

        public ChallengeAdapter(long[] ids)
        {
            this.inflater = LayoutInflater.from(getActivity());
            // Boxes the ids one by one into the Long array that loadChallenges passes to the task.
            challengeIds = new Long[ids.length];
            for(int i = 0; i < ids.length; i++)
            {
                challengeIds[i] = ids[i];
            }

        }

        /**
         * Re-sorts the active list by descending end date after each insert, so streamed
         * challenges stay in order.
         */
        public void addChallenge(Challenge challenge)
        {
            if (this.activeChallenges == null)
            {
                this.activeChallenges = new ArrayList<Challenge>();
            }

            this.activeChallenges.add(challenge);
            Collections.sort(this.activeChallenges, new Challenge.EndDateComparableDesc());
            notifyDataSetChanged();
        }


        /**
         * With forceRefresh false, the load is skipped only when all three lists already hold
         * data; refresh passes true.
         */
        public void loadChallenges(boolean forceRefresh)
        {
            Bundle args = getArguments();

            int type = args.getInt("type");
            if(type == 0)
            {
                if(activeChallenges != null && !activeChallenges.isEmpty() &&
                        pendingChallenges != null && !pendingChallenges.isEmpty() &&
                        endedChallenges != null && !endedChallenges.isEmpty() &&
                        !forceRefresh){
                    return;
                }

                int requestMethod = args.getInt("method");
                int privacyType = args.getInt("privacy_type");

                FragmentActivity activity = getActivity();
                if(activity == null) return;

                String screenId = ((DataDroidActivity)activity).getScreenName();

                // A single null JSONObject is passed as the task parameters.
                JSONObject[] params = {null};
                // Method 1 requests three types (ACTIVE, ENDED and PENDING); any other method
                // requests only ACTIVE and ENDED.
                RequestItem requests[] = new RequestItem[requestMethod == 1 ? 3 : 2];
                requests[0] = new RequestItem(RequestType.ACTIVE, requestMethod, privacyType);
                requests[1] = new RequestItem(RequestType.ENDED, requestMethod, privacyType);
                if (requestMethod == 1)
                {
                    requests[2] = new RequestItem(RequestType.PENDING, requestMethod, privacyType);
                }

                // The cached load is queued before the batch request, and both report to the same
                // callback, so whichever finishes later replaces the lists set by the other.
                BackgroundTask taskA = new LoadCachedChallengesAsync(requests, callback);
                taskA.execute(executor, params);
                tasks.add(taskA);

                // A separate array holding the same requests is built for the batch task.
                RequestItem batchRequests[] = new RequestItem[requestMethod == 1 ? 3 : 2];
                batchRequests[0] = new RequestItem(RequestType.ACTIVE, requestMethod, privacyType);
                batchRequests[1] = new RequestItem(RequestType.ENDED, requestMethod, privacyType);
                if (requestMethod == 1)
                {
                    batchRequests[2] = new RequestItem(RequestType.PENDING, requestMethod, privacyType);
                }

                BackgroundTask task = new BatchRequestAsync(batchRequests, screenId, callback);
                task.execute(executor, params);
                tasks.add(task);
            }
            else
            {
                // Id mode loads once: any active challenge already present stops a reload, forced
                // or not.
                if(activeChallenges != null && !activeChallenges.isEmpty()) return;

                BackgroundTask task = new RoundChallengeTask(new RoundChallengeCallback());
                task.execute(executor, this.challengeIds);
                tasks.add(task);
            }
        }

        /**
         * Assigns the list by reference for ACTIVE, ENDED or PENDING and ignores other types, then
         * re-sorts every list and notifies.
         */
        public void setChallenges(ArrayList<Challenge> challenges, RequestType requestType)
        {
            switch (requestType)
            {
                case ACTIVE:
                    this.activeChallenges = challenges;
                    break;
                case ENDED:
                    this.endedChallenges = challenges;
                    break;
                case PENDING:
                    this.pendingChallenges = challenges;
                    break;
                default:
                    break;
            }
            // Notifies only when the updated type is the visible one; sortChallenges below
            // notifies in every case.
            if (requestType == this.requestType)
            {
                notifyDataSetChanged();
            }
            sortChallenges(sortBy);
        }

        public void setRequestType(int selectedType)
        {
            requestType = RequestType.getType(selectedType);

            notifyDataSetChanged();
        }

        public void sortChallenges(int sortBy)
        {

            // A sortBy of 0 sorts active and pending by EndDateComparableAsc and ended by
            // EndDateComparableDesc; any other value sorts all three by participants.
            Comparator comp;
            if(sortBy == 0) {
                comp = new Challenge.EndDateComparableAsc();
            }else {
                comp = new Challenge.ParticipantsComparable();
            }
            if(activeChallenges != null)  Collections.sort(activeChallenges, comp);
            if(pendingChallenges != null) Collections.sort(pendingChallenges, comp);
            if(endedChallenges != null)   Collections.sort(endedChallenges, sortBy == 0 ? new Challenge.EndDateComparableDesc() : new Challenge.ParticipantsComparable());

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // Zero when the visible list is null or the type is none of the three.
            int count = 0;
            switch (requestType)
            {
                case ACTIVE:
                    if (activeChallenges != null) count = activeChallenges.size();
                    break;
                case PENDING:
                    if (pendingChallenges != null) count = pendingChallenges.size();
                    break;
                case ENDED:
                    if (endedChallenges != null) count = endedChallenges.size();
                    break;
                default:
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            // A null list or an out-of-range position is logged and answered with null instead of
            // throwing.
            try
            {
                switch (requestType)
                {
                    case ACTIVE:
                        return activeChallenges.get(position);
                    case PENDING:
                        return pendingChallenges.get(position);
                    case ENDED:
                        return endedChallenges.get(position);
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                Logger4.logException(TAG,"Handled - getItem:" + e, e);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Positions double as ids, so an item's id changes when the lists are re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A newly inflated row gets its view holder and the adapter as click listener once;
            // recycled rows reuse both through the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.challenge_list_item, parent, false);
                holder = new ViewHolder();

                holder.circularImage = convertView.findViewById(R.id.circular_list_main);
                holder.inviteIcon = convertView.findViewById(R.id.img_challenge_list_item_invite);
                holder.titleView = convertView.findViewById(R.id.text_list_item_title);
                holder.summaryView = convertView.findViewById(R.id.text_list_item_summary);
                holder.participantsView = convertView.findViewById(R.id.text_list_item_participants);
                holder.daysLeftView = convertView.findViewById(R.id.text_list_item_daysleft);

                convertView.setTag(holder);

                convertView.setOnClickListener(this);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            // A null item yields a bare View, not the inflated row layout.
            if(item == null) return new View(getActivity());
            Challenge challenge = (Challenge) item;
            // The challenge is stored under its own tag key, separate from the holder, so onClick
            // can read it from the clicked row.
            convertView.setTag(R.id.tag_challenge, challenge);

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(challenge.getImageUri(), holder.circularImage, imageOptions);
            // The challenge id is used as the image's transition name.
            holder.circularImage.setTransitionName(challenge.id+"");

            holder.titleView.setText(challenge.display_name);
            holder.summaryView.setText(challenge.getFriendlyRankingOrder(getResources()));
            holder.participantsView.setText(getString(R.string.challenges_n_participants, challenge.challenge_user_count));

            String daysLeft = "";
            // Status 2 always shows as ended; otherwise the text depends on days left, so 0 gives
            // ends today, 1 gives one day left, and 5 gives the n-days text with 5.
            if (challenge.status == 2) daysLeft = getString(R.string.challenges_challenge_ended);
            else
            {
                int days = challenge.getDaysLeft();
                // A negative day count shows the ended text on the ENDED list and the pending text
                // on every other list.
                if (days < 0)
                {   // Expired

                    switch (this.requestType)
                    {
                        case PENDING:
                            daysLeft = getString(R.string.challenges_daysleft_pending);
                            break;
                        case ENDED:
                            daysLeft = getString(R.string.challenges_challenge_ended);
                            break;
                        case ACTIVE:
                        default:
                            daysLeft = getString(R.string.challenges_daysleft_pending);
                    }
                }
                else daysLeft = days == 1
                            ? getString(R.string.challenges_1_dayleft)
                            : days == 0
                                ? getString(R.string.challenges_ends_today)
                                : getString(R.string.challenges_n_daysleft, challenge.getDaysLeft());
            }

            holder.daysLeftView.setText(daysLeft);

            // The invite icon shows only in request-type mode with method 0, for challenges
            // ChallengesActivity reports the user is not participating in.
            if(type == 0 && this.method == 0 && !ChallengesActivity.isParticipating(challenge.id)){
                holder.inviteIcon.setVisibility(View.VISIBLE);
            }else {
                holder.inviteIcon.setVisibility(View.GONE);
            }

            return convertView;

        }

        @Override
        public void onClick(View v)
        {
            // The challenge was stored on the row in getView.
            final Challenge challenge = (Challenge) v.getTag(R.id.tag_challenge);

            getLogTag();
            new StringBuilder().append("Challenge:").append(challenge);
            if (getActivity() == null) return;

            getLogTag();

            // Live challenges open the leaderboard with the challenge id, its user id and the game
            // type.
            if (challenge.isLiveChallenge())
            {
                Intent intent = LiveLeaderboardActivity.newIntent(getActivity(),
                                                                   challenge.id,
                                                                   challenge.user_id,
                                                                   GameType.fromValue(challenge.attribute_value.game_type));
                startActivity(intent);
            }
            else
            {
                // Only restricted courses already present in the golfcourses map are passed; ids
                // with no loaded course are skipped, and none are passed if no map has been
                // loaded.
                ArrayList<Golfcourse> courseArrayList = new ArrayList<>();
                if (challenge.getAttributeValue().golfcourse_id_restriction != null &&
                        challenge.getAttributeValue().golfcourse_id_restriction.length > 0)
                {
                    for(long id : challenge.getAttributeValue().golfcourse_id_restriction)
                    {
                        Golfcourse course = golfcourses == null ? null : (Golfcourse) golfcourses.get(id);
                        if (course != null)
                        {
                            courseArrayList.add(course);
                        }
                    }
                }
                Intent intent = ChallengeActivity.newIntent(getActivity(), challenge, courseArrayList);

                // Started from the activity with request code 1, so the result is delivered to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1);

            }
        }

        /**
         * Caches a row's child views so getView avoids repeated findViewById calls.
         */
        public class ViewHolder
        {
            public ImageView circularImage;
            public ImageView inviteIcon;
            public TextView titleView;
            public TextView summaryView;
            public TextView participantsView;
            public TextView daysLeftView;
        }
    }

    /**
     * These static accessors expose the fragment's fields to code that holds an instance.
     */
    public static CoroutineDispatcher getExecutor(ChallengesFragment challengesFragment) {
        return challengesFragment.executor;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static ChallengeAdapter getAdapter(ChallengesFragment challengesFragment) {
        return challengesFragment.adapter;
    }

    public static ArrayList getTasks(ChallengesFragment challengesFragment) {
        return challengesFragment.tasks;
    }

    public static MyLongSparseArray getGolfcourses(ChallengesFragment challengesFragment) {
        return challengesFragment.golfcourses;
    }

    public static DisplayImageOptions getImageOptions(ChallengesFragment challengesFragment) {
        return challengesFragment.imageOptions;
    }

    public static ChallengeLoadCallback getCallback(ChallengesFragment challengesFragment) {
        return challengesFragment.callback;
    }

    public static int getType(ChallengesFragment challengesFragment) {
        return challengesFragment.type;
    }

    /**
     * Replaces the course map outright instead of merging into it.
     */
    public static void setGolfcourses(ChallengesFragment challengesFragment, MyLongSparseArray myLongSparseArray) {
        challengesFragment.golfcourses = myLongSparseArray;
    }

    /**
     * Forces a reload; adapter is set only in onViewCreated, so calling this earlier throws a
     * NullPointerException.
     */
    public void refresh() {
        adapter.loadChallenges(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain list_challenges, which onViewCreated looks up.
        return inflater.inflate(R.layout.challenges_list, container, false);
    }






}
