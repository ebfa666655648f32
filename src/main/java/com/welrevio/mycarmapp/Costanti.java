/*
 * Holds app-wide constants. The two base URLs can be overridden at startup through JVM system
 * properties; otherwise the built-in defaults are used.
 */
package com.welrevio.mycarmapp;

public class Costanti {

    public static final int SHOW_PERIOD = 50;
    public static final String url_get_foto_car = System.getProperty("url_get_foto_car", "https://storage.edidomus.it/ListinoAuto/FOTO_A_16_9_1280/");
    public static final String url_get_info_car = System.getProperty("url_get_info_car", "http://infoauto.example/finderfap/infocar.php?");

    public static final String LOG_TAG = "MYCARMAPP-LOG";

}
