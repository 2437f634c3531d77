/*
 * Plain holder of agency fields: id, names, logo and website strings, plus a long rev.
 */
package com.melvora.mobile.data;

public class StopAgencyData {
   public String id, name, shortName, logo, website;
   public long rev;
}
