/*
 * Holds one process-wide FIFO of message strings behind class-level locks; reset must run first
 * because items starts null, offer returns -1 once the cap is hit, and poll returns an empty
 * string when nothing is queued.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;

public class MsgQueue {
	public static List<String> items;
	public static int maxItems = 1000;
	
	public static synchronized void reset() {
		items = new ArrayList<String>();
    	maxItems = 1000;
	}
	
	public static synchronized Boolean isFull() {
		return items.size() >= maxItems;
	}

	public static synchronized int offer(String msg) {
		if ((maxItems > 0) && (items.size() >= maxItems)) {
			return -1;
		}
		
		items.add(msg);
		return 0;		
	}	
	
	public static synchronized String poll() {
		if (items.isEmpty()) {
			return "";
		}
		
		String msg = items.get(0);
		items.remove(0);
		
		return msg;
	}	
}
