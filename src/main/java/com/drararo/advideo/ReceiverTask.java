/*
 * Runnable that asks its VideoReceiver to resume the download task.
 */
package com.drararo.advideo;

class ReceiverTask implements Runnable {
ReceiverTask(VideoReceiver videoReceiver) {
	this.receiver=videoReceiver;
}
VideoReceiver receiver;
	@Override
	public void run() {
		receiver.resumeDownloadTask();
	}

}
