package com.brarilor.friend91.ui.view;

public class DateTime {

    /**
     * Prints ChineseCalendar.lunarToSolar for the values 2009, 1, 26.
     */
    public static void main(String[] args) {
        System.out.println(ChineseCalendar.lunarToSolar(2009, 1, 26));
    }
}
