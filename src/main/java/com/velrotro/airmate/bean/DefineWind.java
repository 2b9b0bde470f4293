package com.velrotro.airmate.bean;

/**
 * A row of the definewind table; DBDrive.query fills the fields by column name.
 */
public class DefineWind {

	private int id;
	private String name;
	private String ext_data;
	private String mac;
	private String did;

	public DefineWind() {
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
