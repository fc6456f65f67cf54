/*
 * Parses a tag's eight-byte GET_VERSION answer into seven fields and maps it to a product kind.
 * The constructor copies bytes 1 to 7, and equals compares six of them. Get_Product tests the
 * instance against the class's reference answers in turn and returns the Prod of the first match,
 * or Prod.Unknown. Ntag_I2C_Demo uses Prod.getMemsize to size its memory read.
 */
package com.cymerix.dcpowermeter;

public class Ntag_Get_Version
{
    // GET_VERSION answers; eight zero bytes mark a variant whose answer is not known here, which
    // no tag answers.
    public final static Ntag_Get_Version NTAG_I2C_1k=new Ntag_Get_Version(new byte[]{0x00, 0x04, 0x04, 0x05, 0x02, 0x01, 0x13, 0x03});
    public final static Ntag_Get_Version NTAG_I2C_2k=new Ntag_Get_Version(new byte[]{0x00, 0x04, 0x04, 0x05, 0x02, 0x01, 0x15, 0x03});
    public final static Ntag_Get_Version NTAG_I2C_1k_V=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version NTAG_I2C_2k_V=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version NTAG_I2C_1k_T=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version NTAG_I2C_2k_T=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version NTAG_I2C_1k_Plus=new Ntag_Get_Version(new byte[]{0x00, 0x04, 0x04, 0x05, 0x02, 0x02, 0x13, 0x03});
    public final static Ntag_Get_Version NTAG_I2C_2k_Plus=new Ntag_Get_Version(new byte[]{0x00, 0x04, 0x04, 0x05, 0x02, 0x02, 0x15, 0x03});
    public final static Ntag_Get_Version MTAG_I2C_1k=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version MTAG_I2C_2k=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version TNPI_6230=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
    public final static Ntag_Get_Version TNPI_3230=new Ntag_Get_Version(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});

    private byte vendor_ID;
    private byte product_type;
    private byte product_subtype;
    private byte major_product_version;
    private byte minor_product_version;
    private byte storage_size;
    private byte protocol_type;

    public Prod Get_Product()
    {

     // First match wins. NTAG_I2C_2k and NTAG_I2C_2k_Plus differ only at index 5, the minor
     // version (0x01 vs 0x02). NTAG_I2C_1k and NTAG_I2C_2k differ only at index 6, the storage
     // size (0x13 vs 0x15). So each of the four non-zero constants matches just its own Prod.
     if (this.equals(NTAG_I2C_1k)) return Prod.NTAG_I2C_1k;
     if (this.equals(NTAG_I2C_2k)) return Prod.NTAG_I2C_2k;
        if (this.equals(NTAG_I2C_1k_T)) return Prod.NTAG_I2C_1k;
        if (this.equals(NTAG_I2C_2k_T)) return Prod.NTAG_I2C_2k;
        if (this.equals(NTAG_I2C_1k_V)) return Prod.NTAG_I2C_1k;
        if (this.equals(NTAG_I2C_2k_V)) return Prod.NTAG_I2C_2k;
        if (this.equals(NTAG_I2C_1k_Plus)) return Prod.NTAG_I2C_1k_Plus;
        if (this.equals(NTAG_I2C_2k_Plus)) return Prod.NTAG_I2C_2k_Plus;
        if (this.equals(MTAG_I2C_1k)) return Prod.MTAG_I2C_1k;
        if (this.equals(MTAG_I2C_2k)) return Prod.MTAG_I2C_2k;

     // Returned for any answer that matches no constant, so callers must handle Unknown, whose
     // getMemsize is 0.
     return Prod.Unknown;
    }

    public Ntag_Get_Version(byte[] Data)
    {
        // Starts at 1, so Data[0] is skipped and never stored. Data needs at least eight bytes, or
        // the reads throw ArrayIndexOutOfBoundsException.
        int  offset=1;
        vendor_ID=Data[offset++];
        product_type=Data[offset++];
        product_subtype=Data[offset++];
        major_product_version=Data[offset++];
        minor_product_version=Data[offset++];
        storage_size=Data[offset++];
        protocol_type=Data[offset++];
    }

    @Override
    public boolean equals(Object other)
    {

        if (this == other) return true;
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (other.getClass() != this.getClass()) return false;

        Ntag_Get_Version temp=(Ntag_Get_Version)other;

        // Byte 0 and protocol_type are left out, so two answers that differ only in their first or
        // last byte count as equal.
        if ((temp.vendor_ID!=vendor_ID)||
                (temp.product_type!=product_type)||
                (temp.product_subtype!=product_subtype)||
                (temp.major_product_version!=major_product_version)||
                (temp.minor_product_version!=minor_product_version)||
                (temp.storage_size!=storage_size)
                ) return false;
            
        return true;

    }

    public byte getVendor_ID() {
        return vendor_ID;
    }

    public byte getProduct_type() {
        return product_type;
    }

    public byte getProduct_subtype() {
        return product_subtype;
    }

    public byte getMajor_product_version() {
        return major_product_version;
    }

    public byte getMinor_product_version() {
        return minor_product_version;
    }

    public byte getStorage_size() {
        return storage_size;
    }

    public byte getProtocol_type() {
        return protocol_type;
    }



    /**
     * Product kinds, each with a number returned by getMemsize; the T and V kinds carry the same
     * numbers as the plain kinds of the same size.
     */
    public enum Prod
    {
        NTAG_I2C_1k(888),
        NTAG_I2C_2k(1904),
        NTAG_I2C_1k_T(888),
        NTAG_I2C_2k_T(1904),
        NTAG_I2C_1k_V(888),
        NTAG_I2C_2k_V(1904),
        NTAG_I2C_1k_Plus(888),
        NTAG_I2C_2k_Plus(1912),
        Unknown(0),
        MTAG_I2C_1k(720),
        MTAG_I2C_2k(1440);



        private int mem_size;


        Prod(int mem_size)
        {
            this.mem_size=mem_size;
        }


        /**
         * Read by Ntag_I2C_Demo.readTagContent, which adds 16 before dividing by the reader's
         * block size.
         */
        public int getMemsize() {
            return mem_size;
        }
    }
}
