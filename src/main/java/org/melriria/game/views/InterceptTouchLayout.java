/*
 * Inflates a lock-screen layout that holds a three-page flipper, hole, par and yard text and a
 * button group, and takes every touch away from its children. A touch that is not suppressed and
 * whose raw X lies in the outer seventh of the screen on either side goes to the hosting
 * activity's click listener as a press of the previous or next button. showSecondPage and
 * showThirdPage cancel any pending unlock, suppress touches and hide the buttons. showFirstPage
 * posts an unlock 500 ms later that lifts the suppression and shows the buttons again. The context
 * must be a TaggingActivity, since initViews casts it to both that type and Activity.
 */
package org.melriria.game.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.TimerTask;

import org.melriria.game.R;
import org.melriria.game.ui.TaggingActivity;

import unnamed.AppUtils;

/**
 * Custom layout with touch disable capabilities
 */
public class InterceptTouchLayout extends RelativeLayout {
    public static final String TAG = AppUtils.getClassName(InterceptTouchLayout.class);

    public int screenWidth = 0;
    public int edgeWidth = 0;
    public ViewFlipper flipper;
    public Handler handler;
    public OnClickListener clickHandler;
    public TextView holeDataView;
    public TextView parInfoView;
    public TextView yardInfoView;
    public View lockButtons;
    /**
     * This is posted through handler rather than scheduled on a Timer, so it runs on the thread
     * whose looper the Handler was created with.
     */
    public Runnable unlockTask = new UnlockTask();
    public boolean touchSuppressed = false;

    public class UnlockTask extends TimerTask {
        @Override
        public void run() {
            touchSuppressed = false;
            lockButtons.setVisibility(View.VISIBLE);
        }
    }

    public InterceptTouchLayout(Context context) {
        super(context);
        initViews();
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Removes any pending unlock and always returns null, and callers assign that result back to
     * handler; this lets the next showFirstPage create a new Handler and post again.
     */
    public final Handler clearHandler(Handler h) {
        if(h != null){
            h.removeCallbacks(unlockTask);
        }
        return null;
    }

    public void showSecondPage(){
        handler = clearHandler(handler);
        touchSuppressed = true;
        flipper.setDisplayedChild(1);
        lockButtons.setVisibility(View.GONE);
    }
    public void showThirdPage(){
        handler = clearHandler(handler);
        touchSuppressed = true;
        flipper.setDisplayedChild(2);
        lockButtons.setVisibility(View.GONE);
    }

    public final void initViews(){
        clickHandler = (TaggingActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.view_tagging_homekeylocker, this, true);

        screenWidth = 0;
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        // The edge zones are a seventh of the screen width on each side. On a 1080px-wide screen
        // that is 154px, so a right-edge touch needs a raw X above 926.
        edgeWidth = screenWidth / 7;

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        holeDataView = (TextView) findViewById(R.id.txtLockHoleData);
        parInfoView = (TextView) findViewById(R.id.txtLockParInfo);
        yardInfoView = (TextView) findViewById(R.id.txtLockYardInfo);

        lockButtons = findViewById(R.id.rl_lockscreen_buttons);
    }

    public void showFirstPage(){
        flipper.setDisplayedChild(0);
        // Posts only when no Handler exists. After an unlock has run, handler stays non-null, so
        // another delayed unlock is posted only after a second or third page has cleared it.
        if(handler == null) {
            handler = new Handler();
            handler.postDelayed(unlockTask, 500);
        }
    }

    public void setLockInfo(String holeInfo, String parInfo, String yardInfo){
        holeDataView.setText(holeInfo);
        parInfoView.setText(parInfo);
        yardInfoView.setText(yardInfo);
    }

    /**
     * Consumes all touches; touches at the left or right edge of the view act as
     * clicks on the previous/next buttons unless touch is suppressed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while suppressed swallows the touch with no button action.
        if(touchSuppressed){
            return true;
        }

        if(event.getRawX() < edgeWidth){
            clickHandler.onClick(findViewById(R.id.btnLockPrevious));
        }else if(event.getRawX() > screenWidth - edgeWidth){
            clickHandler.onClick(findViewById(R.id.btnLockNext));
        }
        // Returning true for every event keeps all touches from the child views, including those
        // in the middle zone.
        return true;
    }
}
