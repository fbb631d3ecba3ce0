/*
 * Shared constants: a selection key, a placeholder uid, default school and tag ids, and integer
 * request and result codes.
 */
package com.ixmeto.xixiaoqu.utils;

public class XixiaoquContants {

	public static final String SELECTED_BBS_MODEL = "selectedBBSModel";

	public static final String MOCK_UID ="-1";
	
	/**
	 * 0xc9 is 201 in decimal.
	 */
	public static final int REQUEST_SELECTE_SCHOOL_CODE = 0xc9;
	public static final int ARESULT_SELECTE_SCHOOL_CODE = 100;
	public static final int ARESULT_MANAGER_CODE = 13;

	/**
	 * These ids are held as strings, like MOCK_UID.
	 */
	public static final String DEFAULT_SCID = "3";
	public static final String DEFAULT_SNAME = "苏州大学";
	public static final String DEFAULT_BBS_TAGID = "7";

	public static final int AREQUEST_FINDER_SEARCH = 1101;
	public static final int AREQUEST_FINDER_TYPE_FILTER = 1201;
	public static final int AREQUEST_FINDER_SDID_FILTER = 1301;
	/**
	 * Each "_SUB" code is its parent code with a trailing 1: for example, 1301 becomes 13011 and
	 * 1401 becomes 14011.
	 */
	public static final int AREQUEST_FINDER_SDID_FILTER_SUB = 13011;
	public static final int AREQUEST_FINDER_TAGID_FILTER = 1401;
	public static final int AREQUEST_FINDER_TAGID_FILTER_SUB = 14011;

	/**
	 * The B codes run consecutively from 3000 to 3004, alternating request and result after the
	 * first.
	 */
	public static final int BREQUEST_FINDER = 3000;
	public static final int BREQUEST_FINDER_SEARCH = 3001;
	public static final int BRESULT_FINDER_SEARCH = 3002;
	public static final int BREQUEST_FINDER_TYPE = 3003;
	public static final int BRESULT_FINDER_TYPE = 3004;

	public static final int GREQUEST_FINDER_SEARCH = 2301;
	public static final int GREQUEST_FINDER_TYPE_FILTER = 2101;
	public static final int GREQUEST_FINDER_SDID_FILTER = 2201;
	public static final int GREQUEST_FINDER_SDID_FILTER_SUB = 22011;
}
