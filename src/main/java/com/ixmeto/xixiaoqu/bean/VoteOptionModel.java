/*
 * Serializable vote option bean holding a description text, an image path and an option number,
 * all kept as strings with plain getters and setters.
 */
package com.ixmeto.xixiaoqu.bean;

public class VoteOptionModel extends BaseModel {
    /**
     * 描述
     */
    private String voteDes;

    /**
     * 图片
     */
    private String voteIconPath;

    /**
     * Stored as text; null until setOptionNum is called.
     */
    private String optionNum;

    public VoteOptionModel() {
        super();
    }

    public String getVoteDes() {
        return voteDes;
    }

    public void setVoteDes(String voteDes) {
        this.voteDes = voteDes;
    }

    public String getVoteIconPath() {
        return voteIconPath;
    }

    public void setVoteIconPath(String voteIconPath) {
        this.voteIconPath = voteIconPath;
    }

    public String getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(String optionNum) {
        this.optionNum = optionNum;
    }


}
