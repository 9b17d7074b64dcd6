/*
 * Maps the Settings form onto two keyed entries in SettingsRepository: how many days scans are
 * kept, and whether old scans are removed. getSettings builds a new object from the stored long
 * and boolean on every call, and saveSettings writes both values back.
 */
package bps.module.famerp.service;

import bps.module.admin.repository.SettingsRepository;
import bps.module.famerp.model.Settings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SettingsServiceImpl implements SettingsService {

    @Autowired
    private SettingsRepository settingsRepository;

    @Override
    public Settings getSettings() {
        // A new object is built on each call, so changes to a returned instance take effect only
        // through saveSettings.
        Settings form = new Settings();
        form.setScanKeepDays(settingsRepository.getLong("FAM_ERP_SCAN_KEEP_DAYS"));
        form.setRemoveOldScans(settingsRepository.getBoolean("FAM_ERP_REMOVE_OLD_SCANS"));
        return form;
    }

    @Override
    public void saveSettings(Settings form) {
        settingsRepository.setBoolean("FAM_ERP_REMOVE_OLD_SCANS", form.getRemoveOldScans());
        settingsRepository.setLong("FAM_ERP_SCAN_KEEP_DAYS", form.getScanKeepDays());
    }

}
