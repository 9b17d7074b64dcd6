/*
 * Timer listener that calls ArchiveService.process on every tick, because isTime always returns
 * true; it is marked not interruptable and carries a fixed name for the platform's listener list.
 */
package bps.module.famerp.component;

import bps.core.module.TimerListener;
import bps.module.famerp.service.ArchiveService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PDFGenerator implements TimerListener {
    @Autowired
    private ArchiveService archiveService;

    @Override
    public boolean isTime(long time) {
        return true;
    }

    @Override
    public void onTimer(long time) {
        archiveService.process();
    }

    @Override
    public boolean isInterruptable() {
        return false;
    }

    @Override
    public String getListenerName() {
        return "FAM_ERP archive task";
    }
}
