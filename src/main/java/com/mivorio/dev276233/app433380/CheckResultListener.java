/*
 * Holds the service, the source key and the file path, so the deletion outcome is applied later to
 * the right entry.
 */
package com.mivorio.dev276233.app433380;

/**
 * Finishes removeFromCache once FileCheckTask has deleted the file: the entry is unflagged and
 * marked READY and DELETED is broadcast, or ERROR when the file could not be deleted.
 */
final class CheckResultListener {

	final AudioCacheService service;
	final String source;
	final String path;

	CheckResultListener(AudioCacheService serviceIn, String sourceIn, String pathIn) {
		this.service = serviceIn;
		this.source = sourceIn;
		this.path = pathIn;
	}

	void onResult(boolean deleted) {
		if (deleted) {
			service.setItemFlag(source, false);
			service.setStatus(source, CacheState.READY);
			service.broadcastDeleted(source, path);
		} else {
			// On failure the entry keeps its flag and state, and only the error message is
			// broadcast.
			service.broadcastErrorMessage(source, service.getString(R.string.unable_to_delete_file));
		}
	}
}
