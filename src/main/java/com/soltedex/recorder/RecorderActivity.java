/*
 * Holds one recorded activity: its type, pin flag, sender, text and expiry, plus two lists of
 * entity references, the targets and the related entities. Both lists start empty, so the add
 * methods work without a prior setter call; a setter replaces the whole list, and later adds go
 * into the new one.
 */
package com.soltedex.recorder;

import java.util.Date;

public class RecorderActivity {

	private RecorderEntityIdTypeIdList relatedEntities = new RecorderEntityIdTypeIdList();
	private RecorderEntityIdTypeIdList targetEntities = new RecorderEntityIdTypeIdList();
	
	private String activityType;	
	private Character isPinned;
	/**
	 * Expiry defaults to the moment of construction and has no getter or setter in this class;
	 * only toString reads it.
	 */
	private Date expiry = new Date();
	private String sentBy;
	private String text;
	
	public RecorderEntityIdTypeIdList getTargetEntities() {
		return targetEntities;
	}

	public void setTargetEntities(RecorderEntityIdTypeIdList targetEntities) {
		this.targetEntities = targetEntities;
	}

	public void addTargetEntity(RecorderEntityIDTypeID targetEntity){
		targetEntities.add(targetEntity);
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public RecorderEntityIdTypeIdList getRelatedEntities() {
		return relatedEntities;
	}

	public void setRelatedEntities(RecorderEntityIdTypeIdList relatedEntities) {
		this.relatedEntities = relatedEntities;
	}
	
	public void addRelatedEntity(RecorderEntityIDTypeID relatedEntity){
		relatedEntities.add(relatedEntity);
	}
	

	@Override
	public String toString(){
		// Only the type, both lists and the expiry appear here; the pin flag, sender and text are
		// left out.
		return "RecorderActivity [targetEntites=" + targetEntities + ", " + "activityType=" + 
				activityType + 
				", " + "relatedEntites=" + relatedEntities + ", expiry=" + expiry.toString() + " ]";
	}

	public Character getIsPinned() {
		return isPinned;
	}

	public void setIsPinned(Character isPinned) {
		this.isPinned = isPinned;
	}

	public String getSentBy() {
		return sentBy;
	}

	public void setSentBy(String sentBy) {
		this.sentBy = sentBy;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
