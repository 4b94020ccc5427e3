package com.adapter;

import androidx.appcompat.app.AppCompatActivity;

/** The TA/DA claim screen is not part of this code; Expense_for_date starts it with its extras. */
public class ClaimsDrawer extends AppCompatActivity {
}
