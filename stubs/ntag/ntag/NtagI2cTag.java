/*
 * Stand-in for the device: an NXP NTAG I2C tag (1k, or 2k with its two sectors) with the meter
 * behind it. Its memory is sectors of 256 four-byte pages; over NFC it answers GET_VERSION, READ,
 * WRITE, SECTOR_SELECT and PWD_AUTH as the datasheet says. The meter's part only puts bytes where
 * the app reads them. touch() presents it to the phone as a new android.nfc.Tag, as a phone gives
 * at each contact, served through an INfcTag.Stub.
 */
package ntag;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NtagI2cTag {
    private static final byte[] VERSION_1K = {0x00, 0x04, 0x04, 0x05, 0x02, 0x01, 0x13, 0x03};
    private static final byte[] VERSION_2K = {0x00, 0x04, 0x04, 0x05, 0x02, 0x01, 0x15, 0x03};
    private static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    private static final byte[] PASSWORD = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private static final byte[] PACK = {0x00, 0x00};
    private static final byte ACK = 0x0A;
    private static final int PAGE = 4;
    private static final int SECTOR = 256 * PAGE;
    /** Page 4, the first page of user memory. */
    private static final int FRAME_START = 16;
    private static final int[] TECHS = {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT};

    private final byte[] version;
    private final byte[] memory;
    private final Service service = new Service();
    private int sector;
    private boolean sectorSelectPending;
    /** Commands the tag still answers before it is taken away; -1 while it stays. */
    private int commandsLeft = -1;
    private int contacts;

    private NtagI2cTag(byte[] version, int sectors) {
        this.version = version;
        memory = new byte[sectors * SECTOR];
        System.arraycopy(UID, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ UID[0] ^ UID[1] ^ UID[2]);
        System.arraycopy(UID, 3, memory, 4, 4);
        memory[8] = (byte) (UID[3] ^ UID[4] ^ UID[5] ^ UID[6]);
    }

    public static NtagI2cTag ntagI2c1k() {
        return new NtagI2cTag(VERSION_1K, 1);
    }

    public static NtagI2cTag ntagI2c2k() {
        return new NtagI2cTag(VERSION_2K, 2);
    }

    // ---- the meter's part, over I2C ----

    /** The text frame, from the first page of user memory on. */
    public void putFrame(String text) {
        put(FRAME_START, text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sensor n's energy counter, 4 bytes at 275 + 16(n-1). */
    public void putEnergyCounter(int sensor, long value) {
        put(275 + 16 * (sensor - 1), fourBytes(value));
    }

    /** Sensor n's last ten energy values, 4 bytes each from 404 + 80(n-1). */
    public void putEnergyHistory(int sensor, long... values) {
        for (int i = 0; i < values.length; i++) {
            put(404 + 80 * (sensor - 1) + 4 * i, fourBytes(values[i]));
        }
    }

    /** Bytes at an address counted over all sectors, as the app's reads count them. */
    public void put(int address, byte[] bytes) {
        System.arraycopy(bytes, 0, memory, address, bytes.length);
    }

    /** A page, counted over all sectors, as text. */
    public String page(int page) {
        return new String(memory, page * PAGE, PAGE, StandardCharsets.US_ASCII);
    }

    private static byte[] fourBytes(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    // ---- the phone's part ----

    /** Holds the phone on the tag: a new Tag object, as a phone gives at each contact. */
    public Tag touch() {
        commandsLeft = -1;
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
        return new Tag(UID.clone(), TECHS, new Bundle[]{nfcA, ultralight}, ++contacts, contacts, service);
    }

    /** Takes the tag away from the phone after it has answered this many more commands. */
    public void removeAfter(int commands) {
        commandsLeft = commands;
    }

    /** The tag's answer to one command, or null when it stays silent or refuses. */
    private byte[] answer(byte[] command) {
        if (sectorSelectPending) {
            sectorSelectPending = false;
            if (command.length == 4 && (command[0] & 0xFF) < memory.length / SECTOR) {
                sector = command[0];
            }
            return null; // passive ACK: silence
        }
        int page = command.length > 1 ? command[1] & 0xFF : 0;
        switch (command[0]) {
            case 0x60: // GET_VERSION
                return version.clone();
            case 0x30: // READ: four pages, rolling over within the sector
                byte[] data = new byte[4 * PAGE];
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(memory, sector * SECTOR + ((page + i) % 256) * PAGE, data, i * PAGE, PAGE);
                }
                return data;
            case (byte) 0xA2: // WRITE one page
                if (command.length != 2 + PAGE) {
                    return null;
                }
                System.arraycopy(command, 2, memory, sector * SECTOR + page * PAGE, PAGE);
                return new byte[]{ACK};
            case (byte) 0xC2: // SECTOR_SELECT, first packet
                sectorSelectPending = command.length == 2 && command[1] == (byte) 0xFF;
                return sectorSelectPending ? new byte[]{ACK} : null;
            case 0x1B: // PWD_AUTH
                return Arrays.equals(Arrays.copyOfRange(command, 1, command.length), PASSWORD) ? PACK.clone() : null;
            default:
                return null;
        }
    }

    private final class Service extends INfcTag.Stub {
        @Override
        public int connect(int handle, int technology) {
            if (commandsLeft == 0) {
                return ErrorCodes.ERROR_CONNECT;
            }
            sector = 0;
            sectorSelectPending = false;
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int reconnect(int handle) {
            return connect(handle, 0);
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            if (commandsLeft == 0) {
                return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
            }
            if (commandsLeft > 0) {
                commandsLeft--;
            }
            byte[] answer = answer(data);
            return answer == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
                    : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
        }

        @Override
        public boolean isPresent(int handle) {
            return commandsLeft != 0;
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            return true;
        }

        @Override
        public int[] getTechList(int handle) {
            return TECHS.clone();
        }

        @Override
        public int getMaxTransceiveLength(int technology) {
            return 253;
        }

        @Override
        public int setTimeout(int technology, int timeout) {
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int getTimeout(int technology) {
            return 0;
        }

        @Override
        public void resetTimeouts() {
        }

        // The tag holds no NDEF message: the app reads and writes raw pages.

        @Override
        public boolean isNdef(int handle) {
            return false;
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            return null;
        }

        @Override
        public int ndefWrite(int handle, NdefMessage message) {
            return ErrorCodes.ERROR_IO;
        }

        @Override
        public int ndefMakeReadOnly(int handle) {
            return ErrorCodes.ERROR_IO;
        }

        @Override
        public boolean ndefIsWritable(int handle) {
            return false;
        }

        @Override
        public int formatNdef(int handle, byte[] key) {
            return ErrorCodes.ERROR_IO;
        }

        @Override
        public Tag rediscover(int handle) {
            return null;
        }

        @Override
        public boolean canMakeReadOnly(int ndefType) {
            return false;
        }

        @Override
        public boolean getExtendedLengthApdusSupported() {
            return false;
        }
    }
}
