/*
 * Represents one download: its source, target path, type, status and per-part progress, and it
 * drives the download's lifecycle. startDownload and restartDownload pick a target folder by file
 * type and launch a FirstDownloaderTask, whose pdts list holds the part tasks that stopping and
 * restarting cancel. setCompleted and setInterupted record per-part outcomes, and the updateView
 * methods forward the item to ApplicationModel. downloadedSizes and downloadedStatus are parallel
 * lists with one entry per part. Serialize420 and Deserialize420 store the item as a
 * '#_#'-separated record, and the older Deserialize methods read earlier layouts.
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class DownloadItem {

	public String url = "";
	public String fileName = "";
	public String sdCardPath = "";
	public String parentFolder;
	public FileTypes fileType = FileTypes.other;
	/**
	 * The item starts as awake, not initialized, so startDownload does nothing until something
	 * moves it to initialized.
	 */
	public DownloadStatus status = DownloadStatus.awake;
	public String progress = "";
	/**
	 * Zero means the length is unknown, and it makes both percentage getters return 0.
	 */
	public long fileSize = 0;
	public boolean downloadCompleted = false;
	public String fromPage = "";

	public boolean completed = false;
	public boolean paused = false;
	public String cookie = "";
	public String userAgent = "";
	public String auth = "";
	/**
	 * Set only by setStatus(finished) or read from a record; direct writes to status leave it
	 * untouched.
	 */
	public long finishTime;
	public long remainingTime = 0;

	/**
	 * Both lists share the same index per part. Sizes hold the amount received, which
	 * getTotalDownloadSize sums. Status holds 1 after setCompleted and 2 after setInterupted.
	 */
	public ArrayList<Long> downloadedSizes = new ArrayList<Long>();
	public ArrayList<Integer> downloadedStatus = new ArrayList<Integer>();

	public ApplicationModel aModel;
	/**
	 * Kept so that stopping and restarting can cancel this task and its part tasks.
	 */
	private FirstDownloaderTask firstDownloader;

	public DownloadItem(ApplicationModel _appModel) {
		aModel = _appModel;
	}

	public void setStatus(DownloadStatus value) {
		status = value;
		if (status == DownloadStatus.finished) {
			finishTime = System.currentTimeMillis();
		}
	}

	public DownloadStatus getStatus() {
		return status;
	}

	/**
	 * Returns 0 for an empty part list.
	 */
	public long getTotalDownloadSize() {
		long totalDownloadSize = 0;
		for (int i = 0; i < downloadedSizes.size(); i++) {
			totalDownloadSize += downloadedSizes.get(i);
		}
		return totalDownloadSize;
	}

	public String getProgress() {
		return progress;
	}

	/**
	 * Truncating integer math: with fileSize 2000 and parts at 500 and 300, it computes
	 * 800*100/2000 = 40.
	 */
	public int getProgressPercentage() {
		int rslt = 0;
		if ((fileSize > 0) & (getTotalDownloadSize() > 0)) {
			rslt = (int) ((getTotalDownloadSize() * 100) / fileSize);
		}
		return rslt;
	}

	/**
	 * Gives the share of the whole file covered by one part, not of the part itself: fileSize 1000
	 * with part 0 at 250 gives 25. part must be a valid index even when fileSize is 0, because the
	 * non-short-circuit & still does the list lookup.
	 */
	public int getProgressPart(int part) {
		int rslt = 0;
		if ((fileSize > 0) & (downloadedSizes.get(part) > 0)) {
			rslt = (int) ((downloadedSizes.get(part) * 100) / fileSize);
		}
		return rslt;
	}

	@SuppressLint("NewApi")
	public void startDownload() {
		// Only an initialized item starts; in any other state, including downloading, the call
		// does nothing.
		if (status == DownloadStatus.initialized) {
			// With mobile data disallowed, Wi-Fi must be connected or connecting. Otherwise a
			// toast is shown and the item stays initialized, so a later call can try again.
			if (!aModel.uPrefs.isMobileNetworkEnabled) {
				ConnectivityManager conMan = (ConnectivityManager) aModel.launcherContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
					status = DownloadStatus.initialized;
					Toast.makeText(aModel.launcherContext, aModel.launcherContext.getResources().getString(R.string.toast_opencellnetwork), Toast.LENGTH_LONG).show();
					return;
				}
			}
			status = DownloadStatus.downloading;
			paused = false;

			// The default is the Other folder, and zip and other map to it explicitly as well.
			parentFolder = aModel.uPrefs.downloadOtherFolder;
			if (fileType == FileTypes.apk) {
				parentFolder = aModel.uPrefs.downloadApkFolder;
			} else if (fileType == FileTypes.video) {
				parentFolder = aModel.uPrefs.downloadVideoFolder;
			} else if (fileType == FileTypes.music) {
				parentFolder = aModel.uPrefs.downloadMusicFolder;
			} else if (fileType == FileTypes.image) {
				parentFolder = aModel.uPrefs.downloadImageFolder;
			} else if (fileType == FileTypes.zip) {
				parentFolder = aModel.uPrefs.downloadOtherFolder;
			} else if (fileType == FileTypes.other) {
				parentFolder = aModel.uPrefs.downloadOtherFolder;
			}

			try {
				// Buffer size and part count are read at each start, so a changed preference
				// applies to the next launch, not to a running one.
				firstDownloader = new FirstDownloaderTask(this, aModel.uPrefs.bufferSize, aModel.uPrefs.parallelDownloadPart);
				// From Honeycomb on, plain AsyncTask.execute runs tasks one after another, so the
				// thread-pool executor lets several downloads run at the same time.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					firstDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				} else {
					firstDownloader.execute((String) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ApplicationModel.appendLog(e.getMessage());
				status = DownloadStatus.initialized;
			}
		}
	}

	@SuppressLint("NewApi")
	public void restartDownload() {
		// This only cancels tasks when the status is downloading; the check further down catches a
		// task left running in any other state.
		stopDownload();
		// The partial file is removed before the network check, so it is gone even if the restart
		// is then refused for lack of Wi-Fi.
		File f = new File(sdCardPath);
		if (f.exists()) {
			f.delete();
		}

		if (!aModel.uPrefs.isMobileNetworkEnabled) {
			ConnectivityManager conMan = (ConnectivityManager) aModel.launcherContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
				status = DownloadStatus.initialized;
				Toast.makeText(aModel.launcherContext, aModel.launcherContext.getResources().getString(R.string.toast_opencellnetwork), Toast.LENGTH_LONG).show();
				return;
			}
		}

		status = DownloadStatus.downloading;

		parentFolder = aModel.uPrefs.downloadOtherFolder;
		if (fileType == FileTypes.apk) {
			parentFolder = aModel.uPrefs.downloadApkFolder;
		} else if (fileType == FileTypes.video) {
			parentFolder = aModel.uPrefs.downloadVideoFolder;
		} else if (fileType == FileTypes.music) {
			parentFolder = aModel.uPrefs.downloadMusicFolder;
		} else if (fileType == FileTypes.image) {
			parentFolder = aModel.uPrefs.downloadImageFolder;
		} else if (fileType == FileTypes.zip) {
			parentFolder = aModel.uPrefs.downloadOtherFolder;
		} else if (fileType == FileTypes.other) {
			parentFolder = aModel.uPrefs.downloadOtherFolder;
		}

		try {
			completed = false;
			paused = false;

			// Any task that is still live, together with its parts, is cancelled here before it is
			// replaced.
			if (firstDownloader != null && !firstDownloader.isCancelled()) {
				if (firstDownloader.pdts != null && firstDownloader.pdts.size() > 0) {
					for (int i = 0; i < firstDownloader.pdts.size(); i++) {
						firstDownloader.pdts.get(i).cancel(true);
					}
				}
				firstDownloader.cancel(true);
			}
			// The part lists start empty for the new run, so getTotalDownloadSize reads 0 until
			// entries are added.
			downloadedSizes = new ArrayList<Long>();
			downloadedStatus = new ArrayList<Integer>();
			firstDownloader = new FirstDownloaderTask(this, aModel.uPrefs.bufferSize, aModel.uPrefs.parallelDownloadPart);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				firstDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			} else {
				firstDownloader.execute((String) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
			status = DownloadStatus.initialized;
		}
	}

	/**
	 * Acts only while downloading: it cancels each part task, then the parent, and leaves the item
	 * initialized and paused, ready for startDownload.
	 */
	public void stopDownload() {
		if (status == DownloadStatus.downloading) {
			if (firstDownloader != null) {
				if (firstDownloader.pdts != null && firstDownloader.pdts.size() > 0) {
					for (int i = 0; i < firstDownloader.pdts.size(); i++) {
						firstDownloader.pdts.get(i).cancel(true);
					}
				}
				firstDownloader.cancel(true);
			}
			status = DownloadStatus.initialized;
			paused = true;
		}
	}

	/**
	 * Marks one part as done (1), then sets completed to true only if every entry is 1; with
	 * statuses 1,1,2 it ends false, and with an empty list it ends true. downloaderId must already
	 * be an index in downloadedStatus, or set throws. Always returns true.
	 */
	public boolean setCompleted(int downloaderId) {
		downloadedStatus.set(downloaderId, 1);
		completed = true;
		for (int i = 0; i < downloadedStatus.size(); i++) {
			if (downloadedStatus.get(i) != 1)
				completed = false;
		}
		return true;
	}

	/**
	 * Unlike setCompleted, ids outside the list are ignored; completed is cleared in either case.
	 */
	public void setInterupted(int downloaderId) {
		if (downloadedStatus != null && downloadedStatus.size() > downloaderId)
			downloadedStatus.set(downloaderId, 2);
		completed = false;
	}

	public void updateView() {
		aModel.updateDItem(this);
	}

	/**
	 * A stoped item has its tasks cancelled and becomes a paused initialized item before the model
	 * is notified; an item in any other state reaches the model unchanged.
	 */
	public void updateViewStopped() {
		if (status == DownloadStatus.stoped) {
			if (firstDownloader != null) {
				if (firstDownloader.pdts != null && firstDownloader.pdts.size() > 0) {
					for (int i = 0; i < firstDownloader.pdts.size(); i++) {
						firstDownloader.pdts.get(i).cancel(true);
					}
				}
				firstDownloader.cancel(true);
			}
			status = DownloadStatus.initialized;
			paused = true;
		}
		aModel.updateStoppedDItem(this);
	}

	public void updateViewFinished() {
		aModel.updateFinishedDItem(this);
	}

	/**
	 * Oldest record layout: ';'-separated, at least nine fields, with indexes 6 and 7 ignored. A
	 * tenth field becomes fromPage only if it is longer than 10 characters; otherwise the url is
	 * used. Fewer than nine fields leave the item unchanged, and an unknown enum name or a
	 * non-numeric size throws.
	 */
	@Deprecated
	public void Deserialize100Down(String data) {
		String[] results = data.split(";");
		if (results.length >= 9) {
			this.url = results[0];
			this.fileName = results[1];
			this.sdCardPath = results[2];
			this.fileType = FileTypes.valueOf(results[3]);
			this.status = DownloadStatus.valueOf(results[4]);
			this.fileSize = Long.parseLong(results[5]);
			this.progress = results[8];
		}
		if (results.length >= 10) {
			if (results[9].length() > 10)
				this.fromPage = results[9];
			else
				this.fromPage = this.url;
		}
	}

	/**
	 * Finished-download record: it has no status field, so status keeps its current value; size is
	 * at index 4 and finish time at index 5.
	 */
	@Deprecated
	public void Deserialize100Fins(String data) {
		String[] results = data.split(";");
		if (results.length >= 6) {
			this.url = results[0];
			this.fileName = results[1];
			this.sdCardPath = results[2];
			this.fileType = FileTypes.valueOf(results[3]);
			this.fileSize = Long.parseLong(results[4]);
			this.finishTime = Long.parseLong(results[5]);
		}
		if (results.length >= 7) {
			if (results[6].length() > 10)
				this.fromPage = results[6];
			else
				this.fromPage = this.url;
		}
	}

	/**
	 * '#_#'-separated with at least 21 fields; indexes 6 to 9 and 13 to 16 are skipped, auth at
	 * index 21 is optional, and no part data is read.
	 */
	@Deprecated
	public void Deserialize400(String data) {
		String[] results = data.split("#_#");
		if (results.length >= 21) {
			this.url = results[0];
			this.fileName = results[1];
			this.sdCardPath = results[2];
			this.fileType = FileTypes.valueOf(results[3]);
			this.status = DownloadStatus.valueOf(results[4]);
			this.fileSize = Long.parseLong(results[5]);
			this.progress = results[10];
			this.finishTime = Long.parseLong(results[11]);
			this.fromPage = results[12];
			this.completed = Boolean.parseBoolean(results[17]);
			this.paused = Boolean.parseBoolean(results[18]);
			this.cookie = results[19];
			this.userAgent = results[20];
			if (results.length > 21)
				this.auth = results[21];
		}
	}

	/**
	 * Reads exactly the same layout as Deserialize400.
	 */
	@Deprecated
	public void Deserialize410(String data) {
		String[] results = data.split("#_#");
		if (results.length >= 21) {
			this.url = results[0];
			this.fileName = results[1];
			this.sdCardPath = results[2];
			this.fileType = FileTypes.valueOf(results[3]);
			this.status = DownloadStatus.valueOf(results[4]);
			this.fileSize = Long.parseLong(results[5]);
			this.progress = results[10];
			this.finishTime = Long.parseLong(results[11]);
			this.fromPage = results[12];
			this.completed = Boolean.parseBoolean(results[17]);
			this.paused = Boolean.parseBoolean(results[18]);
			this.cookie = results[19];
			this.userAgent = results[20];
			if (results.length > 21)
				this.auth = results[21];
		}
	}

	/**
	 * Reads the layout Serialize420 writes. With fewer than 14 fields the fixed fields keep their
	 * values, and a '.' placeholder comes back as '.', not as an empty string.
	 */
	public void Deserialize420(String data) {
		String[] results = data.split("#_#");
		if (results.length >= 14) {
			this.url = results[0]; // 0
			this.fileName = results[1]; // 1
			this.sdCardPath = results[2]; // 2
			this.fileType = FileTypes.valueOf(results[3]); // 3
			this.status = DownloadStatus.valueOf(results[4]); // 4
			this.fileSize = Long.parseLong(results[5]); // 5
			this.progress = results[6]; // 6
			this.finishTime = Long.parseLong(results[7]); // 7
			this.fromPage = results[8]; // 8
			this.completed = Boolean.parseBoolean(results[9]); // 9
			this.paused = Boolean.parseBoolean(results[10]); // 10
			this.cookie = results[11]; // 11
			this.userAgent = results[12]; // 12
			this.auth = results[13]; // 13
		}

		// Part data is read only past 15 tokens: for 2 parts, token 14 is '2' and the size/status
		// pairs sit at 15-16 and 17-18. A zero-part record has exactly 15 tokens, because split
		// drops the trailing empty one, so the current lists are kept.
		if (results.length > 15) {
			int partCount = Integer.parseInt(results[14]);
			this.downloadedSizes = new ArrayList<Long>();
			this.downloadedStatus = new ArrayList<Integer>();
			for (int i = 0; i < partCount; i++) {
				this.downloadedSizes.add(Long.parseLong(results[15 + (i * 2)]));
				this.downloadedStatus.add(Integer.parseInt(results[16 + (i * 2)]));
			}
		}
	}

	/**
	 * No field may contain '#_#', or every later index shifts on reading.
	 */
	public String Serialize420() {
		String result = "";

		// Writes '.' into the item's own empty or null cookie, userAgent and auth, so the record
		// has no empty field, and the object keeps the '.' after the call.
		if (cookie == null || cookie.length() < 1)
			cookie = ".";
		if (userAgent == null || userAgent.length() < 1)
			userAgent = ".";
		if (auth == null || auth.length() < 1)
			auth = ".";

		result += this.url + "#_#"; // 0
		result += this.fileName + "#_#"; // 1
		result += this.sdCardPath + "#_#"; // 2
		result += this.fileType + "#_#"; // 3
		result += this.status + "#_#"; // 4
		result += this.fileSize + "#_#"; // 5
		result += this.progress + "#_#"; // 6
		result += this.finishTime + "#_#"; // 7
		result += this.fromPage + "#_#"; // 8
		result += this.completed + "#_#"; // 9
		result += this.paused + "#_#"; // 10
		result += this.cookie + "#_#"; // 11
		result += this.userAgent + "#_#"; // 12
		result += this.auth + "#_#"; // 13

		// The count comes first, then the size/status pairs that Deserialize420 reads at 15+2i and
		// 16+2i; downloadedStatus must be at least as long as downloadedSizes.
		result += this.downloadedSizes.size() + "#_#"; // 14
		for (int i = 0; i < downloadedSizes.size(); i++) {
			result += String.valueOf(downloadedSizes.get(i)) + "#_#"; // 15+2i
			result += String.valueOf(downloadedStatus.get(i)) + "#_#"; // 16+2i
		}

		return result;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isPaused() {
		return paused;
	}
}
