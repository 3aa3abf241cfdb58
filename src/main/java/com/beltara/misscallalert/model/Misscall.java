package com.beltara.misscallalert.model;

/**
 * One missed call as stored in the misscall table: who called, on which date and at what time,
 * and how many times.
 */
public class Misscall {

    int id;
    String number;
    String date;
    String time;
    int count;

    public Misscall() {
    }

    public Misscall(String number, String date, String time, int count) {
        this.number = number;
        this.date = date;
        this.time = time;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
