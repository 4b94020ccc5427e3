/*
 * Carries one row for TargetAchAdapter: client_name, target and status come from the constructor,
 * and the other values are filled in by setters, staying null or 0 until then.
 */
package com.adapter;

/** One month of an employee's target: the target, the achievement and its review state. */
public class DoctorBusinessTodo {
    String client_name, target, achievement, remark, doc_business;
    /**
     * A month_int of -1 makes TargetAchAdapter treat the row as its header; a status from 0 to 3
     * picks a label there.
     */
    int month_int, status;

    public DoctorBusinessTodo(String client_name, String target, int status) {
        this.client_name = client_name;
        this.target = target;
        this.status = status;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getTarget() {
        return target;
    }

    public String getAchievement() {
        return achievement;
    }

    /**
     * TargetAchAdapter shows an achievement of "-1" as "-".
     */
    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDoc_business() {
        return doc_business;
    }

    public void setDoc_business(String doc_business) {
        this.doc_business = doc_business;
    }

    public int getMonth_int() {
        return month_int;
    }

    public void setMonth_int(int month_int) {
        this.month_int = month_int;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
