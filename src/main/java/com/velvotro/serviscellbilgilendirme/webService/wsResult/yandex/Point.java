/*
 * Holds the raw position text that Gson reads from the key pos, named by the field itself.
 */
package com.velvotro.serviscellbilgilendirme.webService.wsResult.yandex;

public class Point {
    String pos;

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
