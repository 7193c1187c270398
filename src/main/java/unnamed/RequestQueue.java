/*
 * Runs HTTP requests through two priority queues. add records a request as in flight, gives it a
 * sequence number, and routes it to the cache queue or straight to the network queue. start runs
 * one CacheWorker and one NetworkWorker per pool slot over those queues, and they share the cache
 * and the result delivery. finish drops a request from the in-flight set. That set is guarded by
 * its own lock, so cancellations can walk it while other threads add or finish requests.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue
{
	public final AtomicInteger sequenceGenerator = new AtomicInteger();
	public final Set currentRequests = new HashSet();
	public final PriorityBlockingQueue cacheQueue = new PriorityBlockingQueue();
	public final PriorityBlockingQueue networkQueue = new PriorityBlockingQueue();
	public final List requestFinishedListeners = new ArrayList();
	public final List requestEventListeners = new ArrayList();
	public final RequestCache cache;
	public final ResponseParser network;
	public final NetworkWorker[] networkDispatchers;
	public final ResultDelivery responseDelivery;
	public CacheWorker cacheDispatcher;

	/**
	 * threadPoolSize sets how many network workers start creates. Workers are built only in start,
	 * so the array holds nulls until then.
	 */
	public RequestQueue(RequestCache cache, ResponseParser network, int threadPoolSize, ResultDelivery responseDelivery)
	{
		this.cache = cache;
		this.network = network;
		this.networkDispatchers = new NetworkWorker[threadPoolSize];
		this.responseDelivery = responseDelivery;
	}

	public RequestQueue(RequestCache cache, ResponseParser network, int threadPoolSize)
	{
		// By default, results are delivered through a Handler on the main looper, so they arrive
		// on the UI thread.
		this(cache, network, threadPoolSize, new HandlerResultDelivery(new Handler(Looper.getMainLooper())));
	}

	public RequestQueue(RequestCache cache, ResponseParser network)
	{
		this(cache, network, 4);
	}

	public HttpRequest add(HttpRequest request)
	{
		request.setRequestQueue(this);
		synchronized (this.currentRequests)
		{
			this.currentRequests.add(request);
		}
		// The request joins currentRequests before it is queued, so a cancel made right after add
		// can find it. Sequence numbers start at 1 and rise by one for each add.
		request.setSequence(this.getSequenceNumber());
		request.addMarker("add-to-queue");
		notifyListenersFinished(request, 0);
		this.enqueue(request);
		return request;
	}

	public void enqueue(HttpRequest request)
	{
		// Requests that opt out of caching bypass the cache worker; cacheable ones wait in the
		// cache queue that the cache worker drains.
		if (!request.shouldCache())
		{
			this.addToNetworkQueue(request);
		}
		else
		{
			this.cacheQueue.add(request);
		}
	}

	public void cancelMatching(final RequestFilter requestFilter)
	{
		synchronized (this.currentRequests)
		{
			// cancel is called while the set's lock is held. Requests stay in the set until finish
			// removes them.
			for (HttpRequest request : (Set<HttpRequest>)this.currentRequests)
			{
				if (requestFilter.apply(request))
				{
					request.cancel();
				}
			}
		}
	}

	public void cancelAll(final Object obj)
	{
		if (obj == null)
		{
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		cancelMatching(new RequestFilter()
		{
			@Override
			public boolean apply(HttpRequest request)
			{
				// Tags match by identity, not equals, so two equal but distinct tag objects count
				// as different.
				return request.getTag() == obj;
			}
		});
	}

	public void finish(HttpRequest request)
	{
		synchronized (this.currentRequests)
		{
			this.currentRequests.remove(request);
		}
		synchronized (this.requestFinishedListeners)
		{
			for (Object next : this.requestFinishedListeners)
			{
				// no listener type is kept, so any registered entry fails here
				NullGuard.requireNull(next);
				throw null;
			}
		}
		notifyListenersFinished(request, 5);
	}

	public void notifyListenersFinished(HttpRequest request, int eventType)
	{
		synchronized (this.requestEventListeners)
		{
			for (Object obj : this.requestEventListeners)
			{
				// no listener type is kept, so any registered entry fails here
				NullGuard.requireNull(obj);
				throw null;
			}
		}
	}

	public int getSequenceNumber()
	{
		return this.sequenceGenerator.incrementAndGet();
	}

	public RequestCache getCache()
	{
		return this.cache;
	}

	public void addToNetworkQueue(HttpRequest request)
	{
		this.networkQueue.add(request);
	}

	public void start()
	{
		// Stopping first makes a repeated start shut down the earlier workers before it replaces
		// them.
		stop();
		CacheWorker cacheDispatcher = new CacheWorker(this.cacheQueue, this.networkQueue, this.cache, this.responseDelivery);
		this.cacheDispatcher = cacheDispatcher;
		cacheDispatcher.start();
		for (int i = 0; i < this.networkDispatchers.length; i++)
		{
			NetworkWorker networkDispatcher = new NetworkWorker(this.networkQueue, this.network, this.cache, this.responseDelivery);
			this.networkDispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	public void stop()
	{
		CacheWorker cacheDispatcher = this.cacheDispatcher;
		if (cacheDispatcher != null)
		{
			cacheDispatcher.shutdown();
		}
		for (NetworkWorker networkDispatcher : this.networkDispatchers)
		{
			if (networkDispatcher != null)
			{
				networkDispatcher.shutdown();
			}
		}
	}

	public interface RequestFilter
	{
		boolean apply(HttpRequest request);
	}

}
