/*
 * Writes log messages and exception stack traces to Android logcat and appends them to a per-day
 * text file under the external storage log folder. Each logger overload repeats the same steps:
 * build and create the folder, note whether today's file is new, open it in append mode, write,
 * announce a newly created file through FileUtil, then close the streams. The private static
 * file_out_level is set once, to errors and warnings, and decides what reaches the file. DEBUG
 * decides whether debug, info and verbose lines reach logcat.
 */
package co.jp.brisarix.library.util;

import co.jp.brisarix.library.constant.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log制御ユーティリティクラス
 *
 */
public class CommonLogging {

    /**エラーログレベル*/
	public static final int LOG_LEVEL_ERROR = 0;
    /**デバッグログレベル*/
	public static final int LOG_LEVEL_DEBUG = 1;
    /**ウォーニングログレベル*/
	public static final int LOG_LEVEL_WARN = 2;
    /**情報ログレベル*/
	public static final int LOG_LEVEL_INFO = 3;
    /**詳細情報ログレベル*/
	public static final int LOG_LEVEL_VERBOSE = 4;

    /**ファイル出力レベル：全てのログレベルを出力*/
	private static final int FILE_LEVEL_ALL = 1;
	
    /**ファイル出力レベル：エラー、ウォーニングログのみ出力*/
	private static final int FILE_LEVEL_ERR = 2;
	
    /**ファイル出力レベル：ログをファイルに出力しない。（ログ出力しない）*/
	private static final int FILE_LEVEL_OFF = 0;
	
	/**ログファイル名称のフッタ部分*/
	private static final String FILE_FOOTER = "_RS-MS1A.txt";
	
	/**ファイル出力対象とするログレベル*/
	private static int file_out_level = FILE_LEVEL_OFF;
	
	static {

        // エラー、ウォーニングレベルのログをファイルに出力する。
		file_out_level = FILE_LEVEL_ERR;
	}
		
	/** デバッグ用のログ出力の抑制 */
	private final static boolean DEBUG = false;
		
    /** ログ文字列に付与するログレベル */
	static String[] strMethod = { "error", "debug", "warn", "info", "verbose" };

