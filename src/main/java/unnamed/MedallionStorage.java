/*
 * Persists medallion devices, their tags and firmware records as JSON text in separate private
 * SharedPreferences files: one per device family, two for tags and one for firmware. Each entry's
 * key is a decimal id or a firmware name, and its value is the object's toJson() text. Readers
 * parse values back through parseJson and the matching constructor. Lookups either read one key
 * directly or scan a fully parsed list and return the first match or null. One shared instance
 * comes from getInstance; its constructor opens every file and, when an old file still holds
 * devices, moves the old data into the new files before anything reads them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedallionStorage
{
	/**
	 * The JVM initializes this holder's static field once, on first use from getInstance, so
	 * construction and any migration happen at that moment.
	 */
	public static abstract class InstanceHolder
	{
		public static final MedallionStorage instance = new MedallionStorage();
	}

	public static final String TAG = AppUtils.getClassName(MedallionStorage.class);

	/**
	 * Turns the checked JSONException into an unchecked RuntimeException, which lets the parse
	 * helpers below be used as method references inside stream map calls.
	 */
	public static JSONObject parseJson(String v)
	{
		try
		{
			return new JSONObject(v);
		} catch(JSONException e)
		{
			throw new RuntimeException("something goes wrong", e);
		}
	}

	/**
	 * Uses exact, case-sensitive String.equals, so "AA:BB" does not match "aa:bb"; the other MAC
	 * matchers below behave the same way.
	 */
	public static boolean matchesTagMac(String mac, KznTag tag)
	{
		return tag.mac.equals(mac);
	}

	public static boolean matchesTagId(long tagId, KznTag tag)
	{
		return tag.tagId == tagId;
	}

	public static boolean matchesEquipmentId(long equipmentId, KznTag tag)
	{
		return tag.userEquipmentID == equipmentId;
	}

	public static boolean matchesMedallionMac(String mac, BaseDevice item)
	{
		return item.mac.equals(mac);
	}

	public static boolean matchesMedallionId(long v, KznTag tag)
	{
		return tag.medallionID == v;
	}

	public static boolean matchesProMedallionId(long v, ProTag tag)
	{
		return tag.medallionID == v;
	}

	public static boolean matchesProTagId(long v, ProTag tag)
	{
		return tag.tagId == v;
	}

	public static boolean matchesProMac(String mac, ProTag tag)
	{
		return tag.mac.equals(mac);
	}

	public static boolean matchesProEquipmentId(long v, ProTag tag)
	{
		return tag.userEquipmentID == v;
	}

	/**
	 * Each parse helper casts the stored value to String, so a non-String entry fails with
	 * ClassCastException, and malformed JSON fails with the RuntimeException from parseJson.
	 */
	public static KznTag parseKznTag(Map.Entry<String, ?> entry)
	{
		return new KznTag(parseJson((String)entry.getValue()));
	}

	public static BaseDevice parseKznMedallion(Map.Entry<String, ?> entry)
	{
		return new KznItem(parseJson((String)entry.getValue()));
	}

	public static BaseDevice parseProMedallion(Map.Entry<String, ?> entry)
	{
		return new ProMedallionDevice(parseJson((String)entry.getValue()));
	}

	public static BaseDevice parseLive2Medallion(Map.Entry<String, ?> entry)
	{
		return new DeviceLookup(parseJson((String)entry.getValue()));
	}

	public static BaseDevice parseWalleMedallion(Map.Entry<String, ?> entry)
	{
		return new BluetoothDeviceInfo(parseJson((String)entry.getValue()));
	}

	public static ProTag parseProTagEntry(Map.Entry<String, ?> entry)
	{
		return new ProTag(parseJson((String)entry.getValue()));
	}

	public static KznTag parseKznTagEntry(Map.Entry<String, ?> entry)
	{
		return new KznTag(parseJson((String)entry.getValue()));
	}

	public static ProTag parseProTagRecord(Map.Entry<String, ?> entry)
	{
		return new ProTag(parseJson((String)entry.getValue()));
	}

	/**
	 * Each file keys its entries by Long.toString of an id, for example tag id 42 under "42". The
	 * exception is firmwarePrefs, which keys by firmware name.
	 */
	public final SharedPreferences kznMedallions;
	public final SharedPreferences kznTags;
	public final SharedPreferences proMedallions;
	public final SharedPreferences proTags;
	public final SharedPreferences live2Medallions;
	public final SharedPreferences walleMedallions;
	public final SharedPreferences firmwarePrefs;

	public MedallionStorage()
	{
		Context appContext = MelriRiaApplication.getInstance().getApplicationContext();

		kznMedallions = appContext.getSharedPreferences("prefs_kzn_med", Activity.MODE_PRIVATE);
		kznTags = appContext.getSharedPreferences("prefs_kzn_tag", Activity.MODE_PRIVATE);
		proMedallions = appContext.getSharedPreferences("prefs_pro_med", Activity.MODE_PRIVATE);
		proTags = appContext.getSharedPreferences("prefs_pro_tag", Activity.MODE_PRIVATE);
		live2Medallions = appContext.getSharedPreferences("prefs_live2_med", Activity.MODE_PRIVATE);
		walleMedallions = appContext.getSharedPreferences("prefs_walle_med", Activity.MODE_PRIVATE);
		firmwarePrefs = appContext.getSharedPreferences("prefs_for_firmware", Activity.MODE_PRIVATE);

		// The old file is opened here only to test for its "device" key, and migration runs only
		// when that key exists.
		SharedPreferences legacyPrefs = appContext.getSharedPreferences("prefs_for_remy_info", Activity.MODE_PRIVATE);

		// This runs after every field is assigned because putMedallion and putProTag reach the new
		// files through those fields.
		if(legacyPrefs.contains("device"))
			migrateLegacyPrefs(appContext);
	}

	// Moves devices and tags from the old preference files into the current storage and clears the old files.
	public final void migrateLegacyPrefs(android.content.Context appContext)
	{
		// Entries from this file become BluetoothDeviceInfo objects, and putMedallion picks their
		// target file through getPrefsFor.
		SharedPreferences mp = appContext.getSharedPreferences("prefs_for_wale_info", Activity.MODE_PRIVATE);
		String buffer = mp.getString("device", "");

		if(!buffer.isEmpty())
			try
			{
				JSONArray devicesList = new JSONArray(buffer);

				for(int i = 0; i < devicesList.length(); i++)
				{
					JSONObject d = devicesList.getJSONObject(i);
					BaseDevice device = new BluetoothDeviceInfo(d);
					putMedallion(device);
				}
			} catch(JSONException e)
			{
				// Throwing here skips the clear below, so the old data stays in its file.
				throw new RuntimeException("something goes wrong", e);
			}

		mp.edit().clear().apply();



		// The same file supplies devices under "device" and tags under "tag", so it is cleared
		// only after both have been read.
		SharedPreferences storedDevices = appContext.getSharedPreferences("prefs_for_remy_info", Activity.MODE_PRIVATE);
		String storedDevicesStr = storedDevices.getString("device", "");

		if(!storedDevicesStr.isEmpty())
			try
			{
				JSONArray devicesList = new JSONArray(storedDevicesStr);

				for(int i = 0; i < devicesList.length(); i++)
				{
					JSONObject d = devicesList.getJSONObject(i);
					BaseDevice device = new ProMedallionDevice(d);
					putMedallion(device);
				}
			} catch(JSONException e)
			{
				throw new RuntimeException("something goes wrong", e);
			}



		storedDevicesStr = storedDevices.getString("tag", "");

		if(!storedDevicesStr.isEmpty())
			try
			{
				JSONArray tagList = new JSONArray(storedDevicesStr);

				for(int i = 0; i < tagList.length(); i++)
				{
					JSONObject d = tagList.getJSONObject(i);
					ProTag t = new ProTag(d);
					putProTag(t);
				}
			} catch(JSONException e)
			{
				throw new RuntimeException("something goes wrong", e);
			}

		storedDevices.edit().clear().apply();
	}

	public void clearAll()
	{
		// The exception is created but never thrown; it is only handed to the logger together with
		// the message.
		Logger4.log(TAG, "All data will be cleared", new RuntimeException("Trace"));
		// Clears all seven files, firmware included. Each apply updates memory at once and writes
		// to disk in the background.
		kznMedallions.edit().clear().apply();
		kznTags.edit().clear().apply();
		proMedallions.edit().clear().apply();
		proTags.edit().clear().apply();
		live2Medallions.edit().clear().apply();
		walleMedallions.edit().clear().apply();
		firmwarePrefs.edit().clear().apply();
	}

	public void putFirmware(ClubSelection firmware)
	{
		try
		{
			// Storing a firmware under a name that already exists replaces the earlier record.
			firmwarePrefs.edit().putString(firmware.getName(), firmware.toJson().toString()).apply();
		} catch(JSONException e)
		{
			throw new RuntimeException("something goes wrong", e);
		}
	}

	public void removeFirmware(String firmwareName)
	{
		firmwarePrefs.edit().remove(firmwareName).apply();
	}

	public ClubSelection getFirmware(String firmwareName)
	{
		// The null default separates a missing name, which returns null, from stored text that
		// fails to parse, which throws.
		String firmwareStr = firmwarePrefs.getString(firmwareName, null);

		if(firmwareStr == null)
			return null;

		try
		{
			return new ClubSelection(new JSONObject(firmwareStr));
		} catch(JSONException e)
		{
			throw new RuntimeException("something goes wrong", e);
		}
	}

	public List<KznTag> listKznTags()
	{
		// Every stored entry is parsed, and the list follows the iteration order of the map that
		// getAll returns.
		return SimpleStream.ofMap(kznTags.getAll()).map(MedallionStorage::parseKznTag).toList();
	}

	public List<? extends BaseDevice> listMedallions(Class<? extends BaseDevice> deviceClass)
	{
		// The checks run in this order, and the first test that passes selects the file. A class
		// that matches none of them throws ThisCannotBeHappenException wrapping an
		// IllegalArgumentException.
		if(TagUtils.isKznClass(deviceClass))
			return SimpleStream.ofMap(kznMedallions.getAll()).map(MedallionStorage::parseKznMedallion).toList();
		else if(TagUtils.isProClass(deviceClass))
			return SimpleStream.ofMap(proMedallions.getAll()).map(MedallionStorage::parseProMedallion).toList();
		else if(TagUtils.isLive2Class(deviceClass))
			return SimpleStream.ofMap(live2Medallions.getAll()).map(MedallionStorage::parseLive2Medallion).toList();
		else if(TagUtils.isLive1Class(deviceClass))
			return SimpleStream.ofMap(walleMedallions.getAll()).map(MedallionStorage::parseWalleMedallion).toList();
		else
			throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class. class = " + deviceClass));
	}

	public List<ProTag> listProTags()
	{
		return SimpleStream.ofMap(proTags.getAll()).map(MedallionStorage::parseProTagEntry).toList();
	}

	public ProTag findProTagById(long tagId)
	{
		try
		{
			// Every entry is parsed before filtering, so one malformed value throws even when the
			// wanted tag is stored elsewhere. The match uses the tagId inside the JSON, not the
			// key. When get finds nothing, its NoSuchElementException is caught and null is
			// returned.
			return SimpleStream.ofMap(proTags.getAll()).map(MedallionStorage::parseProTagRecord).filter(b -> matchesProTagId(tagId, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public ProTag findProTagByMac(String mac)
	{
		try
		{
			// Uses the same pattern over the full parsed list; when several tags share a MAC, the
			// first in getAll order wins.
			return SimpleStream.of(listProTags()).filter(b -> matchesProMac(mac, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public ProTag findProTagByEquipmentId(long id)
	{
		try
		{
			return SimpleStream.of(listProTags()).filter(b -> matchesProEquipmentId(id, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public KznTag findTagById(long tagId)
	{
		try
		{
			// Works like findProTagById over the KZN file, matching the parsed tagId field and
			// returning null when nothing matches.
			return SimpleStream.ofMap(kznTags.getAll()).map(MedallionStorage::parseKznTagEntry).filter(b -> matchesTagId(tagId, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public KznTag findTagByMac(String mac)
	{
		try
		{
			return SimpleStream.of(listKznTags()).filter(b -> matchesTagMac(mac, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public KznTag findTagByEquipmentId(long id)
	{
		try
		{
			return SimpleStream.of(listKznTags()).filter(b -> matchesEquipmentId(id, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public BaseDevice findMedallionByMac(String mac, Class<? extends BaseDevice> deviceClass)
	{
		try
		{
			// The deviceClass picks the file through listMedallions, so an unknown class throws
			// before any MAC is compared.
			return SimpleStream.of(listMedallions(deviceClass)).filter(b -> matchesMedallionMac(mac, b)).findFirst().get();
		} catch(NoSuchElementException e)
		{
			return null;
		}
	}

	public BaseDevice getMedallion(long medallionId, Class<? extends BaseDevice> deviceClass)
	{
		try
		{
			if(TagUtils.isKznClass(deviceClass))
			{
				// Reads the key directly instead of scanning: id 7 reads key "7", and the empty
				// default makes a missing entry return null.
				String buffer = kznMedallions.getString(Long.toString(medallionId), "");

				if(buffer.isEmpty())
					return null;

				return new KznItem(new JSONObject(buffer));
			} else if(TagUtils.isProClass(deviceClass))
			{
				String buffer = proMedallions.getString(Long.toString(medallionId), "");

				if(buffer.isEmpty())
					return null;

				return new ProMedallionDevice(new JSONObject(buffer));
			} else if(TagUtils.isLive2Class(deviceClass))
			{
				String buffer = live2Medallions.getString(Long.toString(medallionId), "");

				if(buffer.isEmpty())
					return null;

				return new DeviceLookup(new JSONObject(buffer));
			} else if(TagUtils.isLive1Class(deviceClass))
			{
				String buffer = walleMedallions.getString(Long.toString(medallionId), "");

				if(buffer.isEmpty())
					return null;

				return new BluetoothDeviceInfo(new JSONObject(buffer));
			}
			else
				throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class. class = " + deviceClass));
		} catch(NoSuchElementException e)
		{
			return null;
		} catch(JSONException e)
		{
			// Stored text that is not valid JSON becomes a RuntimeException rather than a null
			// result.
			throw new RuntimeException("something goes wrong", e);
		}
	}

	public List<KznTag> listTagsByMedallionId(long medallionId)
	{
		// Returns an empty list when no stored tag carries this medallion id.
		return SimpleStream.of(listKznTags()).filter(b -> matchesMedallionId(medallionId, b)).toList();
	}

	public List<ProTag> listProTagsByMedallionId(long medallionId)
	{
		return SimpleStream.of(listProTags()).filter(b -> matchesProMedallionId(medallionId, b)).toList();
	}

	public void removeTags(List<? extends TagRecord> tagsForRemoving)
	{
		// An empty list returns before any editor is opened.
		if(tagsForRemoving.size() == 0)
			return;

		// Only the first element decides which tag file is edited, so a mixed list is handled as
		// that element's type.
		TagRecord tagClass = tagsForRemoving.get(0);

		SharedPreferences.Editor tagsPrefsEditor = null;

		if(tagClass instanceof ProTag)
		{
			List<ProTag> listTagsForRemove = ListFilter.filter(tagsForRemoving, ProTag.class);
			tagsPrefsEditor = proTags.edit();

			// Keys are rebuilt from tagId the same way putProTag writes them, so each removal
			// targets the stored entry.
			for(ProTag tagForRemove : listTagsForRemove)
				tagsPrefsEditor.remove(Long.toString(tagForRemove.tagId));
		}
		else if(tagClass instanceof KznTag)
		{
			List<KznTag> listTagsForRemove = ListFilter.filter(tagsForRemoving, KznTag.class);
			tagsPrefsEditor = kznTags.edit();

			for(KznTag tagForRemove : listTagsForRemove)
				tagsPrefsEditor.remove(Long.toString(tagForRemove.tagId));
		}

		// A single apply commits every removal gathered in the editor.
		tagsPrefsEditor.apply();
	}

	public final SharedPreferences getPrefsFor(BaseDevice medallion)
	{
		// Uses the same order of checks as listMedallions, so a device is written to the file that
		// listMedallions reads for its class; an unknown type throws.
		if(TagUtils.isKznTag(medallion))
			return kznMedallions;
		else if(TagUtils.isProTag(medallion))
			return proMedallions;
		else if(TagUtils.isLive2Tag(medallion))
			return live2Medallions;
		else if(TagUtils.isLive1Tag(medallion))
			return walleMedallions;
		else
			throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class, class = " + medallion.getClass()));
	}

	public void putKznTag(KznTag tag)
	{
		// Writing a tag whose tagId is already stored replaces the previous entry.
		kznTags.edit().putString(Long.toString(tag.tagId), tag.toJson().toString()).apply();
	}

	public void putProTag(ProTag tag)
	{
		proTags.edit().putString(Long.toString(tag.tagId), tag.toJson().toString()).apply();
	}

	public void putMedallion(BaseDevice medallion)
	{
		SharedPreferences prefs = getPrefsFor(medallion);
		// The key comes from getId, so saving a medallion with an id already present in the same
		// family overwrites that entry.
		prefs.edit().putString(Long.toString(medallion.getId()), medallion.toJson().toString()).apply();
	}

	public void removeMedallion2(BaseDevice medallion)
	{
		Logger4.log(TAG, "removeMedallion() med = " + medallion, new RuntimeException("Trace"));

		SharedPreferences prefs = getPrefsFor(medallion);
		// The tags DeviceTags lists for this medallion are removed first, then the medallion's own
		// entry; a null list skips tag removal.
		List<TagRecord> tags = DeviceTags.listTagsFor(medallion);

		if(tags != null)
		{
			removeTags(tags);
		}

		prefs.edit().remove(Long.toString(medallion.getId())).apply();
	}

	public static MedallionStorage getInstance()
	{
		return InstanceHolder.instance;
	}
}
