/*
 * Keeps a duplicate-free list of callbacks, and postCall invokes each one while holding the list's
 * lock. While mFireEvent is set, add, remove and clear only queue their changes, which
 * processPendingLocked applies after the loop. Callbacks on the same thread can therefore change
 * the list without disturbing the running iteration, and other threads wait on the lock.
 */
package com.valvano.smartframe.innernet.client;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class CallbackList<C> implements Iterable<C> {
	
	private static final String TAG = "CallbackList";
	private static final boolean DEBUG = false;
	/**
	 * Marks a clear requested during dispatch; it overrides any queued additions and removals.
	 */
	private boolean mClear;
	
	private LinkedList<C> mList = new LinkedList<C>();
	private LinkedList<C> mPendingRemoved = new LinkedList<C>();
	private LinkedList<C> mPendingAdded = new LinkedList<C>();
	private boolean mFireEvent;

	public void add(C c) {
		synchronized(this) {
			if(mFireEvent) {
				if(!mPendingAdded.contains(c)) {
					mPendingAdded.add(c);
				}
			} else {
				if(!mList.contains(c)) {
					mList.add(c);
				}
				Log.e(TAG, "in CallbackList.add()," + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + mList.size());
			}
		}
	}

	public void remove(C c) {
		synchronized(this) {
			if(mFireEvent) {
				// Removals are queued without a duplicate check; removing an absent element later
				// does nothing.
				mPendingRemoved.add(c);
			} else {
				mList.remove(c);
				Log.e(TAG, "in CallbackList.remove()," + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + mList.size());
			}
		}
	}
	
	public void clear() {
		synchronized(this) {
			if(mFireEvent) {
				mClear = true;
			} else {
				mList.clear();
			}
		}
	}
	
	public int size() {
		synchronized(this) {
			return mList.size();
		}
	}
	
	@Override
	public Iterator<C> iterator() {
		return mList.iterator();
	}
	
	public void postCall(CallbackRunnable<C> runnable) {
		synchronized(this) {
			try {
				mFireEvent = true;
				for(C c : mList) {
					runnable.fireEvent(c);
				}
				// Runs only when every callback returned normally; if one throws, the queued
				// changes wait for the next postCall that completes.
				processPendingLocked();
			}finally {
				mFireEvent = false;					
			}
		}
	}

	private void processPendingLocked() {
		
		if(!mClear) {
			// Removals are applied before additions, so removing and re-adding C in one dispatch
			// keeps C, now at the end of the list.
			for(C c : mPendingRemoved) {
				mList.remove(c);
			}
			for(C c : mPendingAdded) {
				if(!mList.contains(c)) {
					mList.add(c);
				}
			}
		}else {
			mList.clear();
		}
		mClear = false;
		mPendingRemoved.clear();
		mPendingAdded.clear();
	}

	public interface CallbackRunnable<C> {
		public void fireEvent(C c);
	}
}
