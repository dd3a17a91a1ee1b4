/*
 * Plain mutable tag of a title, a sort index and a description, filled by the three-argument
 * constructor or by the setters.
 */
package com.cloud.constellation.model;

public class ConstellationTag {
    private String title;
    private int sortIndex;
    private String description;

    public ConstellationTag(String title, int sortIndex, String description) {
        this.title = title;
        this.sortIndex = sortIndex;
        this.description = description;
    }

    /**
     * Leaves title and description null and the sort index 0 until setters fill them.
     */
    public ConstellationTag() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