    /**
     * 例外のスタックトレースを出力するメソッド
     * @param ex 出力する例外
     */
	public static  void logger(Exception ex){
		//■処理セクション
		
		boolean fileOutOpened = false;
		// The opened flags tell the finally block which streams exist, so it closes only those
		// created before any failure.
		FileOutputStream file_out = null;
		boolean printOpened = false;
		PrintStream print_stream = null;
		
		try {
		    ex.printStackTrace();
			// Unlike the other overloads, any level other than OFF writes the full trace to the
			// file, with no error or warning filter.
			if(file_out_level == FILE_LEVEL_OFF){
				//何もしない。
			}else{
				String filepath = FileUtil.getExternalStoragePath() + CommonConstant.log_file_output_path;
				File log_dir = new File(filepath);
				
				if (!log_dir.exists()) {
        			log_dir.mkdirs();
				}
				
				File log_file = new File(filepath, getLogFileName());
				// Existence must be checked before the stream is opened, because opening in append
				// mode creates the file.
				boolean isFirst = false;
				if (!log_file.exists()) {
					isFirst = true;
				}
				file_out = new FileOutputStream(log_file, true);
				fileOutOpened = true;
				
				print_stream = new PrintStream(file_out);
				printOpened = true;
				ex.printStackTrace(print_stream);
				
				if(isFirst) {
				    // 初回の場合だけ保存通知を実施する。
				    FileUtil.notifySystemToSaveFile(log_file.getAbsolutePath());
				}
				
			}
			
		} catch (Exception e) {
			// Exceptions raised while logging are printed and swallowed, so a log call does not
			// pass them to its caller.
			e.printStackTrace();
		}finally{
			// Closing the PrintStream also closes file_out beneath it, so the later close has
			// nothing left to do.
			if(printOpened){
				print_stream.close();
			}
			if(fileOutOpened){
				try {
					file_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * ログ出力メソッド
     * @param log_level ログレベル
     * @param title ログタイトル
     * @param content ログ本文
     */
	public static  void logger(int log_level,String title,String content){
	
		boolean fileOutOpened = false;
		FileWriter file_out = null;
		
		try {
			
			// ERROR, WARN and unknown levels always reach logcat. Debug, info and verbose are sent
			// only when DEBUG is true, which it is not here. An unknown level is rewritten to
			// LOG_LEVEL_ERROR so getLogString indexes strMethod within its five entries.
			switch (log_level){
			case LOG_LEVEL_ERROR :
				android.util.Log.e(title,content);
				break;
			case LOG_LEVEL_DEBUG:
				if(DEBUG) android.util.Log.d(title,content);
				break;
			case LOG_LEVEL_WARN:
				android.util.Log.w(title,content);
				break;
			case LOG_LEVEL_INFO:
				if(DEBUG) android.util.Log.i(title,content);
				break;
			case LOG_LEVEL_VERBOSE:
				if(DEBUG) android.util.Log.v(title,content);
				break;
			default:
				android.util.Log.e(title,content);
				log_level = LOG_LEVEL_ERROR;
				break;
			}

			if(file_out_level == FILE_LEVEL_OFF){
				//何もしない。
			}else{
				String filepath = FileUtil.getExternalStoragePath() + CommonConstant.log_file_output_path;
				File log_dir = new File(filepath);
				
				if (!log_dir.exists()) {
        			log_dir.mkdirs();
				}
				
				File log_file = new File(filepath, getLogFileName());
				
				boolean isFirst = false;
				if (!log_file.exists()) {
					isFirst = true;
				}
				
				// The writer is opened, and today's file created, even when the filter below
				// writes nothing, so an info call can still trigger the first-save notification.
				file_out = new FileWriter(log_file,true);
				fileOutOpened = true;
		        // With FILE_LEVEL_ERR only levels 0 and 2 are written; for example, LOG_LEVEL_INFO
		        // (3) opens the file but adds no line.
		        if(file_out_level == FILE_LEVEL_ERR){
		        		if(log_level == LOG_LEVEL_ERROR || log_level == LOG_LEVEL_WARN){
				        	file_out.write(getLogString(log_level, title, content));
		        	}
		        }else if(file_out_level == FILE_LEVEL_ALL){
		        	file_out.write(getLogString(log_level, title, content));
		        }
		        
		        if(isFirst) {
		            // 初回の場合だけ保存通知を実施する。
		            FileUtil.notifySystemToSaveFile(log_file.getAbsolutePath());
		        }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fileOutOpened){
				try {
					file_out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
    /**
     * ログ出力メソッド
     * @param log_level ログレベル
     * @param title ログタイトル
     * @param ex 出力する例外
     */
	public static  void logger(int log_level,String title,Throwable ex){
	
		boolean fileOutOpened = false;
		FileOutputStream file_out = null;
		boolean printOpened = false;
		PrintStream print_stream = null;
		
		try {
			// With file output on, this call writes the message line and has already created
			// today's file. As a result, isFirst below is false and the notification comes from
			// that call.
			logger(log_level,title,ex.getMessage());
		    ex.printStackTrace();
		    
			if(file_out_level == FILE_LEVEL_OFF){
				//何もしない。
			}else{
				String filepath = FileUtil.getExternalStoragePath() + CommonConstant.log_file_output_path;
				File log_dir = new File(filepath);
				
				if (!log_dir.exists()) {
        			log_dir.mkdirs();
				}
				
				File log_file = new File(filepath, getLogFileName());
				boolean isFirst = false;
				if (!log_file.exists()) {
					isFirst = true;
				}
				file_out = new FileOutputStream(log_file, true);
				fileOutOpened = true;
				
				print_stream = new PrintStream(file_out);
				printOpened = true;
				// Same filter as for text messages: under FILE_LEVEL_ERR the stack trace is
				// appended only for ERROR or WARN.
				if(file_out_level == FILE_LEVEL_ERR){
		        		if(log_level == LOG_LEVEL_ERROR || log_level == LOG_LEVEL_WARN){
				        	ex.printStackTrace(print_stream);
		        	}
		        }else if(file_out_level == FILE_LEVEL_ALL){
		        	ex.printStackTrace(print_stream);
		        }
				
				if(isFirst) {
				    // 初回の場合だけ保存通知を実施する。
				    FileUtil.notifySystemToSaveFile(log_file.getAbsolutePath());
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(printOpened){
				print_stream.close();
			}
			
			if(fileOutOpened){
				try {
					file_out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static String getLogString(int logLevel,String title,String content){
		 // A new formatter is built on each call, so no SimpleDateFormat instance is shared
		 // between threads.
		 SimpleDateFormat logDateFmt = new SimpleDateFormat(DateTimeUtil.DATE_PATTERN,java.util.Locale.JAPAN);
		 
		 // Produces timestamp-thread-level title:content plus a newline, with the thread id
		 // zero-padded to five digits, e.g. thread 12 logging a warning gives ...-00012-warn
		 // Tag:msg.
		 return logDateFmt.format(new Date()) + "-"+ String.format(java.util.Locale.JAPAN, "%1$05d", Thread.currentThread().getId())  
                 + "-" + strMethod[logLevel]
                 + " " + title + ":" + content + "\n";
	}
	
	private static String getLogFileName(){
		Date date = new Date();
	    // Uses the device clock, so an entry written just after midnight goes into the next day's
	    // file.
	    SimpleDateFormat fileNameFmt = new SimpleDateFormat("yyyyMMdd",java.util.Locale.JAPAN);
		return fileNameFmt.format(date) + FILE_FOOTER;
	}
}
