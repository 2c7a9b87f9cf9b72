// Stand-in for the Dropbox Android SDK (client2): the file calls work on a local
// folder instead of Dropbox, named by the system property dropbox.stub.dir (default: java.io.tmpdir/dropbox).
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

public class DropboxAPI<SESS_T extends Session> {

	public static final String DIR_PROPERTY = "dropbox.stub.dir";

	private SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	// The folder that plays the Dropbox app folder. The property is read on every call.
	public static File getRoot() {
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath();
		}
		return new File(dir);
	}

	// fileLimit, hash and rev are ignored. With list, a folder's entry has its contents, sorted by name.
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		checkLinked();
		File file = toFile(path);
		if (file.equals(getRoot())) {
			file.mkdirs();
		}
		if (!file.exists()) {
			throw new DropboxException("not found: " + path);
		}
		Entry entry = entryFor(file);
		if (entry.isDir && list) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				entry.contents.add(entryFor(child));
			}
		}
		return entry;
	}

	// Writes up to length bytes of the stream to path, replacing any file there.
	// The stream is left open.
	public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
			throws DropboxException {
		checkLinked();
		File file = toFile(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long left = length;
				int n;
				while (left > 0 && (n = is.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
					out.write(buffer, 0, n);
					left -= n;
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DropboxException("cannot write " + path + ": " + e.getMessage());
		}
		return entryFor(file);
	}

	// Copies the file at path into os and flushes os (it is not closed). Only the
	// latest version is kept, so rev is ignored.
	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
			throws DropboxException {
		checkLinked();
		File file = toFile(path);
		if (!file.isFile()) {
			throw new DropboxException("not found: " + path);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
				os.flush();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxException("cannot read " + path + ": " + e.getMessage());
		}
		return new DropboxFileInfo(entryFor(file));
	}

	private void checkLinked() throws DropboxUnlinkedException {
		if (session == null || !session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
	}

	// Paths are taken from the root whether or not they start with "/".
	private File toFile(String path) throws DropboxException {
		File file = getRoot();
		for (String part : path.split("/")) {
			if (part.equals("..")) {
				throw new DropboxException("bad path: " + path);
			}
			if (part.length() > 0 && !part.equals(".")) {
				file = new File(file, part);
			}
		}
		return file;
	}

	private Entry entryFor(File file) throws DropboxException {
		Entry entry = new Entry();
		String root = getRoot().getAbsolutePath();
		String path = file.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
		entry.path = path.length() == 0 ? "/" : path;
		entry.isDir = file.isDirectory();
		entry.bytes = entry.isDir ? 0 : file.length();
		entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
				.format(new Date(file.lastModified()));
		if (!entry.isDir) {
			entry.rev = revOf(file);
		}
		return entry;
	}

	// The rev is a checksum of the content, so it changes when the content does.
	private String revOf(File file) throws DropboxException {
		CRC32 crc = new CRC32();
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					crc.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxException("cannot read " + file + ": " + e.getMessage());
		}
		return Long.toHexString(crc.getValue());
	}

	public static class Entry {
		public String path;
		public boolean isDir;
		public long bytes;
		public String modified;
		public String rev;
		// Set only for a folder listed with metadata(..., list = true, ...).
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxFileInfo {
		private Entry metadata;

		private DropboxFileInfo(Entry metadata) {
			this.metadata = metadata;
		}

		public Entry getMetadata() {
			return metadata;
		}
	}
}
