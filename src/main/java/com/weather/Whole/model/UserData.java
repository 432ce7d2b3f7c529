/*
 * Plain record of five string fields, id, pid, flag, name and phone, all null until set. It holds
 * no logic.
 */
package com.weather.Whole.model;

public class UserData {

	//公有成员..........................................................................................
	public String          id            = null;
    public String          pid           = null;
    public String          flag          = null;
    public String          name          = null;
    public String          phone         = null;
    
}
