package bps.core.component;

import bps.core.module.TimerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Platform stand-in: ticks the registered timer listeners once a minute.
 */
@Component
public class BPS {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final List<TimerListener> timerListeners = new CopyOnWriteArrayList<>();

	public void addTimerListener(TimerListener listener) {
		timerListeners.add(listener);
	}

	public List<TimerListener> getTimerListeners() {
		return timerListeners;
	}

	@Scheduled(cron = "${bps.timer.cron:0 * * * * *}")
	public void tick() {
		onTimer(System.currentTimeMillis());
	}

	/**
	 * Runs every listener whose time it is; a failing listener does not stop the others.
	 */
	public void onTimer(long now) {
		for (TimerListener listener : timerListeners) {
			try {
				if (listener.isTime(now)) {
					listener.onTimer(now);
				}
			} catch (Exception e) {
				logger.error("timer listener " + listener.getListenerName() + " failed", e);
			}
		}
	}

}
