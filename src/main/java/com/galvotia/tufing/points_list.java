/*
 * Holds one points entry as three strings: a URL, a points value and a date. The constructor takes
 * them in URL, point, date order; getters and setters expose each field, with no parsing or
 * checks.
 */
package com.galvotia.tufing;

public class points_list {
	private String point;
	private String urll;
	private String datee;
	
	public points_list(String urll,String point,String datee) {
		this.urll = urll;
		this.point = point;
		this.datee = datee;
	}

	public String getUrll() {
		return urll;
	}

	public void setUrll(String  nameText) {
		this.urll = nameText;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getDatee() {
		return datee;
	}

	public void setDatee(String datee) {
		this.datee = datee;
	}

}
