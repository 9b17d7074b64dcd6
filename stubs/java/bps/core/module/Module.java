package bps.core.module;

import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;

import java.util.List;

/**
 * Platform stand-in: a module the platform starts, stops and shows in the menu.
 */
public interface Module {

	String getId();

	String getVersion();

	List<Dependency> getDependencies();

	List<Right> getRights();

	void onStart();

	void onClose();

	List<MenuItem> getMenu(User user);

}
