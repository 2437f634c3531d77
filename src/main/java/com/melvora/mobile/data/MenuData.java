/*
 * Holds one menu entry's numeric id and title, both set by the constructor.
 */
package com.melvora.mobile.data;

public class MenuData {
	public int mId;
	public String mTitle;
	
	public MenuData(int id,String title){
		mTitle=title;
		mId=id;
	}
}
