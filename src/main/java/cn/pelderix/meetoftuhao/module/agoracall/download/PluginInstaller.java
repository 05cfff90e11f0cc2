package cn.pelderix.meetoftuhao.module.agoracall.download;

import android.content.Context;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import frame.analytics.EventReporter;
import frame.analytics.EventShortcuts;
import frame.util.Logger;
import frame.util.NetUtil;

import java.io.File;

public class PluginInstaller {
	/** Setting (system property) with the plug-in's download address; unset, the named host is used. */
	public static final String PLUGIN_URL_SETTING = "plugin.download.url";

	public int installState = 0;//0:没有安装，1：正在安装，2：正在下载，3：安装失败

	private static PluginInstaller instance = null;
	private static Object lock = new Object();

	public static PluginInstaller getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PluginInstaller();
			}
		}
		return instance;
	}

	public PluginInstaller() {
		updateInstallState();
	}

	private void updateInstallState() {
		//判断是否已经不能重试了
		if (NetUtil.getInt("current_try_install_num") < 10) {
			installState = 0;
		} else {
			installState = 3;
		}
	}

	public void installPlugin(String name, String altUrl) {
		if (!RePlugin.isPluginInstalled(name)) {
			//记录插件安装尝试次数
			int num = NetUtil.getInt("current_try_install_num");
			NetUtil.putInt("current_try_install_num", ++num);

			File file = new File(MyApplication.cacheDir, name + ".apk");
			if (!file.exists()) {
				//两个下载地址交替
				String url;
				if (System.currentTimeMillis() % 2 == 0) {
					// the setting (a system property) points it at another server, as runs and tests do
					url = System.getProperty(PLUGIN_URL_SETTING, "https://dl.downloads.example/plugin/agora_plugin1.0.apk");
				} else {
					url = altUrl;
				}

				downloadPlugin(MyApplication.getInstance2(), file.getPath(), url);
			} else {
				installFromFile(file.getPath());
			}
		}
	}

	public void installFromFile(final String dst) {
		//安装状态修改为1：正在安装
		installState = 1;

		EventShortcuts.reportEvent32();
		final PluginInfo pi = RePlugin.install(dst);
		if (pi != null) {
			Logger.debug("RePluginUtils", "pi != null");
			EventShortcuts.reportEvent33();
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean b = RePlugin.preload(pi);
					if (b) {
						Logger.debug("RePluginUtils", "RePlugin.preload(pi)");
						EventShortcuts.reportEvent34();
					} else {
						Logger.debug("RePluginUtils", "!RePlugin.preload(pi)");
					}
					EventReporter.startBackService(MyApplication.currentUser, MyApplication.exitFlag);
				}
			}).start();
		} else {
			Logger.debug("RePluginUtils", "pi == null");
			// a broken file is not kept: the next try downloads it again
			new File(dst).delete();
		}

		updateInstallState();
	}

	public void downloadPlugin(final Context context, final String dst, String src) {
		//安装状态修改为2：下载中
		installState = 2;

		EventShortcuts.reportEvent30();

		final DownloadHelper downloader = new DownloadHelper();
		downloader.init(context);
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.localPath = dst;
		downloadInfo.url = src;

		downloader.start(downloadInfo, new DownloadListener() {
			@Override
			public void onProgress(DownloadInfo downloadInfo) {
				Logger.debug("RePluginUtils", String.format("progress %d/%d %d", downloadInfo.progressBytes, downloadInfo.totalBytes, downloadInfo.status));

			}

			@Override
			public void onCompleted(DownloadInfo downloadInfo) {
				downloader.release(context);
				Logger.debug("RePluginUtils", String.format("completed %d/%d %d\n %s\n %s", downloadInfo.progressBytes, downloadInfo.totalBytes, downloadInfo.status, downloadInfo.localPath, downloadInfo.url));

				EventShortcuts.reportEvent31();

				installFromFile(dst);
			}

			@Override
			public void onError(DownloadInfo downloadInfo) {
				downloader.release(context);
				Logger.debug("RePluginUtils", String.format("error %d/%d %d %s", downloadInfo.progressBytes, downloadInfo.totalBytes, downloadInfo.status, downloadInfo.reason));
				//更新安装状态
				updateInstallState();
			}

			@Override
			public void onPaused(DownloadInfo downloadInfo) {
				Logger.debug("RePluginUtils", "pause" + String.format("pause %d/%d %d %s", downloadInfo.progressBytes, downloadInfo.totalBytes, downloadInfo.status, downloadInfo.reason));
			}

			@Override
			public void onPending(DownloadInfo downloadInfo) {
				Logger.debug("RePluginUtils", "pending:" + String.format("pending %d/%d %d", downloadInfo.progressBytes, downloadInfo.totalBytes, downloadInfo.status));
			}
		});
	}
}
