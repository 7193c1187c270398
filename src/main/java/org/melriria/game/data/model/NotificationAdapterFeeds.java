package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Holds a list of {@code UserNotification}s together with the records they refer to.
 */
public class NotificationAdapterFeeds implements Serializable {

	private static final long serialVersionUID = -1236285335154333365L;

	/**
	 * The constructor stores the given collections themselves, not copies.
	 */
	public final ArrayList<UserNotification> notificationFeedList;
	// Users referenced by the current result set.
	public final MyLongSparseArray<User> userList;
	// Golf courses referenced by the current result set.
	public final MyLongSparseArray<Golfcourse> golfCourseList;
	/** Activities found in the {@code notificationFeedList}. */
	public final MyLongSparseArray<ActivityFeed> activityList;
	/** Activity comments found in the {@code notificationFeedList}. */
	public final MyLongSparseArray<ActivityComment> activityCommentList;
	/** Rounds found in the {@code notificationFeedList}. */
	public final MyLongSparseArray<Round> rounds;

	/**
	 * A merge keeps this object's own setInfo.
	 */
	public final ResultSetInfo setInfo;

	public NotificationAdapterFeeds(	final ArrayList<UserNotification> userNotificationList,
													final MyLongSparseArray<User> userList,
													final MyLongSparseArray<Golfcourse> golfCourseList,
													final MyLongSparseArray<ActivityFeed> activityList,
													final MyLongSparseArray<ActivityComment> activityCommentList,
													final MyLongSparseArray<Round> rounds,
													final ResultSetInfo setInfo) {
		this.notificationFeedList = userNotificationList;
		this.userList = userList;
		this.golfCourseList = golfCourseList;
		this.activityList = activityList;
		this.activityCommentList = activityCommentList;
		this.rounds = rounds;
		this.setInfo = setInfo;
	}

	/**
	 * Appends another page's data into this object's collections in place. Notification order
	 * follows the order of the calls.
	 */
	public void addNotificationFeeds(final NotificationAdapterFeeds data) {

		notificationFeedList.addAll(data.notificationFeedList);
		userList.addAll(data.userList);
		golfCourseList.addAll(data.golfCourseList);
		activityList.addAll(data.activityList);
		activityCommentList.addAll(data.activityCommentList);
		rounds.addAll(data.rounds);
	}
}
