package com.pritavel.mpt5lib;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock used as "while(!zamek.LzePouzit()); try {...} finally {zamek.lock.unlock();}".
 */
public abstract class Zamek {
	final ReentrantLock lock = new ReentrantLock();

	/** Takes the lock without waiting; true when it is now held by the caller. */
	boolean LzePouzit() {
		return lock.tryLock();
	}

	abstract void DoCode1();
	abstract boolean DoCode2();
	abstract boolean DoCode3();
	abstract boolean DoCode4();
}
