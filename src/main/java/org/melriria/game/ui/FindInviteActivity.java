/*
 * Hosts the find and invite screen. onCreate reads a "type" extra (default "find"), sets the title
 * and, on first creation, adds FindInviteFragment under TAG. Text typed in the search view is
 * debounced through a Timer and sent to whichever fragment is under TAG through
 * SearchableFragment.search; submitting searches at once. openContacts swaps in
 * FindContactsFragment on the back stack and loads the phone's contacts once in a background task.
 * Back from the contacts fragment pops it and shows the accept item again for types other than
 * "find" and "roundsetup".
 */
package org.melriria.game.ui;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Contact;

import unnamed.AppUtils;
import kotlinx.coroutines.CoroutineDispatcher;
import unnamed.FindContactsFragment;
import unnamed.FindInviteFragment;
import unnamed.Logger4;

public class FindInviteActivity extends DataDroidActivity
{
  public static final String TAG = AppUtils.getClassName(FindInviteActivity.class);
  /**
   * Static, so one five-thread pool, wrapped as a CoroutineDispatcher, serves every instance of
   * this activity.
   */
  public static final CoroutineDispatcher EXECUTOR = BackgroundTask.wrapExecutor(Executors.newFixedThreadPool(5));

  /**
   * The accept menu item, set in onCreateOptionsMenu. showContacts and onBackPressed call it
   * without a null check, so the menu must be created first.
   */
  public MenuItem item;
  /**
   * Stays null until the contacts task finishes; openContacts starts a load only while it is null.
   */
  public ArrayList contacts;
  public String type;
  /**
   * Holds at most one pending debounce timer; each text change cancels it and schedules a new one.
   */
  public Timer timer = null;
  /**
   * Holds the raw text after a change but the lowercased text after a submit; runSearch reuses
   * whichever was stored last.
   */
  public String query = null;
  public boolean isSending = false;
  public BackgroundTask loadTask;
  public ProgressBar progressBar;

  public static Timer getTimer(FindInviteActivity paramFindInviteActivity)
  {
    return paramFindInviteActivity.timer;
  }

  public static void setQuery(FindInviteActivity paramFindInviteActivity, String paramString)
  {
    paramFindInviteActivity.query = paramString;
  }

  public static void setTimer(FindInviteActivity paramFindInviteActivity, Timer paramTimer)
  {
    paramFindInviteActivity.timer = paramTimer;
  }

  public static void cancelTimerOf(FindInviteActivity paramFindInviteActivity)
  {
    paramFindInviteActivity.cancelTimer();
  }

  public static String getFragmentTag()
  {
    return TAG;
  }

