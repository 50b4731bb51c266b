package com.bravevel.bravevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文章
 */
public class Article implements Serializable {
    /**
     * Text fields start empty rather than null. time holds milliseconds as text, like Good's
     * goodTime.
     */
    private String articleId = "";//文章ID
    private String title = "";//标题
    private String author = "";//作者
    private String content = "";//内容（HTML）
    /**
     * The read count is kept as text, and nothing here checks that it is a number.
     */
    private String readNum = "";//阅读量
    private String time = "";//发布时间（毫秒）
    private String videoPath = "";//视频地址
    private String contentUrl = "";//内容网页地址
    /**
     * The list item layout: 0 text, 1 single picture, 2 multiple pictures, 3 video. The callers map
     * the server's show_type 3, 2, 1, 4 onto these; any other show_type leaves the text layout.
     */
    private int articleType = 0;//文章类型（0文字，1单图，2多图，3视频）
    /**
     * Three slots, all "" from the start: callers write image URLs by index with set(j, ...) and
     * read slots 0..2, treating "" as no image. A fourth image does not fit.
     */
    private List<String> imgPathList = new ArrayList<>(Arrays.asList("", "", ""));//文章图片

    public String getArticleId() {
        return articleId;
    }

    /**
     * Setters store whatever they are given, null included. The empty-string defaults hold only
     * while callers pass non-null text.
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    /**
     * Returns the list itself, not a copy, and there is no setter. The three slots therefore stay
     * for the object's life, and writes through set(j, ...) change this Article.
     */
    public List<String> getImgPathList() {
        return imgPathList;
    }
}
