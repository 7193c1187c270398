package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.UpdateShotSave;

/**
 * Shots grouped in lists per hole, keyed by the local hole index.
 */
public class ShotListMap extends LinkedHashMap implements Typed {
    /**
     * Serial
     */
    private static final long serialVersionUID = -2849214700593741532L;

    public final static String TAG= AppUtils.getClassName(ShotListMap.class);
    /**
     * add the shot to the list and sort on shot seq!
     * @param shot
     */
    public void addShot(UpdateShotSave shot){
        LinkedList<UpdateShotSave> holeShots=get(shot.localHoleIndex);
        if(holeShots==null){
            holeShots=new LinkedList<>();
        }
        {//sort in head
            int i=0;
            for(;i<holeShots.size();i++){
                // Inserts before the first shot whose number is equal or higher, so a sorted list
                // stays sorted and a new shot goes ahead of any with the same number.
                if(holeShots.get(i).shot_round_sequence_number<shot.shot_round_sequence_number){
                    //still lower
                }else{
                    break;//found spot!
                }
            }
            holeShots.add(i,shot);
        }
        // Needed because get gives a new detached list for a missing hole. Putting an existing key
        // again keeps its place in the key order.
        put(shot.localHoleIndex,holeShots);
    }
    /**
     * renumber the unsaved shots of each hole relative to the saved ones
     */
    public void renumberShots(){
        Integer[] keys=keysArray();
        //iterate the holes
        for(Integer i :keys){
            LinkedList<UpdateShotSave> shots=get(i);
            if(shots==null||shots.isEmpty()){
                continue;//no shots
            }
            //iterate the shots to find the first saved shot
            UpdateShotSave lastsavedShot=null;
            {
                for(int ishot=0;ishot<shots.size()&&lastsavedShot==null;ishot++){
                    UpdateShotSave shot=shots.get(ishot);
                    if(shot.id!=0){//shot id is already saved!
                        lastsavedShot=shot;
                    }
                }
            }
            //iterate the shots to find last saved shot by iterating backwards
            UpdateShotSave lastlastsavedShot=null;
            {
                // Last saved shot; other unsaved shots are numbered after it.
                for(int ishot=shots.size()-1;ishot>=0&&lastlastsavedShot==null;ishot--){
                    UpdateShotSave shot=shots.get(ishot);
                    if(shot.id!=0){//shot id is already saved!
                        lastlastsavedShot=shot;
                    }
                }
            }
            // A hole without any saved shot keeps its numbers.
            if(lastsavedShot==null||lastlastsavedShot==null){
                continue;//nothing to do here
            }
            //check the shots that were not saved yet and renumber
            {
                // Only unsaved shots that are not removed get new numbers, and the list order is
                // left as it is. Numbers are doubles so they can fall between saved ones. Example
                // with saved shots 3 and 5: a tee shot becomes 2, a second tee shot 1, a plain
                // shot 5.1, the next one 5.2.
                for(int ishot=0;ishot<shots.size();ishot++){
                    UpdateShotSave shot=shots.get(ishot);
                    if(shot.id!=0||shot.removed){
                        continue;//shot id is already saved!
                    }
                    double reSortedPosition;
                    if(shot.isTeeShot){
                        reSortedPosition=lastsavedShot.shot_round_sequence_number-1;
                        lastsavedShot=shot;//save
                    }else{
                        //an edited shot goes right after the previous shot that is not removed
                        if(shot.isEdit){
                            UpdateShotSave lastsaved=null;
                            // The shot behind may itself be unsaved and already renumbered earlier
                            // in this pass, since shots are visited front to back.
                            for(int ibehind=ishot-1;ibehind>=0&&lastsaved==null;ibehind--){
                                if(!shots.get(ibehind).removed){
                                    lastsaved=shots.get(ibehind);
                                }
                            }
                            if(lastsaved==null){
                                reSortedPosition=1;//initial position
                            }else{
                                reSortedPosition=lastsaved.shot_round_sequence_number+0.1;
                            }
                            //IF THIS POSITION IS HIGHER NEEDS TO BE PLACED AFTER
                            if(reSortedPosition>lastlastsavedShot.shot_round_sequence_number){
                                lastlastsavedShot=shot;
                            }
                        }else{
                            reSortedPosition=lastlastsavedShot.shot_round_sequence_number+0.1;
                            lastlastsavedShot=shot;//save
                        }
                    }
                    shot.shot_round_sequence_number=reSortedPosition;
                }
            }//finished with this hole
        }
    }

