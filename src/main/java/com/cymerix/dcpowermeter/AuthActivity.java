/*
 * Holds two enums: AuthStatus gives each status a fixed integer from 0 to 6 through getValue, and
 * Pwds gives each constant a four-byte array.
 */
package com.cymerix.dcpowermeter;

public class AuthActivity
{
    public enum AuthStatus
    {
        Disabled( 0 ),
        Unprotected( 1 ),
        Authenticated( 2 ),
        Protected_W( 3 ),
        Protected_RW( 4 ),
        Protected_W_SRAM( 5 ),
        Protected_RW_SRAM( 6 );

        int status;

        AuthStatus( int status )
        {
            this.status = status;
        }

        public int getValue()
        {
            return status;
        }
    }

    public enum Pwds
    {
        PWD1( new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF } ),
        PWD2( new byte[]{ (byte)0x55, (byte)0x55, (byte)0x55, (byte)0x55 } ),
        PWD3( new byte[]{ (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA } );

        byte pwd[];

        Pwds( byte[] pwd )
        {
            this.pwd = pwd;
        }

        /**
         * Returns the constant's own array rather than a copy, so writing into it changes it for
         * every later caller.
         */
        public byte[] getValue()
        {
            return pwd;
        }
    }
}
