/*
 * Builds the client's endpoint URLs as string constants, all rooted at SERVER_URL. Two base
 * prefixes are layered on it: SERVICE_URL adds "service/", and SERVER_SERVICE_URL adds "v22/" to
 * that. Each service script then gets a prefix ending in "?action=", and each endpoint appends its
 * action name to that prefix. Image constants instead point at attachment directories, to which
 * callers append a file path. Changing a base prefix changes only the constants concatenated from
 * it, not those that spell the same path out again.
 */
package com.ixmeto.xixiaoqu.utils;

public class ServiceURL {
	/**
	 * SERVICE_URL repeats the host literal instead of reading SERVER_URL, so the two must be
	 * edited together to stay in step.
	 */
	public static final String SERVICE_URL = "http://test.campus.example/" + "service/";
	/**
	 * Root of the media paths and of the constants below that write out "service/v22/" themselves;
	 * it must end with a slash because every suffix is appended without one.
	 */
	public static final String SERVER_URL = "http://test.campus.example/";

	/**
	 * Directory prefix only; callers append the rest of the avatar path and the file name.
	 */
	public static final String USER_PHOTO_URL = SERVER_URL
			+ "uc_server/data/avatar/000/00/00/";
	public static final String FORUM_IMAGE_URL = SERVER_URL
			+ "data/attachment/group/";
	public static final String SPONSOR_IMAGE_URL = SERVER_URL
			+ "data/attachment/sponsor/";
	public static final String ACTIVITY_IMAGE_URL = SERVER_URL
			+ "data/attachment/activity/";

	/**
	 * The gallery directories sit one level below the group and activity attachment directories
	 * above.
	 */
	public static final String FORUM_IMAGE_GALLERY_URL = SERVER_URL
			+ "data/attachment/group/gallery/";
	public static final String ACTIVITY_IMAGE_GALLERY_URL = SERVER_URL
			+ "data/attachment/activity/gallery/";

	/**
	 * BBS images and vote images use separate directories under data/attachment/bbs/.
	 */
	public static final String BBS_IMAGE_URL = SERVER_URL
			+ "data/attachment/bbs/gallery/";
	public static final String BBS_VOTE_IMAGE = SERVER_URL
			+ "data/attachment/bbs/vote/";

	/**
	 * The push prefix ends in "action=", and the five constants below complete it with an action
	 * name. For example, ANDROID_PUSH_ACCOUNT resolves to SERVICE_URL +
	 * "v22/apppushservice.php?action=send_message_to_android_account".
	 */
	public static final String PUSH_URL = SERVICE_URL
			+ "v22/apppushservice.php?action=";
	public static final String ANDROID_PUSH_ACCOUNT = PUSH_URL
			+ "send_message_to_android_account";
	public static final String ANDROID_PUSH_TO_LIST = PUSH_URL
			+ "send_message_to_android_accountlist";
	public static final String IOS_PUSH_TO_LIST = PUSH_URL
			+ "send_message_to_iosAccountlist";
	public static final String IOS_PUSH = PUSH_URL
			+ "send_message_to_iosalldevices";
	public static final String IOS_PUSH_ACCOUNT = PUSH_URL
			+ "send_message_to_iosAccount";

	/**
	 * Versioned base shared by most service scripts. Changing "v22/" here moves those endpoints,
	 * but not the ones further down that hard-code "service/v22/" after SERVER_URL or after the
	 * host literal.
	 */
	public static final String SERVER_SERVICE_URL = SERVICE_URL + "v22/";
	/**
	 * Prefix for user-service actions. Like the other prefixes ending in "action=", it is not a
	 * callable endpoint until an action name is appended.
	 */
	public static final String USERIP = SERVER_SERVICE_URL
			+ "appuserservice.php?action=";
	public static final String SPONSORS_URL = SERVER_SERVICE_URL
			+ "appsponsorservice.php?action=";

