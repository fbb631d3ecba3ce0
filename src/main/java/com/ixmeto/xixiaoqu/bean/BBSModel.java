package com.ixmeto.xixiaoqu.bean;

import com.ixmeto.xixiaoqu.adapter.CommentModel;
import com.ixmeto.xixiaoqu.dto.BBSDto;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Member;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum post. author is the author's uid, date a Unix time in seconds, tagColor "#RRGGBB".
 * supportUid is the viewer's uid when the viewer has liked the post. The lists start empty.
 */
public class BBSModel extends BBSDto {

	private String pid;
	private String author;
	private String authorName;
	private String authorIcon;
	private String authorSname;
	private String authorScid;
	private String title;
	private String content;
	private String date;
	private String tagName;
	private String tagColor;
	private String supportUid;
	private int supportNum;
	private int commentNum;
	private int optionType;
	private int voteType;
	private int isTop;
	private int voteNum;
	private List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	private List<Poll> polls = new ArrayList<Poll>();
	private List<String> ppids = new ArrayList<String>();
	private List<Member> supporters = new ArrayList<Member>();
	private List<CommentModel> comments = new ArrayList<CommentModel>();

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorIcon() {
		return authorIcon;
	}

	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	public String getSupportUid() {
		return supportUid;
	}

	public void setSupportUid(String supportUid) {
		this.supportUid = supportUid;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public int getVoteType() {
		return voteType;
	}

	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}

	public List<GalleryImageEntity> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<GalleryImageEntity> galleries) {
		this.galleries = galleries;
	}

	public List<Poll> getPolls() {
		return polls;
	}

	public void setPolls(List<Poll> polls) {
		this.polls = polls;
	}

	public List<String> getPpids() {
		return ppids;
	}

	public void setPpids(List<String> ppids) {
		this.ppids = ppids;
	}

	public List<Member> getSupporters() {
		return supporters;
	}

	public void setSupporters(List<Member> supporters) {
		this.supporters = supporters;
	}

	public List<CommentModel> getComments() {
		return comments;
	}

	public void setComments(List<CommentModel> comments) {
		this.comments = comments;
	}
}
