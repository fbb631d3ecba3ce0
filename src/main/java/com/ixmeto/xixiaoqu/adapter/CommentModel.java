/*
 * Holds one forum comment: author details, text, post time, reply target and branch, plus a list
 * of nested replies of the same type. BBSCommentAdapter reads it once per row, parsing addTime as
 * a long and feeding subModels to a nested reply list.
 */
package com.ixmeto.xixiaoqu.adapter;

import com.ixmeto.xixiaoqu.bean.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CommentModel extends BaseModel {
	private String id;
	private String authorId;	
	private String authorName;
	private String content;
	private String referUid;
	private String authorIcon;
	private int isSub;
	/**
	 * Passed as the replyTo argument of CommentSubListener.commentSub when a reply built from this
	 * model is tapped.
	 */
	private String branch;
	/**
	 * Kept as a string but must hold a decimal number, since BBSCommentAdapter parses it with
	 * Long.valueOf.
	 */
	private String addTime;
    private String authorSname;
    private String authorScid;
	/**
	 * Starts as an empty list, so getSubModels returns a non-null list until setSubModels replaces
	 * the reference. BBSCommentAdapter builds a SubCommentsAdapter from it for every row.
	 */
	List<CommentModel> subModels = new ArrayList<CommentModel>();

	private String subBranch;

	private String referUname;
	
	private int gender;
	
	
	
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getSubBranch() {
		return subBranch;
	}
	public void setSubBranch(String subBranch) {
		this.subBranch = subBranch;
	}
	public List<CommentModel> getSubModels() {
		return subModels;
	}
	public void setSubModels(List<CommentModel> subModels) {
		this.subModels = subModels;
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public int getIsSub() {
		return isSub;
	}
	public void setIsSub(int isSub) {
		this.isSub = isSub;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getAuthorIcon() {
		return authorIcon;
	}
	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAuthorSname() {
		return authorSname;
	}
	public void setAuthorSname(String authorSname) {
		this.authorSname = authorSname;
	}
	public String getAuthorScid() {
		return authorScid;
	}
	public void setAuthorScid(String authorScid) {
		this.authorScid = authorScid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReferUid() {
		return referUid;
	}
	public void setReferUid(String referUid) {
		this.referUid = referUid;
	}
	public String getReferUname() {
		return referUname;
	}
	public void setReferUname(String referUname) {
		this.referUname = referUname;
	}


}
