package cn.pelderix.meetoftuhao.module.agoracall.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.util.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadHelper {
	private static final String logTag = StringDecoder.decode("");
	private static final Uri downloadsUri = Uri.parse(StringDecoder.decode(""));

	private DownloadManager downloadManager;
	private DownloadObserver observer;
	private Map<Long, List<DownloadListener>> listeners = new ConcurrentHashMap<Long, List<DownloadListener>>();
	private Map<String, Long> urlToId = new ConcurrentHashMap<String, Long>();
	private Map<Long, DownloadInfo> taskInfos = new ConcurrentHashMap<Long, DownloadInfo>();
	private int idColumnIndex = -1;
	private int bytesColumnIndex;
	private int statusColumnIndex;
	private int localUriColumnIndex;
	private int uriColumnIndex;
	private int reasonColumnIndex;

	public void init(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(StringDecoder.decode(""));
		observer = new DownloadObserver(null);
		context.getContentResolver().registerContentObserver(downloadsUri, true, observer);
	}

	public void release(Context context) {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	public long start(DownloadInfo info, DownloadListener listener) {
		long ret = -1;

		if (downloadManager == null) {
			Logger.debug(logTag, StringDecoder.decode(""));
			return ret;
		}
		if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.localPath)) {
			Logger.debug(logTag, StringDecoder.decode(""));
			return ret;
		}

		// A download of this url is still under way: reuse its id
		if (isDownloading(info.url) && !info.forceRestart) {
			Logger.debug(logTag, StringDecoder.decode(""));
			ret = urlToId.get(info.url);
			return ret;
		}

		FileUtils.ensureParentDir(info.localPath);
		if (FileUtils.fileExists(info.localPath)) {
			FileUtils.deleteFile(info.localPath);
		}

		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
			request.setDestinationUri(Uri.fromFile(new File(info.localPath)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setNotificationVisibility(info.notificationVisibility);
			} else {
				request.setShowRunningNotification(false);
			}
			ret = downloadManager.enqueue(request);
			putUrlId(info.url, ret);
			putInfo(ret, info);
			addListener(ret, listener);
		} catch (IllegalArgumentException e) {
			Logger.debug(logTag, e.getMessage());
		} catch (SecurityException e) {
			Logger.debug(logTag, e.getMessage());
		} catch (Exception e) {
			Logger.debug(logTag, e.getMessage());
		}

		return ret;
	}

	public DownloadInfo queryInfo(long id) {
		DownloadInfo result = null;

		if (downloadManager == null) {
			Logger.warn(logTag, StringDecoder.decode(""));
			return result;
		}

		result = taskInfos.containsKey(id) ? taskInfos.get(id) : new DownloadInfo();
		result.id = id;

		Cursor cursor = null;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		try {
			cursor = downloadManager.query(query);
			cacheColumnIndices(cursor);
			if (cursor == null || !cursor.moveToFirst()) {
				return result;
			}

			result.progressBytes = cursor.getInt(idColumnIndex);
			result.totalBytes = cursor.getInt(bytesColumnIndex);
			result.status = cursor.getInt(statusColumnIndex);
			result.localPath = cursor.getString(localUriColumnIndex);
			result.url = cursor.getString(uriColumnIndex);

			if (result.status == DownloadManager.STATUS_FAILED || result.status == DownloadManager.STATUS_PAUSED) {
				result.reason = cursor.getString(reasonColumnIndex);
			} else {
				result.reason = "";
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public void addListener(Long downloadId, DownloadListener listener) {
		if (!listeners.containsKey(downloadId)) {
			listeners.put(downloadId, new LinkedList<DownloadListener>());
		}

		listeners.get(downloadId).add(listener);
	}

	public void removeListeners(Long downloadId) {
		if (listeners.containsKey(downloadId)) {
			listeners.remove(downloadId);
		}
	}

	public void putUrlId(String url, Long id) {
		urlToId.put(url, id);
	}

	public void removeUrl(String url) {
		if (urlToId.containsKey(url)) {
			urlToId.remove(url);
		}
	}

	public void putInfo(Long id, DownloadInfo info) {
		taskInfos.put(id, info);
	}

	public void removeInfo(long id) {
		if (taskInfos.containsKey(id)) {
			taskInfos.remove(id);
		}
	}

	public boolean isDownloading(String url) {
		boolean isDownloading = false;

		if (!urlToId.containsKey(url)) {
			return isDownloading;
		}

		Long id = urlToId.get(url);
		if (id == null) {
			return isDownloading;
		}

		DownloadInfo info = queryInfo(id);
		if (info == null) {
			return isDownloading;
		}

		// Finished downloads, successful or not, are forgotten
		if (info.status == DownloadManager.STATUS_FAILED || info.status == DownloadManager.STATUS_SUCCESSFUL) {
			removeListeners(id);
			removeUrl(url);
			removeInfo(id);
			return isDownloading;
		}

		// true while the download is still under way: waiting, running or paused
		isDownloading = info.status == DownloadManager.STATUS_PENDING || info.status == DownloadManager.STATUS_RUNNING
				|| info.status == DownloadManager.STATUS_PAUSED;
		return isDownloading;
	}

	private void cacheColumnIndices(Cursor cursor) {
		if (idColumnIndex == -1) {
			idColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
			bytesColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
			statusColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
			localUriColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
			uriColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
			reasonColumnIndex = cursor.getColumnIndex(StringDecoder.decode(""));
		}
	}

	private void dispatch(long downloadId) {
		DownloadInfo info = queryInfo(downloadId);
		if (info == null) {
			return;
		}

		boolean remove = false;

		if (listeners.containsKey(info.id)) {
			List<DownloadListener> list = listeners.get(info.id);
			if (list != null) {
				for (DownloadListener listener : list) {
					if (listener == null) {
						continue;
					}
					switch (info.status) {
					case DownloadManager.STATUS_PENDING:
						listener.onPending(info);
						break;
					case DownloadManager.STATUS_RUNNING:
						listener.onProgress(info);
						break;
					case DownloadManager.STATUS_PAUSED:
						listener.onPaused(info);
						break;
					case DownloadManager.STATUS_FAILED:
						listener.onError(info);
						remove = true;
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						listener.onCompleted(info);
						remove = true;
						break;
					}
				}

				if (remove) {
					removeListeners(info.id);
					removeUrl(info.url);
					removeInfo(downloadId);
				}
			}
		}
	}

	class DownloadObserver extends ContentObserver {
		public DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			String uriString = uri.toString();
			if (uriString == null || uriString.length() <= downloadsUri.toString().length()) {
				return;
			}

			// The last path segment is the download id
			int lastSlash = uriString.lastIndexOf(File.separator);
			String idString = uriString.substring(lastSlash + 1);
			if (!TextUtils.isEmpty(idString)) {
				try {
					long downloadId = Long.parseLong(idString);
					dispatch(downloadId);
				} catch (NumberFormatException e) {
					Logger.debug(StringDecoder.decode(""), e.getMessage());
				}
			}
		}
	};
}
