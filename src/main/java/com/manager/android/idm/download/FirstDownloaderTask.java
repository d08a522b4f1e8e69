/*
 * Downloads the file at owner's URL on an AsyncTask background thread, either as one stream
 * written from byte 0 into parentFolder/fileName or as parallel slices handed to
 * PartDownloaderTask instances. The parallel path is taken only when the server answers a two-byte
 * Range probe with a matching Content-Range. A resume path runs when owner already holds one
 * recorded size per part; otherwise the part count picks the single-stream or probe path. In the
 * multipart paths this task stays alive as a monitor: it relaunches any part whose status in
 * owner.downloadedStatus is 2 and polls every 10 ms until owner.completed is true. Progress and
 * the outcome reach the UI through owner's progress string and view callbacks, and a caught
 * exception turns the outcome into stopped.
 */
package com.manager.android.idm.download;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shares owner's downloadedSizes and downloadedStatus lists with the part tasks it starts; index i
 * in both lists belongs to part i.
 */
class FirstDownloaderTask extends AsyncTask<String, Long, Long> {
	/**
	 * Reused for each request: the Range probe, any full-download reconnect, or the single-part
	 * request.
	 */
	private URLConnection conexion;
	private DownloadItem owner;
	/**
	 * Byte count of the last read; -1 ends each copy loop.
	 */
	private long count = 0;
	private String targetPath;
	/**
	 * Bytes written by a single-stream path. On resume it starts as the first part's recorded
	 * size, and it is the value returned and published after an exception.
	 */
	private long total = 0;
	private int bufferSize = DefaultPrefs.bufferSize;
	private int parallelDownloadParts;
	/**
	 * Set only in the catch block; onPostExecute reads it to choose between finished and stopped.
	 */
	private boolean isInterupted = false;
	/**
	 * Every part task launched, in launch order, including relaunched ones.
	 */
	public ArrayList<PartDownloaderTask> pdts = new ArrayList<PartDownloaderTask>();

	public FirstDownloaderTask(DownloadItem viewOwner, int buffSize,
			int parallParts) {
		owner = viewOwner;
		bufferSize = buffSize;
		parallelDownloadParts = parallParts;
	}

