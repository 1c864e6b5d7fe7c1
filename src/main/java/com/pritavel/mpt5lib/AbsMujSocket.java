package com.pritavel.mpt5lib;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common face of the link to the taximeter; MyBluetoothSocket is the Bluetooth one.
 */
public abstract class AbsMujSocket {
	abstract boolean close();
	abstract InputStream getInputStream() throws Exception;
	abstract OutputStream getOutputStream() throws Exception;
	abstract void setKeepAlive(boolean flag) throws Exception;
	abstract void setSoTimeout(int miliSeconds) throws Exception;
}