    public void removeDuplicates(){
        Integer[] keys=keysArray();
        for(Integer i :keys){
            Logger4.debug("checkShotsDeduplication:Key",""+i);
            LinkedList<UpdateShotSave> shots=get(i);
            if(shots==null||shots.isEmpty()){
                continue;//no shots
            }
            Logger4.debug("Checking Shot Deduplication","starting shotlist size:"+shots.size());
            for(int ishot=0;ishot<shots.size();ishot++){
                UpdateShotSave shot=shots.get(ishot);
                if(shot.removed){
                    continue;//already removed!
                }
                // Neighbours are taken even when already marked removed, so a removed shot can
                // still cause the shot next to it to be marked.
                UpdateShotSave shotBefore=null;
                UpdateShotSave shotAfter=null;
                if(ishot!=0){
                    shotBefore=shots.get(ishot-1);
                }
                if(ishot<shots.size()-1){
                    shotAfter=shots.get(ishot+1);
                }
                //if there is a previous shot that is close enough remove the shot
                if(shotBefore!=null&&shot.hole_no==shotBefore.hole_no&&(shot.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value
                        ||shotBefore.shot_source_bit_value==Enums.SourceBitValue.DETECTED.value)){
                    long distanceToPrevious= Math.round(MapUtil.distance(shot.getLatLng(),shotBefore.getLatLng()));
                    // Rounded before comparing, so a distance that rounds to 19 or less counts as
                    // a duplicate. Only the detected shot of the pair is marked, and when both are
                    // detected the current one is. Marked shots stay in the list and are flagged
                    // for update, so the indices stay valid.
                    if(distanceToPrevious<20){
                        //what shot to remove?
                        if(shot.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value){
                            shot.removed=true;
                            shot.isEdit=true;
                            shot.shot_need_update=true;
                            Logger4.debug("CheckDeduplication","Removed:"+shot.toString());
                        }else if(shotBefore.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value){
                            shotBefore.removed=true;
                            shotBefore.isEdit=true;
                            shotBefore.shot_need_update=true;
                            Logger4.debug("CheckDeduplication","Removed:"+shotBefore.toString());
                        }
                    }
                    // Once the previous neighbour qualifies (same hole, one of the two detected),
                    // the next neighbour is not checked for this shot, even when the previous one
                    // was too far away.
                    continue;//either it was removed or no duplicate, either way once a previous has been handled, we continue
                }
                //do the same for the next one
                if(shotAfter!=null&&shot.hole_no==shotAfter.hole_no
                        &&(shot.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value
                            ||shotAfter.shot_source_bit_value==Enums.SourceBitValue.DETECTED.value)){
                    long distanceToNext= Math.round(MapUtil.distance(shot.getLatLng(),shotAfter.getLatLng()));
                    if(distanceToNext<20){
                        //what shot to remove?
                        if(shot.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value){
                            shot.removed=true;
                            shot.isEdit=true;
                            shot.shot_need_update=true;
                            Logger4.debug("CheckDeduplication","Removed:"+shot.toString());
                        }else if(shotAfter.shot_source_bit_value== Enums.SourceBitValue.DETECTED.value){
                            shotAfter.removed=true;
                            shotAfter.isEdit=true;
                            shotAfter.shot_need_update=true;
                            Logger4.debug("CheckDeduplication","Removed:"+shotAfter.toString());
                        }

                        }
                }
            }//finished with this hole
        }
    }
    /**
     * Modified methods
     * @return
     */
    @Override
    public boolean isEmpty() {
        Integer[] keys=keysArray();
        for(Integer i :keys){
            Collection<UpdateShotSave> tmpMap=get(i);
            if(tmpMap!=null&&!tmpMap.isEmpty()){
                return false;
            }
        }
        return true;
    }
    /**
     * never returns null: a missing key gives a new empty list
     */
    @Override
    public LinkedList get(Object listname){
        if(super.get(listname)!=null){
            return (LinkedList) super.get(listname);
        }
        return new LinkedList();
    }

