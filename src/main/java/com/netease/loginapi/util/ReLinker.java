/*
 * Loads a native library by name, first through System.loadLibrary and, if that throws
 * UnsatisfiedLinkError, from a copy in the app's private "lib" directory. If that copy is missing,
 * it is first extracted from the APK's lib/<abi>/ entry. load drives the flow. getLibFile builds
 * the one path that both extraction and System.load use, so the two always agree. extractLibrary
 * opens the APK as a zip, picks the entry by ABI and copies it out through copyStream, retrying
 * the open and the copy up to MAX_ATTEMPTS times each.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library, falling back to extracting it from the APK when
 * {@link System#loadLibrary(String)} fails.
 */
public class ReLinker {
	private static final String LIB_DIR = "lib";

	private static final String TAG = "ReLinker";

	private static final int BUFFER_SIZE = 4096;

	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Set after any successful load, whatever the name, so every later call returns at once
	 * without loading anything.
	 */
	private static boolean loaded;  //是否加载过了

	/**
	 * load library, extracting it from "lib/" in apk file if needed.
	 * the outside lib name in not including 'lib'.
	 * eg: for libabc.so, the arguement is 'abc'.
	 */
	public static void load(Context context, String lib) {
		if (loaded) {
			DebugLog.p("Relinker", "SO Already Loaded");
			return;
		}
		final String outsideLibName = lib;
		if (TextUtils.isEmpty(outsideLibName)) {
			throw new IllegalArgumentException("Given library is empty");
		}

		try {
			// The name is resolved against the app's installed native library path; a failure
			// falls through to the extraction path below.
			System.loadLibrary(outsideLibName);
			DebugLog.p("Relinker", "Load library %s success", System.mapLibraryName(outsideLibName));
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			DebugLog.pStack(TAG, e);
			if (context == null) {
				throw new IllegalArgumentException("context is empty");
			}
			// For "abc", mapLibraryName gives "libabc.so" on Android, so the target is libabc.so
			// inside the directory returned by getDir("lib", 0).
			File oldLibPath = getLibFile(context, outsideLibName);
			// An existing copy is reused as it is; extraction runs only when the file is absent.
			if (!oldLibPath.exists()) {
				extractLibrary(context, outsideLibName);
			}
			// If extraction produced no file, this throws UnsatisfiedLinkError to the caller and
			// loaded stays false.
			System.load(oldLibPath.getAbsolutePath());
			loaded = true;
		}
	}

	private static File getLibDir(Context context) {
		// Mode 0 is MODE_PRIVATE; getDir creates the directory when needed.
		return context.getDir(LIB_DIR, 0);
	}

	private static File getLibFile(Context context, String insideLibName) {
		String mappedLibName = System.mapLibraryName(insideLibName);

		return new File(getLibDir(context), mappedLibName);
	}

	private static void extractLibrary(Context context, String lib) {
		ZipFile apkFile = null;
		try {
			int attempts = 0;

			ApplicationInfo appinfo = context.getApplicationInfo();

			// attempts++ < MAX_ATTEMPTS allows at most five opens, retried immediately after each
			// logged IOException.
			while (apkFile == null && attempts++ < MAX_ATTEMPTS) {
				try {
					apkFile = new ZipFile(new File(appinfo.sourceDir), ZipFile.OPEN_READ);
				} catch (IOException e) {
					SdkLogger.e(ReLinker.class, -30, e);
				}
			}
			// Returning without a file makes the System.load in load fail.
			if (apkFile == null) {
				return;
			}

			String entryName = null;
			attempts = 0;
			while (attempts++ < MAX_ATTEMPTS) {
				ZipEntry entry = null;
				// On API 21+ the ABIs are tried in the device's preference order and the first
				// present entry wins. For example, arm64-v8a then armeabi-v7a tries
				// lib/arm64-v8a/libabc.so before lib/armeabi-v7a/libabc.so. Older devices try only
				// CPU_ABI.
				if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 0) {
					for (String abi : Build.SUPPORTED_ABIS) {
						entryName = LIB_DIR + "/" + abi + "/" + System.mapLibraryName(lib);
						entry = apkFile.getEntry(entryName);
						if (entry != null) {
							break;
						}
					}
				} else {
					entryName = LIB_DIR + "/" + Build.CPU_ABI + "/" + System.mapLibraryName(lib);
					entry = apkFile.getEntry(entryName);
				}

				// MissingLibraryException is unchecked and names the last entry tried. load does
				// not catch it, so it reaches load's caller after the finally below closes the
				// zip.
				if (entry == null) {
					if (entryName == null) {
						throw new MissingLibraryException(lib);
					} else {
						throw new MissingLibraryException(entryName);
					}
				}

				File outFile = getLibFile(context, lib);
				InputStream inStream = null;
				FileOutputStream outStream = null;
				try {
					// The stale file is deleted so createNewFile can succeed; a false result uses
					// up one attempt and retries.
					outFile.delete();
					if (!outFile.createNewFile()) {
						continue;
					}

					inStream = apkFile.getInputStream(entry);
					outStream = new FileOutputStream(outFile);

					copyStream(inStream, outStream);
				} catch (FileNotFoundException fnfe) {
					// The partial file is removed so a truncated copy is never found by the
					// exists() check in load.
					outFile.delete();
					continue;
				} catch (IOException ioe) {
					outFile.delete();
					continue;
				} finally {
					closeQuietly(inStream);
					closeQuietly(outStream);
				}

				// Readable and executable by all (ownerOnly false), writable by the owner only;
				// this runs only after a complete copy.
				outFile.setReadable(true, false);
				outFile.setExecutable(true, false);
				outFile.setWritable(true);

				break;
			}


		} finally {
			if (apkFile != null) {
				try {
					apkFile.close();
				} catch (IOException e) {
					DebugLog.pStack(ReLinker.class, e);
				}
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; the caller closes both streams.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];

		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				DebugLog.pStack(ReLinker.class, e);
			}
		}
	}

	static class MissingLibraryException extends RuntimeException {
		public MissingLibraryException(String name) {
			super(name);
		}
	}
}
