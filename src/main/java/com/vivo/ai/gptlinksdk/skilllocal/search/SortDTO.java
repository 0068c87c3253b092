/*
 * Plain holder for five per-source search weights; each getter returns what its setter last
 * stored, and a weight never set reads 0.0, the default for a double field.
 */
package com.vivo.ai.gptlinksdk.skilllocal.search;

/**
 * The weights the result sort gave each source of a global search (schedule, contacts, note,
 * file, sms).
 */
public class SortDTO {
    /**
     * No range check: any double, including negative values or NaN, is kept as given.
     */
    private double schedule;
    private double contacts;
    private double note;
    private double file;
    private double sms;

    public double getSchedule() {
        return schedule;
    }

    public void setSchedule(double schedule) {
        this.schedule = schedule;
    }

    public double getContacts() {
        return contacts;
    }

    public void setContacts(double contacts) {
        this.contacts = contacts;
    }

    public double getNote() {
        return note;
    }

    public void setNote(double note) {
        this.note = note;
    }

    public double getFile() {
        return file;
    }

    public void setFile(double file) {
        this.file = file;
    }

    public double getSms() {
        return sms;
    }

    public void setSms(double sms) {
        this.sms = sms;
    }
}
