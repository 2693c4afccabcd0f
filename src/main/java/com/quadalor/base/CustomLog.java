/*
 * Wraps android.util.Log behind a global printlog switch and copies selected messages to a file.
 * Every method that takes a msg drops null messages. For tag ConnectionService or DataPack, it
 * also appends the message to push.txt through savedToSDCard.
 */
package com.quadalor.base;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomLog {

	/**
	 * Global on/off switch read by every logging method; setPrintlog changes it for the whole
	 * process.
	 */
	public static boolean printlog = true;

	/**
	 * 保存log到sd卡上*
	 */
	public static void savedToSDCard(String savedstring) {
		// Appends the message, two carriage returns, the local timestamp and CRLF to push.txt at
		// the root of external storage, only when storage is mounted. The file opens in append
		// mode, so entries accumulate, and any write error is printed and swallowed.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sysDate = formatter.format(new Date(System.currentTimeMillis()));
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 取得sd卡文件路径
			File path = Environment.getExternalStorageDirectory();
			File file = new File(path, "push.txt");
			// 第二个参数意义是说是否以append方式添加内容
			try (FileOutputStream outStream = new FileOutputStream(file, true)) {
				StringBuilder builder = new StringBuilder(savedstring+"\r\r");
				builder.append(sysDate).append("\r\n");
				outStream.write(new String(builder).getBytes("UTF-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void i(String tag, String msg) {
		if (msg != null && printlog) {
			Log.i(tag, msg);
			// Only these two tags are copied to the file; tag is compared with equals, so it must
			// be non-null here.
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
			   savedToSDCard(msg);
			}
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (msg != null && printlog) {
			Log.i(tag, msg, tr);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	
	public static void d(String tag, String msg) {
		if (msg != null && printlog) {
			Log.d(tag, msg);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if (msg != null && printlog) {
			Log.e(tag, msg);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (msg != null && printlog) {
			Log.e(tag, msg, tr);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}

	public static void v(String tag, String msg) {
		if (msg != null && printlog) {
			Log.v(tag, msg);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	public static void v(String tag, String msg, Throwable tr) {
		if (msg != null && printlog) {
			Log.v(tag, msg, tr);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	public static void w(String tag, String msg) {
		if (msg != null && printlog) {
			Log.w(tag, msg);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	/**
	 * Unlike the other overloads, this one checks tag instead of msg and never writes to the file.
	 */
	public static void w(String tag, Throwable tr) {
		if (tag != null && printlog) {
			Log.w(tag, tr);
		}
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (msg != null && printlog) {
			Log.w(tag, msg, tr);
			if(tag.equals("ConnectionService")||tag.equals("DataPack")){
				   savedToSDCard(msg);
			}
		}
	}
	
	public static void setPrintlog(boolean logable) {
		printlog = logable;
	}

}
