package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An iterator which reads its whole source iterator at once, sorts the
 * results, and then provides them one at a time.
 *
 * @param <T> the element type
 */
public class SortedPrefetchIterator<T> extends AbstractPrefetchIterator<T> {
	private final Comparator<? super T> comparator;
	private final Iterator<T> source;

	private Iterator<T> sortedIterator;

	public SortedPrefetchIterator(final Iterator<T> sourceIterator,
								  final Comparator<? super T> comparator) {
		this.source = sourceIterator;
		this.comparator = comparator;
	}

	/**
	 * The first call drains the whole source into a list, so a source that never ends never
	 * yields. Collections.sort is stable, so equal elements keep their source order.
	 */
	@Override
	public void computeNext() {
		if(!initialized) {
			final List<T> sortedList = ListUtils.toList(source);
			Collections.sort(sortedList, comparator);
			sortedIterator = sortedList.iterator();
		}

		// nextAvailable set to false marks the end of iteration.
		if((nextAvailable = sortedIterator.hasNext())) {
			nextElement = sortedIterator.next();
		}
	}
}
