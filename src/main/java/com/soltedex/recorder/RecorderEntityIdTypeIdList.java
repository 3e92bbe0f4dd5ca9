/*
 * Wraps a mutable list of entity references; getListValues returns the held list itself, so
 * changes made through it and through add are shared.
 */
package com.soltedex.recorder;

import java.util.ArrayList;
import java.util.List;

public class RecorderEntityIdTypeIdList {

	private List<RecorderEntityIDTypeID> listValues = new ArrayList<RecorderEntityIDTypeID>();

	public void add(RecorderEntityIDTypeID entity){
		listValues.add(entity);
	}
	public List<RecorderEntityIDTypeID> getListValues() {
		return listValues;
	}

	public void setListValues(List<RecorderEntityIDTypeID> listValues) {
		this.listValues = listValues;
	}	
}
