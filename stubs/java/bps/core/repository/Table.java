package bps.core.repository;

import java.util.List;

/**
 * Platform stand-in: one page of a sorted list and the total count of its rows.
 */
public class Table<T> {

	public static final int PAGE_SIZE = 20;

	private final String order;
	private final boolean asc;
	private final int page;
	private List<T> rows;
	private long total;

	public Table(String order, boolean asc, int page) {
		this.order = order;
		this.asc = asc;
		this.page = page;
	}

	public String getOrder() {
		return order;
	}

	public boolean isAsc() {
		return asc;
	}

	public int getPage() {
		return page;
	}

	public int getPages() {
		return (int) ((total + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
