package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/**
 * Pairs club tags, one club after the other: it asks the golfer to tap the club's tag, listens for
 * the tags' shot advertisements, and pairs the first tag that is not paired yet, one of the tags
 * pending pairing (tagIds, the medallion's QR code's tags; any tag when there are none), with the
 * club under the medallion and in the golfer's bag on the server. Each result goes to setup; the dialog goes when all clubs are done or
 * the golfer cancels.
 */
public class RoundUploadTask {

    private static final String TAG = "RoundUploadTask";

    private final RemoteUpdateDialogs dialogs;
    private final List<Clock> clubs;
    private final List<Object> pendingTagIds;
    private final List<Object> pairedTagIds = new ArrayList<>();
    private final MedallionDevice medallion;
    private final DeviceRoundSetup setup;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MedallionClient client;
    private int index;

    public RoundUploadTask(RemoteUpdateDialogs dialogs, List clubs, List tagIds, MedallionDevice medallion, DeviceRoundSetup setup, ClubSelection selection) {
        this.dialogs = dialogs;
        this.clubs = new ArrayList<>((List<Clock>) clubs);
        this.pendingTagIds = tagIds == null ? new ArrayList<>() : new ArrayList<>((List<Object>) tagIds);
        this.medallion = medallion;
        this.setup = setup;
        try {
            client = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance())
                    .createSession(ProTag.create(null), KznTag.create(null));
        } catch (BluetoothNotSupportException e) {
            Logger4.warn(TAG, "no Bluetooth", e);
            finish();
            return;
        }
        disposables.add(client.connect(-1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdvertisement, error -> {
                    Logger4.warn(TAG, "tag scan failed", error);
                    finish();
                }));
        askNext();
    }

    private void askNext() {
        if (index >= clubs.size()) {
            finish();
            return;
        }
        Activity activity = dialogs.activity;
        DialogBuilder dialog = DialogBuilder.create(activity, Observable.never())
                .setTitle(activity.getString(R.string.button_pair_clubs))
                .setMessage(activity.getString(R.string.description_ready_for_tag_setup))
                .setBottomButton(activity.getString(R.string.button_cancel), (d, which) -> finish())
                .build();
        dialogs.onDialogCreated(dialog);
    }

    private void onAdvertisement(AdvertisementMessage message) {
        if (index >= clubs.size() || message.getType() != AdvertisementMessage.MessageType.TAG_SHOT) {
            return;
        }
        ShotMessage shot;
        try {
            shot = new ShotMessage(message);
        } catch (BluetoothInvalidDataException e) {
            return;
        }
        if (!shot.isShot() && !shot.isDoubleTap() || pairedTagIds.contains(shot.getTagId())
                || !pendingTagIds.isEmpty() && !pendingTagIds.contains(shot.getTagId())) {
            return;
        }
        Clock club = clubs.get(index++);
        pairedTagIds.add(shot.getTagId());
        // The club's tag is saved in the golfer's bag on the server first, then kept under the medallion.
        disposables.add(Observable.fromCallable(() -> ServerApi.saveClubAndProTagAssociation(club.clubUserEquipment.getId(), shot.getTagId(), TAG))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    TagRecord tag = medallion.addEquipment(shot.getTagId(), club.clubUserEquipment.getId(),
                            club.clubUserEquipment.getEquipmentSubtypeId(), message.getDevice());
                    setup.onClubPaired(club, tag);
                    askNext();
                }, error -> {
                    Logger4.warn(TAG, "tag not saved", error);
                    setup.onClubPaired(club, null);
                    askNext();
                }));
    }

    private void finish() {
        disposables.dispose();
        if (client != null) {
            client.close();
            client = null;
        }
        index = clubs.size();
        dialogs.onDialogCancelled();
    }
}
