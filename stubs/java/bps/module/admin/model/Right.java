package bps.module.admin.model;

/**
 * Platform stand-in: a right that a module declares; a user who has it has the authority ROLE_name.
 */
public class Right {

	private final String name;

	public Right(String name) {
		this.name = name;
	}

}