	/**
	 * These two write the sponsor script path out again instead of extending SPONSORS_URL, yet
	 * yield the same strings as SPONSORS_URL + "get_prepareinfo" and SPONSORS_URL +
	 * "get_sponsors".
	 */
	public static final String SPONSORS_GET_PREPARE_INFO = SERVER_SERVICE_URL
			+ "appsponsorservice.php?action=get_prepareinfo";
	public static final String SPONSORS_GET_SPONSORS = SERVER_SERVICE_URL
			+ "appsponsorservice.php?action=get_sponsors";

	public static final String GET_TAG_SERVICE = SERVER_SERVICE_URL
			+ "apptagservice.php?action=get_tags";
	public static final String SCHOOLIP = SERVER_SERVICE_URL
			+ "appschoolservice.php?action=";
	/**
	 * Built from SERVER_URL plus a literal "service/v22/" rather than from SERVER_SERVICE_URL. The
	 * result is currently the same string, but a change to SERVER_SERVICE_URL will not reach the
	 * group-service constants built on SHETUANIP.
	 */
	public static final String SHETUANIP = SERVER_URL
			+ "service/v22/appgroupservice.php?action=";
	public static final String HUODONGIP = SERVER_SERVICE_URL
			+ "appactivityservice.php?action=";

	public static final String FEEDBACK = SERVER_SERVICE_URL
			+ "appfeedbackservice.php?action=";

	/**
	 * GET_SIMPLE_ATTRIBUTE and GET_SIMPLE_ATTRIBUTES below resolve to the identical URL, so either
	 * name reaches the same action.
	 */
	public static final String GET_SIMPLE_ATTRIBUTE = SHETUANIP
			+ "get_simple_attributes_by_fid";

	public static final String GET_MARK_LIST = USERIP + "get_user_marklist";
	public static final String UPDATE_MARK_NAME = USERIP + "update_mark_user";

	public static final String CREATE_VOTE = SERVER_SERVICE_URL
			+ "appbbsservice.php?action=create_vote";
	public static final String DELETE_POST = SERVER_SERVICE_URL
			+ "appbbsservice.php?action=delete_post";

	public static final String GET_SIMPLE_ATTRIBUTES = SHETUANIP
			+ "get_simple_attributes_by_fid";
	public static final String update_users = SHETUANIP + "update_users";
	public static final String get_my_forums = SHETUANIP + "get_my_forums";
	public static final String get_hot_groups = SHETUANIP + "get_hot_groups";
	/**
	 * Same URL as get_my_forums above, since both append "get_my_forums" to SHETUANIP.
	 */
	public static final String get_my_shetuan = SHETUANIP + "get_my_forums";
	public static final String checkgroupname = SHETUANIP + "checkgroupname";
	public static final String creategroup = SHETUANIP + "creategroup";
	public static final String update_kouhao_and_des = SHETUANIP
			+ "update_kouhao_and_des";
	public static final String support_forum = SHETUANIP + "support_forum";
	public static final String get_groups_bysdid = SHETUANIP
			+ "get_groups_bysdid";
	public static final String remove_group_user = SHETUANIP
			+ "remove_group_user";
	public static final String getGroupList = SHETUANIP + "getGroupList";
	public static final String getUserinfoAndGroups = SHETUANIP
			+ "getUserinfoAndGroups";
	public static final String GET_GROUP_USERS = SHETUANIP
			+ "get_forumusers_by_fid";
	public static final String uploadicon = SHETUANIP + "uploadicon";
	public static final String getfups = SHETUANIP + "getfups";
	public static final String getgroupinfo = SHETUANIP + "getgroupinfo";

	public static final String get_structure = SHETUANIP + "get_structure";
	public static final String get_positions = SHETUANIP + "get_positions";
	public static final String add_structure = SHETUANIP + "add_structure";
	public static final String update_structure = SHETUANIP
			+ "update_structure";
	public static final String delete_structure = SHETUANIP
			+ "delete_structure";
	public static final String add_position = SHETUANIP + "add_position";
	public static final String delete_position = SHETUANIP + "delete_position";
	public static final String update_position = SHETUANIP + "update_position";
	public static final String get_forum_users_with_structures = SHETUANIP
			+ "get_forum_users_with_structures";
	/**
	 * The constant name and the action value differ in spelling; "transfer_creater" is what goes
	 * into the URL, so match server actions by that string.
	 */
	public static final String TRANSFER_CREATOR = SHETUANIP
			+ "transfer_creater";

