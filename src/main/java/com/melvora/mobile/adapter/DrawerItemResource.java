/*
 * Holds an icon value and a display name, both set by the constructor.
 */
package com.melvora.mobile.adapter;

public class DrawerItemResource
{
	public int icon;
	public String name;

	public DrawerItemResource(int icon, String name)
	{
		this.icon = icon;
		this.name = name;
	}
}
