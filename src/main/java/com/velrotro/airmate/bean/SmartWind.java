package com.velrotro.airmate.bean;

/**
 * A row of the smartwind table; DBDrive.query fills the fields by column name.
 */
public class SmartWind {

	private int id;
	private String name;
	private String ext_data;
	private String mac;
	private String did;

	public SmartWind() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExt_data() {
		return ext_data;
	}
}
