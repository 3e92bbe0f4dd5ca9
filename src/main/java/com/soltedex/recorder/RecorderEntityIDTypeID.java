package com.soltedex.recorder;

/**
 * One entity of an activity's target or related list: an entity id and a type id.
 */
public class RecorderEntityIDTypeID {

	private String entityId;
	private String typeId;

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
