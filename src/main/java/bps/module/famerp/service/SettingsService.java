/*
 * Reads and writes the module's scan-retention settings as one object.
 */
package bps.module.famerp.service;

import bps.module.famerp.model.Settings;

public interface SettingsService {

    Settings getSettings();

    void saveSettings(Settings form);

}
