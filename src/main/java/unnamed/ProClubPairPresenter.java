package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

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

/**
 * Presenter for the pro club pairing setup flow. It reads a QR code into a medallion id and tag
 * ids, pairs clubs to tags, writes those pairs to the medallion, then saves the medallion and its
 * tags locally.
 */
public class ProClubPairPresenter extends MedallionClubsPresenter {
      public final MutableLiveData titleLiveData = new MutableLiveData<String>();
      public final MutableLiveData pairedLiveData = new MutableLiveData<Boolean>();
      public final MutableLiveData positionLiveData = new MutableLiveData<Integer>();

      /**
       * Filled from the '#' tokens of each scanned QR code. Nothing in this class removes entries,
       * so a second scan appends to the first.
       */
      public final List pendingTagIds = new ArrayList<Long>();
      /**
       * Keyed by tag id with the paired club as value. Pairing the same tag again replaces its
       * club.
       */
      public final MyLongSparseArray pairedClubs = new MyLongSparseArray<>();
      public ViewPager viewPager;
      /**
       * A single worker runs medallion saves one at a time, in the order they are submitted, off
       * the calling thread.
       */
      public final Executor executor = Executors.newSingleThreadExecutor();
      public ViewPager.SimpleOnPageChangeListener pageChangeListener;

      public ClubSelection clubSelection = null;
      public Long medallionId;
      public KznItem medallion;
      public final SharedPreferences preferences;


      public ProClubPairPresenter(Context context, Bundle savedInstanceState, SharedPreferences sharedPreferences) {
            super(context, savedInstanceState);
            preferences = sharedPreferences;
            Logger4.debug(logTag, "Constructor()");
            titleLiveData.postValue(getPairButtonText());
      }

      @Override
      public MutableLiveData getPositionLiveData() { return positionLiveData; }

      @Override
      public int getPairedClubCount() { return pairedClubs.size(); }

      @Override
      public MutableLiveData getPairedLiveData() {
            return pairedLiveData;
      }

      @Override
      public void showClubsListPair() {
            navigateTo(SetupEntry.CLUBS_LIST_PAIR, null, true);
      }

      @Override
      public CharSequence getClubsSummary(int total, int pairable) {
            String summary;
            // If pairable is zero or negative, the "no clubs" text is shown whatever total is. The
            // ready-for-pair text needs both values above zero.
            if (pairable > 0) {
                  if (total == 0)
                        summary = getContext().getString(R.string.message_no_active_clubs_in_the_bag);
                  else {
                        String formattedTotal = new ClubNameFormatter(getContext(),
                                Integer.toString(total)).bold().asText();
                        summary = (new ClubNameFormatter(getContext(), getContext().getString(R.string.message_pro_clubs_ready_for_pair, formattedTotal))).build();
                  }
            } else
                  summary = getContext().getString(R.string.message_no_clubs_in_the_bag);
            return summary;
      }

