package com.fentenia.activity;

import android.widget.TextView;

import com.fentenia.AppTest;
import com.fentenia.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeStartTest extends AppTest {

    @Test
    public void homeShowsDriverAndCab() {
        logIn("9810000001");
        prefs.writeStringValue("driver_name", "Ravi Kumar");
        Home home = startHome();
        assertEquals("Driver Name : Ravi Kumar", ((TextView) home.findViewById(R.id.txt_driver_name)).getText().toString());
    }
}
