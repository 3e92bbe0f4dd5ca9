/*
 * Checks that a RecorderActivity survives a Jackson write and read: the activity type, and the
 * target and related entity lists with their order and fields.
 */
package com.soltedex.recorder;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class RecorderActivityJsonTest {

	/**
	 * Builds one entity from an entity id and a type id.
	 */
	private static RecorderEntityIDTypeID entity(String entityId, String typeId) {
		RecorderEntityIDTypeID entity = new RecorderEntityIDTypeID();
		entity.setEntityId(entityId);
		entity.setTypeId(typeId);
		return entity;
	}

	@Test
	public void activityWrittenToJsonIsReadBack() throws Exception {
		RecorderActivity activity = new RecorderActivity();
		activity.setActivityType("note");
		activity.addTargetEntity(entity("t1", "10"));
		activity.addTargetEntity(entity("t2", "20"));
		activity.addRelatedEntity(entity("r1", "30"));

		ObjectMapper mapper = new ObjectMapper();
		// The activity is written to a JSON string and read back into a new object, so each field
		// must round-trip through its getters and setters.
		RecorderActivity read = mapper.readValue(mapper.writeValueAsString(activity), RecorderActivity.class);

		assertEquals("note", read.getActivityType());
		// The targets must come back in the order they were added: t1, then t2.
		List<RecorderEntityIDTypeID> targets = read.getTargetEntities().getListValues();
		assertEquals(2, targets.size());
		assertEquals("t1", targets.get(0).getEntityId());
		assertEquals("10", targets.get(0).getTypeId());
		assertEquals("t2", targets.get(1).getEntityId());
		assertEquals("20", targets.get(1).getTypeId());
		List<RecorderEntityIDTypeID> related = read.getRelatedEntities().getListValues();
		assertEquals(1, related.size());
		assertEquals("r1", related.get(0).getEntityId());
		assertEquals("30", related.get(0).getTypeId());
	}
}
