/*
 * Mutable holder for one constellation's detail display. It keeps placement and scale values for
 * drawing, title, subtitle, description and keyword strings, the resource ids of four category
 * icons, and a text and score for each of those four categories. It has no logic: every field is
 * read and written through a plain getter and setter. Fields other than the icons stay null or 0
 * until set.
 */
package com.cloud.constellation.model;

import com.cloud.constellation.R;

public class ConstellationDetail {
    /**
     * Offsets and scales carry no unit or range check here; they default to 0 until set.
     */
    private float horizontalOffset;
    private float verticalOffset;
    private float iconScale;
    private String title;
    private String subtitle;
    private String description;
    private String keyword;

    private float textScale;

    /**
     * The icon fields start at shared mipmap drawables, so every new instance shows the same four
     * icons unless a setter replaces one.
     */
    private int synthesizeIcon = R.mipmap.horoscopes_synthesize; // 综合图标
    private int jobIcon = R.mipmap.horoscopes_job; // 事业图标
    private int healthIcon = R.mipmap.horoscopes_health; // 健康图标
    private int loveIcon = R.mipmap.horoscopes_love; // 爱情图标

    /**
     * The fetched texts and the daily scores (0 until set) of the four kinds of horoscope.
     */
    private String healthText;
    private String jobText;
    private String overallText;
    private String loveText;
    private float healthScore;
    private float jobScore;
    private float overallScore;
    private float loveScore;

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public float getIconScale() {
        return iconScale;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    /**
     * Title, subtitle, description and keyword stay null until set, so readers must handle null.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getJobIcon() {
        return jobIcon;
    }

    /**
     * Any int is accepted; nothing here checks that it names a drawable.
     */
    public void setJobIcon(int jobIcon) {
        this.jobIcon = jobIcon;
    }

    public int getHealthIcon() {
        return healthIcon;
    }

    public void setHealthIcon(int healthIcon) {
        this.healthIcon = healthIcon;
    }

    public int getLoveIcon() {
        return loveIcon;
    }

    public void setLoveIcon(int loveIcon) {
        this.loveIcon = loveIcon;
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSynthesizeIcon() {
        return synthesizeIcon;
    }

    public void setSynthesizeIcon(int synthesizeIcon) {
        this.synthesizeIcon = synthesizeIcon;
    }

    /**
     * Returns null while no health text has been set.
     */
    public String getHealthText() {
        return healthText;
    }

    public void setHealthText(String healthText) {
        this.healthText = healthText;
    }

    public float getHealthScore() {
        return healthScore;
    }

    /**
     * Scores are stored as given, with no clamping to a range.
     */
    public void setHealthScore(float healthScore) {
        this.healthScore = healthScore;
    }

    public String getJobText() {
        return jobText;
    }

    public void setJobText(String jobText) {
        this.jobText = jobText;
    }

    public float getJobScore() {
        return jobScore;
    }

    public void setJobScore(float jobScore) {
        this.jobScore = jobScore;
    }

    public String getOverallText() {
        return overallText;
    }

    public void setOverallText(String overallText) {
        this.overallText = overallText;
    }

    public float getOverallScore() {
        return overallScore;
    }

    public void setOverallScore(float overallScore) {
        this.overallScore = overallScore;
    }

    public String getLoveText() {
        return loveText;
    }

    public void setLoveText(String loveText) {
        this.loveText = loveText;
    }

    public float getLoveScore() {
        return loveScore;
    }

    public void setLoveScore(float loveScore) {
        this.loveScore = loveScore;
    }
}
