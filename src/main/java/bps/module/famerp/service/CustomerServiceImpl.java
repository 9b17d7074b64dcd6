/*
 * Reads and writes customers through the common repository. Reads run in read-only transactions,
 * and writes roll back on any exception. The save method tells inserts from updates, and list
 * builds the filter for the paged table.
 */
package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.famerp.filter.CustomerFilter;
import bps.module.famerp.model.Customer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomerServiceImpl implements CustomerService {

	@Autowired
	private CommonRepository commonRepository;
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(Customer customer) throws BPException {
		if (customer.isNew()) {
			commonRepository.save(customer);
		} else {
			// An existing customer is updated by locking its stored row, and a missing row raises
			// NOT_FOUND.
			Customer dbCustomer = commonRepository.acquireLock(Customer.class, customer.getId());
			if (dbCustomer==null) {
				throw new BPException("NOT_FOUND", "famerp.errors.customer_not_found");
			}
			// Only the name is copied, so other fields of the submitted object are ignored. No
			// save call follows, so the change relies on the locked entity being managed by the
			// current transaction.
			dbCustomer.setName(customer.getName());
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Customer get(long id) throws BPException {
		return commonRepository.get(Customer.class, id);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(long id) throws BPException {
		commonRepository.delete(Customer.class, id);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Customer> all() throws BPException {
		return commonRepository.all(Customer.class);
	}

	@Override
	@Transactional(readOnly = true)
	public void list(Table<Customer> table, CustomerFilter filter) throws BPException {
		// Rows flagged as deleted are always left out. The anywhere condition on name is added
		// only when the filter's name is not empty.
		commonRepository.list(Customer.class, table, new Filter()
				.where(Condition.equal("deleted", false),
						Condition.anywhere("name", filter.getName()).ifNotEmpty()
						));
	}
	

}
