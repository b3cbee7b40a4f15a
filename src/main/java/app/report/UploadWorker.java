/*
 * Runs a background loop that drains MsgQueue and appends a sequence number to each message. It
 * then posts the message at once (init events, or every message when COLLECT_WAY is REAL) or
 * appends it to a MsgFile for a later batched upload. State lives in static fields shared by every
 * instance: status, running, message counters and the last success and error times. init must run
 * before run, because run uses msgFile and its loop exits while status is not positive;
 * stopAndWait sets status 2 and waits for run to reset it to 0.
 */
package app.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UploadWorker implements Runnable {
	/**
	 * 1 after init, 2 when a stop is requested, 0 once run has finished its cleanup.
	 */
	public static int    status;
	public static int    running;
	public static MsgFile msgFile;

	/**
	 * Messages and characters written to the file since the last successful flush; both feed the
	 * batch-send triggers.
	 */
	public static long msgCount;
	public static long msgBytes;

	/**
	 * Epoch seconds of the last successful send and the last failure; a failure within 300 seconds
	 * pauses sending.
	 */
	public static long lastOkTime;
	public static long lastErrTime;

	public UploadWorker() {
		// These are static fields written through the instance, so constructing any UploadWorker
		// resets the shared state for all of them.
		this.status = 0;
		this.running = 1;
	}
	
	public static boolean isRunning() {
		return (running == 1);
	}

	public static synchronized int getStatus() {
		return status;
	}

	public static synchronized void setStatus(int st) {
		status = st;
	}

	public static void clearRunning() {
		running = 0;
	}

	/**
	 * Polls every 200 ms for run to set status 0; with wait_ms 1000, times starts at 5 and the
	 * pre-decrement allows 4 sleeps (800 ms). It returns 0 even if the wait runs out, and -1 only
	 * on an exception.
	 */
	public static int stopAndWait(int wait_ms) {
		int ret = 0;
		try {
			setStatus(2);
			int times = wait_ms / 200;
			while ((getStatus() != 0) && (--times > 0)) {
				Thread.sleep(200);
			}
		} catch (Exception ex) {
			ret = -1;
			Logger.error("Exception, to exit");
		}
		return ret;
	}
	
	public final String appendMsgNo(String msg) {
		int len = msg.length();
		// Shorter strings or strings not ending in a closing brace pass through unchanged.
		if ((len < 10) || (msg.charAt(len - 1) != '}'))
			return msg;

		// Inserts the msg_no field before the final brace, e.g. {"a":"bc"} becomes
		// {"a":"bc","msg_no":"<value>"}.
		String noMsg = msg.substring(0, len - 1) + ",\"msg_no\":\"" + Config.getString("MSG_NO") + "\"}";
		Config.remove("MSG_NO");

		if(Config.getLong("MSG_NO") % 10L == 0)
			Config.sync(true);
		
		return noMsg;
	}

	public final String loadDebugServerAddr() {
		String svrd = "";

		try {
			// The file name is appended to ROOT_DIR directly, with no separator added.
			String svrd_path = Config.getString("ROOT_DIR") + "DEBUG_MODE_SVR_ADDR";
			if (!(new File(svrd_path)).isFile())
				return "";

			RandomAccessFile wfp = new RandomAccessFile(svrd_path, "rw");
			// Only the first line of the file is used; an empty file gives null, which becomes the
			// empty string.
			svrd = wfp.readLine();
			wfp.close();
			if (svrd == null)
				svrd = "";

		} catch (Exception ex) {
			Logger.error("Exception get_svrd: " + ex.getMessage());

		}
		return svrd;
	}

	public int init() {
		status = 1;

		msgFile = new MsgFile();

		return 0;
	}
	
	/**
	 * Compared in seconds. With send_gap 600 and the last success 700 seconds ago this returns
	 * true; any one of the three triggers is enough, and a trigger whose limit is zero or below is
	 * off.
	 */
	public static boolean shouldSend(long send_gap, long send_num, long send_size) {
		long now = System.currentTimeMillis() / 1000;

		if (now - lastErrTime <= 300L)
			return false;

		return ((send_gap > 0) && (now - lastOkTime > send_gap) || ((send_num > 0) && (msgCount >= send_num))
				|| ((send_size > 0) && (msgBytes > send_size)));
	}
	
	/**
	 * Escapes the five HTML-special characters one character at a time, so an existing "&amp;"
	 * becomes "&amp;amp;" rather than staying unchanged. null passes through.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a new map with both keys and values escaped; a null map passes through.
	 */
	private static HashMap<String, String> escapeHtmlEntries(HashMap<String, String> map) {
		if (map == null) {
			return null;
		}
		HashMap<String, String> out = new HashMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			out.put(escapeHtml(e.getKey()), escapeHtml(e.getValue()));
		}
		return out;
	}

	public final void saveDebugMsg(String debugMsg) {
		// debugMsg: common fields tid,pid,pver,oszone,procname,procid,plang,uip,ostype,osver,osbit,oslang,
		//		tinstall,psource,uid,modver,BRAND,tstart,did, plus dtype and extra key/value pairs
		String data 	= "";
		String extra	= "";
		String content 	= "";
		String file_tid = "";
		String file_pid = "";
		String file_pver = "";
		String file_oszone = "";
		String file_procname = "";
		String file_procid = "";
		String file_plang = "";
		String file_uip = "";
		String file_ostype = "";
		String file_osver = "";
		String file_osbit = "";
		String file_oslang = "";
		String file_tinstall = "";
		String file_psource = "";
		String file_uid = "";
		String file_modver = "";
		String file_BRAND = "";
		String file_tstart = "";
		String file_did = "";

		// A null debugMsg throws here, before the try, so it is not caught below.
		if (debugMsg.equals("")) {
			return;
		}

		try {
         	// common fields go to the "common info" column, the remaining pairs to "extend info"
         	HashMap<String, String> hashMapDebugData = new HashMap<String, String>();
         	// If parsing yields null, the escaped map is null too and the get below throws into
         	// the catch, which logs it.
         	hashMapDebugData = TimeUtil.parseParams(debugMsg);
         	hashMapDebugData = escapeHtmlEntries(hashMapDebugData);
         	// A message without dtype leaves type null, which appears as "null" in the type
         	// column.
         	String type = hashMapDebugData.get("dtype");
         	hashMapDebugData.remove("dtype");

         	// A missing key is concatenated as the text "null", e.g. "tid: null,&nbsp;&nbsp;".
         	file_tid = file_tid + "tid: " + hashMapDebugData.get("tid")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("tid");

         	file_pid = file_pid + "pid: " + hashMapDebugData.get("pid")+",&nbsp;&nbsp;";          	
         	hashMapDebugData.remove("pid");
         	
         	file_pver = file_pver+"pver: "+hashMapDebugData.get("pver")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("pver");

         	file_oszone = file_oszone + "oszone: " + hashMapDebugData.get("oszone")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("oszone");
         	
         	file_procname = file_procname + "procname: " + hashMapDebugData.get("procname")+",&nbsp;&nbsp;";
			hashMapDebugData.remove("procname");
			
         	file_procid = file_procid + "procid: " + hashMapDebugData.get("procid")+",&nbsp;&nbsp;";
			hashMapDebugData.remove("procid");
			
			file_plang = file_plang + "plang: " + hashMapDebugData.get("plang") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("plang");
			
			file_uip = file_uip + "uip: " + hashMapDebugData.get("uip") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("uip");
			
			file_ostype = file_ostype + "ostype: " + hashMapDebugData.get("ostype") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("ostype");

			file_osver = file_osver + "osver: " + hashMapDebugData.get("osver") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("osver");
			
         	file_osbit = file_osbit + "osbit: " + hashMapDebugData.get("osbit")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("osbit");

			file_oslang = file_oslang + "oslang: " + hashMapDebugData.get("oslang")+",&nbsp;&nbsp;";
			hashMapDebugData.remove("oslang");

			file_tinstall = file_tinstall + "tinstall: " + hashMapDebugData.get("tinstall") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("tinstall");

			file_psource = file_psource + "psource: " + hashMapDebugData.get("psource") + ",&nbsp;&nbsp;";
			hashMapDebugData.remove("psource");
			
			file_uid = file_uid + "uid: " + hashMapDebugData.get("uid")+",&nbsp;&nbsp;";
			hashMapDebugData.remove("uid");
			
         	file_modver = file_modver + "modver: " + hashMapDebugData.get("modver")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("modver");

			file_BRAND = file_BRAND + "BRAND: " + hashMapDebugData.get("BRAND")+",&nbsp;&nbsp;";
			hashMapDebugData.remove("BRAND");
			
         	file_tstart = file_tstart+"tstart: " + hashMapDebugData.get("tstart")+",&nbsp;&nbsp;";
         	hashMapDebugData.remove("tstart");

			// did is the last common field, so it gets no trailing separator.
			file_did = file_did + "did: " + hashMapDebugData.get("did");
			hashMapDebugData.remove("did");

			extra = TimeUtil.mapToString(hashMapDebugData);
			// Line breaks become literal backslash sequences so each table row stays on one line,
			// which the line-by-line reader below needs to find it on the next call.
			extra = extra.replace("\n", "\\n");
			extra = extra.replace("\r", "\\r");

			data = file_tid + file_pid + file_pver + file_oszone + file_procname + file_procid + file_plang
					+ file_uip + file_ostype + file_osver + file_osbit + file_oslang + file_tinstall + file_psource
					+ file_uid + file_modver + file_BRAND + file_tstart + file_did;
			data = data.replace("\n", "\\n");
			data = data.replace("\r", "\\r");

			String path = Config.getString("ROOT_DIR") + "debug_msg_to_svr.html";

			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Reads the existing page back so that its earlier rows can be carried into the
			// rewritten file.
			FileInputStream inStream = new FileInputStream(path);

			InputStreamReader inputStreamReader = new InputStreamReader(inStream, "UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String line = null;
			int key = 0;
			int key_record = 0;
			while ((line = br.readLine()) != null) {
				int index = line.indexOf("</td></tr>");
				// Keeps only lines after the header that start a row and end with the closing cell
				// and row tags, with that tag's first occurrence at the end. Escaping the fields
				// above keeps field text from forming these tags.
				if ((key == 1) && (line.length() > 20) && (index >= 0) && (line.substring(index).equals("</td></tr>"))
						&& ((line.indexOf("<tr><td>") == 0) || (line.indexOf("<tr class=\"alt\"><td>") == 0))) {
					key_record = key_record + 1;
					content = content + line + "\n";
				}
				// Must match the header written below exactly; the check runs after the row test,
				// so the header itself is never kept, and a second header stops row collection
				// because key is then 2.
				if (line.equals("<tr><th style=\"width:10%\">time</th><th style=\"width:5%\">type</th>"
						+ "<th style=\"width:30%\">extend info</th><th style=\"width:55%\">common info</th></tr>")) {
					key = key + 1;
				}
				if (line.equals("</table>"))
					break;
			}
			br.close();

			// 获取当前时间
			SimpleDateFormat TimesSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String rows  = TimesSimpleDateFormat.format(new Date());

			// 写入新内容到本地
			// html head and css
			String html = "<html><head><meta charset=\"UTF-8\"><title>debug_msg_to_svr</title>\n";

			html = html + "<style type=\"text/css\">\n";

			html = html + "#customers{font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif;width:100%;"
					+ "border-collapse:collapse;}"
					+ "#customers td, #customers th {font-size:1em;border:1px solid #98bf21;"
					+ "padding:3px 7px 2px 7px;}" + "#customers th {font-size:1.1em;text-align:center;"
					+ "padding-top:5px;padding-bottom:4px;background-color:#A7C942;color:#ffffff;}"
					+ "#customers tr.alt td {color:#000000;background-color:#EAF2D3;}\n";

			html = html + "</style>\n";

			html = html + "</head><body><h1 style=\"text-align:center\">Sparrow SDK Debug</h1><table id=\"customers\">\n";

			html = html + "<tr><th style=\"width:10%\">time</th><th style=\"width:5%\">type</th>"
					+ "<th style=\"width:30%\">extend info</th>" + "<th style=\"width:55%\">common info</th></tr>\n\n";

			html = html + "<!--you can delete table rows in this area begin-->\n";

			if (!(content.equals(""))) {
				html = html + content;
			}

			// The kept-row count sets the shading: with 2 earlier rows the new row is plain, with
			// 3 it gets the alt class.
			if (key_record % 2 == 0) {
				html = html + "<tr><td>" + rows + "</td><td>" + type + "</td><td>" + extra + "</td><td>" + data
						+ "</td></tr>\n";
			} else {
				html = html + "<tr class=\"alt\"><td>" + rows + "</td><td>" + type + "</td><td>" + extra + "</td><td>"
						+ data + "</td></tr>\n";
			}

			html = html + "<!--you can delete table rows in this area end-->\n\n";

			html = html + "</table></body></html>\n";

			// Opening for output truncates the file, so the whole page is rewritten on every call
			// and grows by one row.
			FileOutputStream outStream = new FileOutputStream(path);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outStream, "UTF-8");

			// 存放内容
			outputStreamWriter.write(html);
			outputStreamWriter.flush();
			outputStreamWriter.close();
		} catch (Exception ex) {
			Logger.error("Exception save_debug_msg: " + ex.getMessage());
		}
	}

	/**
	 * On success the last-send time is persisted and both counters are cleared. On failure
	 * lastErrTime is set, which blocks shouldSend and real-time sends for 300 seconds.
	 */
	public final boolean sendMsgs(boolean need_roll) {
		msgFile.roll(10L);

		if (msgFile.flush(need_roll)) {
			lastOkTime = TimeUtil.nowSeconds();
			Config.putLong("LAST_SEND", lastOkTime);
			Config.sync(true);

			msgCount = 0;
			msgBytes = 0;
			return true;

		} else {
			Logger.warn("send msgs fail");
			lastErrTime = TimeUtil.nowSeconds();
			return false;
			
		}
	}

	@Override
	public void run() {
		// Reused below as the retry counter for init events.
		int usr_id = 0;
		// Makes the idle maintenance run once per idle stretch; it is cleared whenever a message
		// is handled.
		boolean need_call_load_and_roll = false;
		try {
			Logger.info("back thread start ...");

			Logger.info("sdk version: " + ParamCache.get("modver"));

			// init config
			int ret = Config.load();
			// A configuration failure is fatal; any other non-OK result is only logged.
			if (ret == ResultCode.CONF_FAIL) {
				clearRunning();
				Logger.error("init_conf exception");
				return;

			} else if (ret != ResultCode.OK) {
				Logger.warn("init_conf ret: " + ret);
			}
			String conf_url = Config.getString("CONF_URL");

			// open msg file
			ret = msgFile.open();
			// One retry after 3 seconds; a second failure ends the thread before any message is
			// read.
			if (ret != ResultCode.OK) {
				Thread.sleep(3000);
				Logger.warn("retry to open msg file, last ret: " + ret);
				ret = msgFile.open();
				if (ret != ResultCode.OK) {
					clearRunning();
					Logger.error("open_msg_fp, ret: " + ret);
					return;
				}
			}
			msgFile.trimIfHuge();

			boolean is_real_way = Config.getString("COLLECT_WAY")
					.equals("REAL");

			boolean is_send_begin = Config.getBoolean("SEND_BEGINPOINTS"); // send old msgs when sparrow start
			boolean is_send_end = Config.getBoolean("SEND_ENDPOINTS"); // send old msgs when sparrow end
			// Configured minutes and kilobytes are converted, e.g. SEND_GAP 5 becomes 300 seconds
			// and SEND_SIZE 64 becomes 65536 bytes.
			long send_gap = Config.getLong("SEND_GAP") * 60L; // send old msgs periodically
			long send_num = Config.getLong("SEND_NUM"); // send old msgs when the old msg num is max
			long send_size = Config.getLong("SEND_SIZE") * 1024L; // send old msgs when the old msg size is max
			long roll_file_size = Config.getLong("MAX_FILE_SIZE") * 1024L;
			long max_log_size = Config.getLong("MAX_LOG_SIZE") * 1024L;
			// Applied only between 1 KB and 40 MB (41943040 = 40 × 1048576) exclusive, e.g.
			// MAX_LOG_SIZE 2048 gives 2097152.
			if ((max_log_size > 1024L) && (max_log_size < 41943040L)) {
				Logger.setMaxLogSize(max_log_size);
			}

			// With collection off, the thread closes the file, sets status 0 and exits without
			// sending anything.
			if (!Config.getBoolean("COLLECT_ON")) {
				clearRunning();
				if (msgFile.isOpen()) {
					msgFile.close();
				}
				setStatus(0);
				Logger.info("data sdk is not opened, to exit..." + ret);
				return;
			}

			String server_d = this.loadDebugServerAddr();
			if (!server_d.equals("")) {
				server_d = server_d + "/v1/data";
			}

			// send old msgs when sparrow start
			if (is_real_way || is_send_begin) {
				Logger.info("send old msgs");
				sendMsgs(true);
			}

			// A failed log upload counts as a send error, pausing sends for 300 seconds.
			if (Config.getBoolean("SEND_LOG_ON") && Logger.getSendLogRet() != ResultCode.OK) {
				lastErrTime = TimeUtil.nowSeconds();
				Logger.warn("send log: " + lastErrTime);
			}

			if (Config.getBoolean("SEND_CUR_CONF")) {
				Logger.info("send cur cnf");
				String msg = Config.sync(false);
				ret = HttpSender.post(conf_url + "/v1/data", msg, "conf");
				if (ret != ResultCode.OK) {
					lastErrTime = TimeUtil.nowSeconds();
					Logger.error("send conf: " + lastErrTime);
				}
			}

			Logger.info("back thread loop start ...");
			while (true) {
				if (this.getStatus() <= 0) {
					break;
				}
				try {
					if (!msgFile.isOpen()) {
						msgFile.open();
					}

					// Stop request from stopAndWait; the cleanup after the loop sets status 0,
					// which ends that wait.
					if (this.getStatus() == 2) {
						clearRunning();
						if (is_send_end) {
							Logger.info("end, to upload");
							sendMsgs(true);
						}
						Logger.info("to exit");
						break;
					}

					String msg = "";
					// When msgCount is a multiple of 100, including 0 at start, the queue is
					// skipped for one round and msgCount is bumped. Starting at 0 it becomes 1, so
					// the idle branch runs at once.
					if (msgCount % 100 != 0) {
						// get msg from queue
						msg = MsgQueue.poll();
					} else {
						// every 100th round skips the queue once to run the idle checks
						msgCount++;
					}

					// Empty means either the queue was empty or this round skipped it.
					if (msg.equals("")) {
						if (!need_call_load_and_roll) {
							need_call_load_and_roll = true;

							Config.sync(true);

							Logger.flush();
							if (!is_real_way) {
								msgFile.init();
							}

							// Reloads configuration once CONF_UPD_GAP hours have passed since
							// CONF_UPD_TIME; a gap of 24 means 86400 seconds.
							if (TimeUtil.nowSeconds() - Config.getLong("CONF_UPD_TIME") 
									> Config.getLong("CONF_UPD_GAP") * 3600L) {
								Config.load();
							}

							if (roll_file_size > 0) {
								Logger.info("chk roll_file size: " + roll_file_size);
								msgFile.roll(roll_file_size);
							}

							// Counters are cleared only when the file reports it was trimmed.
							if ((msgBytes > msgFile.maxMsgBytes) && msgFile.trimIfHuge()) {
								Logger.info("huge msg drop:" + msgBytes);
								msgCount = msgBytes = 0;
							}
						}


						// A batch send is tried only if something was written since the last
						// success; continue skips the sleep after a send.
						if (msgBytes > 0) {
							if (shouldSend(send_gap, send_num, send_size)) {
								Logger.info("to send, err: " + lastErrTime + ", gap: " + send_gap + ", ok: " + lastOkTime
										+ ", send_n: " + send_num + ", msg_n: " + msgCount + ", send_s: " + send_size
										+ ", msg_s: " + msgBytes + ", tm: " + TimeUtil.nowSeconds());
								sendMsgs(false);
								continue;
							}
						}
						
						Thread.sleep(400L);
						continue;
					}

					need_call_load_and_roll = false;

					// 特殊情况处理
					boolean is_consumeInitEvent = false;
					if (msg.indexOf("INIT_EVENT") == 0) {
						// init events are sent at once, without the leading 10-character "INIT_EVENT" marker
						is_consumeInitEvent = true;
						msg = msg.substring(10);	
					}

					// The sequence number is added before the debug, immediate and file paths, so
					// all three see the same text.
					msg = appendMsgNo(msg); 

					if (!(server_d.equals(""))) {
						Logger.info("debug_svr: " + server_d + ", msg: " + msg);
						String response = HttpSender.postDebug(server_d, msg, "data");
						if (!(response.equals(""))) {
							saveDebugMsg(response);
						} else {
							Logger.info("debug svr return null");
						}
					}

					if (is_consumeInitEvent) {
						Logger.info("send init");
						usr_id = 3;
						// Starting at 3, the pre-decrement allows up to three posts, with a
						// one-second sleep after each failure including the last; a failed init
						// event falls through and is saved to the file.
						while (--usr_id >= 0) {
							ret = HttpSender.post(conf_url + "/v1/data", msg, "data");
							if (ret == ResultCode.OK) {
								break;
							}
							
							Thread.sleep(1000);
						}
						if (ret == ResultCode.OK) {
							lastOkTime = TimeUtil.nowSeconds();
							continue;
						}
						
						Logger.warn("send init: " + ret);
						lastErrTime = TimeUtil.nowSeconds();

					} else if (is_real_way && (TimeUtil.nowSeconds() - lastErrTime > 300L)) {
						Logger.info("send real");
						ret = HttpSender.post(conf_url + "/v1/data", msg, "data");
						if (ret == ResultCode.OK) {
							lastOkTime = TimeUtil.nowSeconds();
							continue;
						}
						
						Logger.warn("send real: " + ret);
						lastErrTime = TimeUtil.nowSeconds();
					}

					Logger.info("save msg to file");
					// Each file line is epoch seconds, a comma and the escaped message; msgBytes
					// counts message characters only, not the prefix or the encoded bytes.
					msgFile.getStream().write(
							((String.valueOf(TimeUtil.nowSeconds()) + "," + TimeUtil.escape(msg) + "\n")).getBytes());
					msgBytes += msg.length();
					msgCount++;
				} catch (Exception ex) {
					Logger.warn("Exception, continue: " + ex.getMessage());
					// The file is reopened and the loop goes on with the next message.
					msgFile.open();
				}
			}

			Logger.info("back thread stop ...");

			clearRunning();
			if (msgFile.isOpen()) {
				msgFile.close();
			}
			Config.sync(true);
			// Status is reset last, so stopAndWait sees 0 only after the file is closed and the
			// config is synced.
			setStatus(0);
			
		} catch (Exception ex) {
			// Same cleanup as the normal exit; msgFile is checked for null because init may not
			// have run.
			clearRunning();
			Logger.error("Exception, to exit" + ex.getMessage());
			if ((msgFile != null) && msgFile.isOpen()) {
				msgFile.close();
			}
			Config.sync(true);
			setStatus(0);
		}
	}
}
