package com.cymerix.dcpowermeter;

import android.nfc.FormatException;
import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;

/**
 * NTAG I2C commands over NfcA: GET_VERSION, READ, SECTOR_SELECT and PWD_AUTH. Blocks are the tag's
 * 4-byte pages, numbered across sectors: block 256 is page 0 of sector 1.
 */
public class I2C_Enabled_Commands
{
    private static final byte GET_VERSION = (byte) 0x60;
    private static final byte READ = (byte) 0x30;
    private static final byte SECTOR_SELECT = (byte) 0xC2;
    private static final byte PWD_AUTH = (byte) 0x1B;
    private static final int PAGES_PER_SECTOR = 256;
    private static final int PAGES_PER_READ = 4;

    private final NfcA nfca;
    private int sector = 0;

    private I2C_Enabled_Commands(NfcA nfca)
    {
        this.nfca = nfca;
    }

    /**
     * Returns null when the tag has no NfcA technology.
     */
    public static I2C_Enabled_Commands get(Tag tag)
    {
        NfcA nfca = NfcA.get(tag);
        return nfca == null ? null : new I2C_Enabled_Commands(nfca);
    }

    public void connect() throws IOException
    {
        nfca.connect();
        sector = 0;
    }

    public boolean isConnected()
    {
        return nfca.isConnected();
    }

    public Ntag_Get_Version.Prod getProduct() throws IOException
    {
        return new Ntag_Get_Version(nfca.transceive(new byte[]{GET_VERSION})).Get_Product();
    }

    /**
     * Sends PWD_AUTH with the 4-byte password and returns the tag's 2-byte PACK.
     */
    public byte[] authenticatePlus(byte[] pwd) throws IOException
    {
        byte[] command = new byte[1 + pwd.length];
        command[0] = PWD_AUTH;
        System.arraycopy(pwd, 0, command, 1, pwd.length);
        return nfca.transceive(command);
    }

    public int getBlockSize()
    {
        return 4;
    }

    /**
     * Reads the blocks from absStart up to absEnd, excluded, four at a time with READ, selecting
     * each block's sector first.
     */
    public byte[] readEEPROM(int absStart, int absEnd) throws IOException, FormatException
    {
        byte[] data = new byte[(absEnd - absStart) * getBlockSize()];
        int block = absStart;
        while (block < absEnd) {
            int page = block % PAGES_PER_SECTOR;
            selectSector(block / PAGES_PER_SECTOR);
            byte[] answer = nfca.transceive(new byte[]{READ, (byte) page});
            if (answer.length < PAGES_PER_READ * getBlockSize()) {
                throw new FormatException("READ of page " + page + " was refused");
            }
            int pages = Math.min(PAGES_PER_READ, Math.min(PAGES_PER_SECTOR - page, absEnd - block));
            System.arraycopy(answer, 0, data, (block - absStart) * getBlockSize(), pages * getBlockSize());
            block += pages;
        }
        return data;
    }

    private void selectSector(int wanted) throws IOException
    {
        if (wanted == sector) {
            return;
        }
        nfca.transceive(new byte[]{SECTOR_SELECT, (byte) 0xFF});
        try {
            nfca.transceive(new byte[]{(byte) wanted, 0, 0, 0});
        } catch (IOException silence) {
            // The tag acknowledges the second packet by not answering.
        }
        sector = wanted;
    }
}
