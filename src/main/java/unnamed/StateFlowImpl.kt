package unnamed

internal class StateFlowImpl(
	initialState: Any
) : AbstractSharedFlow<StateFlowSlot>(), MutableStateFlow<Any?>, CancellableFlow<Any?> {

	// Update sequence number, odd while collectors are being notified
	private var slotCount = 0

	@Volatile
	private var _state: Any? = initialState

	public override var value: Any?
		get() = NULL.unbox(_state)
		set(value) {
			// Null is stored as the NULL marker, so a null expectedState can mean an unconditional
			// update.
			updateState(null, value ?: NULL)
		}

	override suspend fun collect(collector: FlowCollector<Any?>) {
		val slot = allocateSlot()
		try {
			var lastState: Any? = null
			val job = coroutineContext[Job]
			while (true) {
				val newState = _state
				// always check for cancellation
				job?.ensureActive()
				// Conflate value emissions using equality
				if (lastState == null || lastState != newState) {
					collector.emit(NULL.unbox(newState))
					lastState = newState
				}
				if (!slot.takePending()) {
					slot.awaitPending()
				}
			}
		} finally {
			freeSlot(slot) // do not leave the slot we've allocated
		}
	}

	override suspend fun emit(value: Any?) {
		this.value = value
	}
	
	/**
	 * Updates state to the given [newState] if the current value is equal to [expectedState],
	 * or unconditionally when [expectedState] is null.
	 */
	public fun updateState(expectedState: Any?, newState: Any?): Boolean {
		var curSlots: Array<StateFlowSlot?>? = slots // benign race, we will not use it
		var curSequence = 0
		synchronized(this) {
			val oldState = _state
			if (expectedState != null && oldState != expectedState) return false // CAS support
			if (oldState == newState) return true // Don't do anything if value is not changing, but CAS -> true
			_state = newState
			curSequence = slotCount
			if (curSequence and 1 != 0) {
				// An update is already notifying the collectors; it will pick up this value
				slotCount = curSequence + 2
				return true
			}
			curSequence++
			slotCount = curSequence
			curSlots = slots // read current reference to collectors under lock
		}
		/*
		 * Notify collectors, then increment the sequence again
		 * to mark the end of the update
		 */
		while (true) {
			// Collectors are marked pending outside the lock.
			curSlots?.forEach { it?.makePending() }
			synchronized(this) {
				if (slotCount == curSequence) {
					slotCount = curSequence + 1
					return true
				}
				curSequence = slotCount
				curSlots = slots // read new reference to collectors under lock
			}
		}
	}
	
	override fun createSlot() = StateFlowSlot()
	
	override fun createSlotArray(size: Int) = arrayOfNulls<StateFlowSlot>(size)
}
