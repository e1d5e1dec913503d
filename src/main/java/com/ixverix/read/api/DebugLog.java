/*
 * When enabled, sends messages to Android's Log with a caller prefix, and can also append them to
 * a daily file. The public debug and info overloads all go through log. log checks the enabled
 * flag and filters by the configured level. It then prefixes the message using withCaller and
 * getCallerTag, and hands the unprefixed text to writeToFile. All state is static and shared by
 * every caller, so one configuration governs logging for the whole process.
 */
package com.ixverix.read.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 简单的日志操作类，在发布时可以方便的设置为不可用
 */
public class DebugLog {

	/**
	 * 是否可用，默认为不可用
	 */
	private static Boolean enabled = false;
	
	/**
	 * 是否将日志写入文件
	 */
	private static Boolean writeToFile = false;
	
	/**
	 * 默认日志标签
	 */
	private static String defaultTag = "BookReader";
	
	/**
	 * 日志级别
	 */
	private static char level = 'v';
	
	/**
	 * 日志文件名前缀
	 */
	private static String filePrefix;
	
	/**
	 * 日志保留天数
	 */
	private static int retainDays = 7;
	
	/**
	 * 日志目录
	 */
	private static String logDir;
	
	/**
	 * SimpleDateFormat keeps mutable state, so these shared formatters are used only inside the
	 * synchronized writeToFile.
	 */
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 获取调用日志方法的线程、文件名和行号
	 * @return 调用位置的描述
	 */
	private static String getCallerTag()
    {
        // The first frames belong to Thread and then to this class. The loop skips those, plus
        // native frames, and returns the first frame from another source file, e.g. "[main(1):
        // Foo.java:42]". It returns null when no frame qualifies.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if ( trace == null )  return null;
        for (StackTraceElement element : trace) {
        	if (element == null) continue;
        	if (element.isNativeMethod()) continue;
        	if (TextUtils.isEmpty(element.getClassName())) continue;
            if (!element.getClassName().equals(Thread.class.getName()) && !TextUtils.isEmpty(element.getFileName()) 
                    && !element.getFileName().equals("DebugLog.java")) 
            	return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): "
            			+ element.getFileName() + ":" + element.getLineNumber() + "]";
        }
        return null;
    }
	
	/**
	 * 把调用位置的信息添加到消息中
	 * @param msg 原消息
	 * @return 包含调用位置的消息
	 */
	private static String withCaller( String msg) {
        String caller = getCallerTag();
        // When no caller frame is found, the message passes through unchanged.
        return caller != null ? caller + " - " + msg : msg;
    }

	
	/**
	 * 使用默认的标签记录 debug 信息
	 * @param msg 信息内容
	 */
	public static void debug(Object msg) {
		debug(defaultTag, msg);
	}
	
	/**
	 * 使用自定义的标签记录 debug 信息
	 * @param tag 自定义标签
	 * @param msg 信息内容
	 */
	public static void debug(String tag, Object msg) {
		debug(tag, msg, null);
	}
	
	/**
     * 使用自定义的标签记录 debug，并记录异常信息
     * @param tag 自定义标签
     * @param msg 信息内容
     * @param e 异常对象
     */
    public static void debug(String tag, Object msg, Throwable e) {
        // msg must be non-null: toString is called before the enabled check, so a null msg throws
        // NullPointerException even when logging is off.
        log(tag, msg.toString(), e, 'd');
    }
	
	private static void log(String tag, String msg, Throwable e, char level) {
		if (enabled) {
			// A message prints only when the configured level matches it or is 'v'. info also
			// prints under 'd', so level 'd' shows both debug and info calls. Level 'e' shows only
			// errors.
			if ('e' == level && ('e' == DebugLog.level || 'v' == DebugLog.level)) {
				Log.e(tag, withCaller(msg), e);
			} else if ('w' == level && ('w' == DebugLog.level || 'v' == DebugLog.level)) {
				Log.w(tag, withCaller(msg), e);
			} else if ('d' == level && ('d' == DebugLog.level || 'v' == DebugLog.level)) {
				Log.d(tag, withCaller(msg), e);
			} else if ('i' == level && ('d' == DebugLog.level || 'v' == DebugLog.level)) {
				Log.i(tag, withCaller(msg), e);
			} else if ('v' == DebugLog.level) {
				Log.v(tag, withCaller(msg), e);
			}
			
			
			// The file copy ignores the level filter above. Every message that reaches log while
			// enabled is written when writeToFile is true, with any stack trace on the following
			// lines.
			if (writeToFile) {
				// 写文件
				String text = msg + (e == null ? "" : "\n" + Log.getStackTraceString(e));
				writeToFile(String.valueOf(level), tag, text);
			}
		}
	}
	
	/**
     * 使用默认的标签记录 info 信息
     * @param msg 信息内容
     */
    public static void info(Object msg) {
        info(defaultTag, msg);
    }
    
    /**
     * 使用自定义的标签记录 info 信息
     * @param tag 自定义标签
     * @param msg 信息内容
     */
    public static void info(String tag, Object msg) {
        info(tag, msg, null);
    }
    
    /**
     * 使用自定义的标签记录 info，并记录异常信息
     * @param tag 自定义标签
     * @param msg 信息内容
     * @param e 异常对象
     */
    public static void info(String tag, Object msg, Throwable e) {
        log(tag, msg.toString(), e, 'i');
    }
	
	/**
     * 将日志写入文件
     * @param level 日志级别
     * @param tag 日志标签
     * @param text 日志内容
     */
    private synchronized static void writeToFile(String level, String tag, String text) {
        // Synchronized so that concurrent callers neither share the date formatters nor interleave
        // lines in the same file. Each day gets one file, named filePrefix followed by yyyy-MM-dd.
        // Each line reads time:level:tag:text.
        Date now = new Date();
        String date = dateFormat.format(now);
        String time = timeFormat.format(now);
        String log = time + ":" + level + ":" + tag + ":" + text;
        
        File dir = new File(logDir);
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        
        File file = new File(logDir, filePrefix + date);
        try{
            // Append mode keeps the day's earlier entries. An IOException is printed and dropped,
            // so a failed write never reaches the caller.
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(log);
            writer.newLine();
            writer.close();
            fileWriter.close();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
}
