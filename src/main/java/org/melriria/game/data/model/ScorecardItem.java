/*
 * One row of a scorecard table for a single hole, with ordered label-to-value cells, par, handicap
 * and a chosen yardage, sortable by sequence number. In the shown code, ScorecardAPI stores the
 * selected tee's yardage in the gender field.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ScorecardItem extends LazyParcelable implements Comparable<ScorecardItem>{
	public static final LazyParcelable.Creator<ScorecardItem> CREATOR = new LazyParcelable.Creator<ScorecardItem>(
            ScorecardItem.class);
    public String holeno;
    public String champ;
    public String pro;
    public String gender;
    public String par;
    public String userScore;
    public int sequenceNumber;
    /**
     * Insertion-ordered labels to numeric strings, such as handicap, tee yardages and par.
     */
    public LinkedHashMap<String, String> cells;
    public int hcp;
    public int playingHole;
    public ScorecardItem() {
	
    }
   
    /**
     * Returns the stored yardage when gender is non-empty. Otherwise it scans every cell value:
     * the largest for MALE, the smallest for anything else. Every value must parse as an integer.
     * Empty cells give Integer.MIN_VALUE for MALE and Integer.MAX_VALUE otherwise.
     */
    public int getTeeDistance(Enums.GolfGender gender2){
    	if(!TextUtils.isEmpty(this.gender)){
    		return Integer.parseInt(this.gender);
    	}else{
    		int max=Integer.MIN_VALUE,min=Integer.MAX_VALUE;
    		Iterator<String> it=this.cells.values().iterator();
    		while(it.hasNext()){
    			int tempdistance=Integer.parseInt(it.next());
    			if(tempdistance>max){
    				max=tempdistance;
    			}
    			if(tempdistance<min){
    				min=tempdistance;
    			}
    		}
    		return (gender2==Enums.GolfGender.MALE) ? max:min;
    	}
    }
    public ScorecardItem(String holeno, String champ, String pro,
        String gender, String par, String userScore, int sequenceNumber) {
        this.holeno = holeno;
        this.champ = champ;
        this.pro = pro;
        this.gender = gender;
        this.par = par;
        this.userScore = userScore;
        this.sequenceNumber = sequenceNumber;
    }

	@Override
	public int compareTo(ScorecardItem another) {
		return this.sequenceNumber - another.sequenceNumber;
	}
}
