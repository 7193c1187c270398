/*
 * Shows the comments of one entry from an activity response and lets the user post a new comment
 * to it. newUserIntent packs the comment type, an optional user and a position into the intent and
 * parks the response in ObjectCache. onCreate reads these back, picks the entry at that position,
 * wires the list adapter and the input, and starts LoadActivityCommentsTask. The send button runs
 * AddCommentTask, which on success replaces the load task so the list reloads from offset 0. Both
 * tasks reach the activity only through a weak reference, and onDestroy cancels whichever tasks
 * are still held.
 */
package org.melriria.game.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.util.MyBehavior;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCommentAdapter;
import unnamed.ActivityContext;
import unnamed.AppUtils;
import unnamed.CommentTextWatcher;
import unnamed.ErrorInfo;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ObjectCache;
import unnamed.ServerApi;
import unnamed.SparseUserParser;

public class FeedActivity extends DataDroidActivity
  implements View.OnClickListener, ActivityContext
{
  /**
   * Used as the screen name, as the tag handed to each BackgroundTask, and as the log tag.
   */
  public static final String TAG = AppUtils.getClassName(FeedActivity.class);
  /**
   * Stays null when the extras carry no response, no activities or no extras at all; onCreate then
   * returns before the list or any load task is set up.
   */
  public ActivityFeed feed = null;
  public EditText commentInput;
  public ActivityCommentAdapter adapter;
  public FeedActivity.LoadActivityCommentsTask loadTask;
  public FeedActivity.AddCommentTask addTask;
  public ProgressBar progressBar;
  public AppBarLayout appBar;
  /**
   * Replaced in onCreate from the "comment_type" extra, which falls back to ROUND's ordinal when
   * absent. ROUND requests go by the entry's round id and every other type by the entry id.
   */
  public Enums.CommentType commentType = Enums.CommentType.ROUND;

  /**
   * These static accessors let the nested static task classes read and replace the activity's
   * fields through the activity they get from their weak reference.
   */
  public static ActivityCommentAdapter getAdapter(FeedActivity paramFeedActivity) {
    return paramFeedActivity.adapter;
  }

  public static Enums.CommentType getCommentType(FeedActivity paramFeedActivity) {
    return paramFeedActivity.commentType;
  }

  public static EditText getCommentInput(FeedActivity paramFeedActivity) {
    return paramFeedActivity.commentInput;
  }

  public static ActivityFeed getFeed(FeedActivity paramFeedActivity) {
    return paramFeedActivity.feed;
  }

  public static LoadActivityCommentsTask getLoadTask(FeedActivity paramFeedActivity) {
    return paramFeedActivity.loadTask;
  }

  public static void setLoadTask(FeedActivity paramFeedActivity, LoadActivityCommentsTask paramLoadActivityCommentsTask) {
    paramFeedActivity.loadTask = paramLoadActivityCommentsTask;
  }

  public static String getTag() {
    return TAG;
  }

  private void expandAppBar() {
    this.appBar.setExpanded(true, true);
  }

  /**
   * Same as newUserIntent with no user. paramInt1 is the comment type number that onCreate turns
   * back into a type with getType, and paramInt2 is the index of the entry.
   */
  public static Intent newIntent(Context paramContext, int paramInt1, ActivityResponse paramActivityResponse, int paramInt2) {
    return newUserIntent(paramContext, paramInt1, null, paramActivityResponse, paramInt2);
  }

  public static Intent newUserIntent(Context paramContext, int paramInt1, User paramUser, ActivityResponse paramActivityResponse, int paramInt2) {
    Intent localIntent = new Intent(paramContext, FeedActivity.class);
    localIntent.putExtra("comment_type", paramInt1);
    if (paramUser != null)
      localIntent.putExtra("user", (Parcelable) paramUser);
    // The response is handed over through ObjectCache; the extra only flags that it is there.
    if (paramActivityResponse != null) {
      localIntent.putExtra(ActivityResponse.TAG, true);
      ObjectCache.saveStoredResponse(paramActivityResponse);
    } else {
      localIntent.putExtra(ActivityResponse.TAG, false);
    }
    // onCreate reads activities[position] directly, so this must be a valid index into the cached
    // response's activities array.
    localIntent.putExtra("position", paramInt2);
    return localIntent;
  }

  @Override
  public Activity getContext()
  {
    return this;
  }

  @Override
  public String getScreenName()
  {
    return TAG;
  }

  /**
   * Both request callbacks do nothing; the tasks drive the spinner through showProgress instead.
   */
  @Override
  public void onRequestStarted()
  {
  }

  @Override
  public void onRequestFinished()
  {
  }

  @Override
  public void onClick(View paramView)
  {
    // Only the send button is handled. The comment text is not read here; AddCommentTask reads it
    // in onPreExecute.
    if (paramView.getId() == R.id.btnTBSendComment)
    {
      long l;
      if (this.commentType == Enums.CommentType.ROUND)
        l = this.feed.context.round_id;
      else
        l = this.feed.id;
      // A previous post still held in addTask is cancelled, so addTask always refers to the newest
      // post.
      if (this.addTask != null)
        this.addTask.cancel(true);
      this.addTask = new AddCommentTask(this, l, this.commentType);
      BackgroundTask localBackgroundTask = this.addTask;
      Void[] arrayOfVoid = new Void[0];
      localBackgroundTask.execute(arrayOfVoid);
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_feed);
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    setToolbarTitleColor(localToolbar);
    setupToolbar();
    this.progressBar = ((ProgressBar)findViewById(R.id.progress_spinner));
    if (getSupportActionBar() != null)
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.appBar = ((AppBarLayout)findViewById(R.id.abl_main));
    Bundle localBundle = getIntent().getExtras();
    User localUser = null;
    ActivityResponse localActivityResponse = null;
    this.feed = null;
    int i;
    if (localBundle != null)
    {
      // The flag written by newUserIntent says whether ObjectCache holds a response for this
      // screen; without it the response stays null and the method returns below.
      if (localBundle.getBoolean(ActivityResponse.TAG))
        localActivityResponse = ObjectCache.loadActivityResponse();
      else
        localActivityResponse = null;
      this.commentType = Enums.CommentType.getType(localBundle.getInt("comment_type", Enums.CommentType.ROUND.ordinal()));
      // The user extra is read only for ACTIVITY comments and is later added to the adapter's user
      // set.
      if (this.commentType == Enums.CommentType.ACTIVITY)
        localUser = (User)localBundle.getParcelable("user");
      if ((localActivityResponse == null) || (localActivityResponse.activities == null))
      {
        Logger4.log(TAG, "Handled - onCreate:feeds is null");
        return;
      }
      i = localBundle.getInt("position");
      this.feed = localActivityResponse.activities[i];
    }
    else
    {
      localUser = null;
      i = 0;
    }
    if (this.feed == null)
    {
      Logger4.log(TAG, "Handled - onCreate:feed is null");
      return;
    }
    RecyclerView localRecyclerView = (RecyclerView)findViewById(R.id.rv_feed_comments);
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.rl_feed);
    // The behaviour comes from the coordinator layout params of the feed layout and may be absent,
    // hence the null check.
    MyBehavior localMyBehavior = (MyBehavior)((CoordinatorLayout.LayoutParams)localRelativeLayout.getLayoutParams()).getBehavior();
    if (localMyBehavior != null)
      localMyBehavior.setPaddingTarget(localRelativeLayout);
    Button localButton = (Button)findViewById(R.id.btnTBSendComment);
    this.commentInput = ((EditText)findViewById(R.id.et_feed_comment));
    this.commentInput.addTextChangedListener(new CommentTextWatcher(localButton, this));
    // The adapter gets the whole response plus the position and type, and must exist before the
    // load task runs, because showResult writes into it.
    if (this.adapter == null)
      this.adapter = new ActivityCommentAdapter(this, localActivityResponse, i, this.commentType);
    if (localUser != null)
      this.adapter.addUser(localUser);
    localRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    localRecyclerView.setItemAnimator(new DefaultItemAnimator());
    localRecyclerView.setAdapter(this.adapter);
    this.adapter.setEmptyView(findViewById(R.id.pb_dashboard_empty));
    long l;
    if (this.commentType == Enums.CommentType.ROUND)
      l = this.feed.context.round_id;
    else
      l = this.feed.id;
    // The first load always asks for 100 comments starting at offset 0; AddCommentTask repeats
    // exactly this request after a successful post.
    this.loadTask = new LoadActivityCommentsTask(this, l, 0, 100, this.commentType);
    this.loadTask.execute(new Void[0]);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Cancelling here stops results from reaching this screen; the tasks also give up when their
    // weak reference comes back empty.
    if (this.loadTask != null)
      this.loadTask.cancel(true);
    if (this.addTask != null)
      this.addTask.cancel(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The app bar is expanded 500 ms after every resume, posted on the app bar's own view so it
    // runs on the UI thread.
    this.appBar.postDelayed(new Runnable()
    {
      public void run()
      {
        FeedActivity.this.expandAppBar();
      }
    }
    , 500L);
  }

  @Override
  public void showMessage(String paramString, ErrorInfo paramErrorInfo, boolean paramBoolean)
  {
    showToast(paramString, paramErrorInfo, paramBoolean);
  }

  @Override
  public void showProgress(boolean paramBoolean)
  {
    if (this.progressBar != null)
      this.progressBar.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
    // Showing progress also expands the app bar so the spinner can be seen; hiding it leaves the
    // bar as it is.
    if ((this.appBar != null) && (paramBoolean))
      this.appBar.setExpanded(true, true);
  }

  /**
   * Posts one comment. onPreExecute takes the trimmed input on the UI thread, doInBackground sends
   * it through postComment, and onPostExecute hands the parsed comment, or null, to
   * onCommentPosted.
   */
  public static class AddCommentTask extends BackgroundTask
  {
    public final WeakReference<FeedActivity> activityRef;
    public final long feedId;
    /**
     * Written in onPreExecute, read on the background thread and again in onCommentPosted to
     * restore the input after a failure.
     */
    public String text;
    public final Enums.CommentType commentType;

    public AddCommentTask(FeedActivity paramFeedActivity, long paramLong, Enums.CommentType paramCommentType)
    {
      super(FeedActivity.getTag());
      this.activityRef = new WeakReference(paramFeedActivity);
      this.feedId = paramLong;
      this.commentType = paramCommentType;
    }

    public ActivityComment postComment(Void[] paramArrayOfVoid){
      // Empty or blank input sends no request and yields null; onCommentPosted then hides progress
      // and shows no toast because the text is empty.
      if (!TextUtils.isEmpty(text)){
        try{
          // A ROUND comment is posted as a note against the round id; every other type goes to
          // postComment with the entry id.
          if (commentType == Enums.CommentType.ROUND)
            return ActivityComment.parseSingleActivityCommentResult(ServerApi.postNote(feedId, text, TAG));
          else{
            return ActivityComment.parseSingleActivityCommentResult(ServerApi.postComment(feedId, text, TAG));
          }
        }catch (InterruptedException|JSONException|NetworkErrorException|TimeoutException|ExecutionException localInterruptedException){
          Logger4.logError(TAG, "Handled - AddCommentAsync.doInBackground:" + localInterruptedException, localInterruptedException);
          return null;
        }
      }
      return null;
    }

    public void onCommentPosted(ActivityComment paramActivityComment){
      super.onPostExecute(paramActivityComment);
      FeedActivity localFeedActivity = this.activityRef.get();
      if (localFeedActivity == null){
        return;
      }
      // The new comment is not inserted into the list. The current load task is cancelled and a
      // fresh 0–100 load is started, whose showResult hides the spinner that onPreExecute showed.
      if (paramActivityComment != null){
        long l;
        if (FeedActivity.getCommentType(localFeedActivity) == Enums.CommentType.ROUND)
          l = FeedActivity.getFeed(localFeedActivity).context.round_id;
        else
          l = FeedActivity.getFeed(localFeedActivity).id;
        if (FeedActivity.getLoadTask(localFeedActivity) != null)
          FeedActivity.getLoadTask(localFeedActivity).cancel(true);
        FeedActivity.setLoadTask(localFeedActivity, new FeedActivity.LoadActivityCommentsTask(localFeedActivity, l, 0, 100, FeedActivity.getCommentType(localFeedActivity)));
        FeedActivity.getLoadTask(localFeedActivity).execute(new Void[0]);
        return;
      }
      // Failure path: the spinner is hidden and, if something was typed, the text goes back into
      // the input with a try-again toast.
      localFeedActivity.showProgress(false);
      if (!TextUtils.isEmpty(text)){
        FeedActivity.getCommentInput(localFeedActivity).setText(text);
        localFeedActivity.showToastResource(R.string.description_try_again, MessageType.ERROR, false);
      }
    }

    @Override
    public void onPreExecute(){
      super.onPreExecute();
      FeedActivity localFeedActivity = this.activityRef.get();
      if (localFeedActivity == null){
        return;
      }
      // The input is read and cleared before the request starts. If the post fails, the text is
      // put back.
      text = FeedActivity.getCommentInput(localFeedActivity).getText().toString().trim();
      FeedActivity.getCommentInput(localFeedActivity).setText("");
      localFeedActivity.showProgress(true);
      InputMethodManager localInputMethodManager = (InputMethodManager)localFeedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (localInputMethodManager != null)
        localInputMethodManager.hideSoftInputFromWindow(FeedActivity.getCommentInput(localFeedActivity).getWindowToken(), 0);
    }

    @Override
    public Object doInBackground(Object[] doInBackgroundParams){
      return postComment((Void[]) doInBackgroundParams);
    }

    @Override
    public void onPostExecute(Object onPostExecuteParam){
      onCommentPosted((ActivityComment) onPostExecuteParam);
    }
  }

  /**
   * Loads one page of comments, from offset for count items. The background step keeps its results
   * in fields, and showResult passes them to the adapter on the UI thread.
   */
  public static class LoadActivityCommentsTask extends BackgroundTask
  {
    public final WeakReference<FeedActivity> activityRef;
    public final long feedId;
    public ResultSetInfo resultSetInfo;
    public final int count;
    public final int offset;
    public MyLongSparseArray commentUsers;
    public final Enums.CommentType commentType;
    /**
     * comments, commentUsers and resultSetInfo are filled in loadComments and read only by
     * showResult after a true result.
     */
    public ArrayList comments;

    public LoadActivityCommentsTask(FeedActivity paramFeedActivity, long paramLong, int paramInt1, int paramInt2, Enums.CommentType paramCommentType)
    {
      super(FeedActivity.getTag());
      this.activityRef = new WeakReference(paramFeedActivity);
      this.feedId = paramLong;
      this.offset = paramInt1;
      this.count = paramInt2;
      this.commentType = paramCommentType;
    }

    @Override
    public void onPreExecute(){
      super.onPreExecute();
      FeedActivity localFeedActivity = this.activityRef.get();
      if (localFeedActivity == null){
        return;
      }
      localFeedActivity.showProgress(true);
    }

    public Boolean loadComments(Void[] paramArrayOfVoid){
      // The activity is checked on the background thread as well; if it is gone, nothing is
      // fetched and the result is false.
      FeedActivity localFeedActivity = this.activityRef.get();
      if (localFeedActivity == null)
        return Boolean.FALSE;
      JSONObject localJSONObject = null;
      try
      {
        // Non-ROUND types use fetchActivityComments with the feed id. ROUND uses
        // fetchRoundComments with the round id.
        if (commentType != Enums.CommentType.ROUND) {
          localJSONObject = ServerApi.fetchActivityComments(feedId, offset, count, TAG);
        } else {
          localJSONObject = ServerApi.fetchRoundComments(feedId, offset, count, TAG);
        }
        comments = ActivityComment.parseActivityCommentResult(localJSONObject);
        // Users are parsed only when at least one comment came back; otherwise commentUsers stays
        // null and addUsers receives null.
        if (comments.size() > 0)
          commentUsers = SparseUserParser.parseUserMap(localJSONObject);
        // The total from "resultset_info" is written back into the entry: the round's commentCount
        // for ROUND, the entry's comment_count otherwise.
        resultSetInfo = ResultSetInfo.parseString(localJSONObject.getJSONObject("resultset_info").toString());
        if (commentType == Enums.CommentType.ROUND) {
          getFeed(localFeedActivity).context.round.commentCount = resultSetInfo.total_size;
        } else {
          getFeed(localFeedActivity).comment_count = resultSetInfo.total_size;
        }
        return Boolean.valueOf(true);
      }
      catch (Exception localException)
      {
        Logger4.logError(TAG, "LoadActivityComments.doInBackground:" + localException, localException);
      }
      // Any exception from fetching or parsing is logged and yields false.
      return Boolean.valueOf(false);
    }

    public void showResult(Boolean paramBoolean){
      super.onPostExecute(paramBoolean);
      FeedActivity localFeedActivity = this.activityRef.get();
      if (localFeedActivity == null){
        return;
      }
      localFeedActivity.showProgress(false);
      // On false only the spinner is hidden and the list keeps its old contents. On true the
      // adapter receives, in order, the result set info, the users and then the comments.
      if (paramBoolean){
        getAdapter(localFeedActivity).setResultSetInfo(resultSetInfo);
        getAdapter(localFeedActivity).addUsers(commentUsers);
        getAdapter(localFeedActivity).setComments(comments);
        return;
      }
    }

    @Override
    public void onPostExecute(Object onPostExecuteParam){
      showResult((Boolean) onPostExecuteParam);
    }
    @Override
    public Object doInBackground(Object[] doInBackgroundParams){
      return loadComments((Void[]) doInBackgroundParams);
    }
  }
}
