package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/**
 * The flow shared by the medallion setup wizards (Pro, KZN, Live 2): the golfer's clubs (which are
 * on, how many), finding the medallion among those that advertise, writing it its commands and
 * reading its versions and battery, and ending the setup with the medallion as the result. Each
 * wizard says where its clubs come from, what the counts read as, and what follows each step.
 */
public abstract class MedallionClubsPresenter<N extends Navigator> extends BaseScreen<N> {

    public final Context context;
    public final List<Clock> clubs = new ArrayList<>();
    /** Equipment ids of the clubs turned off in the list; the others get tags. */
    public final Set<Long> disabledClubs = new HashSet<>();
    /** The equipment types, read with the clubs: the families of the club list. */
    public volatile List<org.melriria.game.data.model.EquipmentType> equipmentTypes = new ArrayList<>();
    public final ObservableBoolean loadingState = new ObservableBoolean();
    public final ObservableField<CharSequence> subtitle = new ObservableField<>();
    /** True once at least one club is on, so the wizard may go on. */
    public final MutableLiveData<Boolean> visibilityLiveData = new MutableLiveData<>();
    /** The search for the medallion and the link that tunes it. */
    public final CompositeDisposable medallionLinks = new CompositeDisposable();

    public MedallionClubsPresenter(Context context, Bundle args) {
        super(args);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Where this wizard's clubs come from: the clubs whose tag fits its medallion. */
    public abstract Observable getEquipmentObservable();

    /** The line under the club list, from the clubs that are on and all clubs. */
    public abstract CharSequence formatSubtitle(int active, int total);

    /** The medallion that the golfer chose (null info: none was found). */
    public abstract void onDiscoverResult(Long medallionId, ConnectionInfo connectionInfo);

    /** The medallion took its commands and told its versions and battery (all null: it did not). */
    public abstract void onSetupComplete(long medallionId, ConnectionInfo connectionInfo, String verFW, String verHW, Byte battery, List answers);

    public void start() {
        loadEquipment();
    }

    @Override
    public void onNavigatorDetached() {
        medallionLinks.clear();
        super.onNavigatorDetached();
    }

    public void onClubsLoaded() {
    }

    public void onClubSavedSuccess() {
    }

    public void hideProgress() {
        ((DialogController) requireNavigator()).clearDialog();
    }

    // --- the clubs

    public List<Clock> getClubs() {
        return clubs;
    }

    public final void loadEquipment() {
        loadingState.set(true);
        // The equipment types come along, as the families of the club list (none if unread).
        Observable<List<Clock>> clubsLoad = (Observable<List<Clock>>) getEquipmentObservable();
        Observable<List<org.melriria.game.data.model.EquipmentType>> typesLoad = ObjectFactory.getInstance()
                .loadEquipmentTypes().onErrorReturnItem(new ArrayList<>());
        addDisposable(Observable.zip(clubsLoad, typesLoad, (loaded, types) -> {
                    equipmentTypes = types;
                    return loaded;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setClubs, error -> {
                    Logger4.warn(debugTag, "cannot read clubs data", error);
                    loadingState.set(false);
                }));
    }

    private void setClubs(List<Clock> loaded) {
        clubs.clear();
        clubs.addAll(loaded);
        loadingState.set(false);
        refreshCounts();
        onClubsLoaded();
    }

    public final void refreshCounts() {
        subtitle.set(formatSubtitle(getClubCount(), clubs.size()));
        visibilityLiveData.postValue(getClubCount() > 0);
    }

    /**
     * The clubs by family: one live list per equipment type, in the catalogue's order, each with
     * the clubs whose subtype belongs to that type.
     */
    public Map<org.melriria.game.data.model.EquipmentType, ObservableArrayList<Clock>> getGroupMap() {
        Map<org.melriria.game.data.model.EquipmentType, ObservableArrayList<Clock>> groups = new LinkedHashMap<>();
        for (org.melriria.game.data.model.EquipmentType type : equipmentTypes) {
            ObservableArrayList<Clock> family = new ObservableArrayList<>();
            for (Clock club : clubs) {
                if (club.equipmentSubtype != null && club.equipmentSubtype.getEquipmentTypeId() == type.getId()) {
                    family.add(club);
                }
            }
            groups.put(type, family);
        }
        return groups;
    }

    /** The golfer is done choosing the clubs that are on: the wizard goes on with those. */
    public void saveClubs() {
        onContinue();
    }

    public ObservableBoolean getLoadingState() {
        return loadingState;
    }

    public ObservableField<CharSequence> getSubtitle() {
        return subtitle;
    }

    public MutableLiveData<Boolean> getVisibilityLiveData() {
        return visibilityLiveData;
    }

    /** The clubs that are on. */
    public int getClubCount() {
        int count = 0;
        for (Clock club : clubs) {
            if (isClubEnabled(club)) {
                count++;
            }
        }
        return count;
    }

    public boolean isClubEnabled(Clock club) {
        return !disabledClubs.contains(club.clubUserEquipment.getId());
    }

    public void setClubDisabled(Clock club, boolean enabled) {
        if (enabled) {
            disabledClubs.remove(club.clubUserEquipment.getId());
        } else {
            disabledClubs.add(club.clubUserEquipment.getId());
        }
        refreshCounts();
    }

    /** Opens the club screen for a new club of the type; the bag is read again once it is saved. */
    public void onAddClubClicked(org.melriria.game.data.model.EquipmentType type) {
        Observable result = ((DialogController) requireNavigator()).createDialogView(new EquipmentItem(type, null, null, null));
        addDisposable(result.subscribe(item -> {
            loadEquipment();
            onClubSavedSuccess();
        }, error -> Logger4.warn(debugTag, "club not saved", (Throwable) error)));
    }

    // --- the steps that each wizard's pages call; a wizard overrides those it has

    public void onClubSelected(Clock club) {
        pairClub(club);
    }

    public void onContinue() {
        connectDevice();
    }

    public void onSetupProceed() {
    }

    public void startPairing() {
    }

    public MutableLiveData getDataSource() {
        return null;
    }

    public MutableLiveData getPageLiveData() {
        return null;
    }

    public void chargeMedallionAndQrcodeRequestNext() {
    }

    public void onQrCodeData(byte[] qrCodeData) {
    }

    public void onClubInstructionsNext() {
    }

    public void confirmSkippingQrCodeReading() {
    }

    public void proceedQRCodeReadingFromSkipQRCodeScreen() {
    }

    public void goToSettingsFromSkipQRCodeScreen() {
    }

    public void connectDevice() {
    }

    public void pairClub(Clock club) {
    }

    public int getPairedCount() {
        return 0;
    }

    public void onClubListPair() {
    }

    public void setPager(ViewPager pager) {
    }

    public void connectMedallionInstructionsNext() {
    }

    // --- the medallion

    /**
     * Lists the medallions of the spec's kind that advertise nearby for the golfer to choose; one
     * that tells the expected id (from the QR code) is taken at once. "Can't see it" reports none.
     */
    public void medallionChose(Long medallionId, ConnectionInfo spec) {
        medallionLinks.clear();
        final ObservableArrayList medallions = new ObservableArrayList();
        final MedallionClient client;
        try {
            client = BluetoothController.getInstance().openAdvertisementSocket(spec);
        } catch (BluetoothNotSupportException e) {
            Logger4.warn(debugTag, "medallionChose() no Bluetooth", e);
            onDiscoverResult(medallionId, null);
            return;
        }
        medallionLinks.add(client.connect(-1L)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(client::close)
                .subscribe(message -> {
                    for (Object listed : medallions) {
                        if (((AdvertisementMessage) listed).isSameAs(message)) {
                            return; // heard again: listed once
                        }
                    }
                    medallions.add(message);
                    if (medallionId != null && medallionId.equals(idOf(message))) {
                        onMedallionChosen(message);
                    }
                }, error -> Logger4.warn(debugTag, "medallionChose() scan failed", error)));
        ((DialogController) requireNavigator()).showConfirmDialog(
                (dialog, which) -> {
                    medallionLinks.clear();
                    onDiscoverResult(medallionId, null);
                },
                dialog -> medallionLinks.clear(),
                medallions,
                (selected, message) -> onMedallionChosen(message));
    }

    private static Long idOf(AdvertisementMessage message) {
        try {
            return new AdvertisementParser(message.getData()).getMedallionId();
        } catch (BluetoothInvalidDataException e) {
            return null;
        }
    }

    private void onMedallionChosen(AdvertisementMessage message) {
        medallionLinks.clear();
        hideProgress();
        onDiscoverResult(idOf(message), message.getTag().createInfo(message.getDevice()));
    }

    /**
     * Bonds with the medallion if needed, sends it the commands one after the answer to the one
     * before, then reads its firmware and hardware versions and battery level.
     */
    public void tuneMedallion(Long medallionId, ConnectionInfo connectionInfo, List commands) {
        ((DialogController) requireNavigator()).resetDialog();
        final long id = medallionId == null ? 0L : medallionId;
        BluetoothDevice device = connectionInfo.getDevice();
        BluetoothController controller = BluetoothController.getInstance();
        if (!controller.isBonded(device)) {
            medallionLinks.add(controller.bond(device).subscribe(state -> {
                if ((Integer) state == BluetoothDevice.BOND_BONDED) {
                    tuneMedallion(medallionId, connectionInfo, commands);
                } else if ((Integer) state == BluetoothDevice.BOND_NONE) {
                    onSetupComplete(id, connectionInfo, null, null, null, null);
                }
            }, error -> onSetupComplete(id, connectionInfo, null, null, null, null)));
            return;
        }
        final List<BluetoothMessage> pending = new ArrayList<>((List<BluetoothMessage>) commands);
        pending.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_FW_REV));
        pending.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_HW_REV));
        pending.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_BATTERY_LEVEL));
        final BluetoothCommandSocket socket;
        try {
            socket = controller.openSocket(connectionInfo);
        } catch (BluetoothNotSupportException e) {
            onSetupComplete(id, connectionInfo, null, null, null, null);
            return;
        }
        final Iterator<BluetoothMessage> next = pending.iterator();
        final BluetoothMessage[] sent = new BluetoothMessage[1];
        final List<BluetoothMessage> answers = new ArrayList<>();
        final String[] versions = new String[2];
        final Byte[] battery = new Byte[1];
        medallionLinks.add(socket.receive(15000L).doFinally(socket::close).subscribe(answer -> {
            if (sent[0] == null || answer.getCommand() != sent[0].getCommand()) {
                return;
            }
            answers.add(answer);
            byte[] data = answer.getData();
            if (answer.getCommand() == BluetoothMessage.WriteCommandType.READ_DEVICE_FW_REV) {
                versions[0] = new String(data).trim();
            } else if (answer.getCommand() == BluetoothMessage.WriteCommandType.READ_DEVICE_HW_REV) {
                versions[1] = new String(data).trim();
            } else if (answer.getCommand() == BluetoothMessage.WriteCommandType.READ_DEVICE_BATTERY_LEVEL && data.length > 0) {
                battery[0] = data[0];
            }
            if (next.hasNext()) {
                socket.send(sent[0] = next.next());
            } else {
                medallionLinks.clear();
                onSetupComplete(id, connectionInfo, versions[0], versions[1], battery[0], answers);
            }
        }, error -> {
            Logger4.warn(debugTag, "tuneMedallion() medallion stopped answering", error);
            onSetupComplete(id, connectionInfo, null, null, null, null);
        }));
        medallionLinks.add(socket.connectionStates().filter(state -> state == ConnectionState.ACTIVE).take(1)
                .subscribe(state -> socket.send(sent[0] = next.next())));
    }

    /** Ends the setup with the medallion that was saved as the result. */
    public void retryConnection(long medallionId, ConnectionInfo connectionInfo) {
        Bundle result = new Bundle();
        result.putParcelable("medallion_device", connectionInfo.getDevice());
        requireNavigator().finishWithResult(true, result);
    }
}
