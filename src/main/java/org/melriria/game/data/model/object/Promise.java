/*
 * Runs a Source on a shared thread pool as soon as a Promise is built, and keeps its outcome on
 * the promise's PromiseTask. generate either returns a value, calls failure to record an error, or
 * calls chain to hand off to another promise, whose outcome the task then adopts. Failures are
 * stored rather than thrown, so callers block with get or getUninterruptibly and read getError
 * separately. then builds a new promise that waits on this one and feeds the value or error into a
 * Transform.
 */
package org.melriria.game.data.model.object;

import android.app.Activity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AppUtils;
import unnamed.Logger4;

public class Promise<V> {
	
	/**
	 * Thrown by failure(); the task unwraps it and stores the carried exception as the promise's
	 * error.
	 */
	public static class PromiseFailure extends RuntimeException{
		
		public Exception exception;
		
		public PromiseFailure(Exception e) {
			this.exception = e;
		}
	}
	
	public static class PromiseDeferred extends RuntimeException{
		
		public Promise<?> promise;
		
		public <V3> PromiseDeferred(Promise<V3> promise3) {
			this.promise = promise3;
		}
	}

	/**
	 * The default onSuccess passes the value through with an unchecked cast, and onError rethrows
	 * via failure, so a Transform that overrides neither forwards both outcomes unchanged.
	 */
	public static class Transform<X, Y> {
		
		public Y onSuccess(X x) {
			return (Y)x;
		}
		
		public Y onError(Exception e) {
			return this.failure(e);
		}
		
		public final Y success(Y result) {
			return result;
		}
		
		public final Y failure(Exception e) {
			throw new PromiseFailure(e);
		}
		
		public final Y chain(Promise<Y> p) {
			throw new PromiseDeferred(p);
		}
	}
	
	public static class Action<X> {
		
		public void onSuccess(X result) {
		}
		
		public void onError(Exception e) {
		}
		
		public Transform<X, X> toTransform() {
			return new Transform<X, X>() {
				
				@Override
				public X onSuccess(X x) {
					Action.this.onSuccess(x);
					return this.success(x);
				}
				
				@Override
				public X onError(Exception e) {
					Action.this.onError(e);
					return this.failure(e);
				}
			};
		}
	}
	
	public static abstract class Source<X> {
		
		public abstract X generate();
		
		public void cancel() {
		}
		
		public final X success(X result) {
			return result;
		}
		
		public final X failure(Exception e) {
			throw new PromiseFailure(e);
		}
		
		public final X chain(Promise<X> p) {
			throw new PromiseDeferred(p);
		}
	}
	
	/**
	 * Keeps the future from generateFuture so cancel can interrupt it. An interrupted wait yields
	 * null with no error; an Error cause is rethrown wrapped in an Error, and any other cause
	 * becomes the promise's error.
	 */
	public static abstract class FutureSource<X> extends Source<X> {
		
		private Future<X> future;
		
		public abstract Future<X> generateFuture();
		
		@Override
		public final X generate() {
			this.future = this.generateFuture();
			try {
				return this.future.get();
			} catch (InterruptedException e) {
				return null;
			} catch (ExecutionException e) {
				if (e.getCause() != null && e.getCause() instanceof java.lang.Error) {
					throw new java.lang.Error(e);
				} else {
					return this.failure((Exception)e.getCause());
				}
			}
		}
		
		@Override
		public final void cancel() {
			if (this.future != null) {
				this.future.cancel(true);
			}
		}
	}
	
	public class PromiseTask implements Callable<V> {
		
		public Exception error;
		
		public boolean finished;
		
		public V result;
		
		public Future<V> future;
		
		public Promise<V> next;
		
		private boolean running = true;
		
		/**
		 * Each setter clears the other two slots, so at most one of result, error and next holds a
		 * value after any of them runs.
		 */
		private void setError(Exception error) {
			this.error = error;
			this.next = null;
			this.result = null;
		}
		
		private void setFinished() {
			this.finished = true;
		}
		
		private void setNext(Promise<V> next) {
			this.next = next;
			this.error = null;
			this.result = null;
		}
		
		private void setResult(V result) {
			this.result = result;
			this.error = null;
			this.next = null;
		}
		
		@Override
		public V call() {
			try {
				this.setResult((V) getSource(Promise.this).generate());
			} catch (Promise.PromiseDeferred deferred) {
				this.setNext((Promise<V>) deferred.promise);
			} catch (Promise.PromiseFailure failure) {
				this.setError(failure.exception);
			} catch (Exception error) {
				this.setError(error);
			}
			// Follows a chain: it waits for the handed-off promise, whose own task has already
			// followed any further chain, then copies that promise's error or value. The loop
			// stops once next is cleared or cancel sets running to false.
			while ((this.next != null) && this.running) {
				try {
					Promise<V> current = this.next;
					V value = current.getUninterruptibly();
					if (current.getError() != null) {
						this.setError(current.getError());
					} else {
						this.setResult(value);
					}
				} catch (Promise.PromiseDeferred deferred) {
					this.setNext((Promise<V>) deferred.promise);
				} catch (Promise.PromiseFailure failure) {
					this.setError(failure.exception);
				} catch (Exception error) {
					this.setError(error);
				}
			}
			this.setFinished();
			return this.result;
		}
		