      @Override
      public void loadAndPairClubs() {
            final AsyncStream clubLoadercompletable = loadClubs();
            // Emitted values are dropped and errors are only logged. The club list dialog appears
            // only when loading completes.
            addSubscription(clubLoadercompletable.subscribeWithComplete(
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
            Logger4.warn(logTag, "updateClubListUI() - error: " + e);
      }

      private void showClubListRetryDialog() {
            ((PairingView2) getView()).showClubListDialog(dialog -> onClubListDialogDismissed(dialog), true);
      }

      public static void onClubListDialogDismissed(DialogInterface dialog) {
      }

      @Override
      public void startPairingFlow() {
            titleLiveData.postValue(getPairButtonText());
            ((PairingView2) getView()).refreshViews();

            // Pro setup stops if any club already carries a serial tag. This runs before the
            // connection check, so nothing is subscribed when it throws.
            for (Clock c : (ArrayList<Clock>) getClubs()) {
                  if (c.serialTag != null) {
                        throw new RuntimeException("Inconsistent state." +
                                        " PRO setup cannot be proceed when cloud has saved PRO tag associations");
                  }
            }

            checkDeviceConnection().subscribe(clubSelection ->
                setClubSelection((ClubSelection) clubSelection)
            , ErrorHandlers.defaultHandler());

      }

      public final AsyncStream checkDeviceConnection() {
            return FirmwareUpdateAction.startDownloadFirmware2("0x30", "0.0.0.0",
                  false, logTag).filter(clubSelection -> {
                  return hasClubs((ClubSelection) clubSelection);
                   }
               );
      }

      /**
       * A null club array and an empty one both count as having no clubs.
       */
      public static boolean hasClubs(ClubSelection bsClubs) { return !(bsClubs.getClubs() == null || bsClubs.getClubs().length <= 0);
      }

      private void setClubSelection(ClubSelection selection) { this.clubSelection = selection; }

      public void showInfoScreen() {
            ((PairingView2) getView()).setToolbarButtons(DialogView.BackChoice.BUTTON_BACK,
                  DialogView.ButtonChoice.BUTTON_INFO);
      }

      @Override
      public void onMedallionDiscovered(Long medId, ConnectionInfo connInfo) {
            Logger4.debug(logTag, "discoverResult()   med ID = " + medId + "  connInfo" + connInfo);
            // With no connection info, a log dump is scheduled. Confirming the dialog restarts
            // discovery with a fresh spec.
            if (null == connInfo) {
                  LogDumpService.scheduleDump("MedallionDiscoverProblems");
                  ((PairingView2) getView()).showMedallionProblemDialog((dialog, choice) -> {
                              onUnconfirmedSaveConfirmed(dialog, choice);
                              },
                        dialog -> onDialogCancelled(dialog));
            }
            else {
                  // The clear command must go first. Otherwise it would erase the pair tags
                  // written after it. connectDevice3 only reaches this point with at least one
                  // paired club.
                  final ArrayList cmdArray = new ArrayList();
                  cmdArray.add(new BluetoothMessage(
                          BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR));

                  for (final Iterator it = pairedClubs.keyValueIterator(); it.hasNext(); ) {
                        final MyLongSparseArray.LongSparseKeyValue keyValue =
                                (MyLongSparseArray.LongSparseKeyValue) it.next();
                        final Clock clock = (Clock) keyValue.getValue();
                        // Each tag is encoded from the map key, which is the tag id, and the
                        // club's equipment id.
                        final byte[] newTagBytes = TagCodec.encodePairTag(keyValue.getKey(),
                                clock.clubUserEquipment.getId());
                        final BluetoothMessage msg = new BluetoothMessage(
                                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG,
                                newTagBytes);
                        cmdArray.add(msg);
                  }
                  sendMedallionCommands(medId, connInfo, cmdArray);

            }
      }

      private void onUnconfirmedSaveConfirmed(DialogInterface dialog, int choice) {
            discoverMedallion(medallionId, KznItem.createSpec(null));
      }

      public static void onDialogCancelled(DialogInterface dialog) {

      }

      @Override
      public void onMedallionTuned(long medId, ConnectionInfo connInfo,
                                   String newId, String name, Byte enabled,
                                   List tags) {
            Logger4.debug(logTag, "onMedallionTuned() medID = "
                  + medId + " conn info = " + connInfo);
            // A missing newId or enabled means the update failed. Retry resends the whole command
            // list through onMedallionDiscovered. Dismissing goes back to discovery with the same
            // connection info.
            if ((newId == null) || (enabled == null)) {
                  Logger4.debug(logTag, "onMedallionTuned() cannot update medallion");
                  LogDumpService.scheduleDump("MedallionUpdateProblem");
                  ((PairingView2) getView()).showMedallionProblemDialog((dialog, choice) -> {
                              onRetryMedallionUpdate(medId, connInfo, dialog, choice);
                        },
                        dialog -> {
                              onMedallionUpdateSkipped(connInfo, dialog);
                        });
            } else {
                  // enabled is unboxed here, which is why the null check above must come first.
                  saveMedallionAsync(medId, connInfo, newId, name, enabled);
            }
      }

      private void onRetryMedallionUpdate(long medId, ConnectionInfo connInfo, DialogInterface dialog,
                                          int btnChoice) {
            onMedallionDiscovered(medId, connInfo);

      }

      private void onMedallionUpdateSkipped(ConnectionInfo connInfo, DialogInterface dialog) {
            discoverMedallion(medallionId, connInfo);
      }

      @Override
      public void onChargeMedallionNext() {
            Logger4.debug(logTag, "chargeMedallionAndQrcodeRequestNext()");
            onQrCodeReadConfirmed();
      }

      @Override
      public void onMedallionConnectInstructionsNext() {
            Logger4.debug(logTag, "medallionConnectInstructionsNext()");
            // Both guides use two pages. Page 0 moves to page 1, and page 1 performs the step's
            // action. Other pages, or no pager, do nothing.
            if (viewPager != null) {
                  if (viewPager.getCurrentItem() == 0)
                        viewPager.setCurrentItem(1);
                  else if (viewPager.getCurrentItem() == 1) {
                        discoverMedallion(medallionId, KznItem.createSpec(null));
                  }
            }
      }

      @Override
      public void onClubPairInstructionsNext() {
            Logger4.debug(logTag, "clubPairInstructionsNext() ");
            if (viewPager != null) {
                  if (viewPager.getCurrentItem() == 0)
                        viewPager.setCurrentItem(1);
                  else if (viewPager.getCurrentItem() == 1) {
                        navigateTo(SetupEntry.CLUBS_LIST_SETUP, null, true);
                        // The flag defaults to true, so the hint shows on the first pass only.
                        // apply() writes the flag asynchronously.
                        if (preferences.getBoolean("NEW_USER", true)) {
                              ((PairingView2)getView()).showNewUserHint();
                              preferences.edit().putBoolean("NEW_USER", false).apply();
                        }
                  }
            }
      }

      public void onQrCodeReadConfirmed() {
            Logger4.debug(logTag, "confirmQrcodeReadSuccess()");
            openClubsPairingGuide();
      }

      @Override
      public boolean onBackPressed4() {
            Logger4.debug(logTag, "onBackPressed() screen history size = "
                    + ((PairingView2)getView()).getScreenHistory().size());
            return super.onBackPressed4();
      }

      @Override
      public void onQrCodeDataRead(final byte[] data) {
            // Null data means nothing was scanned. The reader screen is popped and the skip
            // request is shown.
            if (null == data) {
                  goBack3();
                  skipQrCodeReading3();
            } else
                  parseQrCodeData(data);
      }

      public final void parseQrCodeData(byte[] qrcodeBytes) {
            boolean proceed = false;
            try {
                  Logger4.debug(logTag, "parseData()");
                  // Decoded with the platform default charset.
                  final String code = new String(qrcodeBytes);
                  Logger4.debug(logTag, code);
                  // Tokens are split on ';', '\'' or ','. For example, "$12;#34,#56" gives
                  // medallionId 12 and pending tag ids 34 and 56.
                  final String[] tokens = code.split("[;',]");

                  // The code must be longer than 2 characters and start with '$' or '#'. An empty
                  // token makes charAt throw, which lands in the catch and counts as a rejection.
                  if (code.length() > 2 && ((tokens[0].charAt(0) == '$')
                                  || (tokens[0].charAt(0) == '#'))) {
                        // '$' marks the medallion id, '#' a tag id; any other token rejects the code
                        boolean allTokensValid = true;
                        tokenLoop:
                        for (String t : tokens) {
                              switch (t.charAt(0)) {
                                    case '$':
                                          // A later '$' token overwrites an earlier one. Values
                                          // parsed before a rejected or unparsable token stay
                                          // applied.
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
                        proceed = allTokensValid;
                  }

            } catch (Exception e) {
                  // Number format errors and empty tokens end up here and leave proceed false.
                  Logger4.handled(logTag, "Handled - parseData: " + e, e);
            }
            if (proceed) {
                  ((PairingView2)getView()).showQrCodeReadSuccess();
            } else {
                  ((PairingView2)getView()).showQrCodeErrorDialog((dialog, choice) -> {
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
            goBack3();
      }

      public final void openQrCodeReader() {
            Logger4.debug(logTag, "readQRCode()");
            navigateTo(SetupEntry.QRCODE_READ, null, true);
      }

      public final void openClubsPairingGuide() {
            Logger4.debug(logTag, "setupClubs() Clubs in bag = " + getClubs().size());
            navigateTo(SetupEntry.CLUBS_PAIRING_GUIDE, null,true);
      }

      @Override
      public void goToSettingsFromSkipQrCodeScreen() {
            Logger4.debug(logTag, "goToSettingsFromSkipQRCodeScreen()");
            goBack3();
            ((PairingView2)getView()).openSettings();
      }

      @Override
      public void confirmSkippingQrCodeReading2() {
            Logger4.debug(logTag, "confirmSkippingQrCodeReading()");
            goBack3();
            openClubsPairingGuide();
      }

      @Override
      public void proceedQrCodeReadingFromSkipScreen() {
            Logger4.debug(logTag, "proceedQRCodeReadingFromSkipQRCodeScreen()");
            goBack3();
            requestCameraAccess();
      }

      public final void skipQrCodeReading3() {
            Logger4.debug(logTag, "skipQrCodeReading()");
            navigateTo(SetupEntry.QRCODE_READ_SKIP_REQUEST, null, true);
      }

      public final void requestCameraAccess() {
            Logger4.debug(logTag, "grandCameraAccess()");
            // Granted opens the reader. Denied shows the skip request screen.
            addSubscription(((PairingView2)getView()).requestCameraPermission().subscribe(
                  granted -> handleQrCodeChoice((Boolean) granted)
            ));
      }

      private void handleQrCodeChoice(Boolean granted) {
            if (granted)
                  openQrCodeReader();
            else
                  skipQrCodeReading3();
      }

      @Override
      public void connectDevice3() {
            Logger4.debug(logTag, "connectDevice()");
            // Connecting the medallion requires at least one paired club.
            if (pairedClubs.size() == 0) {
                  ((PairingView2)getView()).showNoPairedClubsMessage();
            }
            else
                  navigateTo(SetupEntry.MEDALLION_CONNECTING_GUIDE, null, true);
      }

      public void goBack3() {
            Logger4.debug(logTag, "goBack() ");
            ((PairingView2)getView()).popScreen();
      }

      public void onCloseClicked() {
            goBack3();
      }

      @Override
      public void start8() {
            ConnectionManager.getInstance().register(ConnectionManager.ConnectionMode.BLE, this);
            super.start8();
            Logger4.debug(logTag, "start()");
            // Id 0 is a local placeholder medallion, created if it is absent.
            // saveMedallionAndTags3 later copies its tags to the real medallion.
            this.medallion = KznItem.getById(0);
            if (medallion == null)
                  medallion = KznItem.createLocal(0, "00:00:00:00:00:00");
            MedallionConnectionKeeper.getInstance().connectForced(null,
                    true, true, this);

            // With an empty history, the first screen is shown without being recorded. Otherwise
            // the current screen is redisplayed.
            if (((PairingView2)getView()).getScreenHistory().size() == 0)
                  navigateTo(SetupEntry.CHARGE_MEDALLION_AND_QR_CODE_REQUEST, null, false);
            else
                  ((PairingView2)getView()).showCurrentScreen();

            refreshUi();
      }

      public void onSkipQrCodeRequested() {
            // Entry 0 of the history is read as the current screen, so the history must not be
            // empty here.
            if (((PairingView2)getView()).getScreenHistory().get(0) == SetupEntry.CHARGE_MEDALLION_AND_QR_CODE_REQUEST) {
                  navigateTo(SetupEntry.QRCODE_READ_SKIP_REQUEST, null, true);
            }
            else {
                  ((PairingView2)getView()).closeSetup();
            }
      }

      @Override
      public void setViewPager(ViewPager pager) {
            ViewPager oldPager = viewPager;
            if (oldPager != null) {
                  oldPager.removeOnPageChangeListener(pageChangeListener);
            }
            // One listener instance is created per presenter and reused for every pager passed in.
            if (pageChangeListener == null)
                  pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                              // onPageScrolled fires many times during a drag. postValue delivers
                              // only the latest value pending at that moment.
                              positionLiveData.postValue(position);
                        }
                  };

            viewPager = pager;
            if (pager != null) {
                  pager.addOnPageChangeListener(pageChangeListener);
            }
      }

      public final void navigateTo(SetupEntry toScreen, Bundle params, boolean addToHistory) {
            // Entry 0 is treated as the current screen. When it already equals the target, it is
            // popped first so the same screen is not stacked twice.
            if ((addToHistory == true) && (((PairingView2)getView()).getScreenHistory().get(0) == toScreen)) {
                  ((PairingView2)getView()).popScreen();
            }
            ((PairingView2)getView()).showScreen(toScreen, params, addToHistory);
      }

      @Override
      public AsyncStream loadKznTags() {
            return TagRepository.loadTags(UserTag.TagType.KZN, logTag);
      }

      public final AsyncStream loadClubs() {
            ClubLoadEmitter clubLoadEmitter = ClubLoadEmitter.create();
            // Each emission replaces the club list. The returned emitter completes once the tag
            // load completes, or fails with its error.
            addSubscription(loadKznTags()
                  .doOnComplete(() -> finishLoadingClubs(clubLoadEmitter))
                  .subscribe(clubs -> replaceClubList((List) clubs),
                        e -> onClubsLoadError(clubLoadEmitter, (Throwable) e)));
            return clubLoadEmitter;
      }

      private void finishLoadingClubs(ClubLoadEmitter clubLoadEmitter) {
            refreshClubStates();
            refreshClubsSummary();
            ((PairingView2)getView()).refreshViews();
            ((PairingView2)getView()).showCurrentScreen();
            // The guard prevents completing the emitter a second time.
            if (!clubLoadEmitter.hasCompleted())
                  clubLoadEmitter.onComplete();
      }

      private void replaceClubList(List clubs) {
            getClubs().clear();
            getClubs().addAll(clubs);
      }

      private void onClubsLoadError(ClubLoadEmitter clubLoadEmitter, Throwable e) {
            Logger4.error(logTag, "cannot read clubs data", e);
            clubLoadEmitter.fail(e);
      }

      public final void saveMedallionAsync(final long medId, final ConnectionInfo connInfo,
                                      final String name16, final String id16, final byte enabled) {
            executor.execute(() -> {
                  saveMedallionAndTags3(medId, connInfo, id16, name16, enabled);
            });
      }

      private void saveMedallionAndTags3(long medId, ConnectionInfo connInfo, String id16,
                                        String name16, byte enabled) {
            Logger4.debug(logTag, "saveMedallionAndTags() medID = "
                  + medId + " conn info = " + connInfo);
            // Every medallion except the id 0 placeholder is removed and the shot store is
            // cleared. Then the placeholder's tags are copied onto a new medallion built from the
            // real id and device address.
            final List<KznItem> kzns = KznItem.getAll();

            for (KznItem m : kzns) {
                  if (m.getId() == 0) // dummy
                        continue;

                  m.remove();
            }
            RoundShotStore.getInstance().clear();

            final KznItem old = KznItem.getById(0);
            // The tags are read before old.remove() so they can still be copied.
            final List<KznTag> oldTags = old.getEquipment();

            old.remove();
            final KznItem med = KznItem.createLocal(medId, connInfo.getDevice().getAddress());
            med.updateDetails(connInfo.getDevice().getName(), med.getModel(),
                  med.getRevision(), id16, name16, med.getSettings(), enabled,
                  med.getOptions(), med.getState());

            // Each tag keeps its status, flags and timestamp.
            for (KznTag tag : oldTags) {
                  med.addTag(tag.getTagId(), tag.getTagType(),
                      tag.getClubId(), tag.getPosition())
                      .updateStatus(tag.getStatus(), tag.getFlags(), tag.getTimestamp());
                  Logger4.debug(logTag, "saveMedallionAndTags() new Tag saved! tag = " + tag);
            }

            Logger4.debug(logTag, "saveMedallionAndTags() new medallion saved! med = " + med);

            // The fault check uses the connection id of the newly created medallion.
            final MedallionFaultsAction faultChecker = new MedallionFaultsAction(med.getConnectionId());

            faultChecker.execute();
            ((PairingView2)getView()).showMedallionSavedDialog((dialog, choice) -> {
                  onMedallionSaveRetryConfirmed(medId, connInfo, dialog, choice);
                  });
      }

      private void onMedallionSaveRetryConfirmed(long medId, ConnectionInfo connInfo, DialogInterface dialog, int choice) {
            AppUtils.dismissDialogInterface(dialog);
            retryMedallionSave(medId, connInfo);
      }

      @Override
      public void pairClub3(Clock club) {
            Logger4.debug(logTag, "pairClub()  club = " + club);
            // A single-club list is passed, together with all pending tag ids from the QR code.
            final List<Clock> clubs = Collections.singletonList(club);
            ((PairingView2)getView()).startClubPairing(clubs, clubSelection, pendingTagIds, medallion, (clubId, med) -> onClubPaired(clubId, med));
      }

      private void onClubPaired(Clock club, TagRecord med) {
            Logger4.debug(logTag, "pairClub()  RESULT = tag = " + med);

            // A null result means no tag was paired, so nothing is recorded.
            if (med == null)
                  return;

            pairedClubs.put(med.getTagId(), club);
            pairedLiveData.postValue(true);

            ((PairingView2)getView()).refreshPairedClubs();
            // Clubs are reloaded after each pairing. The paired dialog appears when loading
            // completes.
            addSubscription(loadClubs().subscribeWithComplete(PairedResult -> onPairingResultIgnored((Boolean) PairedResult),
                  e -> logPairError((Throwable) e),
                 () ->
                        showPairingDialog()
                  )
            );
      }

      public static void onPairingResultIgnored(Boolean result) {

      }

      private void logPairError(Throwable e) {
            Logger4.warn(logTag, "pairClub() - error: " + e);
      }

      private void showPairingDialog() {
            ((PairingView2)getView()).showClubPairedDialog((dialog, choice) -> {
                  onDialogConfirmed(dialog, choice);
                  });
      }

      public static void onDialogConfirmed(DialogInterface dialog, int choice) {

      }

      public final String getPairButtonText() {
            return getContext().getString(R.string.button_pair_clubs);
      }

      @Override
      public void onDestroy() {
            // This undoes both registrations made in start8.
            super.onDestroy();
            ConnectionManager.getInstance().unregister(this);
            MedallionConnectionKeeper.getInstance().release(this);
      }
}
