package com.cylalor.authenticationmanager.domain;

/**
 * The settings of the log viewer form: the minimum level shown, the page size, the page (from 1)
 * and the date order.
 */
public class LogViewConfiguration {

	private String level = "DEBUG";

	private int eventsPerPage = 20;

	private int pageNumber = 1;

	private boolean ascendingDateOrder = false;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getEventsPerPage() {
		return eventsPerPage;
	}

	public void setEventsPerPage(int eventsPerPage) {
		this.eventsPerPage = eventsPerPage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public boolean isAscendingDateOrder() {
		return ascendingDateOrder;
	}

	public void setAscendingDateOrder(boolean ascendingDateOrder) {
		this.ascendingDateOrder = ascendingDateOrder;
	}
}
