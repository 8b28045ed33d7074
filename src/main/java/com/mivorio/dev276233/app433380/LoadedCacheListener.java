/*
 * Holds the loader receiver rather than the service and reaches the service through
 * receiver.service on each call; it adds nothing to the source and status passed in.
 */
package com.mivorio.dev276233.app433380;

/**
 * Passes state changes of a map that replaced the service's map after a load on as STATUS_CHANGE
 * broadcasts.
 */
final class LoadedCacheListener implements CacheListener {

	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiverIn) {
		this.receiver = receiverIn;
	}

	@Override
	public void onStatusChange(String source, CacheState status) {
		receiver.service.broadcastStatusChange(source, status);
	}
}
