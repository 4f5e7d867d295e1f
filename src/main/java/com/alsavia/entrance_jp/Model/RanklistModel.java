/*
 * One rank row. Ranklist_Adapter shows only the rank and the name.
 */
package com.alsavia.entrance_jp.Model;

public class RanklistModel {
    private int rank;
    private String name;
    private String image;

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
