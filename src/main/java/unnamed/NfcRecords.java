/*
 * Turns NDEF records into strings, decoding each payload with the platform default charset, one
 * string per record in record order.
 */
package unnamed;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class NfcRecords {

    public static List<String> messageToStrings(NdefMessage message){
        NdefRecord[] recs = message.getRecords();
        return recordsToStrings(recs);
    }

    public static List<String> recordsToStrings(NdefRecord[] records){
        List<String> result = new ArrayList<>();
        for(NdefRecord rec : records){
            result.add(new String(rec.getPayload()));
        }
        return result;
    }
}
