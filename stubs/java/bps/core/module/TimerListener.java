package bps.core.module;

/**
 * Platform stand-in: a task that BPS asks once a minute whether it is its time.
 */
public interface TimerListener {

	boolean isTime(long time);

	void onTimer(long time);

	boolean isInterruptable();

	String getListenerName();

}
