/*
 * Declares no fields or methods, so its instances carry no data at all.
 */
package com.melvora.mobile.data;

public class StopsDirection {

}
