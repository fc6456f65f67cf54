/*
 * Serializable holder of four strings for one row, set by the constructor and read or replaced
 * through getters and setters; CurrentAdapter reads the getters to fill a list row.
 */
package com.cymerix.dcpowermeter;

import java.io.Serializable;

public class Current implements Serializable
{
    /**
     * Kept as strings, so the adapter shows them as given with no parsing or formatting.
     */
    String ampere, watt, sensorNumber, energy;

    public Current(String ampere, String watt, String sensorNumber, String energy)
    {
        this.ampere = ampere;
        this.watt = watt;
        this.sensorNumber = sensorNumber;
        this.energy = energy;
    }

    public String getWatt()
    {
        return watt;
    }

    public void setWatt(String watt)
    {
        this.watt = watt;
    }

    public String getAmpere()
    {
        return ampere;
    }

    public void setAmpere(String ampere)
    {
        this.ampere = ampere;
    }

    public String getSensorNumber()
    {
        return sensorNumber;
    }

    public void setSensorNumber(String sensorNumber)
    {
        this.sensorNumber = sensorNumber;
    }

    public String getEnergy()
    {
        return energy;
    }

    public void setEnergy(String energy)
    {
        this.energy = energy;
    }
}
