/*
 * Customer operations: save, lookup and removal by id, a full list, and filling a Table from a
 * CustomerFilter. Each may throw BPException.
 */
package bps.module.famerp.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.famerp.filter.CustomerFilter;
import bps.module.famerp.model.Customer;

import java.util.List;

public interface CustomerService {

	void save(Customer customer) throws BPException;
	
	Customer get(long id) throws BPException;
	
	void delete(long id) throws BPException;
	
	List<Customer> all() throws BPException;

	void list(Table<Customer> table, CustomerFilter customerFilter) throws BPException;
	
}
