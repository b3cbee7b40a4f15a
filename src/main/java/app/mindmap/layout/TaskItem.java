/*
 * Holds a task's scheduling data (dates, duration and its unit, priority, progress, resource,
 * milestone and dependency ids) and moves it between XML attributes, a TaskInfo object and text
 * drawn on the diagram. Dates and durations are kept in milliseconds and converted to seconds when
 * read from or written to XML and TaskInfo. buildLabel and buildDetail format the data through
 * computeDuration, which needs a BackgroundController for its working-day calendar, and cache
 * their strings. The measure methods then size those strings with an Android Paint. isEmpty
 * decides whether writeXml or copyToTaskInfo output anything at all.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.format.types.DateUnit;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.TaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TaskItem implements Cloneable {

	public boolean toggler;
	/**
	 * parseAttributes, copyFrom and copyFromTaskInfo all append to this list without clearing it,
	 * so running one twice on the same instance repeats ids.
	 */
	public List<Integer> dependIds;
	public int priority;
	public int progress;
	/**
	 * Stored as a fraction: buildDetail multiplies it by 100, so 0.5 shows as "50.0 %".
	 */
	public float percent;
	public boolean taskCreated;
	public long startDate;
	public long finishDate;
	public int flagReserved;
	public long duration;
	public DateUnit durationUnit;
	public int milestone;
	/**
	 * Cache for buildDetail. An empty string means the text has not been built yet.
	 */
	public String cachedDetail;
	public String resource;
	/**
	 * Cache for buildLabel. That method has no force flag, so it keeps returning the old text
	 * after fields change until this is emptied.
	 */
	public String cachedLabel;

	public TaskItem() {
		this.duration = 0;
		this.dependIds = new ArrayList<>();
		this.cachedDetail = "";
		// Defaults to year here, while copyFromTaskInfo falls back to working days when its source
		// has no unit.
		this.durationUnit = DateUnit.DU_YEAR;
		this.cachedLabel = "";
		this.resource = "";
	}

	public void setResource(String res)
	{
		this.resource = res;
	}
	public void setTaskCreated(boolean taskCreated)
	{
		this.taskCreated = taskCreated;
	}
	/**
	 * Overwrites every scalar field but appends the other item's dependency ids, so ids already
	 * held here remain.
	 */
	public void copyFrom(TaskItem item) {
		this.cachedDetail = item.cachedDetail;
		this.toggler = item.toggler;
		this.dependIds.addAll(item.dependIds);
		this.resource = item.resource;
		this.priority = item.priority;
		this.progress = item.progress;
		this.percent = item.percent;
		this.taskCreated = item.taskCreated;
		this.startDate = item.startDate;
		this.finishDate = item.finishDate;
		this.flagReserved = item.flagReserved;
		this.duration = item.duration;
		this.durationUnit = item.durationUnit;
		this.milestone = item.milestone;
		this.cachedLabel = item.cachedLabel;
	}

	@Override
	public TaskItem clone() {
		TaskItem result = new TaskItem();
		result.cachedDetail = this.cachedDetail;
		result.toggler = this.toggler;
		result.dependIds.addAll(this.dependIds);
		result.resource = this.resource;
		result.priority = this.priority;
		result.progress = this.progress;
		result.percent = this.percent;
		result.taskCreated = this.taskCreated;
		result.startDate = this.startDate;
		result.finishDate = this.finishDate;
		result.flagReserved = this.flagReserved;
		result.duration = this.duration;
		result.durationUnit = this.durationUnit;
		result.milestone = this.milestone;
		result.cachedLabel = this.cachedLabel;
		return result;
	}

	public String buildLabel(BackgroundController pDocument) {
		if (pDocument == null)
			return "";
		if (TextUtils.isEmpty(this.cachedLabel)) {
			SimpleDateFormat _DateFormat = new SimpleDateFormat("MM/dd");
			// One millisecond is taken off the finish, so a finish at exactly midnight prints as
			// the day before: start 03/01 00:00 and finish 03/04 00:00 give "03/01 - 03/03".
			String result = "" + _DateFormat.format(this.startDate) + " - "
					+ _DateFormat.format(this.finishDate - 1);
			// The stored duration passes through TextUtil.toSeconds before computeDuration divides
			// it by the length of one unit.
			double dur = computeDuration(pDocument, TextUtil.toSeconds(this.duration), this.durationUnit.getValue());
			this.cachedLabel = result
					+ " : "
					+TextUtil.getEnglishDecimalFormat("0.0").format(dur)
					+ " "
					+ this.durationUnit.label;
		}

		return this.cachedLabel;
	}

	/**
	 * Returns empty without a document. pForce rebuilds the text even when it is cached, since
	 * nothing else clears cachedDetail. Lines are joined with "\n" so that measureDetailWidth can
	 * split them.
	 */
	public final String buildDetail(BackgroundController pDocument, boolean pForce) {
	    if(pDocument==null)
	        return "";

		if (this.cachedDetail.isEmpty() || pForce) {
			String result = ("Resources") + this.resource + "\n";
			Date startDateAsDate = new Date(this.startDate);
			SimpleDateFormat _DateFormat = new SimpleDateFormat("MM/dd");
			result += "TaskDate"
					+ _DateFormat.format(startDateAsDate);
			result += " - " + _DateFormat.format(new Date(this.finishDate - 1))
					+ "\n";
			result += "Duration"
					+TextUtil.getEnglishDecimalFormat("#.0").format(computeDuration(pDocument, this.duration, this.durationUnit.getValue()))
					+ " " + this.durationUnit.label + "\n";
			result += "Progress" + this.percent * 100 + " %";
			this.cachedDetail = result;

		}
		return this.cachedDetail;
	}

	/**
	 * Returns 0 without a page. Otherwise it returns the label width at size 8 sans-serif plus a
	 * fixed 30, and fills cachedLabel as a side effect.
	 */
	public float measureLabelWidth(DiagramPage pMap) {
		if (pMap == null)
			return 0;
		String detail = buildLabel(pMap.getDocumentModel());
		float result = 30;
		Paint paint = new Paint();
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(8);
		String[] texts = new String[1];
		texts[0] = detail;

		return result + paint.measureText(texts[0]);
	}

	/**
	 * Keeps the widest line of the detail text at size 11 and adds 6 on each side: a widest line
	 * of 100 gives 112.
	 */
	public float measureDetailWidth(DiagramPage pMap, boolean pForce) {
		if (pMap == null)
			return 0;
		String detail = buildDetail(pMap.getDocumentModel(), pForce);
		float result = 0;
		Paint paint = new Paint();
		paint.setTextSize(11);

		for (String text : detail.split("[\n]")) {
			result = Math.max(result, paint.measureText(text));
		}
		return result + 6 * 2;
	}

	public long getFinishDate()
	{
		return finishDate;
	}

	public long getStartDate()
	{
		return startDate;
	}

	public long getDuration()
	{
		return duration;
	}

	/**
	 * pNumberOfCategories is a DateUnit value. Each branch divides the seconds by one unit's
	 * length, taking a month as 30 days, a quarter as 90 and a year as 365. A value matching no
	 * branch returns 0. For example, 172800 with DU_HOUR gives 48.0.
	 */
	public double computeDuration(BackgroundController pDocument, long pValue,
			int pNumberOfCategories) {
	    if(pDocument==null)
	        return 0;

		double result = 0;
		if (pNumberOfCategories == DateUnit.DU_YEAR.getValue())
			result = (double) pValue / (secondsPerDay * 365);
		if (pNumberOfCategories == DateUnit.DU_QUARTER.getValue())
			result = (double) pValue / (secondsPerDay * 30 * 3);
		if (pNumberOfCategories == DateUnit.DU_MONTH.getValue())
			result = (double) pValue / (secondsPerDay * 30);

		// A week counts only the document's working days, or 7 if none are marked. With five
		// working days, 432000 / (86400 × 5) = 1.0 week.
		if (pNumberOfCategories == DateUnit.DU_WEEK.getValue()) {
			List<Integer> indices = new ArrayList<Integer>();
			collectWorkingDays(pDocument, indices, true);
			result = (double) pValue / (secondsPerDay * (indices.size() > 0 ? indices.size() : 7));
		}

		// Rounded to whole days, so 129600 seconds (1.5 days) gives 2.0.
		if (pNumberOfCategories == DateUnit.DU_WORKINGDDAY.getValue())
			result = (Math.round((double) pValue / (secondsPerDay)));

		if (pNumberOfCategories == DateUnit.DU_HOUR.getValue())
			result = (double) pValue / (secondsPerHour);

		if (pNumberOfCategories == DateUnit.DU_MINUTR.getValue())
			result = (double) pValue / (secondsPerMinute);
		return result;
	}

	public String getResource() {
		return resource;
	}

	/**
	 * Ignores percent, dates, unit and flagReserved. An item with only dates set therefore counts
	 * as empty, and neither writeXml nor copyToTaskInfo outputs it.
	 */
	public boolean isEmpty() {
		return priority == 0 && progress == 0 && duration == 0
				&& resource.isEmpty() && milestone == 0 && !taskCreated
				&& !toggler && dependIds.size() == 0;
	}

	public boolean isTaskCreated() {
		return taskCreated;
	}

	/**
	 * computeDuration reads these on every call. They are public and not final, so reassigning one
	 * changes all later duration text.
	 */
	public static int secondsPerDay = 86400;
	public static int secondsPerHour = 3600;
	public static int secondsPerMinute = 60;

	/**
	 * Appends matching indices to the caller's list without clearing it. It reads seven entries of
	 * getWorkDays, so that array needs at least seven.
	 */
	public void collectWorkingDays(BackgroundController pDocument,
			List<Integer> pWorkingDayIndices, boolean pPositive) {
		// Find all working days or the non-working days.
	    if(pDocument==null)
	        return;

		for (int i = 0; i < 7; ++i) {
			if (pPositive) {
				if (pDocument.getWorkDays()[i])
					pWorkingDayIndices.add(i);
			} else {
				if (!pDocument.getWorkDays()[i])
					pWorkingDayIndices.add(i);
			}
		}
	}

	/**
	 * Reads every attribute of the parser's current tag and skips names it does not know. parseInt
	 * and parseLong throw NumberFormatException on a malformed value, which abandons the remaining
	 * attributes.
	 */
	public void parseAttributes(XmlPullParser pParser) {
		int _Index = 0;
		String _Value = null;

		while (_Index < pParser.getAttributeCount()) {
			switch (pParser.getAttributeName(_Index)) {
			case "Priority":
				priority = Integer.parseInt(pParser.getAttributeValue(_Index));
				break;
			case "Progress":
				progress = Integer.parseInt(pParser.getAttributeValue(_Index));
				break;
			case "Percent":
				percent = TextUtil.parseFloatSafe(pParser.getAttributeValue(_Index));
				break;
			case "TaskCreated":
				taskCreated = (Integer.parseInt(pParser.getAttributeValue(_Index)) == 1);
				break;
			case "StartDate":
				// The XML holds seconds. They are turned into milliseconds, the form that
				// buildLabel formats.
				startDate = Long.parseLong(pParser.getAttributeValue(_Index));
				startDate = TextUtil.toMillis(startDate);
				break;
			case "Resource":
				resource = pParser.getAttributeValue(_Index);
				break;
			case "FinishDate":
				finishDate = Long.parseLong(pParser.getAttributeValue(_Index));
                finishDate = TextUtil.toMillis(finishDate);

				break;
			case "Toggler":
				toggler = (Integer.parseInt(pParser.getAttributeValue(_Index)) == 1);
				break;
			case "Days":
                duration = Long.parseLong(pParser.getAttributeValue(_Index));
                duration = TextUtil.toMillis(duration);
				break;
			case "Milestone":
				milestone = Integer.parseInt(pParser.getAttributeValue(_Index));
				break;
			case "DurationUnits":
				_Value = pParser.getAttributeValue(_Index);

				// A value of ten or more characters is taken as quarter without parsing; shorter
				// values are parsed as a DateUnit number.
				if (_Value.length() >= 10)
					durationUnit = DateUnit.DU_QUARTER;
				else
					durationUnit = DateUnit.fromValue(Integer
							.parseInt(_Value));
				break;
			case "DependID":
				_Value = pParser.getAttributeValue(_Index);

				// An empty value, which writeXml emits when there are no dependencies, adds
				// nothing; "3;7" adds 3 and 7.
				if (!_Value.isEmpty()) {
					for (String idAsString : _Value.split("[;]"))
						dependIds.add(Integer.parseInt(idAsString));
				}
			}

			++_Index;
		}
	}

	/**
	 * Only fields present in pTaskInfo overwrite this item, except the unit, which becomes working
	 * days when absent. Milestone, task-created and toggler are set by presence alone. Dependency
	 * ids are narrowed from long to int.
	 */
	public void copyFromTaskInfo(TaskInfo pTaskInfo) {

		if (!TextUtils.isEmpty(pTaskInfo.getRes()))
			resource = pTaskInfo.getRes();
        if (pTaskInfo._getPrior() != null) {
            priority = pTaskInfo.getPrior();
        }
        if (pTaskInfo._getProgress() != null) {
            progress = pTaskInfo.getProgress();
        }
        if (pTaskInfo._getPercent() != null) {
            percent = pTaskInfo.getPercent();
        }
        if (pTaskInfo._getStartDate() != null) {
            startDate = pTaskInfo.getStartDate();
            startDate = TextUtil.toMillis(startDate);
        }
        if (pTaskInfo._getFinishDate() != null) {
            finishDate = pTaskInfo.getFinishDate();
            finishDate = TextUtil.toMillis(finishDate);
        }
        if (pTaskInfo._getDuration() != null) {
            duration = pTaskInfo.getDuration();
            duration = TextUtil.toMillis(duration);
        }
        if (pTaskInfo._getUnit() != null)
            this.durationUnit = DateUnit.fromValue((int) pTaskInfo.getUnit());
        else
            this.durationUnit = DateUnit.DU_WORKINGDDAY;
		if (pTaskInfo._getIsMileStone() != null)
			milestone = 1;

		if (pTaskInfo._getIsTaskCreated() != null)
			taskCreated = true;
		if (pTaskInfo._getIsToggler() != null)
			toggler = true;
        if(pTaskInfo.getDependIDs()!=null) {
            for (long dependId : pTaskInfo.getDependIDs())
                dependIds.add((int) dependId);
        }
	}

	/**
	 * Adds a TaskInfo child to pNode unless isEmpty holds. Every field except an empty resource is
	 * written, with times back in seconds and booleans as "1" or "0" to match parseAttributes.
	 * Dependency ids are joined as "3;7".
	 */
	public void writeXml(XmlElement pNode, int pDepth) {
		if(isEmpty())return;

		XmlElement node = XmlElement.createTagged("TaskInfo");
		pNode.addChild(node);
		if(!resource.isEmpty())
		    node.setAttrString("Resource", resource);
		node.setAttrString("Priority", String.valueOf(priority));
		node.setAttrString("Progress", String.valueOf(progress));
        node.setAttrString("Percent", String.valueOf(percent));

		long time = TextUtil.toSeconds(startDate);
		node.setAttrString("StartDate", String.valueOf(time));

		time = TextUtil.toSeconds(finishDate);
		node.setAttrString("FinishDate", String.valueOf(time));

		time = TextUtil.toSeconds(duration);
		node.setAttrString("Days", String.valueOf(time));

		node.setAttrString("DurationUnits", String.valueOf(durationUnit.getValue()));

		node.setAttrString("Milestone", String.valueOf(milestone));

		node.setAttrString("TaskCreated", taskCreated ? "1" : "0");

		node.setAttrString("Toggler", toggler ? "1" : "0");

		// Separator must match the one parseAttributes splits DependID on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dependIds.size(); i++){
			sb.append(dependIds.get(i));
            sb.append(i < dependIds.size() - 1 ? ";" : "");
		}
		node.setAttrString("DependID",sb.toString());
	}

	/**
	 * Mirrors copyFromTaskInfo. Zero, false and empty values stay unset, and a working-day unit is
	 * left out because copyFromTaskInfo restores it as the default.
	 */
	public void copyToTaskInfo(TaskInfo pTaskInfo)
	{
	    if(isEmpty())return;
		if(!TextUtils.isEmpty(resource))
			pTaskInfo.setRes(resource);
		if(priority!=0)
			pTaskInfo.setPrior(priority);
		if(progress!=0)
			pTaskInfo.setProgress(progress);
		if(percent!=0)
			pTaskInfo.setPercent(percent);
		if(startDate!=0)
			pTaskInfo.setStartDate(TextUtil.toSeconds(startDate));
		if(finishDate!=0)
			pTaskInfo.setFinishDate(TextUtil.toSeconds(finishDate));
        if(duration!=0)
            pTaskInfo.setDuration(TextUtil.toSeconds(duration));
		if(durationUnit!=DateUnit.DU_WORKINGDDAY)
			pTaskInfo.setUnit(durationUnit.getValue());
		if(milestone==1)
			pTaskInfo.setIsMileStone(true);
		if(taskCreated)
			pTaskInfo.setIsTaskCreated(true);
		if(toggler)
			pTaskInfo.setIsToggler(true);

		if(dependIds.size()>0) {
			long[] array = new long[dependIds.size()];
			for (int i = 0; i < dependIds.size(); i++) {
				array[i] = dependIds.get(i);
			}
			pTaskInfo.setDependIDs(array);
		}
	}

	public void setFinishDate(long pFinishDate) {
		this.finishDate = pFinishDate;
	}

	public void setStartDate(long pStartDate) {
		this.startDate = pStartDate;
	}

	public void setDuration(long pD) {
		this.duration = pD;
	}

	public void setDurationUnit(DateUnit pDateUnit) {
		this.durationUnit = pDateUnit;
	}

	public void setPriority(int pPriority) {
		this.priority = pPriority;
	}

	public void setProgress(int pProgress) {
		this.progress = pProgress;
	}

	/**
	 * Maps 1 to 8 onto n/8, so 3 gives 0.375. Any other index, 0 included, gives 0.
	 */
	public static float eighthsToFraction(int pIndex) {
		switch (pIndex) {
		case 1:
			return 0.125f;
		case 2:
			return 0.25f;
		case 3:
			return 0.375f;
		case 4:
			return 0.5f;
		case 5:
			return 0.625f;
		case 6:
			return 0.75f;
		case 7:
			return 0.875f;
		case 8:
			return 1.0f;
		}

		return 0;
	}
}
