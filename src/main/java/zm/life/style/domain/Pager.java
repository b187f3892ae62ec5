/*
 * Page position for paged queries: the current page and page size, and from them the row offset.
 */
package zm.life.style.domain;

public class Pager {
	private static final int DEFAULT_PAGE_SIZE = 10;

	// Pages count from 1.
	private int currentPage;
	private int pageSize;
	private int totalNum;

	private Pager(int currentPage, int pageSize) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public static Pager getDefault() {
		return new Pager(1, DEFAULT_PAGE_SIZE);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	// Index of the first row of the current page.
	public int getStartIndex() {
		// Page 3 of size 10 gives (3 - 1) * 10 = 20, so that page covers rows 20 to 29.
		return (currentPage - 1) * pageSize;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
