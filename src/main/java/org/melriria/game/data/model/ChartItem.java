/*
 * One labelled value in a chart, with flags and indices the chart code reads, and ordered for
 * sorting by its sequence number alone.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class ChartItem extends LazyParcelable implements Comparable<ChartItem>, Serializable {
	private static final long serialVersionUID = -7208462258953578755L;
	
	public static final LazyParcelable.Creator<ChartItem> CREATOR = new LazyParcelable.Creator<ChartItem>(ChartItem.class);
	
	public final String mLabel;
	public float mValue;
	public final int sequenceNumber;
	public final boolean isEmpty;
	public final int totalHoleIndex;
	
	public ChartItem() {
		// The default constructor gives an empty label, value 0, isEmpty false and both indices 0.
		this("", 0, false, 0, 0);
	}
	
	public ChartItem(String label, float value, boolean isEmpty, int sequenceNumber, int totalHoleIndex) {
		mLabel = label;
		mValue = value;
		this.isEmpty = isEmpty;
		this.sequenceNumber = sequenceNumber;
		this.totalHoleIndex = totalHoleIndex;
	}
	
	@Override
	public int compareTo(ChartItem another) {
		// Subtraction gives ascending order; for example, sequence numbers 2 and 5 compare as -3.
		return sequenceNumber - another.sequenceNumber;
	}
	
	@Override
	public String toString() {
		return "CharItem - label[" + mLabel + "]" + ", value[" + mValue + "]" + ", isEmpty[" + isEmpty + "]" + ", sequenceNumber[" + sequenceNumber + "]" + ", totalHoleIndex[" + totalHoleIndex + "]";
	}
}
