/*
 * Holds one process-wide set of three string values behind a lazily created shared instance;
 * TotalReset sets all three to null after a successful reset write.
 */
package com.cymerix.dcpowermeter;

public class StoricValues{
    private static StoricValues istance = null;

    private String date;
    private String baudrate;
    private String slaveAddress;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StoricValues getIstance(){
        if(istance == null){
            istance = new StoricValues();
        }
        return istance;
    }

    /**
     * Private, so getIstance is the only way to get an instance.
     */
    private StoricValues(){

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(String baudrate) {
        this.baudrate = baudrate;
    }

    public String getSlaveAddress() {
        return slaveAddress;
    }

    public void setSlaveAddress(String slaveAddress) {
        this.slaveAddress = slaveAddress;
    }

    }
