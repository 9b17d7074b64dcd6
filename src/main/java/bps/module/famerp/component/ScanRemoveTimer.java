/*
 * Timer listener that deletes old scans through ArchiveService, reading the keep settings fresh
 * from SettingsService on each run.
 */
package bps.module.famerp.component;

import bps.core.module.TimerListener;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.ArchiveService;
import bps.module.famerp.service.SettingsService;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScanRemoveTimer implements TimerListener {
    @Autowired
    private ArchiveService archiveService;

    @Autowired
    private SettingsService settingsService;

    @Override
    public boolean isTime(long time) {
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Fires when the tick's local minute is a multiple of five, e.g. 10:35 yes, 10:37 no.
        return cal.get(Calendar.MINUTE)%5==0;
    }

    @Override
    public void onTimer(long time) {
        Settings s= settingsService.getSettings();
        // The flag and keep-days are boxed, so both null checks come before unboxing; with removal
        // off or no keep days nothing is deleted.
        if(s.getRemoveOldScans()!=null && s.getRemoveOldScans() && s.getScanKeepDays()!=null) {
            Calendar calendar= Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // The cutoff is the tick time minus the keep days, e.g. day 100 with 30 days kept
            // gives day 70; Calendar.add rolls correctly across year ends.
            calendar.add(Calendar.DAY_OF_YEAR,-s.getScanKeepDays().intValue());
            archiveService.removeDocuments(calendar.getTimeInMillis());
        }
    }

    @Override
    public boolean isInterruptable() {
        return false;
    }

    @Override
    public String getListenerName() {
        return "FAM_ERP remove scan task";
    }
}