    /**
     * All shots in one list, hole by hole in key order, each hole in its stored order.
     */
    public LinkedList<UpdateShotSave> getAllShots() {
        LinkedList<UpdateShotSave> ret=new LinkedList<>();
        Integer[] keys=keysArray();
        for(Integer i :keys){
            Collection<UpdateShotSave> tmpMap=get(i);
            if(tmpMap==null||tmpMap.isEmpty()){
                continue;
            }
            try {
                ret.addAll(tmpMap);
            }catch ( ArrayIndexOutOfBoundsException e){
                Logger4.error(TAG,"Handled - getValues:"+e,e);
            }
        }
        return ret;
    }

    public Integer[]keysArray(){
        //make sure no concurrency modification expcetions
        try {
            // Copies the keys so callers can loop while the map changes. A copy interrupted by a
            // ConcurrentModificationException is started again.
            return (Integer[]) keySet().toArray(new Integer[0]);
        }catch (ConcurrentModificationException e){
            //just try again!
           return  keysArray();
        }
    }
    /**
     * compute size each time!
     */
    @Override
    public int size(){
            int ret=0;
            Integer[] keys=keysArray();
            for(Integer i :keys){
                Collection<UpdateShotSave> tmpMap=get(i);
                if(tmpMap==null){
                    continue;
                }
                ret+=tmpMap.size();
            }
            return ret;
    }

    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        Integer[] keys=keysArray();
        for(Integer i :keys){
            Collection<UpdateShotSave> tmpMap=get(i);
            if(tmpMap==null||tmpMap.isEmpty()){
                continue;
            }
            for(UpdateShotSave la:tmpMap){
                if(sb.length()>0){
                    sb.append(",");
                }
                sb.append(la.toLogString());
            }
        }
        return sb.toString();
    }


    /**
     * Saturates instead of wrapping: 40000 becomes 32767, -40000 becomes -32768.
     */
    public static short clampToShort(int value) {
        if (value > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (value < Short.MIN_VALUE) return Short.MIN_VALUE;
        return (short)value;
    }
    // Pack two ints (each clamped to the short range) into one signed int
    public static int packPair(int a, int b) {
        short sa = clampToShort(a);
        short sb = clampToShort(b);
        // Packs a into the high 16 bits and b into the low 16, after clamping both to the short
        // range. Example: packPair(1, -1) gives 0x0001FFFF, which is 131071, and packPair(40000,
        // 0) stores 32767 in the high half.
        return (sa << 16) | (sb & 0xFFFF);
    }

    // Unpack as unsigned ints:
    public static int unpackHigh(int packed) {
        // The unsigned shift gives 0 to 65535, so a negative high half does not come back signed:
        // packPair(-1, 0) unpacks here to 65535, not -1.
        return (packed >>> 16);
    }

    public static int unpackLow(int packed) {
        // Also unsigned: a low half packed from -1 reads back as 65535.
        return (packed & 0xFFFF);
    }

    @Override
    public String getType() {
        return "shot_list";
    }

    public Iterator shotIterator() {
        // Iterates over a copy, so removing through this iterator leaves the map unchanged.
        return getAllShots().iterator();
    }
}
