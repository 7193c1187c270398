package unnamed;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.nio.charset.StandardCharsets;

import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Round;

/**
 * Writes the round's scorecard (the round as JSON) to the NFC tag that the screen's NFC helper
 * holds, off the UI thread. Without a round or a tag in range nothing is written.
 */
public class ScorecardSaver extends BackgroundTask<Void, Void, Boolean> {
    public static final String TAG = AppUtils.getClassName(ScorecardSaver.class);
    private final Round round;
    private final Object nfcHelper;

    public ScorecardSaver(Round round, Object nfcHelper) {
        super(TAG);
        this.round = round;
        this.nfcHelper = nfcHelper;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (round == null || !(nfcHelper instanceof Tag)) {
            return false;
        }
        Ndef ndef = Ndef.get((Tag) nfcHelper);
        if (ndef == null) {
            return false;
        }
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/json",
                round.toString().getBytes(StandardCharsets.UTF_8)));
        try {
            ndef.connect();
            ndef.writeNdefMessage(message);
            return true;
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - saveScorecard:" + e, e);
            return false;
        } finally {
            try {
                ndef.close();
            } catch (Exception ignored) {
            }
        }
    }
}
