/*
 * Holds a menu group's id, title and icon id, together with its child menu entries.
 */
package com.melvora.mobile.data;

import java.util.ArrayList;

public class MenuGroupData {
	public  int mId;
	public String mTitle;
	public int mIconId;
	
	public ArrayList<MenuData> mMenuList=new ArrayList<MenuData>();
	
	/**
	 * Sets only the id, title and icon; mMenuList begins empty.
	 */
	public MenuGroupData(int id,String title,int icon){
		mId=id;
		mTitle=title;
		mIconId=icon;
	}
}
