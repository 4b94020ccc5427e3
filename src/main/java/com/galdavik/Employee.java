/*
 * Keeps a name and an employee id from construction, plus five visit fields that stay null until
 * their setters run.
 */
package com.galdavik;

/**
 * An employee (the Target/Achievement spinner shows it by name), or one of today's visits, where
 * name is the client and the visit fields are set.
 */
public class Employee {
    String name, mr_emp_id;
    String status, start_time, zone_name_dr, up_wo_id, qualification;

    public Employee(String name, String mr_emp_id, int user_id, int is_selected) {
        this.name = name;
        this.mr_emp_id = mr_emp_id;
    }

    public String getName() {
        return name;
    }

    public String getMr_emp_id() {
        return mr_emp_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getZone_name_dr() {
        return zone_name_dr;
    }

    public void setZone_name_dr(String zone_name_dr) {
        this.zone_name_dr = zone_name_dr;
    }

    public String getUp_wo_id() {
        return up_wo_id;
    }

    public void setUp_wo_id(String up_wo_id) {
        this.up_wo_id = up_wo_id;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    @Override
    public String toString() {
        // Because toString returns name, any list or spinner adapter that renders items through
        // toString shows just the name.
        return name;
    }
}
