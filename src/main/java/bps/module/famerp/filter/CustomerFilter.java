/*
 * Holds the single name value that the customer list is searched by.
 */
package bps.module.famerp.filter;

public class CustomerFilter {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
