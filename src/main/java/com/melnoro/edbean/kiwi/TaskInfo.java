/*
 * Holds optional task values: three flags, four long values (startDate, finishDate, duration,
 * unit), an int progress, a float percent, an int prior, a string res and a long array dependIDs.
 * Each boxed field is null until set. Plain getters map null to false for flags and to -1 for
 * numbers, and underscore getters return the raw boxed value. Nothing here keeps related values
 * consistent with one another.
 */
package com.melnoro.edbean.kiwi;

public class TaskInfo extends app.icons.Placeholder {
    public Boolean isToggler;
    public Boolean isTaskCreated;
    public Long startDate;
    public Long finishDate;
    public Long duration;
    public Boolean isMileStone;
    public Long unit;
    public Integer progress;
    public Float percent;
    public Integer prior;
    public String res;
    public long[] dependIDs;
    
    public final boolean getIsToggler()  {  return (isToggler != null)? isToggler : false;  }
    public final void setIsToggler(boolean v)  {  isToggler = v;  }
    public final Boolean _getIsToggler()  {  return isToggler;  }
    
    public final boolean getIsTaskCreated()  {  return (isTaskCreated != null)? isTaskCreated : false;  }
    public final void setIsTaskCreated(boolean v)  {  isTaskCreated = v;  }
    public final Boolean _getIsTaskCreated()  {  return isTaskCreated;  }
    
    /**
     * An unset start date reads as -1L, and setStartDate accepts any long, so a stored -1 reads
     * the same; use _getStartDate to tell the two apart.
     */
    public final long getStartDate()  {  return (startDate != null)? startDate : -1;  }
    public final void setStartDate(long v)  {  startDate = v;  }
    public final Long _getStartDate()  {  return startDate;  }
    
    public final long getFinishDate()  {  return (finishDate != null)? finishDate : -1;  }
    public final void setFinishDate(long v)  {  finishDate = v;  }
    public final Long _getFinishDate()  {  return finishDate;  }
    
    /**
     * duration is stored on its own; setting startDate or finishDate does not update it, nor the
     * reverse.
     */
    public final long getDuration()  {  return (duration != null)? duration : -1;  }
    public final void setDuration(long v)  {  duration = v;  }
    public final Long _getDuration()  {  return duration;  }
    
    public final boolean getIsMileStone()  {  return (isMileStone != null)? isMileStone : false;  }
    public final void setIsMileStone(boolean v)  {  isMileStone = v;  }
    public final Boolean _getIsMileStone()  {  return isMileStone;  }
    
    public final long getUnit()  {  return (unit != null)? unit : -1;  }
    public final void setUnit(long v)  {  unit = v;  }
    public final Long _getUnit()  {  return unit;  }
    
    /**
     * progress (int) and percent (float) are separate fields with separate -1 fallbacks, and
     * setting one leaves the other unchanged.
     */
    public final int getProgress()  {  return (progress != null)? progress : -1;  }
    public final void setProgress(int v)  {  progress = v;  }
    public final Integer _getProgress()  {  return progress;  }
    
    public final float getPercent()  {  return (percent != null)? percent : -1;  }
    public final void setPercent(float v)  {  percent = v;  }
    public final Float _getPercent()  {  return percent;  }
    
    public final int getPrior()  {  return (prior != null)? prior : -1;  }
    public final void setPrior(int v)  {  prior = v;  }
    public final Integer _getPrior()  {  return prior;  }
    
    public final String getRes()  {  return res;  }
    public final void setRes(String v)  {  res = v;  }
    
    /**
     * dependIDs is stored and returned by reference, and an unset array reads as null rather than
     * as an empty array.
     */
    public final long[] getDependIDs()  {  return dependIDs;  }
    public final void setDependIDs(long[] v)  {  dependIDs = v;  }
    
}
