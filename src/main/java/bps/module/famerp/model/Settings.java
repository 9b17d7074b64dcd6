/*
 * Holds whether old scans are removed and how many days they are kept; both fields are boxed, so
 * they may be null.
 */
package bps.module.famerp.model;

public class Settings {
	
	private Boolean removeOldScans;
	private Long scanKeepDays;
	
	public Boolean getRemoveOldScans() {
		return removeOldScans;
	}
	public void setRemoveOldScans(Boolean removeOldScans) {
		this.removeOldScans = removeOldScans;
	}
	public Long getScanKeepDays() {
		return scanKeepDays;
	}
	public void setScanKeepDays(Long scanKeepDays) {
		this.scanKeepDays = scanKeepDays;
	}
	
}
