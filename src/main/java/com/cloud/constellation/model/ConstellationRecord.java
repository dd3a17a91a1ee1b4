/*
 * Plain mutable record of an id, title, summary, period text and sort order, each read and written
 * through its own getter and setter with no checks.
 */
package com.cloud.constellation.model;

public class ConstellationRecord {

    private int id;
    private String title;
    private String summary;
    private String period;
    private int sortOrder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Stores the order as given; nothing here sorts by it or checks for duplicates.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
