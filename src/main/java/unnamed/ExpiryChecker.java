/*
 * Process-wide helper that judges token expiry against an injected clock and offers small string
 * checks.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class ExpiryChecker {
	public final TimeSource clock;

	public static ExpiryChecker getDefault() {
		return getInstance(TimeSources.system());
	}

	public static ExpiryChecker getInstance(final TimeSource timeSource) {
		// The first call fixes the clock; later calls return that instance and ignore the
		// timeSource argument.
		if (instance == null) {
			instance = new ExpiryChecker(timeSource);
		}

		return instance;
	}

	public static boolean containsColon(final String value) {
		return value.contains(":");
	}

	public boolean isExpired(final AuthToken token) {
		if (TextUtils.isEmpty(token.getToken()))
			return true;
		else
			return (token.getIssuedAt() + token.getExpiresIn() < currentTimeSeconds() + ONE_HOUR_SECONDS);
	}

	public long randomJitter() {
		// Returns 0 to 999 inclusive, because Math.random stays below 1.0.
		return (long) (Math.random() * 1000.0D);
	}

	public static boolean matchesKeyPattern(String value) {
		return KEY_PATTERN.matcher(value).matches();
	}

	public long currentTimeSeconds() {
		return TimeUnit.MILLISECONDS.toSeconds(this.currentTimeMillis());
	}

	public long currentTimeMillis() {
		return this.clock.currentTimeMillis();
	}

	public ExpiryChecker(TimeSource clock) {
		this.clock = clock;
	}

	public static ExpiryChecker instance;
	public static final long ONE_HOUR_SECONDS = TimeUnit.HOURS.toSeconds(1L);
	/**
	 * Matches exactly 39 characters: a leading 'A' followed by 38 word characters or hyphens,
	 * anchored at both ends.
	 */
	public static final Pattern KEY_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");
}
