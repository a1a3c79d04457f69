/*
 * Maps a department code, compared case-insensitively, to a fixed number from 1 to 16, and returns
 * 0 for any unrecognised code.
 */
package com.parse.tutorials.pushnotifications;

/**
*	Department.java
*	The department class gives the Id of the department according to the department constants in various colleges
*/

public class Department {

	/**
	 * Static and shared by all callers; each call resets it to 0 before matching.
	 */
	static int flag = 0;
	
	public static int GetDeptId(String dept){
		flag = 0;
		// A null dept throws NullPointerException here; "cse" and "CSE" both give 1.
		if(dept.equalsIgnoreCase("CSE"))
			flag= 1;
		else if(dept.equalsIgnoreCase("EXTC"))
			flag= 2;
		else if(dept.equalsIgnoreCase("ELEC"))
			flag= 3;
		else if(dept.equalsIgnoreCase("INST"))
			flag= 4;
		else if(dept.equalsIgnoreCase("CWM"))
			flag= 5;
		else if(dept.equalsIgnoreCase("TEXT"))
			flag= 6;
		else if(dept.equalsIgnoreCase("PROD"))
			flag= 7;
		else if(dept.equalsIgnoreCase("INFT"))
			flag= 8;
		else if(dept.equalsIgnoreCase("CHEM"))
			flag= 9;
		else if(dept.equalsIgnoreCase("MECH"))
			flag= 10;
		else if(dept.equalsIgnoreCase("CIVL"))
			flag= 11;
		else if(dept.equalsIgnoreCase("CAD"))
			flag= 12;
		else if(dept.equalsIgnoreCase("PLM"))
			flag= 13;
		else if(dept.equalsIgnoreCase("VLSI"))
			flag= 14;
		else if(dept.equalsIgnoreCase("STRU"))
			flag= 15;
		else if(dept.equalsIgnoreCase("CNIS"))
			flag= 16;
		return flag;
	}
}
