package com.adapter;

import androidx.appcompat.app.AppCompatActivity;

/** The add/edit expense screen is not part of this code; Expense_for_date starts it with its extras. */
public class AddExpenseDrawer extends AppCompatActivity {
}
