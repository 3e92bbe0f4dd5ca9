package com.soltedex.recorder;

import java.util.ArrayList;
import java.util.List;

public class RecorderEntityIdTypeIdList {

	private List<RecorderEntityIDTypeID> ____listValues = new ArrayList<RecorderEntityIDTypeID>();

	public void add(RecorderEntityIDTypeID targetEntity){
		____listValues.add(targetEntity);
	}
	/**
	 * Returns the backing list itself, so changes made through it change this object.
	 */
	public List<RecorderEntityIDTypeID> get____listValues() {
		return ____listValues;
	}

	public void set____listValues(List<RecorderEntityIDTypeID> ____listValues) {
		this.____listValues = ____listValues;
	}	
}
