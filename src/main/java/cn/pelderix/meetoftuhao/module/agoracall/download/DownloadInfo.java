/*
 * Holds one download's id, URL, local path, byte progress, status and reason, as passed to
 * DownloadListener.
 */
package cn.pelderix.meetoftuhao.module.agoracall.download;

public class DownloadInfo {
	public long id;
	public String url;
	public String localPath;
	public boolean forceRestart;
	public int notificationVisibility;
	public int progressBytes;
	public int totalBytes;
	public int status;
	public String reason;
}
