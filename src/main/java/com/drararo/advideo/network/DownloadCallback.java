/*
 * Receives a connection together with the status code it just reported.
 */
package com.drararo.advideo.network;

public interface DownloadCallback {
	void onStatusChanged(AbstractConnection httpRequest, int status);
}
