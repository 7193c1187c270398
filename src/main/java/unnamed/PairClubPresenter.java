/*
 * Drives a stepwise PRO club pairing flow by moving a navigator, cast to PairingView, through
 * ProSetupStep screens. It reads a QR code listing a medallion id and tag ids, lets the user pair
 * clubs with tags, then sends those pairings to the medallion over Bluetooth and stores the new
 * medallion record. start() must run first: it registers for BLE connections, makes sure a
 * placeholder medallion with id 0 exists, and opens the first screen when the navigator history is
 * empty. medallionId, tagIds and pairedClubs are shared state, filled by parseQrCode and
 * onClubPaired and read later by pairClub, connectDevice and onDiscoverResult. Saving runs on a
 * single-thread executor, away from the calling thread.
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
import org.melriria.game.ui.remy.setup.pro.ProSetupStep;

public class PairClubPresenter extends MedallionClubsPresenter
{
	/**
	 * Receives the pair-button text once at construction and again each time onSetupProceed runs.
	 */
	public final MutableLiveData titleLiveData = new MutableLiveData<>();
	/**
	 * Returned as the data source and set to true each time a club is paired with a tag in
	 * onClubPaired.
	 */
	public final MutableLiveData pairedLiveData = new MutableLiveData<>();
	public final SharedPreferences prefs;
	public ProMedallionDevice medallion;
	/**
	 * Set from the '$' entry of a parsed QR code and null until then; it is still passed to
	 * medallionChose by the discover-retry and connect-next handlers.
	 */
	public Long medallionId;
	/**
	 * Holds the tag ids from the '#' entries of the latest QR code; each parse clears it first.
	 */
	public final List tagIds;
	/**
	 * Maps a tag id to the Clock club paired with it; its size decides what connectDevice does,
	 * and each entry becomes one pair-tag Bluetooth message.
	 */
	public final MyLongSparseArray pairedClubs;
	/**
	 * Has a single thread, so queued saves run one at a time in the order they were submitted.
	 */
	public final Executor executor = Executors.newSingleThreadExecutor();
	public ViewPager.SimpleOnPageChangeListener pageListener;
	/**
	 * Holds the latest scan result with non-empty data and is handed to the club list in pairClub.
	 */
	public ClubSelection scanResult = null;
	public ViewPager pager;
	/**
	 * Receives the pager position on every scroll callback from pageListener.
	 */
	public MutableLiveData pageLiveData;

	public PairClubPresenter(final Context context, final Bundle args, final SharedPreferences sharedPreferences)
	{
		super(context, args);
		pageLiveData = new MutableLiveData();
		tagIds = new ArrayList();
		pairedClubs = new MyLongSparseArray();
		prefs = sharedPreferences;
		Logger4.debug(debugTag, "Constructor()");
		titleLiveData.postValue(getPairButtonText());
	}

	@Override
	public void onSetupProceed()
	{
		titleLiveData.postValue(getPairButtonText());
		((PairingView)requireNavigator()).dismiss();
		// The cast assumes getClubs() returns an ArrayList.
		final ArrayList tmpClubs = (ArrayList) getClubs();
		final Iterator i = tmpClubs.iterator();
		Clock club;
		// If any club already has a serialTag, setup stops with a RuntimeException before any scan
		// starts.
		while(i.hasNext())
		{
			club = (Clock)i.next();
			if(club.serialTag != null)
			{
				throw new RuntimeException("Inconsistent state. PRO setup cannot be proceed when cloud has saved PRO tag associations");
			}
		}
		// Only results that pass hasScanData reach setScanResult; errors go to the default
		// handler.
		addDisposable(scanMedallion().subscribe(ClubSelectionReceiver -> setScanResult((ClubSelection) ClubSelectionReceiver), ErrorHandlers.defaultHandler()));
	}

	public final Observable scanMedallion()
	{
		return FirmwareUpdateAction.startDownloadFirmware("0x30", "0.0.0.0", false, debugTag).filter(ClubSelection -> hasScanData((ClubSelection) ClubSelection));
	}

	public static boolean hasScanData(final ClubSelection actualResult)
	{
		// Short-circuiting keeps null data from being dereferenced: null or length 0 gives false,
		// and length 3 gives true.
		return actualResult.getData() != null && actualResult.getData().length > 0;
	}

	private void setScanResult(final ClubSelection actualResult)
	{
		scanResult = actualResult;
	}

	@Override
	public void startPairing()
	{
		// The next and error callbacks only log or do nothing; completion sets the skip dialog's
		// dismiss listener.
		addDisposable(loadClubs().subscribe(ListReceiver -> onSaved((Boolean) ListReceiver), ListReceiver -> onClubListError((Throwable) ListReceiver), () -> showSkipDialog()));
	}

	private void showSkipDialog()
	{
		((PairingView)requireNavigator()).setDismissListener(home -> onSkipDialogDismissed(home), true);
	}

	public static void onSkipDialogDismissed(DialogInterface dialog)
	{
	}

	public void updateButtons(final ProSetupStep step)
	{
		// Only the charge and QR request step offers Skip; every other step shows Info next to
		// Back.
		if(step == ProSetupStep.CHARGE_MEDALLION_AND_QR_CODE_REQUEST)
		{
			((PairingView)requireNavigator()).setButtons(DialogView.BackChoice.BUTTON_BACK, DialogView.ButtonChoice.BUTTON_SKIP);
		}
		else
		{
			((PairingView)requireNavigator()).setButtons(DialogView.BackChoice.BUTTON_BACK, DialogView.ButtonChoice.BUTTON_INFO);
		}
	}

	@Override
	public MutableLiveData getDataSource()
	{
		return pairedLiveData;
	}

	@Override
	public MutableLiveData getPageLiveData()
	{
		return pageLiveData;
	}

	@Override
	public Observable getEquipmentObservable()
	{
		return TagRepository.loadTags(UserTag.TagType.PRO, debugTag);
	}

	public final Observable loadClubs()
	{
		final ClubLoadEmitter emitter = ClubLoadEmitter.create();

		// Each emitted list replaces the bag contents. Completion runs finishClubsLoad, which
		// completes the returned emitter, and an error is logged and forwarded to that emitter.
		addDisposable(getEquipmentObservable().doOnComplete(() -> finishClubsLoad(emitter)).subscribe(ListReceiver -> replaceClubs((List) ListReceiver), ListReceiver -> onClubsLoadError(emitter, (Throwable) ListReceiver)));

		return emitter;
	}

	private void finishClubsLoad(final ClubLoadEmitter emitter)
	{
		hideProgress();
		disposables.clear();
		((PairingView)requireNavigator()).dismiss();
		((PairingView)requireNavigator()).dismiss();
		// A disposed emitter is not completed, so a subscriber that has already gone gets no
		// callback.
		if(!emitter.isDisposed())
		{
			emitter.onComplete();
		}

	}

	private void onClubsLoadError(ClubLoadEmitter subscriber, Throwable e)
	{
		Logger4.error(debugTag, "cannot read clubs data", e);
		subscriber.onError(e);
	}

	private void replaceClubs(final List clubsEntered)
	{
		// Clear and then addAll, so the bag ends up equal to the latest emitted list rather than a
		// union of all emissions.
		getClubs().clear();
		getClubs().addAll(clubsEntered);
	}

	public static void onSaved(final Boolean result)
	{
	}

	private void onClubListError(final Throwable clubListError)
	{
		Logger4.logError(debugTag, "updateClubListUI() - error: " + clubListError);
	}

	public void onBackRequested()
	{
		goBack();
	}

	@Override
	public boolean onBackPressed()
	{
		Logger4.debug(debugTag, "onBackPressed() screen history size = " + ((PairingView)requireNavigator()).getItems().size());
		return super.onBackPressed();
	}

	public void onBackOrSkip()
	{
		// Treats the first history item as the current step: only the charge and QR request screen
		// leads to the skip screen, and any other step finishes with a false result.
		if((ProSetupStep)((PairingView)requireNavigator()).getItems().get(0) == ProSetupStep.CHARGE_MEDALLION_AND_QR_CODE_REQUEST)
		{
			navigateTo(ProSetupStep.QRCODE_READ_SKIP_REQUEST, null, true);
		}
		else
		{
			((PairingView)requireNavigator()).finishWithResult(false, null);
		}
	}

	public void goBack()
	{
		Logger4.debug(debugTag, "goBack() ");
		((PairingView)requireNavigator()).refresh();
	}

	@Override
	public void chargeMedallionAndQrcodeRequestNext()
	{
		Logger4.debug(debugTag, "chargeMedallionAndQrcodeRequestNext()");
		// Does nothing without a pager. Page 0 advances to page 1, page 1 asks for camera access,
		// and other pages are ignored.
		if(pager != null)
		{
			if(pager.getCurrentItem() == 0)
			{
				pager.setCurrentItem(1);
			}
			else if(pager.getCurrentItem() == 1)
			{
				requestCameraAccess();
			}
		}

	}

	public final void requestCameraAccess()
	{
		Logger4.debug(debugTag, "grandCameraAccess()");
		// The Boolean emitted by the view's presenter chooses between reading a QR code and going
		// to the skip screen.
		addDisposable(((PairingView)requireNavigator()).getPresenter().subscribe(choice -> handleQrChoice((Boolean) choice)));
	}

	private void handleQrChoice(Boolean haveCodeReadAccess)
	{
		if(haveCodeReadAccess)
		{
			startQrCodeRead();
		}
		else
		{
			skipQrCodeReading();
		}
	}

	@Override
	public void onQrCodeData(byte[] qrCodeData)
	{
		// A null payload means no code was read, so the flow goes back and then offers the skip
		// screen.
		if(qrCodeData == null)
		{
			goBack();
			skipQrCodeReading();
		}
		else
		{
			parseQrCode(qrCodeData);
		}
	}

	// Expected content: "$<medallion id>" and "#<tag id>" entries separated by ';', ',' or '\''
	public final void parseQrCode(byte[] data)
	{
		// Starts as false, so any path that neither completes the loop nor fails inside it leaves
		// the code unparsed.
		boolean parsed = false;
		tagIds.clear();
		String outcome;
		String[] parts;
		try
		{
			Logger4.debug(debugTag, "parseData()");
			// Decodes the bytes with the platform default charset.
			outcome = new String(data);
			Logger4.debug(debugTag, outcome);
			// Example: "$12;#34,#56" splits into "$12", "#34" and "#56", giving medallionId 12 and
			// tagIds [34, 56]. Trailing empty parts are dropped by split, but an empty part in the
			// middle, as in "$1;;#2", makes charAt(0) throw, and the catch marks the code
			// unparsed.
			parts = outcome.split("[;',]");
			// Text of two characters or fewer, such as "$1", is rejected without parsing.
			if(outcome.length() > 2 && (parts[0].charAt(0) == '$' || parts[0].charAt(0) == '#'))
			{
				char firstChar;
				parsed = true;
				for(String str : parts)
				{
					firstChar = str.charAt(0);
					if(firstChar == '$')
					{
						medallionId = Long.parseLong(str.substring(1));
					}
					else if(firstChar == '#')
					{
						tagIds.add(Long.parseLong(str.substring(1)));
					}
					else
					{
						// Stops at the first entry that starts with another character; ids already
						// read before it stay in medallionId and tagIds.
						parsed = false;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Non-numeric ids that make parseLong throw also end up here.
			parsed = false;
			Logger4.warn(debugTag, "Handled - parseData: " + e, e);
		}
		// On success the info screen is shown; otherwise the dialog listeners either start a new
		// scan or go back.
		if(parsed)
		{
			((PairingView)requireNavigator()).showInfo();
		}
		else
		{
			((PairingView)requireNavigator()).setNegativeListener((home, items) -> onScanConfirmed(home, items), home -> onScanCancelled(home));
		}
	}

	private void onScanConfirmed(final DialogInterface dialog, final int item)
	{
		startQrCodeRead();
	}

	private void onScanCancelled(DialogInterface home)
	{
		goBack();
	}

	public final void startQrCodeRead()
	{
		Logger4.debug(debugTag, "readQRCode()");
		navigateTo(ProSetupStep.QRCODE_READ, null, true);
	}

	@Override
	public void onClubInstructionsNext()
	{
		Logger4.debug(debugTag, "clubPairInstructionsNext() ");
		if(pager != null)
		{
			if(pager.getCurrentItem() == 0)
			{
				pager.setCurrentItem(1);
			}
			else if(pager.getCurrentItem() == 1)
			{
				navigateTo(ProSetupStep.CLUBS_LIST_SETUP, null, true);
				// NEW_USER defaults to true, so showSkipped appears only the first time this runs
				// for a given preferences store, and the flag is then saved as false.
				if(prefs.getBoolean("NEW_USER", true))
				{
					((PairingView)requireNavigator()).showSkipped();
					prefs.edit().putBoolean("NEW_USER", false).apply();
				}

			}
		}

	}

	@Override
	public void confirmSkippingQrCodeReading()
	{
		Logger4.debug(debugTag, "confirmSkippingQrCodeReading()");
		// Goes back first, so the clubs pairing guide opens from the refreshed screen.
		goBack();
		setupClubs();
	}

	@Override
	public void proceedQRCodeReadingFromSkipQRCodeScreen()
	{
		Logger4.debug(debugTag, "proceedQRCodeReadingFromSkipQRCodeScreen()");
		// Leaves the skip screen before asking for camera access again.
		goBack();
		requestCameraAccess();
	}

	public void confirmQrcodeReadSuccess()
	{
		Logger4.debug(debugTag, "confirmQrcodeReadSuccess()");
		setupClubs();
	}

	public final void skipQrCodeReading()
	{
		Logger4.debug(debugTag, "skipQrCodeReading()");
		navigateTo(ProSetupStep.QRCODE_READ_SKIP_REQUEST, null, true);
	}

	@Override
	public void goToSettingsFromSkipQRCodeScreen()
	{
		Logger4.debug(debugTag, "goToSettingsFromSkipQRCodeScreen()");
		goBack();
		((PairingView)requireNavigator()).hideList();
	}

	public final void setupClubs()
	{
		Logger4.debug(debugTag, "setupClubs() Clubs in bag = " + getClubs().size());
		navigateTo(ProSetupStep.CLUBS_PAIRING_GUIDE, null, true);
	}

	public final void navigateTo(final ProSetupStep step, final Bundle args, final boolean updateHistory)
	{
		// When the history is being updated and the target step is already first in the history,
		// the navigator is refreshed before it moves to that step.
		if(updateHistory && ((PairingView)requireNavigator()).getItems().get(0) == step)
		{
			((PairingView)requireNavigator()).refresh();
		}
		((PairingView)requireNavigator()).goToScreen(step, args, updateHistory);
	}

	@Override
	public CharSequence formatSubtitle(final int clubsCount, final int serialTagsCount)
	{
		// Example: serialTagsCount 0 gives the no-clubs message. serialTagsCount 2 with clubsCount
		// 0 gives the no-active-clubs message. With clubsCount 5, a bold "5" is put into the
		// ready-for-pairing message.
		if(serialTagsCount > 0)
		{
			if(clubsCount == 0)
			{
				return getContext().getString(R.string.message_no_active_clubs_in_the_bag);
			}
			else
			{
				final String readyNumber = new ClubNameFormatter(getContext(), Integer.toString(clubsCount)).bold().asString();
				return new ClubNameFormatter(getContext(), getContext().getString(R.string.message_pro_clubs_ready_for_pair, readyNumber)).build();
			}

		}
		else
		{
			return getContext().getString(R.string.message_no_clubs_in_the_bag);
		}

	}

	@Override
	public void connectDevice()
	{
		Logger4.debug(debugTag, "connectDevice()");
		// With no paired clubs, only a progress indicator is shown; otherwise the medallion
		// connecting guide opens.
		if(pairedClubs.size() == 0)
		{
			((PairingView)requireNavigator()).showProgress();
		}
		else
		{
			navigateTo(ProSetupStep.MEDALLION_CONNECTING_GUIDE, null, true);
		}
	}

	@Override
	public void onDiscoverResult(final Long foundMedallionId, final ConnectionInfo connectionInfo)
	{
		Logger4.debug(debugTag, "discoverResult()   med ID = " + foundMedallionId + "  connInfo" + connectionInfo);
		// No connection info counts as a failed discovery: a log dump is scheduled, retry calls
		// medallionChose again with a device key built from null, and cancel does nothing.
		if(connectionInfo == null)
		{
			LogDumpService.scheduleDump("MedallionDiscoverProblems");
			((PairingView)requireNavigator()).setButtonListeners((home, items) -> onDiscoverRetry(home, items), home -> onDiscoverCancel(home));
		}
		else
		{
			final List msgs = new ArrayList();
			// The clear command goes first, followed by one pair-tag message per paired club,
			// encoded from the tag id and the club's equipment id. With no paired clubs, only the
			// clear command is sent.
			msgs.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR));
			byte[] tagMessage;
			MyLongSparseArray.LongSparseKeyValue pairedClub;
			Object keyValueIterator = pairedClubs.keyValueIterator();
			Clock club;
			while(((Iterator)keyValueIterator).hasNext())
			{
				pairedClub = (MyLongSparseArray.LongSparseKeyValue)((Iterator)keyValueIterator).next();
				club = (Clock)pairedClub.getValue();
				tagMessage = TagCodec.encodePairTag(pairedClub.getKey(), club.clubUserEquipment.getId());
				msgs.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG, tagMessage));
			}
			tuneMedallion(foundMedallionId, connectionInfo, msgs);
		}

	}

	private void onDiscoverRetry(DialogInterface dialog, int which)
	{
		medallionChose(medallionId, ProMedallionDevice.createDeviceKey(null));
	}

	public static void onDiscoverCancel(DialogInterface home)
	{
	}

	private void onTuneRetry(long medallionId, ConnectionInfo connectionInfo, DialogInterface dialog, int which)
	{
		onDiscoverResult(medallionId, connectionInfo);
	}

	private void onTuneSkip(ConnectionInfo connectionInfo, DialogInterface home)
	{
		medallionChose(medallionId, connectionInfo);
	}

	@Override
	public void onSetupComplete(final long medallionId, ConnectionInfo connectionInfo, String medallionFirmwareVersion, String medallionHardwareVersion, Byte medallionBatteryLevel, List tags)
	{
		Logger4.debug(debugTag, "onMedallionTuned() medID = " + medallionId + " conn info = " + connectionInfo);
		// A missing firmware version or battery level counts as a failed update, while the
		// hardware version is not checked. Retry reruns onDiscoverResult, which rebuilds and
		// resends every tag message, and skip calls medallionChose with the same connection.
		if(medallionFirmwareVersion == null || medallionBatteryLevel == null)
		{
			Logger4.debug(debugTag, "onMedallionTuned() cannot update medallion");
			LogDumpService.scheduleDump("MedallionUpdateProblem");
			((PairingView)requireNavigator()).setButtonListeners((home, items) -> onTuneRetry(medallionId, connectionInfo, home, items), home -> onTuneSkip(connectionInfo, home));
		}
		else
		{
			saveMedallionAsync(medallionId, connectionInfo, medallionFirmwareVersion, medallionHardwareVersion, medallionBatteryLevel.byteValue());
		}
	}

	public final void saveMedallionAsync(long medallionId, ConnectionInfo connectionInfo, String firmwareVersion, String hardwareVersion, byte batteryLevel)
	{
		// The two methods order their parameters differently (firmware before hardware here,
		// hardware before firmware in saveMedallionAndTags); the lambda passes them by name.
		executor.execute(() -> saveMedallionAndTags(medallionId, connectionInfo, hardwareVersion, firmwareVersion, batteryLevel));
	}

	private void saveMedallionAndTags(final long newId, final ConnectionInfo connectionInfo, final String hardwareVersion, final String firmwareVersion, final byte medallionBatteryLevel)
	{
		Logger4.debug(debugTag, "saveMedallionAndTags() medID = " + newId + " conn info = " + connectionInfo);
		final List allMedallions = ProMedallionDevice.getAll();
		Iterator medallionIterator = allMedallions.iterator();
		BaseDevice oldMedallion;
		while(medallionIterator.hasNext())
		{
			oldMedallion = (ProMedallionDevice)medallionIterator.next();
			// Removes every stored medallion except the id 0 placeholder, which still holds the
			// tags to copy.
			if(oldMedallion.getId() != 0)
			{
				oldMedallion.remove();
			}
		}
		DeviceStateManager.getInstance().reset();
		// Relies on the placeholder stored in start(). Its tags are read before it is removed, and
		// then copied with their status onto the new record stored under newId and the Bluetooth
		// device's address.
		final ProMedallionDevice tmpMedallion = ProMedallionDevice.findById(0);
		List tmpTags = tmpMedallion.getEquipmentList();
		tmpMedallion.remove();
		ProMedallionDevice newMedallion = ProMedallionDevice.createAndStore(newId, connectionInfo.getDevice().getAddress());
		// The name comes from the Bluetooth device and the hardware, firmware and battery values
		// from the arguments; the other fields are read back from the new record itself.
		newMedallion.updateDetails(connectionInfo.getDevice().getName(), newMedallion.getSerialNumber(), newMedallion.getModelNumber(), hardwareVersion, firmwareVersion, newMedallion.getHardwareRevision(), medallionBatteryLevel, newMedallion.getSoftwareRevision(), newMedallion.getManufacturer());
		Iterator i = tmpTags.iterator();
		ProTag tmpTag;
		while(i.hasNext())
		{
			tmpTag = (ProTag)i.next();
			newMedallion.addEquipment(tmpTag.getTagId(), tmpTag.getEquipmentId(), tmpTag.getSubtypeId(), tmpTag.getDevice()).updateStatus(tmpTag.getFirmwareRev(), tmpTag.getBatteryLevel(), tmpTag.getTimestampDate());
			Logger4.debug(debugTag, "saveMedallionAndTags() new Tag saved! tag = " + tmpTag);
		}
		Logger4.debug(debugTag, "saveMedallionAndTags() new medallion saved! med = " + newMedallion);
		// Starts a fault request for the new medallion right after it is stored.
		MedallionFaultsAction startFaultRequest = new MedallionFaultsAction(newMedallion.getMedallion());
		startFaultRequest.handleRetry();
		((PairingView)requireNavigator()).setPositiveButtonListener((dialog, items) -> onRetrySaveConfirmed(newId, connectionInfo, dialog, items));
	}

	private void onRetrySaveConfirmed(long medallionId, ConnectionInfo connectionInfo, DialogInterface dialog, int which)
	{
		AppUtils.dismissDialogInterface(dialog);
		// The dialog is dismissed before the connection is retried with the same id and connection
		// info.
		retryConnection(medallionId, connectionInfo);
	}

	@Override
	public void pairClub(final Clock club)
	{
		Logger4.debug(debugTag, "pairClub()  club = " + club);
		((PairingView)requireNavigator()).showList(Collections.singletonList(club), scanResult, tagIds, medallion, (club1, tag) -> onClubPaired(club1, tag));
	}

	private void onClubPaired(final Clock club, final TagRecord tag)
	{
		Logger4.debug(debugTag, "pairClub()  RESULT = tag = " + tag);
		// A null tag means nothing was paired, so no state changes.
		if(tag == null)
		{
			return;
		}
		else
		{
			// Keyed by tag id, and the paired flag is posted before the dialog is dismissed and
			// the club list is reloaded.
			pairedClubs.put(tag.getTagId(), club);
			pairedLiveData.postValue(true);
			((PairingView)requireNavigator()).dismiss();
			addDisposable(loadClubs().subscribe(aBoolean -> onPairResult((Boolean) aBoolean), throwable -> onPairError((Throwable) throwable), () -> showRetryDialog()));
			return;
		}
	}

	public static void onPairResult(Boolean result)
	{
	}

	private void onPairError(final Throwable throwable)
	{
		Logger4.logError(debugTag, "pairClub() - error: " + throwable);
	}

	private void showRetryDialog()
	{
		((PairingView)requireNavigator()).setPositiveListener((dialog, item) -> onConfirmDialog(dialog, item));
	}

	public static void onConfirmDialog(DialogInterface dialog, int item)
	{
	}

	@Override
	public int getPairedCount()
	{
		return pairedClubs.size();
	}

	@Override
	public void onClubListPair()
	{
		navigateTo(ProSetupStep.CLUBS_LIST_PAIR, null, true);
	}

	public final String getPairButtonText()
	{
		return getContext().getString(R.string.button_pair_clubs);
	}

	@Override
	public void start()
	{
		// Registers for BLE connections before the base start runs.
		ConnectionManager.getInstance().register(ConnectionManager.ConnectionMode.BLE, this);
		super.start();
		Logger4.debug(debugTag, "start()");
		// Ensures an id 0 medallion exists, which saveMedallionAndTags later reads and removes.
		medallion = ProMedallionDevice.findById(0);
		if(medallion == null)
		{
			medallion = ProMedallionDevice.createAndStore(0, "00:00:00:00:00:00");
		}
		MedallionConnectionKeeper.getInstance().connectForced(null, true, true, this);
		// Empty history means a fresh start, so the first screen opens without adding a history
		// entry; otherwise the current dialog is dismissed.
		if(((PairingView)requireNavigator()).getItems().size() == 0)
		{
			navigateTo(ProSetupStep.CHARGE_MEDALLION_AND_QR_CODE_REQUEST, null, false);
		}
		else
		{
			((PairingView)requireNavigator()).dismiss();
		}

		loadEquipment();
	}

	@Override
	public void onNavigatorDetached()
	{
		super.onNavigatorDetached();
		ConnectionManager.getInstance().unregister(this);
		MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
	}

	@Override
	public void setPager(ViewPager viewPager)
	{
		// Detaches the single shared listener from the old pager before attaching it to the new
		// one, so it is never on two pagers; passing null only detaches it.
		if(pager != null)
		{
			pager.removeOnPageChangeListener(pageListener);
		}
		if(pageListener == null)
		{
			pageListener = new ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
					// Posts only the position index during scrolling, not the offset, so the same
					// page can be posted many times.
					pageLiveData.postValue(Integer.valueOf(position));
				}
			};
		}
		pager = viewPager;
		if(pager != null)
		{
			pager.addOnPageChangeListener(pageListener);
		}
	}

	@Override
	public void connectMedallionInstructionsNext()
	{
		Logger4.debug(debugTag, "medallionConnectInstructionsNext()");
		if(pager != null)
		{
			if(pager.getCurrentItem() == 0)
			{
				pager.setCurrentItem(1);
			}
			else if(pager.getCurrentItem() == 1)
			{
				// On page 1, tries the medallion with the QR-code id and a device key built from
				// null.
				medallionChose(medallionId, ProMedallionDevice.createDeviceKey(null));
			}
		}
	}
}
