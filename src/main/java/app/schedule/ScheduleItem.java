/*
 * Holds one scheduled entry that cannot be changed after construction: its start time, its Detail,
 * Summary and Info parts, and an index within a count, exposed through the Schedulable getters and
 * a start-time comparison.
 */
package app.schedule;

public class ScheduleItem implements Schedulable{
	public final long startTime;
	public final Detail detail;
	public final Summary summary;
	public final Info info;
	public final int index;
	public final int count;

	public ScheduleItem(long startTime, Detail detail, Summary summary, Info info, int index, int count) {
		this.startTime = startTime;
		this.detail = detail;
		this.summary = summary;
		this.info = info;
		this.index = index;
		this.count = count;
	}

	@Override
	public Summary getSummary(){
		return summary;
	}

	@Override
	public Info getInfo(){
		return info;
	}

	public Detail getDetail(){
		return detail;
	}

	public long getStartTime(){
		return startTime;
	}

	/**
	 * The comparison is strict, so an equal start does not count as before.
	 */
	public boolean startsBefore(long othberStart)
	{
		return startTime<othberStart;
	}
}