	public static final String update_icon = USERIP + "update_icon";
	public static final String get_icon = USERIP + "get_icon";
	public static final String LOGIN = USERIP + "login";
	public static final String Register = USERIP + "register";
	public static final String update_profile = USERIP + "update_profile";
	public static final String get_full_profile = USERIP + "get_full_profile";
	public static final String update_full_profile = USERIP
			+ "update_full_profile";
	public static final String get_person_info = USERIP
			+ "get_personal_info_activity_group";
	public static final String check_phone = USERIP + "check_mobile_phone";

	public static final String check_qq_wechat = USERIP
			+ "fetch_qq_wechat_userinfo";
	public static final String change_password = USERIP + "change_password";

	/**
	 * The action value is "get_shool_institute", spelled differently from the constant name; the
	 * value is what goes into the URL.
	 */
	public static final String get_school_institute = SCHOOLIP
			+ "get_shool_institute";
	public static final String get_schools_bylbs = SCHOOLIP
			+ "get_schools_bylbs";
	public static final String searchschool = SCHOOLIP + "search_by_name";

	public static final String support_activity = HUODONGIP
			+ "support_activity";
	public static final String apply_activity = HUODONGIP + "apply_activity";
	public static final String delete_my_added_tag = HUODONGIP
			+ "delete_my_added_tag";
	public static final String add_new_tag = HUODONGIP + "add_new_tag";
	public static final String search_activity = HUODONGIP + "search_activity";
	public static final String create_activity = HUODONGIP + "create_activity";
	public static final String fetch_activity_byaid = HUODONGIP
			+ "fetch_activity_byaid";
	public static final String get_uaid_by_uid_and_aid = HUODONGIP
			+ "get_uaid_by_uid_and_aid";
	public static final String get_creation_info = HUODONGIP
			+ "get_creation_info";
	public static final String get_user_activities = HUODONGIP
			+ "get_user_activities";
	public static final String fetch_activities_by_fid = HUODONGIP
			+ "fetch_activities_by_fid";
	public static final String fetch_activities = HUODONGIP
			+ "fetch_activities";
	public static final String get_group_baseinfo = SHETUANIP
			+ "get_group_baseinfo";
	public static final String update_activity = HUODONGIP + "update_activity";
	public static final String get_fids_byuid = SHETUANIP + "get_fids_byuid";
	public static final String GET_CURRENT_USER_LEVEL = SHETUANIP
			+ "get_userinfo_in_group";
	public static final String GET_ACTIVITY_JOIN_USERS = HUODONGIP
			+ "get_activity_users";
	public static final String fetch_all_activity_users_by_level = HUODONGIP
			+ "fetch_all_activity_users_by_level";

	/**
	 * Several constants from here down start from the host literal, or from SERVER_URL plus
	 * "service/v22/", instead of from FEEDBACK, SHETUANIP or HUODONGIP. As a result, addfeedback
	 * and getfeedback share a script but not a base constant.
	 */
	public static final String addfeedback = "http://test.campus.example/"
			+ "service/v22/appfeedbackservice.php?action=addfeedback";
	public static final String getfeedback = FEEDBACK + "getfeedback";
	public static final String applyverify = "http://test.campus.example/" + "service/v22/appgroupservice.php?action=applyverify";
	public static final String applygroup = "http://test.campus.example/"
			+ "service/v22/appgroupservice.php?action=applygroup";
	public static final String get_all_unverfied_users = "http://test.campus.example/"
			+ "service/v22/appgroupservice.php?action=get_all_unverfied_users";
	public static final String get_all_verfied_users = "http://test.campus.example/"
			+ "service/v22/appgroupservice.php?action=get_all_verfied_users";
	public static final String check_applygroup = "http://test.campus.example/"
			+ "service/v22/appgroupservice.php?action=check_applygroup";
	public static final String searchGroup = "http://test.campus.example/"
			+ "service/v22/appgroupservice.php?action=search";

