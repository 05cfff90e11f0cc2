/*
 * Receives a DownloadInfo at each stage of a download: pending, progress, paused, error and
 * completed.
 */
package cn.pelderix.meetoftuhao.module.agoracall.download;

public interface DownloadListener {
	void onPending(DownloadInfo info);

	void onProgress(DownloadInfo info);

	void onPaused(DownloadInfo info);

	void onError(DownloadInfo info);

	void onCompleted(DownloadInfo info);
}
