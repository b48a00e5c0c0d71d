/*
 * Contract for views that expose a settable page number and page size.
 */
package com.belvivik.vault.controls;

public interface Paged {

	void setPageNumber(int pageNumber);
	
	int getPageNumber();
	
	void setPageSize(int pageSize);

	int getPageSize();
	
}
