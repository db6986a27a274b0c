/*
 * Static file helpers. They read and write UTF-8 text, test for and delete files, list a folder's
 * files by extension, and hand saved files to the media scanner. convertUriToFile turns a file:
 * URI straight into a File. For a content: URI it copies the data into the app's cache under the
 * provider's display name. Each helper works on its own and shares no state with the others.
 */
package co.jp.brisarix.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * ファイル操作に関連する処理をまとめたクラスです。
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 外部ストレージのルートパスを返す
	 * @return 外部ストレージのパス（末尾の/なし）
	 */
	public static String getExternalStoragePath() {
		// The result has no trailing slash, so callers append "/name".
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * UTF-8のテキストファイルを読み込む
	 * @param path ファイルパス
	 * @return ファイルの内容
	 * @throws IOException 読み込みに失敗した場合
	 */
	public static String loadUtf8TextFile(String path) throws IOException {
		// The stream is closed by try-with-resources even if reading fails.
		try (InputStream in = new FileInputStream(path)) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	/**
	 * UTF-8のテキストファイルを書き込む（親フォルダがなければ作成する）
	 * @param path ファイルパス
	 * @param text 書き込む内容
	 * @return true/false
	 * @throws IOException 書き込みに失敗した場合
	 */
	public static boolean saveUtf8TextFile(String path, String text) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// Missing parent folders are created first. If mkdirs fails, the method returns false
		// without writing; a bare file name has no parent and skips this step.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return true;
	}

	/**
	 * ファイルが存在するか
	 * @param path ファイルパス
	 * @return true/false
	 */
	public static boolean isExistFilePath(String path) {
		// True only for an existing regular file; a folder or a null path gives false.
		return path != null && new File(path).isFile();
	}

	/**
	 * ファイルを削除する
	 * @param file 削除するファイル
	 * @return true/false
	 */
	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/**
	 * フォルダ内で指定の拡張子を持つファイルを検索する
	 * @param dirPath フォルダのパス
	 * @param ext 拡張子（.なし）
	 * @return 見つかったファイルのリスト（見つからない場合は空）
	 */
	public static ArrayList<File> searchFiles(String dirPath, String ext) {
		ArrayList<File> result = new ArrayList<File>();
		// listFiles returns null when dirPath is not a readable folder, and the result then stays
		// empty.
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			// The match ignores case: ext "xml" accepts both "A.XML" and "b.xml".
			String suffix = "." + ext.toLowerCase();
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
					result.add(file);
				}
			}
		}
		return result;
	}

	/**
	 * 保存したファイルをメディアスキャナに通知する
	 * @param path 保存したファイルのパス
	 */
	public static void notifySystemToSaveFile(String path) {
		// Without an application context the scan is silently skipped.
		Context con = ContextUtil.getAppContext();
		if (con == null) {
			return;
		}
		try {
			MediaScannerConnection.scanFile(con, new String[]{path}, null, null);
		} catch (Exception ex) {
			CommonLogging.logger(0, TAG, "notifySystemToSaveFile failed: " + path);
		}
	}

	/**
	 * URIをファイルに変換する。contentのURIは表示名のファイルとしてキャッシュにコピーする。
	 * @param con コンテキスト
	 * @param uri 対象のURI
	 * @return ファイル。変換できない場合はnull
	 */
	public static File convertUriToFile(Context con, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			// A file: URI maps straight to its path and no data is copied.
			return (uri.getPath() != null) ? new File(uri.getPath()) : null;
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		// The last path segment is the fallback name when the provider gives no display name.
		String name = uri.getLastPathSegment();
		try (Cursor cursor = con.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
		} catch (Exception ex) {
			CommonLogging.logger(0, TAG, "convertUriToFile: no display name for " + uri);
		}
		if (name == null) {
			return null;
		}
		// getName keeps only the final part, so a display name "a/b.txt" is saved as
		// cacheDir/b.txt. An existing cache file with that name is overwritten.
		File file = new File(con.getCacheDir(), new File(name).getName());
		try (InputStream in = con.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return null;
			}
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(readAll(in));
			}
		} catch (Exception ex) {
			CommonLogging.logger(0, TAG, "convertUriToFile: copy failed for " + uri);
			return null;
		}
		return file;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int len;
		// Reads 8192-byte chunks until read returns -1 at the end of the stream.
		while ((len = in.read(chunk)) > 0) {
			buf.write(chunk, 0, len);
		}
		return buf.toByteArray();
	}
}
