/*
 * Keeps a string key–value store backed by a properties file in the app's no-backup files
 * directory, with typed getters and a batched Editor for changes. Each instance owns one
 * single-thread executor. The constructor queues the file load on it, every getString submits its
 * lookup there and waits, and Editor.apply queues a commit there, so loads, reads and applied
 * commits run one at a time in the order they were queued. A read-write lock guards the in-memory
 * Properties and the editors' staged changes. Typed values are stored as text, and sets are stored
 * joined with '::'.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.melriria.game.MelriRiaApplication;

public abstract class BaseProperties {
    public static final Companion Companion = new Companion(null);

    public static final String logTag;
    /**
     * The read lock is held for single lookups. The write lock is held for loading, committing and
     * staging edits, so readers never see a commit half applied.
     */
    public final ReentrantReadWriteLock lock;

    public final Properties properties;

    /**
     * This runs tasks strictly in submission order on one thread, which is why every read waits
     * for the initial load and a read queued after apply() sees that commit.
     */
    public final ExecutorService executor;

    /**
     * Chooses which file name loadAsync reads from the no-backup files directory.
     */
    public final PropertiesFile cache;

    static {
        logTag = AppUtils.makeLogTag(BaseProperties.class);
    }

    /**
     * Each constant names a file in the no-backup files directory, and loadAsync and Editor.commit
     * both build their path from it.
     */
    public enum PropertiesFile {
        DEVICE {
            @Override
            public String getFileName() {
                return "device.properties";
            }
        },
        BILLING {
            @Override
            public String getFileName() {
                return "billing.properties";
            }
        };

        public abstract String getFileName();
    }

    /**
     * The load is queued before any caller can submit a read, so every getString on this instance
     * runs after the file has been read or has failed to read.
     */
    public BaseProperties(PropertiesFile cache) {
        Preconditions4.checkNotNullParameter(cache, "cache");
        this.cache = cache;
        this.executor = Executors.newSingleThreadExecutor();
        this.properties = new Properties();
        this.lock = new ReentrantReadWriteLock();
        loadAsync();
    }

    /**
     * Reads the stored text, with the default's text as fallback, and parses it. Any text other
     * than 'true' in any letter case gives false, so a stored 'yes' returns false even when
     * defaultValue is true.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        String value = getString(key, String.valueOf(defaultValue));
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * A stored '42' returns 42. A stored 'abc', or a number beyond the int range, makes parseInt
     * throw NumberFormatException and falls back to defaultValue.
     */
    public final int getInt(String key, int defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        String value = getString(key, String.valueOf(defaultValue));
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // malformed values fall back to the default
            }
        }
        return defaultValue;
    }

    /**
     * Works like getInt but with Long.parseLong, so '9000000000' parses here while getInt would
     * fall back to its default.
     */
    public final long getLong(String key, long defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        String value = getString(key, String.valueOf(defaultValue));
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                // malformed values fall back to the default
            }
        }
        return defaultValue;
    }

    /**
     * A missing or empty value returns defaultValue. Otherwise each item is parsed by
     * StringToLongMapper, and an item that is not a valid long, such as the empty item in '::5',
     * makes Long.parseLong throw out of this method because nothing here catches it.
     */
    public final Set<Long> getLongSet(String key, Set<Long> defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        Set<String> parsed = getStringSet$default(this, key, null, 2, null);
        if (parsed == null) {
            return defaultValue;
        }
        return new HashSet<Long>((Collection) SequencesKt.toList(SequencesKt.map(CollectionsKt.asSequence(parsed), StringToLongMapper.instance)));
    }

    /**
     * Runs the lookup on the executor and blocks for its result, so the read waits behind any
     * queued load or applied commit. A rejected, interrupted or failed lookup is logged and
     * returns defaultValue.
     */
    public final String getString(String key, String defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        try {
            final BaseProperties self = this;
            return executor.submit(() -> BaseProperties.readProperty(self, defaultValue, key)).get();
        } catch (Exception e) {
            Logger4.error(logTag, "Handled - getString: " + e, e);
            return defaultValue;
        }
    }

    /**
     * Null or empty stored text returns defaultValue. Otherwise the text is split on '::' and only
     * trailing empty items are dropped: 'a::b::' gives {a, b}, '::a' keeps the leading empty item
     * and gives {"", a}, and '::' gives an empty set rather than the default. Duplicates collapse
     * in the returned HashSet.
     */
    public final Set<String> getStringSet(String key, Set<String> defaultValue) {
        Preconditions4.checkNotNullParameter(key, "key");
        String storedValue = getString(key, null);
        if (TextUtils.isEmpty((CharSequence) storedValue)) {
            return defaultValue;
        }
        Preconditions4.checkNotNull(storedValue);
        List<String> items = new Regex("::").split(storedValue, 0);
        // drop trailing empty items
        List points = null;
        if (!items.isEmpty()) {
            ListIterator<String> iterator = items.listIterator(items.size());
            while (iterator.hasPrevious()) {
                String item = iterator.previous();
                boolean isEmpty = item.length() == 0;
                if (!isEmpty) {
                    // After previous(), nextIndex() is the index of this item, so +1 keeps it and
                    // every item before it. For ['a', 'b', ''], 'b' sits at index 1 and take(2)
                    // keeps ['a', 'b'].
                    points = CollectionsKt.take((Iterable) items, iterator.nextIndex() + 1);
                    break;
                }
            }
        }
        if (points == null) {
            points = CollectionsKt.emptyList();
        }
        Object[] array = ((Collection) points).toArray(new String[0]);
        return new HashSet<String>((Collection) CollectionsKt.listOf(Arrays.copyOf(array, array.length)));
    }

    /**
     * Editor reaches the outer instance's lock, properties and log tag through these static
     * accessors.
     */
    public static final ReentrantReadWriteLock access$getLock$p(BaseProperties instance) {
        return instance.lock;
    }

    public static final ExecutorService access$getExecutor$p(BaseProperties instance) {
        return instance.executor;
    }

    public static final Properties access$getProperties$p(BaseProperties instance) {
        return instance.properties;
    }

    public static final String access$getLogTag$cp() {
        return logTag;
    }

    /**
     * Stages puts, removals and a clear-all flag in memory, and nothing reaches the shared
     * Properties or the file until commit runs, either directly or through apply. Commit does not
     * reset the staged sets, so committing the same editor again applies the same changes again.
     * The file written is named by this editor's own cache, not by the outer instance's.
     */
    public class Editor {
        public final PropertiesFile cache;

        /**
         * This set is created on the first put and holds at most one entry per key. A null value
         * means the key is removed at commit.
         */
        public Set<Map.Entry<String, String>> entries;

        /**
         * This set is created on the first remove. It is ignored at commit when clearAll is set,
         * because everything is cleared anyway.
         */
        public Set<String> keysToRemove;

        public boolean clearAll;

        public Editor(PropertiesFile cache) {
            Preconditions4.checkNotNullParameter(cache, "cache");
            this.cache = cache;
        }

        public static final void apply$lambda$0(Editor this$0) {
            Preconditions4.checkNotNullParameter(this$0, "this$0");
            this$0.commit();
        }

        public final Editor putInt(String key, int value) {
            Preconditions4.checkNotNullParameter(key, "key");
            return putString(key, String.valueOf(value));
        }

        public final Editor putLong(String key, long value) {
            Preconditions4.checkNotNullParameter(key, "key");
            return putString(key, String.valueOf(value));
        }

        /**
         * Staging happens under the outer instance's write lock, which keeps it from overlapping a
         * commit that is iterating these sets.
         */
        public final Editor putString(String key, String value) {
            Preconditions4.checkNotNullParameter(key, "key");
            BaseProperties.access$getLock$p(BaseProperties.this).writeLock().lock();
            try {
                if (this.entries == null) {
                    this.entries = new HashSet<Map.Entry<String, String>>();
                }
                Set<Map.Entry<String, String>> set = this.entries;
                if (set != null) {
                    // Entries compare by key and value, so any earlier entry for this key is
                    // dropped first and the latest put is the one applied at commit.
                    set.removeIf(entry -> key.equals(entry.getKey()));
                    set.add(new AbstractMap.SimpleEntry<String, String>(key, value));
                }
            } finally {
                BaseProperties.access$getLock$p(BaseProperties.this).writeLock().unlock();
            }
            return this;
        }

        public final Editor putBoolean(String key, boolean value) {
            Preconditions4.checkNotNullParameter(key, "key");
            return putString(key, String.valueOf(value));
        }

        /**
         * A null set stages a null value, which removes the key at commit. Otherwise each long is
         * turned into decimal text and the result is stored as a '::'-joined set.
         */
        public final Editor putLongSet(String key, Set<Long> values) {
            Set<String> set;
            Preconditions4.checkNotNullParameter(key, "key");
            if (values == null) {
                return putString(key, null);
            }
            set = new HashSet<String>((Collection) SequencesKt.toList(SequencesKt.map(CollectionsKt.asSequence(values), LongToStringMapper.instance)));
            return putStringSet(key, set);
        }

        /**
         * An item that itself contains '::' reads back through getStringSet as several items.
         */
        public final Editor putStringSet(String key, Set<String> values) {
            Preconditions4.checkNotNullParameter(key, "key");
            Preconditions4.checkNotNullParameter(values, "value");
            return putString(key, AppUtils.joinStrings(values, "::"));
        }

        /**
         * Removals are applied at commit before staged puts, so remove(k) followed by putString(k,
         * v) on one editor still leaves k set to v.
         */
        public final Editor remove(String key) {
            Preconditions4.checkNotNullParameter(key, "key");
            BaseProperties.access$getLock$p(BaseProperties.this).writeLock().lock();
            try {
                if (this.keysToRemove == null) {
                    this.keysToRemove = new HashSet<String>();
                }
                Set<String> set = this.keysToRemove;
                if (set != null) {
                    set.add(key);
                }
            } finally {
                BaseProperties.access$getLock$p(BaseProperties.this).writeLock().unlock();
            }
            return this;
        }

        /**
         * Holds the write lock for the whole update and file write. The order is the clear or the
         * removals first, then the puts, and then the entire Properties is written over the file.
         * A write failure is only logged, and the in-memory changes stay applied.
         */
        public void commit() {
            BaseProperties.access$getLock$p(BaseProperties.this).writeLock().lock();
            try {
                Properties target = BaseProperties.access$getProperties$p(BaseProperties.this);
                if (this.clearAll) {
                    target.clear();
                } else {
                    Set<String> removed = this.keysToRemove;
                    if (removed != null) {
                        for (String key : removed) {
                            target.remove(key);
                        }
                    }
                }
                Set<Map.Entry<String, String>> set = this.entries;
                if (set != null) {
                    for (Map.Entry<String, String> entry : set) {
                        // A null value staged by putString(key, null) or putLongSet(key, null)
                        // deletes the key.
                        if (entry.getValue() == null) {
                            target.remove(entry.getKey());
                        } else {
                            target.setProperty(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // This is the same path loadAsync reads when this editor's cache matches the outer
                // instance's cache.
                File file = new File(MelriRiaApplication.getInstance().getNoBackupFilesDir(), this.cache.getFileName());
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    target.store(stream, "storeProperties:" + System.currentTimeMillis());
                } catch (IOException e) {
                    Logger4.error(BaseProperties.access$getLogTag$cp(), "Handled - storeProperties:" + e, e);
                } finally {
                    StreamUtils.closeOutputQuietly(stream);
                }
            } finally {
                BaseProperties.access$getLock$p(BaseProperties.this).writeLock().unlock();
            }
        }

        /**
         * Only sets the flag, and the clear happens at commit before the staged puts, so values
         * put on the same editor survive it.
         */
        public final Editor clear() {
            this.clearAll = true;
            return this;
        }

        /**
         * Queues commit on the shared single-thread executor and returns at once. Any getString
         * submitted afterwards runs after this commit and sees its result.
         */
        public void apply() {
            final Editor self = this;
            executor.execute(() -> BaseProperties.Editor.apply$lambda$0(self));
        }
    }

    /**
     * Runs on the executor under the read lock. A null default uses the one-argument lookup, so a
     * missing key yields null.
     */
    public static final String readProperty(BaseProperties this$0, String defaultValue, String key) {
        Preconditions4.checkNotNullParameter(this$0, "this$0");
        Preconditions4.checkNotNullParameter(key, "$key");
        this$0.lock.readLock().lock();
        try {
            return defaultValue == null ? this$0.properties.getProperty(key) : this$0.properties.getProperty(key, defaultValue);
        } finally {
            this$0.lock.readLock().unlock();
        }
    }

    /**
     * Passes mask 2, which gives a null default, so a missing key returns null.
     */
    public final String getString(String key) {
        Preconditions4.checkNotNullParameter(key, "key");
        return getString$default(this, key, null, 2, null);
    }

    /**
     * This is a Kotlin default-argument bridge. Bit 2 of mask marks defaultValue as omitted and
     * replaces it with false, and a non-null marker always throws.
     */
    public static boolean getBoolean$default(BaseProperties instance, String key, boolean defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBoolean");
        }
        if ((mask & 2) != 0) {
            defaultValue = false;
        }
        return instance.getBoolean(key, defaultValue);
    }

    /**
     * Follows the same bridge pattern, with 0 as the omitted default.
     */
    public static int getInt$default(BaseProperties instance, String key, int defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getInt");
        }
        if ((mask & 2) != 0) {
            defaultValue = 0;
        }
        return instance.getInt(key, defaultValue);
    }

    /**
     * Follows the same bridge pattern, with 0L as the omitted default.
     */
    public static long getLong$default(BaseProperties instance, String key, long defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getLong");
        }
        if ((mask & 2) != 0) {
            defaultValue = 0L;
        }
        return instance.getLong(key, defaultValue);
    }

    /**
     * Follows the same bridge pattern, with null as the omitted default.
     */
    public static String getString$default(BaseProperties instance, String key, String defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getString");
        }
        if ((mask & 2) != 0) {
            defaultValue = null;
        }
        return instance.getString(key, defaultValue);
    }

    /**
     * Follows the same bridge pattern, with a null set as the omitted default.
     */
    public static Set getStringSet$default(BaseProperties instance, String key, Set defaultValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getStringSet");
        }
        if ((mask & 2) != 0) {
            defaultValue = null;
        }
        return instance.getStringSet(key, defaultValue);
    }

    /**
     * Queues the file load on the same executor as reads, so reads submitted later see the loaded
     * values.
     */
    public final void loadAsync() {
        final BaseProperties self = this;
        executor.execute(() -> BaseProperties.loadAsync$lambda$5(self));
    }

    /**
     * Properties.load adds to the current contents rather than replacing them, so a second load
     * merges with the values in memory. A missing or unreadable file leaves the store as it was,
     * and a read error is logged and not rethrown.
     */
    public static final void loadAsync$lambda$5(BaseProperties this$0) {
        Preconditions4.checkNotNullParameter(this$0, "this$0");
        this$0.lock.writeLock().lock();
        try {
            File file = new File(MelriRiaApplication.getInstance().getNoBackupFilesDir(), this$0.cache.getFileName());
            if (file.exists() && file.canRead()) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    this$0.properties.load(stream);
                } catch (IOException e) {
                    Logger4.error(logTag, "Handled - loadProperties:" + e, e);
                } finally {
                    StreamUtils.closeQuietly(stream);
                }
            }
        } finally {
            this$0.lock.writeLock().unlock();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
