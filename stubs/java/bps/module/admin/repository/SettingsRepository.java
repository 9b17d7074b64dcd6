package bps.module.admin.repository;

import bps.module.admin.model.Setting;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Platform stand-in: settings by key in the table admin_Setting.
 */
@Repository
@Transactional(rollbackFor = Exception.class)
public class SettingsRepository {

	@PersistenceContext
	private EntityManager entityManager;

	public Long getLong(String key) {
		String value = get(key);
		return value == null ? null : Long.valueOf(value);
	}

	public Boolean getBoolean(String key) {
		String value = get(key);
		return value == null ? null : Boolean.valueOf(value);
	}

	public void setLong(String key, Long value) {
		set(key, value);
	}

	public void setBoolean(String key, Boolean value) {
		set(key, value);
	}

	private String get(String key) {
		Setting setting = entityManager.find(Setting.class, key);
		return setting == null ? null : setting.getValue();
	}

	private void set(String key, Object value) {
		Setting setting = entityManager.find(Setting.class, key);
		if (setting == null) {
			setting = new Setting();
			setting.setName(key);
			entityManager.persist(setting);
		}
		setting.setValue(value == null ? null : value.toString());
	}

}
