/*
 * Shows a golf round's scorecard as a horizontally scrolling list of hole columns beside a fixed
 * banner column of row labels. onCreate reads the round details from the launching intent and
 * binds the header views. setupDisplay then formats the date and sorts the holes by number, and
 * buildRows inserts nine-hole subtotal columns and a final TOTAL column into scorecardItems. The
 * list adapter is attached later, by a one-shot pre-draw listener on the banner, because list rows
 * and banner rows both divide the banner's measured height by the same formula so that they line
 * up. The adapter and the listener both read the shared scorecardItems list directly.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.views.HorizontalListView;
import org.melriria.game.views.ScorecardTextView;

import unnamed.UnitUtils;
import unnamed.AppUtils;
import androidx.core.content.ContextCompat;

public class ScorecardActivityNew extends DataDroidActivity {

	public long maleFlag;
	public HorizontalListView scorecardList;
	public LinearLayout scorecardBanner;
	public TextView dateView;
	public TextView scoreView;
	public String firstName = "";
	public long userId;
	public long roundId;
	public long dateMillis;
	public TextView holesView;
	public int playingHole;
	public ArrayList<ScorecardItem> scorecardItems;
	public ArrayList holeIndex;
	public long scorecardId;
	public Map dataMap = new HashMap<>();

    public static final String TAG29 = AppUtils.getClassName(ScorecardActivityNew.class);

	public final void bindViews()
	{
		scorecardList = (HorizontalListView) findViewById(R.id.hlv_scorecard);

		scorecardBanner = (LinearLayout) findViewById( R.id.scorecardBanner );
		// The listener must be registered before the first frame is drawn; until it fires, the
		// list has no adapter and shows nothing.
		scorecardBanner.getViewTreeObserver().addOnPreDrawListener( new PreDrawListener() );

		dateView = (TextView) findViewById( R.id.scorecardGolfCourseDate );

		final TextView titleView = (TextView) findViewById( R.id.scorecardGolfCourseName );
		// String.valueOf turns a missing extra into the text null instead of leaving the title
		// empty.
		String name = String.valueOf( getIntent().getStringExtra( "golf_course_name" ) );
		titleView.setText( name );

		holesView = (TextView) findViewById( R.id.scorecardTotalHoles );

		scoreView = (TextView) findViewById( R.id.scorecardScoreTv );
		String s = getIntent().getStringExtra( "score" );
		// A missing score extra counts as 0, while non-numeric text makes Long.valueOf throw
		// NumberFormatException. Example: "3" shows as +3, "-2" as -2 and "0" as 0.
		long scoreValue = ( s != null) ? Long.valueOf( s ) : 0;
		if (scoreValue > 0) {
			s = "+" + scoreValue;
			scoreView.setText( s );
		} else {
			scoreView.setText( String.valueOf( scoreValue ) );
		}

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_scorecard_new );

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		// Turn on the Up Navigation icon.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled( true );
		}

		// Only type 3 fills scorecardItems, holeIndex and scorecardId from the extras. Types 1 and
		// 2 call init methods that prepare nothing, and bindViews and setupDisplay run whatever
		// the type.
		int type = getIntent().getIntExtra( "type", 0 );
		firstName = getIntent().getStringExtra( "first_name" );
		userId = getIntent().getLongExtra( "user_id", 0 );
		roundId = getIntent().getLongExtra( "round_id", 0 );
		dateMillis = getIntent().getLongExtra( "date", 0 );
		playingHole = getIntent().getIntExtra( "playing_hole", -1 );

		switch (type)
		{
			case 1 :
				initFromType1();
				break;
			case 2 :
				initFromType2();
				break;
			case 3 :
				Bundle extras = getIntent().getExtras();
				scorecardItems = extras.getParcelableArrayList( "scorecard" );
				holeIndex = extras.getParcelableArrayList( "hole_index" );
				scorecardId = extras.getLong( "scorecard_id", 0L );
				break;
		}

		// Views are bound before setupDisplay because setupDisplay writes into holesView and
		// dateView.
		bindViews();

		setupDisplay( scorecardItems, holeIndex, scorecardId);
	}

	/**
	 * The toolbar's Up icon, enabled in onCreate, behaves like the back button.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case android.R.id.home :
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected( item );
	}

	public final void setupDisplay(ArrayList<ScorecardItem> items, ArrayList indexItems, long scorecardId)
	{
		// isMale defaults to true, so a missing extra gives 1.
		maleFlag = getIntent().getBooleanExtra( "isMale", true)  ? 1 : 0 ;

		holesView.setText( getIntent().getStringExtra( "holes" ) );

		// The day of the month is formatted on its own first so that it can pass through the
		// UnitUtils helpers. Whatever ordinalSuffix returns is then quoted into the full pattern
		// as literal text right after the day. Locale.US keeps weekday and month names in English,
		// and the default date of 0 shows the epoch day in the device's time zone.
		String day = (new SimpleDateFormat( "d", Locale.US )).format( new Date( dateMillis ) );
		day = UnitUtils.ordinalSuffix( (int) UnitUtils.parseCgToLong( day ) );
		String date = (new SimpleDateFormat( "EEEE d'" + day + "' MMMM yyyy", Locale.US )).format( new Date( dateMillis ) );
		dateView.setText( String.valueOf( date ) );

		// Sorting must happen before buildRows, so that each run of nine items is a consecutive
		// set of holes and no IN, OUT or TOTAL rows exist yet for compareByHole to parse.
		// buildRows reads the field, which sees this sort because onCreate passes that same list.
		if(items != null)
			Collections.sort( items, (a, b) -> compareByHole( a, b ) );

		buildRows();
	}

	/**
	 * Par and score are parsed strictly and throw on non-numeric text, while cells are summed per
	 * key, keeping keys in first-seen order. A key not yet in the totals has a null current value,
	 * which Integer.valueOf rejects, so it starts at 0. Example: current "4" plus value "3" stores
	 * "7"; current "4" plus "-" stores "4".
	 */
	public final void addToTotals(ScorecardItem item, HoleTotals totals)
	{
		totals.parTotal += Integer.valueOf( item.par ).intValue();
		totals.scoreTotal += Integer.valueOf( item.userScore ).intValue();
		for (String key : item.cells.keySet())
		{
			String value = item.cells.get( key );
			String current = totals.cells.get( key );
			int amount = 0;
			int sum = 0;
			// Values that are not numbers count as 0.
			try
			{
				sum = Integer.valueOf( current );
			}
			catch (Exception e) {}
			try
			{
				amount = Integer.valueOf( value );
			}
			catch (Exception e) {}
			totals.cells.put( key, String.valueOf( sum + amount ) );
		}
	}

	/**
	 * Rewrites scorecardItems in place. Each full run of nine holes is summed into a subtotal,
	 * labelled IN for even runs and OUT for odd runs, and any leftover holes are summed into one
	 * more OUT subtotal. Each subtotal is inserted after its run, and a TOTAL row is appended.
	 * Example: 18 holes give holes 1-9, IN, holes 10-18, OUT, TOTAL; 12 holes give holes 1-9, IN,
	 * holes 10-12, OUT, TOTAL.
	 */
	public final void buildRows()
	{
		ArrayList<ScorecardItem> setScorecardItems = new ArrayList<>();
		String strTotal = "TOTAL";
		int index = 0;
		String trail[] = { "IN", "OUT" };
		// Integer division gives the number of full runs, so 12 holes give 1. index ends at the
		// start of the last full run, or at 0 when there is none.
		for (int i = 0; i < scorecardItems.size() / 9; i++)
		{
			index = i * 9;
			ScorecardItem _ScorecardItem = new ScorecardItem();
			HoleTotals _totals = new HoleTotals();
			for (int j = index; j < index + 9; j++)
			{
				ScorecardItem _si = scorecardItems.get( j );
				addToTotals( _si, _totals );
			}

			_ScorecardItem.holeno = trail[ i % 2 == 0 ? 0 : 1 ];
			_ScorecardItem.cells = _totals.cells;
			_ScorecardItem.par = String.valueOf( _totals.parTotal );
			_ScorecardItem.userScore = String.valueOf( _totals.scoreTotal );

			setScorecardItems.add( _ScorecardItem );
		}

		// For a partial run, index is stepped past the end in nines and then moved back one step
		// to the first leftover hole. Example: with 12 holes index goes 0, 9, 18 and back to 9, so
		// holes at 9 to 11 are summed; with 5 holes it goes 0, 9 and back to 0.
		if (scorecardItems.size() % 9 != 0)
		{
			while (scorecardItems.size() > index)
			{
				index += 9;
			}
			ScorecardItem _ScorecardItem = new ScorecardItem();
			HoleTotals _totals = new HoleTotals();

			index -= 9;
			while (index < scorecardItems.size())
			{
				ScorecardItem _si = scorecardItems.get( index );
				addToTotals( _si, _totals );
				index++;
			}
			_ScorecardItem.holeno = trail[ 1 ];
			_ScorecardItem.cells = _totals.cells;
			_ScorecardItem.par = String.valueOf( _totals.parTotal );
			_ScorecardItem.userScore = String.valueOf( _totals.scoreTotal );

			setScorecardItems.add( _ScorecardItem );
		}

		HoleTotals _totals = new HoleTotals();
		// Subtotals are inserted from last to first so that each insert at (i + 1) * 9 happens
		// before earlier inserts shift the list; going forward, the IN row at 9 would push the OUT
		// position one place. A position beyond the current size, as for a partial run, is
		// appended instead.
		for (int i = setScorecardItems.size() - 1; i >= 0; i--)
		{
			ScorecardItem _ScorecardItem = setScorecardItems.get( i );
			int showIndex = ( i + 1 ) * 9;
			if (showIndex > scorecardItems.size())
			{
				scorecardItems.add( _ScorecardItem );
			}
			else
			{
				scorecardItems.add( showIndex, _ScorecardItem );
			}
			// TOTAL sums the subtotal rows rather than the holes, so every hole is counted exactly
			// once.
			addToTotals( _ScorecardItem, _totals );
		}

		ScorecardItem _ScorecardItem = new ScorecardItem();
		_ScorecardItem.holeno = strTotal;
		_ScorecardItem.cells = _totals.cells;
		_ScorecardItem.par = String.valueOf( _totals.parTotal );
		_ScorecardItem.userScore = String.valueOf( _totals.scoreTotal );

		scorecardItems.add( _ScorecardItem );

		// When called from onCreate the pre-draw listener has not yet set an adapter, so nothing
		// is notified; the adapter later reads the finished list.
		if (scorecardList.getAdapter() != null)
		{
			((ScorecardAdapter) scorecardList.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public String getScreenName()
	{
		return TAG29;
	}

	/**
	 * Both hole labels are parsed as integers, so this throws NumberFormatException on rows
	 * labelled IN, OUT or TOTAL and can only order plain hole rows.
	 */
	public static int compareByHole(ScorecardItem lhs, ScorecardItem rhs)
	{
		return Integer.parseInt( lhs.holeno ) - Integer.parseInt( rhs.holeno );
	}

	/**
	 * Running sums filled by addToTotals; the LinkedHashMap keeps cell keys in first-insertion
	 * order, which fixes the order of the subtotal cells.
	 */
	public class HoleTotals
	{
		public int parTotal;
		public int scoreTotal;
		public LinkedHashMap<String, String> cells = new LinkedHashMap<String, String>();
	};

	/**
	 * listHeight is the banner's measured height, so each column's rows are sized to match the
	 * banner's rows.
	 */
	public class ScorecardAdapter extends BaseAdapter
	{

		public Activity activity;
		public final int listHeight;

		public ScorecardAdapter( int height )
		{
			activity = ScorecardActivityNew.this;
			listHeight = height;
		}

		/**
		 * Caches the views of one column so that recycled views are refilled without being
		 * rebuilt; cellViews holds one TextView per cell key, in key order.
		 */
		public class RowHolder
		{
			public TextView holeLabel;
			public ScorecardTextView totalView;
			public ArrayList cellViews;
		}

		@Override
		public int getCount()
		{
			return (scorecardItems == null) ? 0 : scorecardItems.size();
		}

		@Override
		public Object getItem( int position )
		{
			return (getCount() > position) ? scorecardItems.get( position ) : null;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{

			ScorecardItem item;
			RowHolder holder;

			item = (ScorecardItem) getItem( position );
			if (item == null)
			{
				return convertView;
			}

			// Cell rows follow the map's key iteration order, and the banner lists the first
			// item's keys the same way, so rows line up only when those orders agree.
			Object[] cellArray = item.cells.keySet().toArray( new String[0] );

			// A new column is a vertical stack: a black hole label 50 dp high and 70 dp wide, one
			// cell view per key, then the total view, all 70 dp wide.
			if (convertView == null)
			{
				float fontSize = UnitUtils.spToPx( getResources(), 6 );
				convertView = new LinearLayout( activity );
				((LinearLayout) convertView).setOrientation( LinearLayout.VERTICAL );

				holder = new RowHolder();

				holder.holeLabel = new TextView( activity );
				holder.holeLabel.setBackgroundColor( Color.BLACK );
				holder.holeLabel.setTextColor( ContextCompat.getColor( activity, R.color.cgGray ) );
				holder.holeLabel.setTextSize( fontSize );

				int h = (int) UnitUtils.dipToPx( getResources(), 50 );
				int w = (int) UnitUtils.dipToPx( getResources(), 70 );
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( w, h );
				holder.holeLabel.setGravity( Gravity.CENTER );
				((LinearLayout) convertView).addView( holder.holeLabel, layoutParams );
				// The height below the label is split evenly among the cell rows plus the total
				// row, the same formula the banner uses. Example: a list height of 750 px, a label
				// of 150 px and 4 keys give (750 - 150) / 5 = 120 px per row.
				h = (listHeight - h) / (cellArray.length + 1);

				holder.cellViews = new ArrayList<TextView>();

				for (Object cellObj : cellArray)
				{

					TextView cellView = new TextView( activity );
					holder.cellViews.add( cellView );
					cellView.setBackgroundResource( R.drawable.background_scorecard_item );
					cellView.setTextColor( Color.BLACK );
					cellView.setTextSize( fontSize );
					layoutParams = new LinearLayout.LayoutParams( w, h );
					cellView.setGravity( Gravity.CENTER );
					((LinearLayout) convertView).addView( cellView, layoutParams );
				}

				holder.totalView = new ScorecardTextView( activity );
				holder.totalView.setBackgroundResource( R.drawable.background_scorecard_item );
				holder.totalView.setTextColor( Color.BLACK );
				holder.totalView.setTextSize( fontSize );
				layoutParams = new LinearLayout.LayoutParams( w, h );
				holder.totalView.setGravity( Gravity.CENTER );
				((LinearLayout) convertView).addView( holder.totalView, layoutParams );

				convertView.setTag( holder );
			}
			else
			{
				// A recycled view keeps the cell count of the item it was built for, so an item
				// may have no more keys than that view's cellViews, or get(i) below throws
				// IndexOutOfBoundsException.
				holder = (RowHolder) convertView.getTag();
			}

			holder.holeLabel.setText( item.holeno );
			// The total view gets the user score and the value under the last cell key, or null
			// when the item has no keys.
			holder.totalView.setValues( item.userScore, cellArray.length > 0 ? item.cells.get( cellArray[ cellArray.length - 1 ] ) : null, true );

			for (int i = 0; i < cellArray.length; i++)
			{
				TextView cellView = (TextView) holder.cellViews.get( i );
				String key = (String) cellArray[ i ];
				cellView.setText( item.cells.get( key ) );
			}
			return convertView;
		}
	}

	public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
	{
		@Override
		public boolean onPreDraw()
		{
			// The listener removes itself first so that later pre-draw passes, set off by the
			// views added below, do not build the banner again.
			scorecardBanner.getViewTreeObserver().removeOnPreDrawListener( this );
			// By the first pre-draw the banner has been measured and laid out, so its real height
			// is available here; in onCreate it would still be 0.
			int scorecardHeight = scorecardBanner.getHeight();

			scorecardList.setAdapter( new ScorecardAdapter( scorecardHeight ) );

			// === CONSTRUCT FIXED BANNER ===

			int textColor = ContextCompat.getColor( ScorecardActivityNew.this, R.color.cgGray );
			int darkLeafColor = ContextCompat.getColor( ScorecardActivityNew.this, R.color.cgLtGray );
			int lightLeafColor = ContextCompat.getColor( ScorecardActivityNew.this, R.color.fuseGreenLte );

			TextView cellView = new TextView( ScorecardActivityNew.this );
			cellView.setText("HOLE");
			cellView.setBackgroundColor( Color.BLACK);
			cellView.setTextColor( textColor );
			int h = (int) UnitUtils.dipToPx( getResources(), 50 );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
			cellView.setGravity( Gravity.CENTER );
			scorecardBanner.addView( cellView, layoutParams );
			// Uses the same split as the adapter's columns, with the key count of the first item,
			// so scorecardItems must be non-empty or get(0) throws.
			h = (scorecardHeight - h)
					/ (scorecardItems.get( 0 ).cells.keySet().size() + 1);

			// Key rows alternate between the cgLtGray and cgGray backgrounds, starting with
			// cgLtGray.
			boolean toggleColor = true;
			for (Object element : scorecardItems.get( 0 ).cells.keySet())
			{

				layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, h );
				cellView = new TextView( ScorecardActivityNew.this );
				cellView.setText( ((String) element).toUpperCase( Locale.US  ) );
				cellView.setBackgroundColor( toggleColor ? darkLeafColor : textColor );
				cellView.setTextColor( Color.BLACK );
				toggleColor = !toggleColor;
				cellView.setGravity( Gravity.CENTER );
				scorecardBanner.addView( cellView, layoutParams );
			}

			layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, h );
			cellView = new TextView( ScorecardActivityNew.this );
			// The last banner row lines up with each column's total view. It needs the first_name
			// extra to be present, since toUpperCase is called on it directly.
			String name = firstName.toUpperCase(Locale.getDefault());
			cellView.setText( name );
			cellView.setBackgroundColor( lightLeafColor );
			cellView.setTextColor( Color.WHITE );
			cellView.setGravity( Gravity.CENTER );
			scorecardBanner.addView( cellView, layoutParams );

			// Returning false cancels this drawing pass; the banner views added above are drawn on
			// the next pass.
			return false;
		}
	}

	public final void initFromType1()
	{
		// No data is prepared for this type.
	}

	public final void initFromType2()
	{
		// No data is prepared for this type.
	}
}
