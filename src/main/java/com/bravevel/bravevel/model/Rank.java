/*
 * A leaderboard row: an int place with the user's name, points and avatar as text, all text fields
 * starting as "".
 */
package com.bravevel.bravevel.model;

/**
 * 分享排名
 */
public class Rank {
    /**
     * rankNo is the 1-based place; 1 to 3 get medals in the list.
     */
    private int rankNo;//名次
    private String rankName = "";//用户名
    private String rankPoints = "";//积分
    private String rankImg = "";//头像

    /**
     * Returns 0 until setRankNo is called, a value outside the 1-based places.
     */
    public int getRankNo() {
        return rankNo;
    }

    public void setRankNo(int rankNo) {
        this.rankNo = rankNo;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRankPoints() {
        return rankPoints;
    }

    /**
     * Points are kept as text exactly as set.
     */
    public void setRankPoints(String rankPoints) {
        this.rankPoints = rankPoints;
    }

    public String getRankImg() {
        return rankImg;
    }

    public void setRankImg(String rankImg) {
        this.rankImg = rankImg;
    }
}
