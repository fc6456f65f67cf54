/*
 * Wraps one detected tag for reading. The constructor gets an I2C_Enabled_Commands reader for the
 * tag and connects. For the two Plus products it also authenticates with the given password, but
 * only when authStatus equals the Authenticated value. readTagContent then reads from address 0 a
 * block count derived from the product's getMemsize.
 */
package com.cymerix.dcpowermeter;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.Tag;

import java.io.IOException;

public class Ntag_I2C_Demo
{
    Tag tag;
    Activity main;

    I2C_Enabled_Commands reader;

    public Ntag_I2C_Demo(Tag tag, Activity main, byte[] passwd, int  authStatus)
    {
        // Any exception here is printed and swallowed, so the constructor never throws; a caller
        // learns of failure only through isReady or a later call.
        try {

            if (tag==null){
                this.tag=null;
                this.main=null;
            }
            else
            {
                this.main = main;
                this.tag = tag;

                reader=I2C_Enabled_Commands.get(tag);
                if (reader != null) reader.connect();
                Ntag_Get_Version.Prod prod = reader.getProduct();
                if (!prod.equals(Ntag_Get_Version.Prod.Unknown)){
                    if (prod.equals(Ntag_Get_Version.Prod.NTAG_I2C_1k_Plus) ||(prod.equals(Ntag_Get_Version.Prod.NTAG_I2C_2k_Plus))) {
                        if (authStatus==AuthActivity.AuthStatus.Authenticated.getValue())
                            reader.authenticatePlus(passwd);//password
                    }
                }


            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public boolean isConnected()
    {
        return reader.isConnected();
    }

    public boolean isReady()
    {
        // Only checks that both references are set, not that connect succeeded.
        return ((tag!=null)&&(reader!=null));
    }


    public Ntag_Get_Version.Prod getProduct() throws IOException
    {
        return reader.getProduct();
    }

    public double round(double value) {
        // Rounds to one decimal with rint, which breaks ties to even: 2.25 gives 22.5, rint gives
        // 22.0, and the result is 2.2.
        return Math.rint(value*10)/10.0;
    }


public byte[] readTagContent()
{
    byte[] resp=null;



    try
    {
        // The block count is (size + 16) / blockSize with integer division. For NTAG_I2C_1k that
        // is 888 + 16 = 904 bytes, and any remainder smaller than one block is dropped.
        int MemSize=(reader.getProduct().getMemsize()+16);
        resp=reader.readEEPROM(0x0000,MemSize/reader.getBlockSize());
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    catch (FormatException e)
    {
        e.printStackTrace();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

    // Null when any step threw, since every exception is caught above.
    return resp;
}

}
