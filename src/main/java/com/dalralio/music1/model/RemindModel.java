/*
 * Serializable data holder for one reminder: an id, the time as both a long and a display string,
 * the reminder text, a voice index, and the path and list name of a recorded sound, plus a user
 * id. Each field is read and written only through plain getters and setters with no validation.
 */
package com.dalralio.music1.model;

import java.io.Serializable;

public class RemindModel implements Serializable {
	private int remindId;//唯一Id   
	/**
	 * Defaults to 0, and nothing keeps it in step with fullDateTime, so setting one leaves the
	 * other unchanged.
	 */
	private long longTime;//long 类型的时间
	private String fullDateTime="";//具体时间
	private String remindContent="";//提醒的内容  
	private int voice_num=0;//声音 序号,4为自定义声音
	private String record_uri=""; //声音文件 路径
	/**
	 * Unlike the other strings, which start empty, this starts as null, so readers must handle
	 * null when no custom sound is set.
	 */
	private String record_name=null; //显示在列表的名称（自定义声音）
	private String uid = "";// 用户ID

	public String getRecord_name() {
		return record_name;
	}

	public void setRecord_name(String record_name) {
		this.record_name = record_name;
	}

	public String getRecord_uri() {
		return record_uri;
	}

	public void setRecord_uri(String record_uri) {
		this.record_uri = record_uri;
	}

	public int getVoice_num() {
		return voice_num;
	}

	public void setVoice_num(int voice_num) {
		this.voice_num = voice_num;
	}

	public String getRemindContent() {
		return remindContent;
	}

	public void setRemindContent(String remindContent) {
		this.remindContent = remindContent;
	}  

	public int getRemindId() {
		return remindId;
	}

	public void setRemindId(int remindId) {
		this.remindId = remindId;
	}

	public String getFullDateTime() {
		return fullDateTime;
	}

	public void setFullDateTime(String fullDateTime) {
		this.fullDateTime = fullDateTime;
	}

	public long getLongTime() {
		return longTime;
	}

	public void setLongTime(long longTime) {
		this.longTime = longTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