		public void cancel() {
			this.running = false;
			if (this.next != null) {
				this.next.cancel();
			}
		}
	}
	
	/**
	 * Cached pool: every pending promise holds a thread while it blocks, including each then-stage
	 * waiting on its parent, so a chain uses one thread per stage.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	
	private static final String TAG = AppUtils.getClassName(Promise.class);
	
	private final Promise<V>.PromiseTask task;
	
	private final Source<V> source;
	
	public static <U> Promise<U> fromSource(Source<U> source) {
		return new Promise<U>(source);
	}
	
	public static <U> Promise<U> fromFuture(Future<U> future) {
		return new Promise<U>(future);
	}
	
	public static Source getSource(Promise p) {
		return p.source;
	}
	
	public Promise(Future<V> future) {
		this(new Source<V>() {
			
			@Override
			public void cancel() {
				future.cancel(true);
			}
			
			@Override
			public V generate() {
				V result = null;
				try {
					try {
						result = future.get();
					} catch (InterruptedException e) {
					} catch (ExecutionException e) {
						if (e.getCause() != null && e.getCause() instanceof java.lang.Error) {
							throw new java.lang.Error(e);
						} else {
							return this.failure((Exception)e.getCause());
						}
					}
					return result;
				} catch (Exception e) {
					return this.failure(e);
				}
			}
		});
	}
	
	public Promise(Source<V> source) {
		this.source = source;
		this.task = new PromiseTask();
		this.start();
	}
	
	public void cancel() {
		this.source.cancel();
		if (this.task != null) {
			this.task.cancel();
			if (this.task.future != null) {
				this.task.future.cancel(true);
			}
		}
	}
	
	/**
	 * Returns null if the task was never submitted, or if an ExecutionException carries a
	 * non-Error cause; failures from the source are read through getError, not thrown.
	 */
	public V get() throws InterruptedException {
		V result = null;
		try {
			if (this.task.future != null) {
				result = this.task.future.get();
			}
		} catch (ExecutionException e) {
			if (e.getCause() instanceof java.lang.Error) {
				throw new java.lang.Error(e);
			}
		}
		return result;
	}
	
	public Exception getError() {
		return this.task.error;
	}
	
	/**
	 * Reads the task fields without waiting, so it returns null until the task has stored a
	 * result.
	 */
	public V getResult() {
		return this.task.result;
	}
	
	/**
	 * Swallows interrupts and retries, so it returns only once the task completes.
	 */
	public V getUninterruptibly() {
		while (true) {
			V result = null;
			try {
				result = this.get();
				return result;
			} catch (InterruptedException i) {
			}
		}
	}
	
	public synchronized void start() {
		// A finished task is not resubmitted; if the pool rejects the task, future stays null and
		// get returns null.
		if (this.task != null && !this.task.finished) {
			try {
				this.task.future = POOL.submit(this.task);
			} catch (RejectedExecutionException e) {
				Logger4.logError(TAG, "Rejected execution of promise task.", e);
			}
		}
	}
	
	/**
	 * The new promise blocks on this one. An upstream failure is passed to onError.
	 */
	public <W> Promise<W> then(final Transform<V, W> transform) {
		final Promise<V> self = this;
		return new Promise<W>(new Source<W>() {
			
			@Override
			public W generate() {
				V x = null;
				try {
					x = self.getUninterruptibly();
				} catch (Exception e) {
					return transform.onError(e);
				}
				// Example: if p fails with e, then p.then(a).then(b) calls a.onError(e). A default
				// onError rethrows e as a failure, so the middle promise fails with e and
				// b.onError(e) runs.
				if (self.getError() != null) {
					return transform.onError(self.getError());
				}
				return transform.onSuccess(x);
			}
		});
	}
	
	/**
	 * Posts callbacks with runOnUiThread; a null activity drops them, and the promise built by
	 * then is not returned.
	 */
	public void thenOnUiThread(final Activity activity, final Action<V> action) {
		this.then(new Action<V>() {
			
			@Override
			public void onSuccess(final V result) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							action.onSuccess(result);
						}
					});
				}
			}
			
			@Override
			public void onError(final Exception ex) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							action.onError(ex);
						}
					});
				}
			}
		});
	}
	
	public Promise<V> then(Action<V> action) {
		// toTransform runs the action's callbacks and passes the value or error on unchanged.
		return this.then(action.toTransform());
	}
}