	/**
	 * The activity gallery actions are written out in full; FETCH_ACTIVITY_GALLERIES equals
	 * HUODONGIP + "get_galleries".
	 */
	public static final String ACTIVITY_UPLOAD_GALLERY_IMAGE = SERVER_URL
			+ "service/v22/appactivityservice.php?action=upload_gallery_image";
	public static final String ACTIVITY_UPDATE_MATCH = SERVER_URL
			+ "service/v22/appactivityservice.php?action=update_matchflag";
	public static final String FETCH_ACTIVITY_GALLERIES = SERVER_URL
			+ "service/v22/appactivityservice.php?action=get_galleries";
	public static final String DELETE_ACTIVITY_GALLERY_IMAGES = SERVER_URL
			+ "service/v22/appactivityservice.php?action=delete_gallery_images";

	/**
	 * Group-side counterparts of the activity gallery constants, with the same action names sent
	 * to appgroupservice.php.
	 */
	public static final String UPLOAD_FORUM_GALLERY_IMAGES = SERVER_URL
			+ "service/v22/appgroupservice.php?action=upload_gallery_image";
	public static final String UPDATE_MATCH = SERVER_URL
			+ "service/v22/appgroupservice.php?action=update_matchflag";
	public static final String FETCH_SHETUAN_GALLERIES = SERVER_URL
			+ "service/v22/appgroupservice.php?action=get_galleries";
	public static final String DELETE_GROUP_GALLERY_IMAGES = SERVER_URL
			+ "service/v22/appgroupservice.php?action=delete_gallery_images";

	public static final String BBS_GET_SUBJECTS = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_subjects";
	public static final String BBS_GET_SUBJECT_COMMENTS = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_subject_comments";
	public static final String BBS_FOR_PUSH = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_subject_detail_for_push";
	public static final String BBS_ADD_COMMENTS = SERVER_URL
			+ "service/v22/appbbsservice.php?action=add_comment";
	public static final String BBS_CREATE_SUBJECT = SERVER_URL
			+ "service/v22/appbbsservice.php?action=create_subject";
	public static final String BBS_SUBMIT_OP = SERVER_URL
			+ "service/v22/appbbsservice.php?action=submit_op";
	/**
	 * Unlike its BBS neighbours, this one targets appuserservice.php.
	 */
	public static final String USER_GET_POST_ACTIVITY_NUMS = SERVER_URL
			+ "service/v22/appuserservice.php?action=get_post_activity_numbers";
	public static final String BBS_GET_PERSONAL_COMMENTS = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_personal_comments";
	public static final String BBS_GET_PERSONAL_SUBJECTS = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_personal_subjects";
	public static final String BBS_GET_CREATIONINFO = SERVER_URL
			+ "service/v22/appbbsservice.php?action=get_creationinfo";
	public static final String POST_VOTE_OPTION = SERVER_URL
			+ "service/v22/appbbsservice.php?action=post_voteoption";

	/**
	 * Generic BBS prefix. The complete BBS constants above write the same prefix out in full,
	 * while the two constants after TAG_SERVICE extend BBS_URL.
	 */
	public static final String BBS_URL = SERVER_URL
			+ "service/v22/appbbsservice.php?action=";

	/**
	 * TAG_SERVICE is the open prefix for tag actions; GET_TAG_SERVICE above is the same prefix
	 * already completed with "get_tags".
	 */
	public static final String TAG_SERVICE = SERVER_SERVICE_URL
			+ "apptagservice.php?action=";
	public static final String BBS_GET_UNREAD_MESSAGE = BBS_URL
			+ "get_unread_messages";
	public static final String BBS_GET_COMMENTS_MESSAGE_MESSAGE = BBS_URL
			+ "update_message_status";

	/**
	 * Both lookups go to the user-service script and differ only in their action names.
	 */
	public static final String SERACH_USERS_BY_UIDS = SERVER_SERVICE_URL
			+ "appuserservice.php?action=get_huanxin_user_info";
	public static final String SERACH_USERS_BY_NAME = SERVER_SERVICE_URL
			+ "appuserservice.php?action=get_huanxin_user_info_by_nickname";
}
