/*
 * Two public string constants naming a single-pick and a multiple-pick action.
 */
package com.ixmeto.xixiaoqu.multipleimagepicker;

public class LuminousAction {
	public final static String ACTION_PICK = "luminous.ACTION_PICK";
	public final static String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
	
}
