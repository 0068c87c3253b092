/*
 * Mutable holder for one festival record; setNames turns a slash-separated string into a names
 * array, and toString joins the fields into one line.
 */
package com.evmerel.calendar.sdk.models;

public class FestivalInfo {

	private String language; // 语种
	private String date; // 日期
	private String names[]; // 节日名
	private String area; // 地区
	private String areaCode; // 地区码

	public String getArea() {
		return area;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getDate() {
		return date;
	}

	public String getLanguage() {
		return language;
	}

	public String[] getNames() {
		return names;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * All spaces are removed, even inside names, before splitting on "/": "New Year / Spring"
	 * gives ["NewYear", "Spring"]. A null argument throws NullPointerException.
	 */
	public void setNames(String names) {
		this.names=names.replaceAll(" ","").split("/");
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(FestivalInfo.class.getSimpleName());
		stringBuilder.append(": ");

		stringBuilder.append(language);
		stringBuilder.append(",");
		stringBuilder.append(date);
		stringBuilder.append(",");

		// With no names the final trim removes the comma after date, giving "FestivalInfo:
		// en,0101"; otherwise it removes the last "|", as in "FestivalInfo: en,0101,A|B".
		if (names != null && names.length > 0) {
			for (String name : names) {
				stringBuilder.append(name).append("|");
			}
		}
		// drop the trailing separator
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}

}
