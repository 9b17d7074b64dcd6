package bps.module.admin.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Platform stand-in: one stored setting by its key.
 */
@Entity
@Table(name = "admin_Setting")
public class Setting {

	@Id
	private String name;
	@Column(name = "setting_value")
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
