/*
 * Forwards each status callback, with its source key and new state unchanged, to the service it
 * was built with.
 */
package com.mivorio.dev276233.app433380;

/**
 * Passes state changes of the service's own map on as STATUS_CHANGE broadcasts.
 */
final class CacheEventListener implements CacheListener {

	final AudioCacheService service;

	CacheEventListener(AudioCacheService serviceIn) {
		this.service = serviceIn;
	}

	@Override
	public void onStatusChange(String source, CacheState status) {
		service.broadcastStatusChange(source, status);
	}
}
