/*
 * Mutable holder for one club or shot selection while shots are edited: the club's usage data,
 * hole id, shot id, selected position, and on-green, putter and add-tee-shot flags.
 */
package org.melriria.game.data.model;

public class SelectedClubShotEdit {

	ClubUsageDataAndPerformance cc;
	 boolean isonGreen;
	boolean isAddTeeShot;
	/**
	 * Leaves isonGreen and isputter at false.
	 */
	public SelectedClubShotEdit(ClubUsageDataAndPerformance cc, long hole_id,
			long shot_id, long selectedposition, boolean isAddTeeShot) {
		this.cc = cc;
		this.hole_id = hole_id;
		this.shot_id = shot_id;
		this.selectedposition = selectedposition;
		this.isAddTeeShot = isAddTeeShot;
	}
	/**
	 * Starts with fresh club data, all ids and the position at 0, and every flag false.
	 */
	public SelectedClubShotEdit() {
		this.cc = new ClubUsageDataAndPerformance();
		this.hole_id = 0;
		this.selectedposition = 0;
		this.shot_id = 0;
		this.isAddTeeShot = false;
	}
	public ClubUsageDataAndPerformance getCc() {
		return cc;
	}
	public long getHole_id() {
		return hole_id;
	}
	public long getSelectedposition() {
		return selectedposition;
	}
	public long getShot_id() {
		return shot_id;
	}
	public boolean isAddTeeShot() {
		return isAddTeeShot;
	}
	public boolean isIsonGreen() {
		return isonGreen;
	}
	public boolean isIsputter() {
		return isputter;
	}
	public void setAddTeeShot(boolean isAddTeeShot) {
		this.isAddTeeShot = isAddTeeShot;
	}
	public void setCc(ClubUsageDataAndPerformance cc) {
		this.cc = cc;
	}
	public void setHole_id(long hole_id) {
		this.hole_id = hole_id;
	}
	public void setIsonGreen(boolean isonGreen) {
		this.isonGreen = isonGreen;
	}
	public void setIsputter(boolean isputter) {
		this.isputter = isputter;
	}
	public void setSelectedposition(long selectedposition) {
		this.selectedposition = selectedposition;
	}
	public void setShot_id(long shot_id) {
		this.shot_id = shot_id;
	}
	/**
	 * Package-private fields, readable and writable from other classes in this package without the
	 * accessors.
	 */
	boolean isputter;
	long hole_id;
	long selectedposition;
	long shot_id;
}
