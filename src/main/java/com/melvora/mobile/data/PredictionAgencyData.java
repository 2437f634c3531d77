/*
 * Declares no members. PredictionDetailData.agency uses this type, but it carries no data.
 */
package com.melvora.mobile.data;

public class PredictionAgencyData {
	
}
