package com.Stockist;

/**
 * A product on the Update Rx list: whether the client prescribes it, its category ("0" for none)
 * and its top-five rank ("0" or "Rank N"). topCount is how many products are in the top five.
 */
public class DrugToDo {
    String drugName, rank = "0", category = "0";
    boolean isPrescribed, isTopFive;
    int topCount;

    public DrugToDo(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugName() {
        return drugName;
    }

    public boolean getIsPrescribed() {
        return isPrescribed;
    }

    public void setIsPrescribed(boolean isPrescribed) {
        this.isPrescribed = isPrescribed;
    }

    public boolean getIsTopFive() {
        return isTopFive;
    }

    public void setIsTopFive(boolean isTopFive) {
        this.isTopFive = isTopFive;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }
}
