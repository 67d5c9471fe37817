// Stand-in for the Dropbox Core SDK v1 class of this name: told how far an upload has got, at
// most once per progressInterval() milliseconds, and once at the end.
package com.dropbox.client2;

public abstract class ProgressListener {

	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
