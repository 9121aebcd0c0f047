/*
 * Holds the string keys used to read a city's name, id and code.
 */
package com.brarilor.friend91.utils.data;

public class City {

    public static String Name = "name";
    public static String id = "id";
    public static String CityCode = "cityCode";
}
