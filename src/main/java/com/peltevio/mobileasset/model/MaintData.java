/*
 * Plain Serializable state for one maintenance entry: setters store and getters return, with no
 * checks. Defaults are 0, false and null, except maintDescriptions, which starts as an empty list.
 * Both lists are held by reference, so a change made through a getter's returned list changes the
 * record itself.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One maintenance record being entered. scheduleId is 0 while no asset is set and -1 for
 * unscheduled maintenance; scheduleIds runs parallel to maintDescriptions without its first
 * (unscheduled) entry. Kept in the fragment's saved state.
 */
public class MaintData implements Serializable {
	/**
	 * A fixed version lets saved state written earlier be read back while the fields keep their
	 * names and types.
	 */
	private static final long serialVersionUID = 1L;

	private int assetId;
	private String assetTag;
	private String assetDescritption;
	/**
	 * Stays 0 until setCompletedOn runs, so an unset record reads as the epoch itself.
	 */
	private long completedOn;
	private boolean completed;
	private int conditionId;
	private String conditionalDesc;
	private int noteId;
	private int scheduleId;
	/**
	 * No initializer: unlike maintDescriptions, it is null until setScheduleIds runs. Example:
	 * with descriptions [unscheduled, A, B], it holds [idA, idB], so description i maps to
	 * scheduleIds.get(i - 1).
	 */
	private ArrayList<Integer> scheduleIds;
	private String schedule;
	/**
	 * Starts empty rather than null, so a fresh record can be added to at once;
	 * setMaintDescriptions can still replace it with any list, or with null.
	 */
	private ArrayList<String> maintDescriptions = new ArrayList<String>();

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}

	public String getAssetDescritption() {
		return assetDescritption;
	}

	public void setAssetDescritption(String assetDescritption) {
		this.assetDescritption = assetDescritption;
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public long getCompletedOn() {
		return completedOn;
	}

	public void setCompletedOn(long completedOn) {
		this.completedOn = completedOn;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public int getConditionId() {
		return conditionId;
	}

	public void setConditionId(int conditionId) {
		this.conditionId = conditionId;
	}

	public void setConditionalDesc(String conditionalDesc) {
		this.conditionalDesc = conditionalDesc;
	}

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public ArrayList<Integer> getScheduleIds() {
		return scheduleIds;
	}

	public void setScheduleIds(ArrayList<Integer> scheduleIds) {
		this.scheduleIds = scheduleIds;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public ArrayList<String> getMaintDescriptions() {
		return maintDescriptions;
	}

	public void setMaintDescriptions(ArrayList<String> maintDescriptions) {
		this.maintDescriptions = maintDescriptions;
	}
}
