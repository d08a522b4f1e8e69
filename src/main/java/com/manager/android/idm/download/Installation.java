package com.manager.android.idm.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this install: a random UUID made on first use and kept in the data folder, then read
 * back on every later call.
 */
public class Installation {

	public static synchronized String id() {
		File folder = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder);
		File installation = new File(folder, DefinedConstants.DataUuidFile);
		try {
			if (!installation.exists()) {
				folder.mkdirs();
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationModel.appendLog(e.getMessage());
			return "";
		}
	}
}
