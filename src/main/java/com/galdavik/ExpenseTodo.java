/*
 * Carries one expense through two constructors. The twelve-argument one stores the fields of a
 * server reply, including two approval flags. The sixteen-argument one reuses it with those flags
 * left null, then adds the fields of an expense kept on the device. Every value is a String except
 * is_claim, which no constructor sets and which stays 0 until setIs_claim is called.
 */
package com.galdavik;

/**
 * Holds one expense's fields exactly as the server returned them, all as strings.
 */
public class ExpenseTodo {
    /**
     * Field names mix capitals and lower case; getters such as getHead and getIs_app read Head and
     * Is_app.
     */
    String Head, Amount, date, Expense_id, Head_id, Is_app, file_path, Remark, start_loc, end_loc;

    public String getStart_loc() {
        return start_loc;
    }

    public String getEnd_loc() {
        return end_loc;
    }

    public void setEnd_loc(String end_loc) {
        this.end_loc = end_loc;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getIs_app() {
        return Is_app;
    }

    public String getHead_id() {
        return Head_id;
    }

    public void setHead_id(String head_id) {
        Head_id = head_id;
    }

    public String getExpense_id() {
        return Expense_id;
    }

    /**
     * Only the twelve-argument constructor fills these; the sixteen-argument one passes null for
     * both.
     */
    String is_admin_approved, is_supervisor_approved;

    public ExpenseTodo(String head, String amount, String date, String ex_id, String head_id, String is_app, String file_path, String remark, String start_loc, String end_loc,
                       String is_admin_approved, String is_supervisor_approved) {
        super();
        this.Head = head;
        this.Amount = amount;
        this.date = date;
        this.Expense_id = ex_id;
        this.Head_id = head_id;
        this.Is_app = is_app;
        this.file_path = file_path;
        this.Remark = remark;
        this.start_loc = start_loc;
        this.end_loc = end_loc;
        this.is_admin_approved = is_admin_approved;
        this.is_supervisor_approved = is_supervisor_approved;
    }

    public String getHead() {
        return Head;
    }

    public void setHead(String head) {
        this.Head = head;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // The fields below are kept for the expenses stored on the device (Expense_for_date).
    String row_id, is_claimed, claimed_amt, claim_reason, admin_remark, msg;
    /**
     * An int, unlike the string flags, so it defaults to 0 rather than null.
     */
    int is_claim;

    public ExpenseTodo(String head, String amount, String date, String ex_id, String head_id, String is_app, String file_path, String remark, String start_loc, String end_loc,
                       String row_id, String is_claimed, String claimed_amt, String claim_reason, String admin_remark, String msg) {
        // Delegation must be the first statement, so the other constructor stores the ten shared
        // fields before the six local fields are set.
        this(head, amount, date, ex_id, head_id, is_app, file_path, remark, start_loc, end_loc, null, null);
        this.row_id = row_id;
        this.is_claimed = is_claimed;
        this.claimed_amt = claimed_amt;
        this.claim_reason = claim_reason;
        this.admin_remark = admin_remark;
        this.msg = msg;
    }

    /**
     * The row_id, claim and remark values are null for objects built with the twelve-argument
     * constructor.
     */
    public String getRow_id() {
        return row_id;
    }

    public String getIs_claimed() {
        return is_claimed;
    }

    public String getClaimed_amt() {
        return claimed_amt;
    }

    public String getClaim_reason() {
        return claim_reason;
    }

    public String getAdmin_remark() {
        return admin_remark;
    }

    public String getMsg() {
        return msg;
    }

    public int getIs_claim() {
        return is_claim;
    }

    public void setIs_claim(int is_claim) {
        this.is_claim = is_claim;
    }
}
