/*
 * Holds one frequency and level pair and sorts instances by hz alone, so a sorted list runs from
 * lowest to highest frequency and db never affects the order.
 */
package com.dalralio.music1.model;

import java.io.Serializable;

public class HZandDBInfo implements Serializable,Comparable<HZandDBInfo>{
	private double hz=0;
	private double db=0;
	
	public HZandDBInfo(double hz,double db){
		this.hz=hz;
		this.db=db;
	}
	
	public double getHz() {
		return hz;
	}
	/**
	 * The int cast drops the fraction toward zero, so 440.9 gives "440Hz".
	 */
	public String getHzStr() {
		return (int)hz+"Hz";
	}
	public void setHz(double hz) {
		this.hz = hz;
	}
	public double getDb() {
		return db;
	}
	public String getDbStr() {
		return (int)db+"dB";
	}
	public void setDb(double db) {
		this.db = db;
	}

	@Override
	public int compareTo(HZandDBInfo another) {
		Double dHz=new Double(hz);
		Double dHz2=new Double(another.hz);
		return dHz.compareTo(dHz2);
	}
	
	
}
