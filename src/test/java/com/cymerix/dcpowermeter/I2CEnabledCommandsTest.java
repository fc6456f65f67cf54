/*
 * Checks through Ntag_I2C_Demo that GET_VERSION tells a 1k tag from a 2k tag, and that reading the
 * whole tag crosses the sector boundary. Pages are 4 bytes and a sector holds 256 pages, so byte
 * 1024 is page 0 of sector 1. That boundary is where a second SECTOR_SELECT must happen.
 */
package com.cymerix.dcpowermeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

import ntag.NtagI2cTag;

@RunWith(RobolectricTestRunner.class)
public class I2CEnabledCommandsTest {

    @Test
    public void tellsA1kFromA2kAndReadsAcrossTheSectors() throws IOException {
        NtagI2cTag small = NtagI2cTag.ntagI2c1k();
        Ntag_I2C_Demo demo = new Ntag_I2C_Demo(small.touch(), null, null, 0);
        assertEquals(Ntag_Get_Version.Prod.NTAG_I2C_1k, demo.getProduct());
        assertEquals(888 + 16, demo.readTagContent().length);

        NtagI2cTag large = NtagI2cTag.ntagI2c2k();
        byte[] acrossSectors = {1, 2, 3, 4, 5, 6, 7, 8};
        // Bytes 1020-1023 sit on page 255 of sector 0 and bytes 1024-1027 on page 0 of sector 1,
        // so these eight bytes are split across two sectors.
        large.put(1020, acrossSectors);
        byte[] last = {9, 10, 11, 12};
        // Bytes 1916-1919 are the last four of the 1920 bytes that the assertion below expects, so
        // they check that the final page is read too.
        large.put(1916, last);
        demo = new Ntag_I2C_Demo(large.touch(), null, null, 0);
        assertEquals(Ntag_Get_Version.Prod.NTAG_I2C_2k, demo.getProduct());
        byte[] content = demo.readTagContent();
        assertEquals(1904 + 16, content.length);
        assertArrayEquals(acrossSectors, Arrays.copyOfRange(content, 1020, 1028));
        assertArrayEquals(last, Arrays.copyOfRange(content, 1916, 1920));
    }
}
