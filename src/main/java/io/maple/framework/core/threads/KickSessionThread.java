package io.maple.framework.core.threads;

/**
 * Runnable whose run method does nothing, so executing it has no effect.
 */
public class KickSessionThread implements Runnable {
	@Override
	public void run() {
	}
}
