/*
 * Keeps the latest message per key in a concurrent map and rejects a message only when the one
 * stored under its key matches it.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does not allow duplicates
 */
public class UniqueRegistry {

    public Map entries = new ConcurrentHashMap<>();

    public boolean tryAdd(Message2 msg){
        //check if dup
        Message2 previous = (Message2) entries.get(msg.getKey());
        // A different message under the same key replaces the stored one and counts as added.
        if(previous != null){
            if(previous.matches(msg)){
                return false;
            }
        }
        entries.put(msg.getKey(), msg);
        return true;
    }

    public void clear(){
        entries.clear();
    }
}