  /**
   * Cancelling and clearing the timer drops any search still waiting; this runs before each new
   * timer and in onDestroy.
   */
  public final void cancelTimer()
  {
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer.purge();
      this.timer = null;
    }
  }

  /**
   * The contacts fragment replaces the current one under the same TAG, so every lookup by TAG now
   * finds it. The commit tolerates state loss, and a failing commit is only logged.
   */
  public void showContacts()
  {
    Fragment localFragment = FindContactsFragment.newInstance(getIntent().getExtras());
    FragmentTransaction localq = getSupportFragmentManager().beginTransaction();
    localq.replace(R.id.tag_challenge, localFragment, TAG);
    localq.addToBackStack(null);
    try
    {
      localq.commitAllowingStateLoss();
    }
    catch (Exception localException)
    {
      Logger4.logError(TAG, "Handled - showContacts:" + localException, localException);
    }
    this.item.setVisible(false);
    if (this.isSending)
      showProgress(true);
  }

  public ArrayList getContacts()
  {
    return this.contacts;
  }

  @Override
  public String getScreenName()
  {
    return TAG;
  }

  public void showProgress(boolean paramBoolean)
  {
    if (this.progressBar != null)
      this.progressBar.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Only RESULT_OK (-1) results are handled. Request 1 returns "you_follow" and "userid", which
    // are passed to the current fragment's updateFollowing.
    if (paramInt2 != -1)
      return;
    if (paramInt1 == 1)
    {
      boolean bool = paramIntent.getExtras().getBoolean("you_follow");
      long l = paramIntent.getExtras().getLong("userid");
      Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAG);
      if (localFragment != null)
        ((FindInviteActivity.SearchableFragment)localFragment).updateFollowing(l, bool);
    }
  }

  @Override
  public void onBackPressed()
  {
    Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAG);
    // When the contacts fragment is on top, back pops it instead of leaving the activity, and the
    // spinner is hidden.
    if ((localFragment instanceof FindContactsFragment))
    {
      getSupportFragmentManager().popBackStack();
      if ((!"find".equals(this.type)) && (!"roundsetup".equals(this.type)))
        this.item.setVisible(true);
      showProgress(false);
      return;
    }
    super.onBackPressed();
  }

  /**
   * Contacts are read only the first time; later calls show the fragment without loading again.
   */
  public void openContacts()
  {
    showContacts();
    if (this.contacts == null)
      loadContacts();
  }

  /**
   * Reads the phone's contacts (name, numbers, emails), sorted by name, into contacts and hands them
   * to the contacts fragment. Without the contacts permission it is asked for first.
   */
  public void loadContacts()
  {
    // Request code 1 here is matched in onRequestPermissionsResult, which calls this method again
    // once the permission is granted.
    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
    {
      requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
      return;
    }
    this.loadTask = new BackgroundTask<Void, Void, ArrayList<Contact>>(TAG)
    {
      @Override
      public ArrayList<Contact> doInBackground(Void... paramVarArgs)
      {
        // Keyed by contact id, so all phone and email rows of one contact merge into one Contact.
        // For example, id 7 with two phone rows and one email row becomes one Contact with two
        // numbers and one email.
        LinkedHashMap<Long, Contact> localMap = new LinkedHashMap<>();
        // The column order fixes the cursor indexes used below: 0 id, 1 name, 2 MIME type, 3
        // value.
        String[] arrayOfString = { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 };
        // The selection keeps only phone and email rows. The cursor is closed by
        // try-with-resources, and a null cursor gives an empty list.
        try (Cursor localCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, arrayOfString, ContactsContract.Data.MIMETYPE + " IN (?, ?)",
            new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE }, null))
        {
          while (localCursor != null && localCursor.moveToNext())
          {
            Contact localContact = localMap.get(localCursor.getLong(0));
            if (localContact == null)
            {
              localContact = new Contact();
              localContact.name = localCursor.getString(1);
              localMap.put(localCursor.getLong(0), localContact);
            }
            if (Phone.CONTENT_ITEM_TYPE.equals(localCursor.getString(2)))
              localContact.numbers = append(localContact.numbers, localCursor.getString(3));
            else
              localContact.emails = append(localContact.emails, localCursor.getString(3));
          }
        }
        ArrayList<Contact> localArrayList = new ArrayList<>(localMap.values());
        // Sorting relies on Contact's own natural ordering.
        Collections.sort(localArrayList);
        return localArrayList;
      }

      @Override
      public void onPostExecute(ArrayList<Contact> paramArrayList)
      {
        // The list is always stored, but it is handed to the fragment only if the contacts
        // fragment is still the one under TAG.
        FindInviteActivity.this.contacts = paramArrayList;
        Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (localFragment instanceof FindContactsFragment)
          ((FindContactsFragment)localFragment).setContacts(paramArrayList);
      }
    }.execute();
  }

  /**
   * Returns a new array one longer with the value at the end, for example ["a"] plus "b" gives
   * ["a", "b"]. The input array must not be null.
   */
  public static String[] append(String[] paramArrayOfString, String paramString)
  {
    String[] arrayOfString = Arrays.copyOf(paramArrayOfString, paramArrayOfString.length + 1);
    arrayOfString[paramArrayOfString.length] = paramString;
    return arrayOfString;
  }

  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
    // Only request 1 with a first grant result of PERMISSION_GRANTED retries the load; a denial
    // does nothing.
    if (paramInt == 1 && paramArrayOfInt.length > 0 && paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)
      loadContacts();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_challenges);
    Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(localToolbar);
    ProgressBar localProgressBar = (ProgressBar)findViewById(R.id.progress_spinner);
    this.progressBar = localProgressBar;
    // The progress bar is visible from the start.
    if (localProgressBar != null)
      localProgressBar.setVisibility(View.VISIBLE);
    if (getSupportActionBar() != null)
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // When the activity is recreated from saved state, the type and title are set again, but the
    // fragment is not added again. The menu code treats a null type like "find".
    Bundle localBundle;
    if (getIntent() != null)
      localBundle = getIntent().getExtras();
    else
      localBundle = null;
    String type;
    if (localBundle == null)
      type = "find";
    else
      type = localBundle.getString("type", "find");
    this.type = type;
    if (type == null)
      this.type = "find";
    // Types other than "find" and "roundsetup" keep the layout's default title.
    if (this.type.equals("find"))
      setTitle(getString(R.string.invite));
    else if (this.type.equals("roundsetup"))
      setTitle(getString(R.string.invite_friends));
    if (paramBundle != null)
      return;
    FindInviteFragment localFindInviteFragment = FindInviteFragment.newInstance(localBundle);
    FragmentTransaction localq = getSupportFragmentManager().beginTransaction();
    // The fragment is added under TAG, the tag that every later lookup in this class uses.
    localq.add(R.id.tag_challenge, localFindInviteFragment, TAG);
    localq.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.find_invite, paramMenu);
    SearchManager localSearchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
    MenuItem localMenuItem = paramMenu.findItem(R.id.search);
    SearchView localSearchView = (SearchView)localMenuItem.getActionView();
    // If the search service or the action view is missing, the method returns false and item stays
    // null.
    if ((localSearchManager != null) && (localSearchView != null))
    {
      localSearchView.setSearchableInfo(localSearchManager.getSearchableInfo(getComponentName()));
      localSearchView.setQueryHint(getString(R.string.searchGame));
      localSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
      {
        @Override
        public boolean onQueryTextChange(String newText)
        {
          // The search uses the lowercased text, while setQuery stores the text as typed.
          String str = "";
          if (newText != null)
            str = newText.toLowerCase(Locale.getDefault());
          FindInviteActivity.setQuery(FindInviteActivity.this, newText);
          FindInviteActivity.cancelTimerOf(FindInviteActivity.this);
          // A daemon Timer, so its thread does not keep the process alive.
          FindInviteActivity.setTimer(FindInviteActivity.this, new Timer(true));
          final String lowerQuery = str;
          // Searches one second after the last change of the text.
          FindInviteActivity.getTimer(FindInviteActivity.this).schedule(new TimerTask()
          {
            public void run()
            {
              // The timer runs on its own thread, so the fragment lookup and search are moved to
              // the UI thread.
              FindInviteActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  Fragment localFragment = FindInviteActivity.this.getSupportFragmentManager().findFragmentByTag(FindInviteActivity.getFragmentTag());
                  if (localFragment == null)
                    return;
                  FindInviteActivity.SearchableFragment localSearchableFragment = (FindInviteActivity.SearchableFragment)localFragment;
                  // The same {0, 20} range array is passed on submit.
                  int[] arrayOfInt = new int[2];
                  arrayOfInt[0] = 0;
                  arrayOfInt[1] = 20;
                  localSearchableFragment.search(lowerQuery, arrayOfInt);
                }
              });
            }
          }
          , 1000L);
          return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
          String lowerQuery = "";
          if (query != null)
            lowerQuery = query.toLowerCase(Locale.getDefault());
          FindInviteActivity.setQuery(FindInviteActivity.this, lowerQuery);
          Fragment localFragment = FindInviteActivity.this.getSupportFragmentManager().findFragmentByTag(FindInviteActivity.getFragmentTag());
          // With no fragment under TAG, false lets the SearchView carry out its default submit
          // handling.
          if (localFragment == null)
            return false;
          FindInviteActivity.SearchableFragment localSearchableFragment = (FindInviteActivity.SearchableFragment)localFragment;
          int[] arrayOfInt = new int[2];
          arrayOfInt[0] = 0;
          arrayOfInt[1] = 20;
          localSearchableFragment.search(lowerQuery, arrayOfInt);
          return true;
        }
      });
      this.item = paramMenu.findItem(R.id.find_invite_menu_accept);
      if (this.item != null)
      {
        String str = this.type;
        // The accept item stays hidden for "find", "roundsetup" and a null type.
        if ((str == null) || (str.equals("find")) || (this.type.equals("roundsetup")))
          this.item.setVisible(false);
      }
      return true;
    }
    return false;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    cancelTimer();
    if (this.loadTask != null)
      this.loadTask.cancel(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    if (i == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    if (i == R.id.find_invite_menu_accept)
    {
      ((FindInviteFragment)getSupportFragmentManager().findFragmentByTag(TAG)).returnSelectedUsers();
      return true;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  public void runSearch()
  {
    // Reruns the last stored query using the range the current fragment reports.
    FindInviteActivity.SearchableFragment localSearchableFragment = (FindInviteActivity.SearchableFragment)getSupportFragmentManager().findFragmentByTag(TAG);
    int[] arrayOfInt = localSearchableFragment.getSearchRange();
    localSearchableFragment.search(this.query, arrayOfInt);
  }

  /**
   * Every fragment placed under TAG is cast to this interface by the search paths, runSearch and
   * onActivityResult, so each one must implement it.
   */
  public static abstract interface SearchableFragment
  {
    public abstract int[] getSearchRange();

    public abstract void search(String paramString, int[] paramArrayOfInt);

    public abstract void updateFollowing(long paramLong, boolean paramBoolean);
  }
}
