/*
 * Collects timestamped entries for file copies, file deletions and cache clears in two shared
 * in-memory buffers, and later appends them to log files. initBuffers must run first: it creates
 * both buffers with a header line, and the log methods synchronize on those buffers before
 * appending. createFlushTask returns a Runnable that appends each non-empty buffer to a
 * month-named or day-named file in the log directory and then removes what it wrote.
 * createOldLogCleaner returns a Runnable that deletes old files from that directory. While enabled
 * is false, the logging methods add nothing and both factories return null.
 */
package app.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackgroundController {
   /**
    * Checked on each call. The Runnables built by the factories do not re-check it once they are
    * created.
    */
   public static boolean enabled = true;
   // Written to a "yyyy-MM.log" file
   public static StringBuilder monthlyBuffer;
   // Written to a "yyyy-MM-dd.log" file
   public static StringBuilder dailyBuffer;

   public static void logMessage(String message) {
      if (enabled) {
      }

   }

   public static void logLevel(String message, int level, boolean flag) {
      if (enabled) {
      }

   }

   public static void logCopyLocalFile(String source, String target) {
      if (enabled) {
         String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(new Date());
         StringBuilder buffer = dailyBuffer;
         // Throws NullPointerException if initBuffers has not yet created dailyBuffer, because
         // synchronizing on null fails.
         synchronized (buffer) {
            buffer.append(time).append("  ").append("copyLocalFile(").append(source).append(",").append(target).append(")").append(" ").append("\n");
            // A new Throwable captures the stack at this call, so the daily log records which
            // caller copied the file.
            buffer.append(Log.getStackTraceString(new Throwable())).append("\n");
         }
      }

   }

   public static void logDeleteLocalFile(String path) {
      if (enabled) {
         String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(new Date());
         StringBuilder buffer = dailyBuffer;
         synchronized (buffer) {
            // Same entry layout as logCopyLocalFile, except that "--" instead of two spaces
            // separates the time from the call.
            buffer.append(time).append("--").append("deleteLocalFile(").append(path).append(")").append(" ").append("\n");
            buffer.append(Log.getStackTraceString(new Throwable())).append("\n");
         }
      }

   }

   /**
    * Unlike the file operations, cache clears go to the monthly buffer and carry no stack trace.
    */
   public static void logClearCache() {
      if (enabled) {
         String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(new Date());
         synchronized (monthlyBuffer) {
            monthlyBuffer.append(time).append("  ").append("clearCache(清除缓存目录)").append(" ").append("\n");
         }
      }

   }

   public static void logPair(String first, String second) {
      if (enabled) {
      }

   }

   public static void logTagged(String tag, int code, boolean flag, String message) {
      if (enabled) {
      }

   }

   public static void logWithStack(String tag, String message, boolean flag, boolean otherFlag) {
      if (enabled) {
      }

   }

   public static void logTaggedWithFlags(String tag, String message, int code, boolean flag, boolean otherFlag) {
      if (enabled) {
      }

   }

   /**
    * Each buffer is created only while it is still null, so repeated calls keep any text already
    * collected.
    */
   public static void initBuffers(Context context) {
      if (monthlyBuffer == null) {
         int userId = (Integer)PrefsUtils.getDefaultValue(context, "user_id", 0);
         int activation = (Integer)PrefsUtils.getDefaultValue(context, "activation", 0);
         // The monthly header identifies the user by Base64-encoding the stored user_id and
         // activation values joined by an underscore; for example, 42 and 1 give the encoded text
         // "42_1".
         String encodedId = new String(Base64.encode((userId + "_" + activation).getBytes(StandardCharsets.UTF_8), 0));
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         StringBuilder buffer = new StringBuilder();
         monthlyBuffer = buffer;
         buffer.append("----------  ").append(format.format(new Date())).append("  ----------  ").append(encodedId).append("\n");
      }

      if (dailyBuffer == null) {
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         StringBuilder buffer = new StringBuilder();
         dailyBuffer = buffer;
         buffer.append("----------  ").append(format.format(new Date())).append("  ----------").append("\n");
      }

   }

   /**
    * Returns null while logging is disabled, so callers must check the result before scheduling
    * it. File names come from the date at run time, so text collected before midnight lands in the
    * file of the day the task actually runs.
    */
   public static Runnable createFlushTask(final Context context) {
      Runnable task;
      if (enabled) {
         task = new Runnable() {
            public void run() {
               // Requires initBuffers to have run; a null buffer throws NullPointerException here.
               if (BackgroundController.monthlyBuffer.length() > 0) {
                  SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                  String month = monthFormat.format(new Date());
                  StringBuilder pathBuilder = new StringBuilder();
                  // The path is the log directory string followed directly by the "yyyy-MM" name
                  // and ".log", with no separator added in between.
                  pathBuilder.append(FileUtils.getLogDirectory());
                  pathBuilder.append(month);
                  pathBuilder.append(".log");
                  String path = pathBuilder.toString();
                  File monthlyFile = new File(path);
                  if (!monthlyFile.exists()) {
                     try {
                        // A false result makes the whole run return, so neither buffer is written
                        // until the next run. An IOException is only printed, and the code goes on
                        // to open the stream.
                        if (!monthlyFile.createNewFile()) {
                           return;
                        }
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  BufferedWriter writer = null;
                  try {
                     // The stream opens in append mode, so each run adds to the period's file
                     // instead of replacing it.
                     writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(monthlyFile, true)));
                     String text;
                     // Only a snapshot is taken under the lock, so loggers are not blocked during
                     // disk I/O. Afterwards exactly the snapshot's length is cut from the front.
                     // For example, if 120 chars are written and 30 more arrive meanwhile, the
                     // buffer ends up holding just those 30.
                     synchronized (BackgroundController.monthlyBuffer) {
                        text = BackgroundController.monthlyBuffer.toString();
                     }
                     writer.write(text);
                     synchronized (BackgroundController.monthlyBuffer) {
                        BackgroundController.monthlyBuffer.delete(0, text.length());
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  } finally {
                     if (writer != null) {
                        try {
                           writer.close();
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }
                  }
               }

               // The same sequence runs for the daily buffer, named by the "yyyy-MM-dd" date.
               if (BackgroundController.dailyBuffer.length() > 0) {
                  SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                  String day = dayFormat.format(new Date());
                  StringBuilder pathBuilder = new StringBuilder();
                  pathBuilder.append(FileUtils.getLogDirectory());
                  pathBuilder.append(day);
                  pathBuilder.append(".log");
                  String path = pathBuilder.toString();
                  File dailyFile = new File(path);
                  if (!dailyFile.exists()) {
                     try {
                        if (!dailyFile.createNewFile()) {
                           return;
                        }
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  BufferedWriter writer = null;
                  try {
                     writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dailyFile, true)));
                     String text;
                     synchronized (BackgroundController.dailyBuffer) {
                        text = BackgroundController.dailyBuffer.toString();
                     }
                     writer.write(text);
                     synchronized (BackgroundController.dailyBuffer) {
                        BackgroundController.dailyBuffer.delete(0, text.length());
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  } finally {
                     if (writer != null) {
                        try {
                           writer.close();
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }
                  }
               }

            }
         };
      } else {
         task = null;
      }

      return task;
   }

   public static Runnable createOldLogCleaner(final Context context) {
      Runnable task;
      if (enabled) {
         task = new Runnable() {
            public void run() {
               File logDir = new File(FileUtils.getLogDirectory());
               if (logDir.exists()) {
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                  File[] files = logDir.listFiles();
                  // listFiles gives null when the path cannot be listed as a directory, and the
                  // run then ends without deleting anything.
                  if (files == null) {
                     return;
                  }

                  Date now = new Date();

                  try {
                     for (File file : files) {
                        // The "yyyy-MM" pattern parses only the start of the name, so a name like
                        // "yyyy-MM-dd.log" is dated to midnight on the first day of its month.
                        Date fileDate = format.parse(file.getName());
                        // Delete logs older than 60 days
                        if (fileDate == null || now.getTime() - fileDate.getTime() > 5184000000L) {
                           // This is reached when the month began more than 5,184,000,000 ms (60 ×
                           // 86,400,000) ago, so even a daily file is judged by its month's start.
                           file.delete();
                        }
                     }
                  } catch (ParseException e) {
                  }
               }

            }
         };
      } else {
         task = null;
      }

      return task;
   }
}
