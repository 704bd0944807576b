/*
 * Holds the list of recommended game entries; the list stays null until it is set.
 */
package com.cylefen.nes.json;

import java.util.List;

public class RecommendData {

	private List<RecommendDataElement> data;

	public List<RecommendDataElement> getData() {
		return data;
	}

	public void setData(List<RecommendDataElement> data) {
		this.data = data;
	}

}