	/**
	 * The URL comes from owner, not from the execute arguments, which are ignored.
	 */
	protected Long doInBackground(String... sUrl) {

		isInterupted = false;
		BufferedInputStream is = null;
		RandomAccessFile raf = null;
		try {

			URL url = new URL(owner.url);
			// Resume applies only when there is exactly one recorded size per part. The resume
			// loop then also reads downloadedStatus for each part index, so that list must be at
			// least as long, or the lookup throws and lands in the catch.
			if (owner.downloadedSizes != null
					&& owner.downloadedSizes.size() != 0
					&& owner.downloadedSizes.size() == parallelDownloadParts) {
				total = owner.downloadedSizes.get(0);

				conexion = url.openConnection();
				conexion.setRequestProperty("Accept-Charset", "UTF-8");
				if (owner.cookie != null && owner.cookie.length() > 1) {
					conexion.setRequestProperty("Cookie", owner.cookie);
				}

				if (owner.userAgent != null && owner.userAgent.length() > 1) {
					conexion.setRequestProperty("User-Agent", owner.userAgent);
				}

				if (owner.fromPage != null && owner.fromPage.length() > 1) {
					conexion.setRequestProperty("Referer", owner.fromPage);
				}

				if (owner.auth != null && owner.auth.length() > 1) {
					conexion.setRequestProperty("Authorization", "Basic "
							+ Base64.encodeToString(owner.auth.getBytes(),
									Base64.DEFAULT));
				}
				// Probe for range support: a server that honours it replies with Content-Range
				// "bytes 0-1/N" and a body of 2 bytes, and both are required at the next check.
				conexion.setRequestProperty("Range", "bytes=0-1");
				conexion.connect();
				// getContentLength returns -1 when the length is unknown, and that is what the
				// display code treats as a negative size.
				owner.fileSize = conexion.getContentLength();
				String conRange = conexion.getHeaderField("Content-Range");
				String acpRange = conexion.getHeaderField("Accept-Ranges");
				Log.d("teodor", "Content Range :" + conRange);
				Log.d("teodor", "Accept Ranges :" + acpRange);
				Log.d("teodor", "Content Lenght :" + owner.fileSize);
				// If the probe is not a proper two-byte range reply, the resume data is dropped
				// and the whole file is fetched again on a fresh connection without a Range
				// header.
				if (conRange == null || !(conRange.toLowerCase(Locale.getDefault()).startsWith(
						"bytes 0-1/") && owner.fileSize == 2)) { // NO MULTIPART DOWNLOAD

					conexion = url.openConnection();
					conexion.setRequestProperty("Accept-Charset", "UTF-8");
					if (owner.cookie != null && owner.cookie.length() > 1) {
						conexion.setRequestProperty("Cookie", owner.cookie);
					}

					if (owner.userAgent != null && owner.userAgent.length() > 1) {
						conexion.setRequestProperty("User-Agent",
								owner.userAgent);
					}

					if (owner.fromPage != null && owner.fromPage.length() > 1) {
						conexion.setRequestProperty("Referer", owner.fromPage);
					}

					if (owner.auth != null && owner.auth.length() > 1) {
						conexion.setRequestProperty(
								"Authorization",
								"Basic "
										+ Base64.encodeToString(owner.auth
												.getBytes(), Base64.DEFAULT));
					}
					conexion.connect();
					owner.fileSize = conexion.getContentLength();
					is = new BufferedInputStream(conexion.getInputStream());

					File testDirectory = new File(owner.parentFolder);
					if (!testDirectory.exists()) {
						testDirectory.mkdirs();
					}

					targetPath = testDirectory.toString() + "/"
							+ owner.fileName;
					raf = new RandomAccessFile(targetPath, "rw");
					// Writing starts at byte 0; "rw" mode creates the file if it is absent and
					// does not truncate existing content.
					raf.seek(0);
					byte buffer[] = new byte[bufferSize];
					owner.sdCardPath = targetPath;
					total = 0;
					// The lists shrink to one entry, so any earlier per-part progress is
					// discarded.
					owner.downloadedSizes.clear();
					owner.downloadedSizes.add(total);
					owner.downloadedStatus.clear();
					owner.downloadedStatus.add(0);
					// Each buffer is written, recorded in slot 0 and published, then cancellation
					// is checked, so a cancel takes effect after at most one more buffer.
					while ((count = is.read(buffer)) != -1) {
						// WRITE DATA
						total += count;
						raf.write(buffer, 0, (int) count);
						owner.downloadedSizes.set(0, total);
						publishProgress(total);
						// After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so
						// this null result sets neither the finished nor the stopped status.
						if (isCancelled()) {
							is.close();
							raf.close();
							return null;
						}
					}
					if (isCancelled()) {
						is.close();
						raf.close();
						return null;
					}
					owner.finishTime = System.currentTimeMillis();
					is.close();
					raf.close();
			} else {
				// The total size follows the last slash, e.g. "bytes 0-1/1000" gives 1000; a
				// non-numeric total throws and is handled by the catch.
				owner.fileSize = Long.parseLong(conRange.substring(conRange
						.lastIndexOf('/') + 1));

				// MULTI PART DOWNLOAD
				Log.d("teodor",
						"MULTI PART - Multi part download supported, slice to parts and download");

				for (int i = 0; i < parallelDownloadParts; i++) { // for each part
					// Status 1 parts are skipped, status 2 parts are relaunched by the loop below,
					// and 0 is set whenever a part is launched.
					if (owner.downloadedStatus.get(i) != 1) { // if download not complete before
						Log.d("teodor", "MULTI PART NUMBER " + i
								+ " start to download");
						// Each slice is fileSize/parts wide, widened by i at both ends. For 1000
						// bytes in 4 parts: 0-250, 249-501, 498-752, 747-1003, and the last end is
						// clamped to 1000. Start goes negative only when the file is smaller than
						// the part count, making the width 0.
						long start = i
								* (owner.fileSize / parallelDownloadParts) - i;
						long end = (i * (owner.fileSize / parallelDownloadParts)
								+ (owner.fileSize / parallelDownloadParts) + i);
						if (start < 0) {
							start = 0;
						}
						if (end > owner.fileSize) {
							end = owner.fileSize;
						}
						owner.downloadedStatus.set(i, 0);
						Log.d("teodor", "MULTI PART NUMBER " + i + " start:"
								+ start + " end:" + end);
						// The part resumes from its recorded size, which is passed as the offset
						// already done within its slice.
						PartDownloaderTask partDownloader = new PartDownloaderTask(
								owner, i, bufferSize,
								owner.downloadedSizes.get(i), start, end);
						// From Honeycomb on, AsyncTask.execute runs tasks one after another, so
						// the thread pool executor is needed for the parts to run in parallel.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							partDownloader.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						} else {
							partDownloader.execute(new String[0]);
						}
						pdts.add(partDownloader);
					} else {
						Log.d("teodor", "MULTI PART ALREADY DOWNLOADED NUMBER "
								+ i);
					}

				}
				// Restart failed parts until the download is completed
				while (!owner.completed) {
					// Nothing inside this loop sets owner.completed; it relies on other code
					// sharing owner, such as the part tasks, to set it. The monitor runs on this
					// background thread and never touches the view directly.
					for (int i = 0; i < owner.downloadedStatus.size(); i++) {

						if (owner.downloadedStatus.get(i) == 2) {

							long start = i
									* (owner.fileSize / parallelDownloadParts)
									- i;
							long end = (i
									* (owner.fileSize / parallelDownloadParts)
									+ (owner.fileSize / parallelDownloadParts) + i);
							if (start < 0) {
								start = 0;
							}
							if (end > owner.fileSize) {
								end = owner.fileSize;
							}
							Log.d("teodor", "MULTI PART  RESTART! NUMBER " + i
									+ " start:" + start + " end:" + end);
							PartDownloaderTask partDownloader = new PartDownloaderTask(
									owner, i, bufferSize,
									owner.downloadedSizes.get(i), start, end);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								partDownloader.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							} else {
								partDownloader.execute(new String[0]);
							}
							// Only the unfinished parts were added above, so pdts is not indexed by
							// part number here: the new task is added beside the old one.
							pdts.add(partDownloader);
							owner.downloadedStatus.set(i, 0);
						}
					}
					Thread.sleep(10);
					// The 0 value is ignored by onProgressUpdate; the call only makes the view
					// refresh from owner's totals about every 10 ms.
					publishProgress(0L);
				}
			}

		} else { // first download
			// The single-part path skips the Range probe and is the only path here that calls
			// owner.setCompleted.
			if (parallelDownloadParts == 1) { // THERE IS NO SPLIT
				Log.d("teodor", "ONE PART DOWNLOAD:" + parallelDownloadParts);
				conexion = url.openConnection();
				conexion.setRequestProperty("Accept-Charset", "UTF-8");
				if (owner.cookie != null && owner.cookie.length() > 1) {
					conexion.setRequestProperty("Cookie", owner.cookie);
				}

				if (owner.userAgent != null && owner.userAgent.length() > 1) {
					conexion.setRequestProperty("User-Agent", owner.userAgent);
				}

				if (owner.fromPage != null && owner.fromPage.length() > 1) {
					conexion.setRequestProperty("Referer", owner.fromPage);
				}

				if (owner.auth != null && owner.auth.length() > 1) {
					conexion.setRequestProperty("Authorization", "Basic "
							+ Base64.encodeToString(owner.auth.getBytes(),
									Base64.DEFAULT));
				}
				conexion.connect();
				owner.fileSize = conexion.getContentLength();
				is = new BufferedInputStream(conexion.getInputStream());

				File testDirectory = new File(owner.parentFolder);
				if (!testDirectory.exists()) {
					testDirectory.mkdirs();
				}

				targetPath = testDirectory.toString() + "/" + owner.fileName;
				raf = new RandomAccessFile(targetPath, "rw");
				raf.seek(0);
				byte buffer[] = new byte[bufferSize];
				owner.sdCardPath = targetPath;

				total = 0;
				owner.downloadedSizes.clear();
				// One size slot and one status slot, both at index 0, describe the single stream.
				owner.downloadedSizes.add(0L);
				owner.downloadedStatus.clear();
				owner.downloadedStatus.add(0);
				while ((count = is.read(buffer)) != -1) {
					// WRITE DATA
					total += count;
					raf.write(buffer, 0, (int) count);
					owner.downloadedSizes.set(0, total);
					publishProgress(total);
					if (isCancelled()) {
						is.close();
						raf.close();
						return null;
					}
				}
				if (isCancelled()) {
					is.close();
					raf.close();
					return null;
				}
				owner.finishTime = System.currentTimeMillis();
				owner.setCompleted(0);
				is.close();
				raf.close();
			} else if (parallelDownloadParts > 1) {
				Log.d("teodor", "MULTI PART DOWNLOAD:" + parallelDownloadParts);

				conexion = url.openConnection();
				conexion.setRequestProperty("Accept-Charset", "UTF-8");
				if (owner.cookie != null && owner.cookie.length() > 1) {
					conexion.setRequestProperty("Cookie", owner.cookie);
				}

				if (owner.userAgent != null && owner.userAgent.length() > 1) {
					conexion.setRequestProperty("User-Agent", owner.userAgent);
				}

				if (owner.fromPage != null && owner.fromPage.length() > 1) {
					conexion.setRequestProperty("Referer", owner.fromPage);
				}

				if (owner.auth != null && owner.auth.length() > 1) {
					conexion.setRequestProperty("Authorization", "Basic "
							+ Base64.encodeToString(owner.auth.getBytes(),
									Base64.DEFAULT));
				}
				conexion.setRequestProperty("Range", "bytes=0-1");
				conexion.connect();
				owner.fileSize = conexion.getContentLength();
				String conRange = conexion.getHeaderField("Content-Range");
				String acpRange = conexion.getHeaderField("Accept-Ranges");
				Log.d("teodor", "Content Range :" + conRange);
				Log.d("teodor", "Accept Ranges :" + acpRange);
				Log.d("teodor", "Content Lenght :" + owner.fileSize);
				// No Content-Range but a body longer than 2 bytes means the server ignored Range
				// and is sending the whole file, so this same connection is read without
				// reconnecting.
				if (conRange == null && owner.fileSize > 2) { // NO MULTIPART DOWNLOAD

					Log.d("teodor",
							"MULTI PART - Multi part not supported continue full download");
					is = new BufferedInputStream(conexion.getInputStream());

					File testDirectory = new File(owner.parentFolder);
					if (!testDirectory.exists()) {
						testDirectory.mkdirs();
					}
					targetPath = testDirectory.toString() + "/"
							+ owner.fileName;
					raf = new RandomAccessFile(targetPath, "rw");
					raf.seek(0);
					byte buffer[] = new byte[bufferSize];
					owner.sdCardPath = targetPath;
					total = 0;
					owner.downloadedSizes.clear();
					owner.downloadedSizes.add(total);

					owner.downloadedStatus.clear();
					owner.downloadedStatus.add(0);
					while ((count = is.read(buffer)) != -1) {
						// WRITE DATA
						total += count;
						raf.write(buffer, 0, (int) count);
						owner.downloadedSizes.set(0, total);
						publishProgress(total);
						if (isCancelled()) {
							is.close();
							raf.close();
							return null;
						}
					}
					if (isCancelled()) {
						is.close();
						raf.close();
						return null;
					}
					owner.finishTime = System.currentTimeMillis();
					is.close();
					raf.close();
				} else if (conRange == null || !(conRange.toLowerCase(Locale.getDefault()).startsWith(
						"bytes 0-1/") && owner.fileSize == 2)) {
					Log.d("teodor",
							"MULTI PART - Multi part not supported but download must restart!");

					conexion = url.openConnection();
					conexion.setRequestProperty("Accept-Charset", "UTF-8");
					if (owner.cookie != null && owner.cookie.length() > 1) {
						conexion.setRequestProperty("Cookie", owner.cookie);
					}

					if (owner.userAgent != null && owner.userAgent.length() > 1) {
						conexion.setRequestProperty("User-Agent",
								owner.userAgent);
					}

					if (owner.fromPage != null && owner.fromPage.length() > 1) {
						conexion.setRequestProperty("Referer", owner.fromPage);
					}

					if (owner.auth != null && owner.auth.length() > 1) {
						conexion.setRequestProperty(
								"Authorization",
								"Basic "
										+ Base64.encodeToString(owner.auth
												.getBytes(), Base64.DEFAULT));
					}
					conexion.connect();
					owner.fileSize = conexion.getContentLength();
					is = new BufferedInputStream(conexion.getInputStream());

					File testDirectory = new File(owner.parentFolder);
					if (!testDirectory.exists()) {
						testDirectory.mkdirs();
					}

					targetPath = testDirectory.toString() + "/"
							+ owner.fileName;
					raf = new RandomAccessFile(targetPath, "rw");
					raf.seek(0);
					byte buffer[] = new byte[bufferSize];
					owner.sdCardPath = targetPath;
					total = 0;
					owner.downloadedSizes.clear();
					owner.downloadedSizes.add(total);
					owner.downloadedStatus.clear();
					owner.downloadedStatus.add(0);
					while ((count = is.read(buffer)) != -1) {
						// WRITE DATA
						total += count;
						raf.write(buffer, 0, (int) count);
						owner.downloadedSizes.set(0, total);
						publishProgress(total);
						if (isCancelled()) {
							is.close();
							raf.close();
							return null;
						}
					}
					if (isCancelled()) {
						is.close();
						raf.close();
						return null;
					}
					owner.finishTime = System.currentTimeMillis();
					is.close();
					raf.close();
				} else if (conRange.toLowerCase(Locale.getDefault()).startsWith(
						"bytes 0-1/")
						&& owner.fileSize == 2) {
					owner.fileSize = Long.parseLong(conRange
							.substring(conRange.lastIndexOf('/') + 1));
					Log.d("teodor",
							"MULTI PART - Multi part download supported, slice to parts and download");

					// The per-part size and status lists are set up anew, one entry per part and in
					// part order, before any part starts. This keeps index i aligned with part i for
					// later resume and restart, and a part that finishes early cannot find itself
					// the only entry and mark the whole item completed.
					owner.downloadedSizes.clear();
					owner.downloadedStatus.clear();
					for (int i = 0; i < parallelDownloadParts; i++) {
						owner.downloadedSizes.add(0L);
						owner.downloadedStatus.add(0);
					}
					// All slices start from 0 bytes done, using the same slice formula as the
					// resume path.
					for (int i = 0; i < parallelDownloadParts; i++) { // for each part
						Log.d("teodor", "MULTI PART NUMBER " + i
								+ " start to download");
						long start = i
								* (owner.fileSize / parallelDownloadParts) - i;
						long end = (i * (owner.fileSize / parallelDownloadParts)
								+ (owner.fileSize / parallelDownloadParts) + i);
						if (start < 0) {
							start = 0;
						}
						if (end > owner.fileSize) {
							end = owner.fileSize;
						}
						Log.d("teodor", "MULTI PART NUMBER " + i + " start:"
								+ start + " end:" + end);
						PartDownloaderTask partDownloader = new PartDownloaderTask(
								owner, i, bufferSize, 0L, start, end);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							partDownloader.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						} else {
							partDownloader.execute(new String[0]);
						}
						pdts.add(partDownloader);
					}
					File testDirectory = new File(owner.parentFolder);
					if (!testDirectory.exists()) {
						testDirectory.mkdirs();
					}

					targetPath = testDirectory.toString() + "/"
							+ owner.fileName;

					// Same monitor as in the resume path: parts with status 2 are relaunched from
					// their recorded sizes until owner.completed is true.
					while (!owner.completed) {
						for (int i = 0; i < owner.downloadedStatus.size(); i++) {

							if (owner.downloadedStatus.get(i) == 2) {

								long start = i
										* (owner.fileSize / parallelDownloadParts)
										- i;
								long end = (i
										* (owner.fileSize / parallelDownloadParts)
										+ (owner.fileSize / parallelDownloadParts) + i);
								if (start < 0) {
									start = 0;
								}
								if (end > owner.fileSize) {
									end = owner.fileSize;
								}
								Log.d("teodor", "MULTI PART  RESTART! NUMBER "
										+ i + " start:" + start + " end:" + end);
								owner.downloadedStatus.set(i, 0);
								PartDownloaderTask partDownloader = new PartDownloaderTask(
										owner, i, bufferSize,
										owner.downloadedSizes.get(i), start,
										end);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									partDownloader.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
								} else {
									partDownloader.execute(new String[0]);
								}
								// Here pdts received exactly one task per part in part order, so
								// the relaunched task replaces the old one at index i.
								pdts.set(i, partDownloader);
							}
						}
						Thread.sleep(10);
						publishProgress(0L);
					}
				}

			}

		}

		} catch (Exception e) {
			// Any failure in any branch ends up here, including an interrupted sleep, a parse
			// error or a list index error. Streams are closed quietly, and the flag makes
			// onPostExecute report stopped.
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
			} catch (IOException ce) {
			}
			isInterupted = true;
			publishProgress(total);
		}
		// onPostExecute does not read this value; it works from owner's fields.
		return total;

	}

	/**
	 * The published value is ignored; both figures come from owner. For 5000000 of 10000000 bytes,
	 * scaling by 1024 twice gives 4.7 and 9.5, shown as "4.7/9.5MB".
	 */
	protected void onProgressUpdate(Long... progress) {
		float lof = owner.fileSize;
		float ttl = owner.getTotalDownloadSize();
		if (lof < 0) {
			// size unknown: show a quarter of the downloaded total
			lof = owner.getTotalDownloadSize() / 4;
				ttl = lof;
		}
		String BSize = "B";
		// The unit is chosen from the file size alone, and the downloaded figure is scaled with it
		// so that both numbers share one unit.
		if (lof > 1024) {
			lof = lof / 1024;
			ttl = ttl / 1024;
			BSize = "KB";
		}
		if (lof > 1024) {
			lof = lof / 1024;
			ttl = ttl / 1024;
			BSize = "MB";
		}
		if (lof > 1024) {
			lof = lof / 1024;
			ttl = ttl / 1024;
			BSize = "GB";
		}
		// The cast truncates to one decimal place rather than rounding, e.g. 4.768 becomes 4.7.
		lof = (float) (int) (lof * 10) / 10;
		ttl = (float) (int) (ttl * 10) / 10;

		owner.progress = ttl+ "/"  + lof + BSize;
		owner.updateView();
	}

	/**
	 * The result argument is not read; only the interruption flag decides the final state.
	 */
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (!isInterupted) {
			float lof = owner.fileSize;
			// With an unknown length, the bytes actually downloaded are shown as the final size.
			if (lof < 0) {
			lof = owner.getTotalDownloadSize();
			}
			String BSize = "B";
			if (lof > 1024) {
				lof = lof / 1024;
				BSize = "KB";
			}
			if (lof > 1024) {
				lof = lof / 1024;
				BSize = "MB";
			}
			if (lof > 1024) {
				lof = lof / 1024;
				BSize = "GB";
			}
			lof = (float) (int) (lof * 10) / 10;
			owner.progress = (lof + BSize);
			owner.updateView();
			owner.setStatus(DownloadStatus.finished);
			owner.updateViewFinished();
		} else {
			owner.setStatus(DownloadStatus.stoped);
			owner.updateViewStopped();
		}
	}
}
