package bps.module.admin.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Platform stand-in: the signed-in user and the rights it has.
 */
public class User {

	private final String login;
	private final Set<String> rights;

	public User(String login, Collection<String> rights) {
		this.login = login;
		this.rights = new HashSet<>(rights);
	}

	public String getLogin() {
		return login;
	}

	public boolean hasRight(String right) {
		return rights.contains(right);
	}

	/**
	 * True when the user has any of the rights.
	 */
	public boolean hasAtLeastRight(String... rights) {
		for (String right : rights) {
			if (hasRight(right)) {
				return true;
			}
		}
		return false;
	}

}
