/*
 * Drives a multi-screen setup flow that reads a QR code for a medallion id and tag ids, lets the
 * user pair clubs with those tags, and writes the pairs to the medallion. Every screen change goes
 * through the navigator, cast to KZNPairingView. State is shared across the steps: medallionId and
 * pendingTagIds come from the QR parse, pairedClubs collects each pairing, and clubSelection comes
 * from the connection check. start() must run first: it registers with the connection manager,
 * ensures placeholder medallion 0 exists, opens the first screen and loads equipment, and
 * onNavigatorDetached undoes the registration. After a successful tune, saveMedallionAsync
 * rebuilds the stored medallion records on a single background thread.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import io.reactivex.Observable;

import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.service.LogDumpService;
import org.melriria.game.ui.remy.setup.kzn.SetupEntry;

public class ProClubPairPresenter extends MedallionClubsPresenter {
      /**
       * Holds the pair-button label; it is posted in the constructor and again when setup
       * proceeds.
       */
      public final MutableLiveData titleLiveData = new MutableLiveData<String>();
      /**
       * Gets true each time a club is paired and is exposed to observers through getDataSource.
       */
      public final MutableLiveData pairedLiveData = new MutableLiveData<Boolean>();
      /**
       * Gets the page position reported by the pager listener installed in setPager, exposed
       * through getPageLiveData.
       */
      public final MutableLiveData positionLiveData = new MutableLiveData<Integer>();

      /**
       * Filled from the '#' tokens of a QR code; tokens parsed before a rejected token stay in the
       * list.
       */
      public final List pendingTagIds = new ArrayList<Long>();
      /**
       * Maps a tag id to the club paired with it; its size drives getPairedCount and
       * connectDevice, and its entries become the pair-tag write commands.
       */
      public final MyLongSparseArray pairedClubs = new MyLongSparseArray<>();
      public ViewPager viewPager;
      /**
       * A single thread, so medallion saves run one at a time in submission order and off the
       * calling thread.
       */
      public final Executor executor = Executors.newSingleThreadExecutor();
      public ViewPager.SimpleOnPageChangeListener pageChangeListener;

      /**
       * Null until checkDeviceConnection emits; the filter there means it only ever receives a
       * selection with data.
       */
      public ClubSelection clubSelection = null;
      /**
       * Set from the '$' token of the QR code; it stays null if reading was skipped or the code
       * had no such token.
       */
      public Long medallionId;
      /**
       * The placeholder medallion with id 0, loaded or created in start() and handed to the club
       * list.
       */
      public KznItem medallion;
      public final SharedPreferences preferences;


      /**
       * postValue delivers the label to observers asynchronously on the main thread, not during
       * construction.
       */
      public ProClubPairPresenter(Context context, Bundle savedInstanceState, SharedPreferences sharedPreferences) {
            super(context, savedInstanceState);
            preferences = sharedPreferences;
            Logger4.debug(debugTag, "Constructor()");
            titleLiveData.postValue(getPairButtonText());
      }

      @Override
      public MutableLiveData getPageLiveData() { return positionLiveData; }

      @Override
      public int getPairedCount() { return pairedClubs.size(); }

      @Override
      public MutableLiveData getDataSource() {
            return pairedLiveData;
      }

      @Override
      public void onClubListPair() {
            navigateTo(SetupEntry.CLUBS_LIST_PAIR, null, true);
      }

      /**
       * Picks one of three messages. When pairable is 0 or less, it reports no clubs in the bag.
       * When pairable is positive and total is 0, it reports no active clubs. Otherwise total is
       * bolded and placed in the ready message, so total 3 and pairable 5 gives the ready text
       * with a bold "3".
       */
      @Override
      public CharSequence formatSubtitle(int total, int pairable) {
            CharSequence summary;
            if (pairable > 0) {
                  if (total == 0)
                        summary = getContext().getString(R.string.message_no_active_clubs_in_the_bag);
                  else {
                        String formattedTotal = new ClubNameFormatter(getContext(),
                                Integer.toString(total)).bold().asString();
                        summary = (new ClubNameFormatter(getContext(), getContext().getString(R.string.message_pro_clubs_ready_for_pair, formattedTotal))).build();
                  }
            } else
                  summary = getContext().getString(R.string.message_no_clubs_in_the_bag);
            return summary;
      }

      /**
       * Reloads the clubs. Each emitted value is ignored and errors are only logged; on completion
       * a dismiss listener with an empty handler is set on the view.
       */
      @Override
      public void startPairing() {
            final Observable clubLoader = loadClubs();
            addDisposable(clubLoader.subscribe(
                  PairedResult -> ignorePairedResult((Boolean) PairedResult),
                  e -> logClubListUpdateError((Throwable) e),
                  () ->
                        this.showClubListRetryDialog()
                  )
            );
      }

      public static void ignorePairedResult(Boolean result) {

      }

      private void logClubListUpdateError(Throwable e) {
            Logger4.warn(debugTag, "updateClubListUI() - error: " + e);
      }

      private void showClubListRetryDialog() {
            ((KZNPairingView) requireNavigator()).setDismissListener(dialog -> onClubListDialogDismissed(dialog), true);
      }

      public static void onClubListDialogDismissed(DialogInterface dialog) {
      }

      /**
       * Resets the title and dismisses the current dialog, then refuses to go on if any loaded
       * club already has a serialTag. Only after that check does it subscribe to the connection
       * check and store the selection it emits.
       */
      @Override
      public void onSetupProceed() {
            titleLiveData.postValue(getPairButtonText());
            ((KZNPairingView) requireNavigator()).dismiss();

            // A club with a non-null serialTag throws before the connection check is subscribed,
            // so nothing is sent to the device.
            for (Clock c : (ArrayList<Clock>) getClubs()) {
                  if (c.serialTag != null) {
                        throw new RuntimeException("Inconsistent state." +
                                        " PRO setup cannot be proceed when cloud has saved PRO tag associations");
                  }
            }

            addDisposable(checkDeviceConnection().subscribe(clubSelection ->
                setClubSelection((ClubSelection) clubSelection)
            , ErrorHandlers.defaultHandler()));

      }

      /**
       * Wraps the firmware download observable with fixed arguments and filters out selections
       * without data, so subscribers see only non-empty selections.
       */
      public final Observable checkDeviceConnection() {
            return FirmwareUpdateAction.startDownloadFirmware("0x30", "0.0.0.0",
                  false, debugTag).filter(clubSelection -> {
                  return hasClubs((ClubSelection) clubSelection);
                   }
               );
      }

      /**
       * False when the data array is null or has length 0.
       */
      public static boolean hasClubs(ClubSelection bsClubs) { return !(bsClubs.getData() == null || bsClubs.getData().length <= 0);
      }

      private void setClubSelection(ClubSelection selection) { this.clubSelection = selection; }

      public void showInfoScreen() {
            ((KZNPairingView) requireNavigator()).setButtons(DialogView.BackChoice.BUTTON_BACK,
                  DialogView.ButtonChoice.BUTTON_INFO);
      }

      /**
       * A null connInfo means discovery failed: a log dump is scheduled, and the dialog's confirm
       * choice re-chooses the medallion with an empty spec. Otherwise it builds one command list,
       * a clear command followed by one pair-tag write per entry in pairedClubs, and passes it to
       * tuneMedallion. For example, two paired clubs give three messages.
       */
      @Override
      public void onDiscoverResult(Long medId, ConnectionInfo connInfo) {
            Logger4.debug(debugTag, "discoverResult()   med ID = " + medId + "  connInfo" + connInfo);
            if (null == connInfo) {
                  LogDumpService.scheduleDump("MedallionDiscoverProblems");
                  ((KZNPairingView) requireNavigator()).setButtonListeners((dialog, choice) -> {
                              onUnconfirmedSaveConfirmed(dialog, choice);
                              },
                        dialog -> onDialogCancelled(dialog));
            }
            else {
                  // The clear command is added first, so every pair-tag write comes after it in
                  // the list.
                  final ArrayList cmdArray = new ArrayList();
                  cmdArray.add(new BluetoothMessage(
                          BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR));

                  for (final Iterator it = pairedClubs.keyValueIterator(); it.hasNext(); ) {
                        final MyLongSparseArray.LongSparseKeyValue keyValue =
                                (MyLongSparseArray.LongSparseKeyValue) it.next();
                        final Clock clock = (Clock) keyValue.getValue();
                        // Each tag payload combines the tag id key with the paired club's
                        // equipment id.
                        final byte[] newTagBytes = TagCodec.encodePairTag(keyValue.getKey(),
                                clock.clubUserEquipment.getId());
                        final BluetoothMessage msg = new BluetoothMessage(
                                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG,
                                newTagBytes);
                        cmdArray.add(msg);
                  }
                  tuneMedallion(medId, connInfo, cmdArray);

            }
      }

      private void onUnconfirmedSaveConfirmed(DialogInterface dialog, int choice) {
            medallionChose(medallionId, KznItem.createSpec(null));
      }

      public static void onDialogCancelled(DialogInterface dialog) {

      }

      /**
       * A null newId or enabled means the medallion could not be updated. The retry choice reruns
       * onDiscoverResult, which rebuilds the same commands from pairedClubs, and cancelling falls
       * back to medallionChose with the current connInfo. Otherwise the save runs on the executor;
       * enabled is known to be non-null there, so unboxing it is fine.
       */
      @Override
      public void onSetupComplete(long medId, ConnectionInfo connInfo,
                                   String newId, String name, Byte enabled,
                                   List tags) {
            Logger4.debug(debugTag, "onMedallionTuned() medID = "
                  + medId + " conn info = " + connInfo);
            if ((newId == null) || (enabled == null)) {
                  Logger4.debug(debugTag, "onMedallionTuned() cannot update medallion");
                  LogDumpService.scheduleDump("MedallionUpdateProblem");
                  ((KZNPairingView) requireNavigator()).setButtonListeners((dialog, choice) -> {
                              onRetryMedallionUpdate(medId, connInfo, dialog, choice);
                        },
                        dialog -> {
                              onMedallionUpdateSkipped(connInfo, dialog);
                        });
            } else {
                  saveMedallionAsync(medId, connInfo, newId, name, enabled);
            }
      }

      private void onRetryMedallionUpdate(long medId, ConnectionInfo connInfo, DialogInterface dialog,
                                          int btnChoice) {
            onDiscoverResult(medId, connInfo);

      }

      private void onMedallionUpdateSkipped(ConnectionInfo connInfo, DialogInterface dialog) {
            medallionChose(medallionId, connInfo);
      }

      @Override
      public void chargeMedallionAndQrcodeRequestNext() {
            Logger4.debug(debugTag, "chargeMedallionAndQrcodeRequestNext()");
            onQrCodeReadConfirmed();
      }

      /**
       * Steps a two-page pager: page 0 moves to page 1, and page 1 chooses the medallion. Other
       * pages, or a null pager, do nothing.
       */
      @Override
      public void connectMedallionInstructionsNext() {
            Logger4.debug(debugTag, "medallionConnectInstructionsNext()");
            if (viewPager != null) {
                  if (viewPager.getCurrentItem() == 0)
                        viewPager.setCurrentItem(1);
                  else if (viewPager.getCurrentItem() == 1) {
                        medallionChose(medallionId, KznItem.createSpec(null));
                  }
            }
      }

      /**
       * Page 0 moves to page 1; page 1 opens the club list setup. The skipped notice is shown only
       * the first time, because NEW_USER defaults to true and is then stored as false.
       */
      @Override
      public void onClubInstructionsNext() {
            Logger4.debug(debugTag, "clubPairInstructionsNext() ");
            if (viewPager != null) {
                  if (viewPager.getCurrentItem() == 0)
                        viewPager.setCurrentItem(1);
                  else if (viewPager.getCurrentItem() == 1) {
                        navigateTo(SetupEntry.CLUBS_LIST_SETUP, null, true);
                        if (preferences.getBoolean("NEW_USER", true)) {
                              ((KZNPairingView)requireNavigator()).showSkipped();
                              preferences.edit().putBoolean("NEW_USER", false).apply();
                        }
                  }
            }
      }

      public void onQrCodeReadConfirmed() {
            Logger4.debug(debugTag, "confirmQrcodeReadSuccess()");
            openClubsPairingGuide();
      }

      @Override
      public boolean onBackPressed() {
            Logger4.debug(debugTag, "onBackPressed() screen history size = "
                    + ((KZNPairingView)requireNavigator()).getItems().size());
            return super.onBackPressed();
      }

      /**
       * Null data means the reader returned nothing, so the view is refreshed and the skip request
       * screen is opened instead of parsing.
       */
      @Override
      public void onQrCodeData(final byte[] data) {
            if (null == data) {
                  goBack();
                  skipQrCodeReading();
            } else
                  parseQrCodeData(data);
      }

      /**
       * Decodes the bytes with the platform default charset and splits them on ';', '\'' and ','.
       * The first token must start with '$' or '#', and the whole string must be longer than 2
       * characters. For example, "$12;#34,#56" sets medallionId to 12, adds 34 and 56 to
       * pendingTagIds and proceeds to the info screen. A failure goes to the dialog, where
       * confirming reopens the reader and dismissing goes back.
       */
      public final void parseQrCodeData(byte[] qrcodeBytes) {
            boolean proceed = false;
            try {
                  Logger4.debug(debugTag, "parseData()");
                  final String code = new String(qrcodeBytes);
                  Logger4.debug(debugTag, code);
                  final String[] tokens = code.split("[;',]");

                  // An empty first token makes charAt throw; the catch below turns that into a
                  // rejection.
                  if (code.length() > 2 && ((tokens[0].charAt(0) == '$')
                                  || (tokens[0].charAt(0) == '#'))) {
                        // '$' marks the medallion id, '#' a tag id; any other token rejects the code
                        boolean allTokensValid = true;
                        tokenLoop:
                        for (String t : tokens) {
                              switch (t.charAt(0)) {
                                    case '$':
                                          medallionId = Long.parseLong(t.substring(1));
                                          break;
                                    case '#':
                                          pendingTagIds.add(Long.parseLong(t.substring(1)));
                                          break;
                                    default:
                                          allTokensValid = false;
                                          break tokenLoop;
                              }
                        }
                        // A rejection does not undo medallionId or tag ids stored from earlier
                        // tokens.
                        proceed = allTokensValid;
                  }

            } catch (Exception e) {
                  // Covers a non-numeric id and an empty token such as in "$12;;#3"; both leave
                  // proceed false.
                  Logger4.handled(debugTag, "Handled - parseData: " + e, e);
            }
            if (proceed) {
                  ((KZNPairingView)requireNavigator()).showInfo();
            } else {
                  ((KZNPairingView)requireNavigator()).setNegativeListener((dialog, choice) -> {
                                    onQrReadConfirmed(dialog, choice);
                              },
                        dialog -> {
                              onQrSkipDismissed(dialog);
                              });
            }
      }

      private void onQrReadConfirmed(DialogInterface dialog, int choice) {
            openQrCodeReader();
      }

      private void onQrSkipDismissed(DialogInterface dialog) {
            goBack();
      }

      public final void openQrCodeReader() {
            Logger4.debug(debugTag, "readQRCode()");
            navigateTo(SetupEntry.QRCODE_READ, null, true);
      }

      public final void openClubsPairingGuide() {
            Logger4.debug(debugTag, "setupClubs() Clubs in bag = " + getClubs().size());
            navigateTo(SetupEntry.CLUBS_PAIRING_GUIDE, null,true);
      }

      @Override
      public void goToSettingsFromSkipQRCodeScreen() {
            Logger4.debug(debugTag, "goToSettingsFromSkipQRCodeScreen()");
            goBack();
            ((KZNPairingView)requireNavigator()).hideList();
      }

      @Override
      public void confirmSkippingQrCodeReading() {
            Logger4.debug(debugTag, "confirmSkippingQrCodeReading()");
            goBack();
            openClubsPairingGuide();
      }

      @Override
      public void proceedQRCodeReadingFromSkipQRCodeScreen() {
            Logger4.debug(debugTag, "proceedQRCodeReadingFromSkipQRCodeScreen()");
            goBack();
            requestCameraAccess();
      }

      public final void skipQrCodeReading() {
            Logger4.debug(debugTag, "skipQrCodeReading()");
            navigateTo(SetupEntry.QRCODE_READ_SKIP_REQUEST, null, true);
      }

      /**
       * Subscribes to the view's Boolean permission stream: true opens the QR reader and false
       * opens the skip request screen.
       */
      public final void requestCameraAccess() {
            Logger4.debug(debugTag, "grandCameraAccess()");
            addDisposable(((KZNPairingView)requireNavigator()).getPresenter().subscribe(
                  granted -> handleQrCodeChoice((Boolean) granted)
            ));
      }

      private void handleQrCodeChoice(Boolean granted) {
            if (granted)
                  openQrCodeReader();
            else
                  skipQrCodeReading();
      }

      /**
       * With no paired clubs only a progress indicator is shown; otherwise the medallion
       * connecting guide opens.
       */
      @Override
      public void connectDevice() {
            Logger4.debug(debugTag, "connectDevice()");
            if (pairedClubs.size() == 0) {
                  ((KZNPairingView)requireNavigator()).showProgress();
            }
            else
                  navigateTo(SetupEntry.MEDALLION_CONNECTING_GUIDE, null, true);
      }

      public void goBack() {
            Logger4.debug(debugTag, "goBack() ");
            ((KZNPairingView)requireNavigator()).refresh();
      }

      public void onCloseClicked() {
            goBack();
      }

      @Override
      public void start() {
            // Registers for BLE events before super.start(), so this presenter is registered when
            // the base start logic runs.
            ConnectionManager.getInstance().register(ConnectionManager.ConnectionMode.BLE, this);
            super.start();
            Logger4.debug(debugTag, "start()");
            // Id 0 is a local placeholder medallion, created if it is absent.
            // saveMedallionAndTags later copies its tags to the real medallion.
            this.medallion = KznItem.getById(0);
            if (medallion == null)
                  medallion = KznItem.createLocal(0, "00:00:00:00:00:00");
            MedallionConnectionKeeper.getInstance().connectForced(null,
                    true, true, this);

            // An empty screen history means a fresh start, so the first screen opens without a
            // history entry; otherwise the existing screen is resumed and its dialog dismissed.
            if (((KZNPairingView)requireNavigator()).getItems().size() == 0)
                  navigateTo(SetupEntry.CHARGE_MEDALLION_AND_QR_CODE_REQUEST, null, false);
            else
                  ((KZNPairingView)requireNavigator()).dismiss();

            loadEquipment();
      }

      /**
       * Reads the front entry of the screen history. When it is the charge-and-QR request screen,
       * the skip request screen opens; otherwise the view finishes with a false result.
       */
      public void onSkipQrCodeRequested() {
            if (((KZNPairingView)requireNavigator()).getItems().get(0) == SetupEntry.CHARGE_MEDALLION_AND_QR_CODE_REQUEST) {
                  navigateTo(SetupEntry.QRCODE_READ_SKIP_REQUEST, null, true);
            }
            else {
                  ((KZNPairingView)requireNavigator()).finishWithResult(false, null);
            }
      }

      /**
       * Detaches the shared listener from the previous pager before switching, so only the current
       * pager posts positions. The listener is created once and reused. onPageScrolled fires on
       * every scroll frame, so positionLiveData is updated continuously during a swipe.
       */
      @Override
      public void setPager(ViewPager pager) {
            ViewPager oldPager = viewPager;
            if (oldPager != null) {
                  oldPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (pageChangeListener == null)
                  pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                              positionLiveData.postValue(position);
                        }
                  };

            viewPager = pager;
            if (pager != null) {
                  pager.addOnPageChangeListener(pageChangeListener);
            }
      }

      /**
       * When the target is added to history and already equals the front entry, the view is
       * refreshed before goToScreen is called.
       */
      public final void navigateTo(SetupEntry toScreen, Bundle params, boolean addToHistory) {
            if ((addToHistory == true) && (((KZNPairingView)requireNavigator()).getItems().get(0) == toScreen)) {
                  ((KZNPairingView)requireNavigator()).refresh();
            }
            ((KZNPairingView)requireNavigator()).goToScreen(toScreen, params, addToHistory);
      }

      @Override
      public Observable getEquipmentObservable() {
            return TagRepository.loadTags(UserTag.TagType.KZN, debugTag);
      }

      /**
       * Returns the emitter at once, while loading runs through the stored subscription. Each
       * emission replaces the club list; completion finishes loading and completes the emitter,
       * and errors are logged and forwarded to it.
       */
      public final Observable loadClubs() {
            ClubLoadEmitter clubLoadEmitter = ClubLoadEmitter.create();
            addDisposable(getEquipmentObservable()
                  .doOnComplete(() -> finishLoadingClubs(clubLoadEmitter))
                  .subscribe(clubs -> replaceClubList((List) clubs),
                        e -> onClubsLoadError(clubLoadEmitter, (Throwable) e)));
            return clubLoadEmitter;
      }

      /**
       * Club counts are refreshed before the emitter completes, so completion handlers in
       * startPairing and onClubPaired run after the counts are updated.
       */
      private void finishLoadingClubs(ClubLoadEmitter clubLoadEmitter) {
            onClubsLoaded();
            refreshCounts();
            ((KZNPairingView)requireNavigator()).dismiss();
            ((KZNPairingView)requireNavigator()).dismiss();
            // Completes the emitter at most once, even if this runs again for the same emitter.
            if (!clubLoadEmitter.hasComplete())
                  clubLoadEmitter.onComplete();
      }

      /**
       * Clearing first makes each emission replace the list rather than add to it.
       */
      private void replaceClubList(List clubs) {
            getClubs().clear();
            getClubs().addAll(clubs);
      }

      private void onClubsLoadError(ClubLoadEmitter clubLoadEmitter, Throwable e) {
            Logger4.error(debugTag, "cannot read clubs data", e);
            clubLoadEmitter.onError(e);
      }

      public final void saveMedallionAsync(final long medId, final ConnectionInfo connInfo,
                                      final String name16, final String id16, final byte enabled) {
            executor.execute(() -> {
                  saveMedallionAndTags(medId, connInfo, id16, name16, enabled);
            });
      }

      /**
       * Runs on the executor thread. It removes every stored medallion except placeholder 0 and
       * clears device state. It then reads the placeholder's tags before removing it, creates the
       * real medallion from medId and the device address, and copies each tag with its name,
       * position and flags. Finally it starts a fault check and sets a positive listener that
       * dismisses the dialog and retries the connection.
       */
      private void saveMedallionAndTags(long medId, ConnectionInfo connInfo, String id16,
                                        String name16, byte enabled) {
            Logger4.debug(debugTag, "saveMedallionAndTags() medID = "
                  + medId + " conn info = " + connInfo);
            final List<KznItem> kzns = KznItem.getAll();

            for (KznItem m : kzns) {
                  if (m.getId() == 0) // dummy
                        continue;

                  m.remove();
            }
            DeviceStateManager.getInstance().clearAllData();

            final KznItem old = KznItem.getById(0);
            // The tags must be read before old.remove(); they are the only source for the copies
            // made below.
            final List<KznTag> oldTags = old.getEquipment();

            old.remove();
            final KznItem med = KznItem.createLocal(medId, connInfo.getDevice().getAddress());
            med.updateDeviceInfo(connInfo.getDevice().getName(), med.getManufacturer(),
                  med.getModelNumber(), id16, name16, med.getSoftwareRevision(), enabled);

            for (KznTag tag : oldTags) {
                  med.createEquipment(tag.getTagType(), tag.getMfgID(),
                      tag.equipmentSubtypeID, tag.getDevice())
                      .setProperties(tag.getName(), tag.getPosition(), tag.getFlags());
                  Logger4.debug(debugTag, "saveMedallionAndTags() new Tag saved! tag = " + tag);
            }

            Logger4.debug(debugTag, "saveMedallionAndTags() new medallion saved! med = " + med);

            final MedallionFaultsAction faultChecker = new MedallionFaultsAction(med.getConnectionId());

            faultChecker.execute();
            ((KZNPairingView)requireNavigator()).setPositiveButtonListener((dialog, choice) -> {
                  onMedallionSaveRetryConfirmed(medId, connInfo, dialog, choice);
                  });
      }

      private void onMedallionSaveRetryConfirmed(long medId, ConnectionInfo connInfo, DialogInterface dialog, int choice) {
            AppUtils.dismissDialogInterface(dialog);
            retryConnection(medId, connInfo);
      }

      /**
       * Shows the list with just this club, together with the current selection, the pending QR
       * tag ids and the placeholder medallion; the result comes back through onClubPaired.
       */
      @Override
      public void pairClub(Clock club) {
            Logger4.debug(debugTag, "pairClub()  club = " + club);
            final List<Clock> clubs = Collections.singletonList(club);
            ((KZNPairingView)requireNavigator()).showList(clubs, clubSelection, pendingTagIds, medallion, (clubId, med) -> onClubPaired(clubId, med));
      }

      /**
       * A null record leaves pairedClubs unchanged. Otherwise the club is stored under the tag id,
       * so pairing the same tag again replaces the earlier club. The flag is posted, the dialog
       * dismissed and the clubs reloaded, and on completion a positive listener with an empty
       * handler is set.
       */
      private void onClubPaired(Clock club, TagRecord med) {
            Logger4.debug(debugTag, "pairClub()  RESULT = tag = " + med);

            if (med == null)
                  return;

            pairedClubs.put(med.getTagId(), club);
            pairedLiveData.postValue(true);

            ((KZNPairingView)requireNavigator()).dismiss();
            addDisposable(loadClubs().subscribe(PairedResult -> onPairingResultIgnored((Boolean) PairedResult),
                  e -> logPairError((Throwable) e),
                 () ->
                        showPairingDialog()
                  )
            );
      }

      public static void onPairingResultIgnored(Boolean result) {

      }

      private void logPairError(Throwable e) {
            Logger4.warn(debugTag, "pairClub() - error: " + e);
      }

      private void showPairingDialog() {
            ((KZNPairingView)requireNavigator()).setPositiveListener((dialog, choice) -> {
                  onDialogConfirmed(dialog, choice);
                  });
      }

      public static void onDialogConfirmed(DialogInterface dialog, int choice) {

      }

      public final String getPairButtonText() {
            return getContext().getString(R.string.button_pair_clubs);
      }

      /**
       * Reverses what start() set up: it unregisters from the connection manager and queues this
       * connection for removal.
       */
      @Override
      public void onNavigatorDetached() {
            super.onNavigatorDetached();
            ConnectionManager.getInstance().unregister(this);
            MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
      }
}
