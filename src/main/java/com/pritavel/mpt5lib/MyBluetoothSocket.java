/*
 * Connects to a paired Bluetooth device and carries data over an RFCOMM socket as an AbsMujSocket.
 * The constructor looks up a bonded device by exact name, opens a socket for the given service
 * UUID and connects. It throws if Bluetooth is missing or off, the device is not paired, or the
 * connect fails. Outgoing bytes are queued by PridejDataDoFrontyKOdeslani and sent in one write by
 * ZapisDataZFronty, both synchronized on the queue list. DoRead polls the input stream and hands
 * received bytes to the IReadBytes callback. The socket and an error flag are static, so
 * IsConnected, close and the flag methods act across all instances.
 */
package com.pritavel.mpt5lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class MyBluetoothSocket extends AbsMujSocket {

	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mDevice;
	ArrayList<Byte> FrontaKOdeslani = new ArrayList<>();
	static private BluetoothSocket mmSocket;
	static private Zamek zamek = new Zamek() { 
		@Override
		void DoCode1() {
		}
		@Override
		boolean DoCode2() {
			return false;
		}
		@Override
		boolean DoCode3() {
			return false;
		}
		@Override
		boolean DoCode4() {
			return false;
		}
	};
	static private Zamek zamekChybaBT = new Zamek() { 
		@Override
		void DoCode1() {
		}
		@Override
		boolean DoCode2() {
			return false;
		}
		@Override
		boolean DoCode3() {
			return false;
		}
		@Override
		boolean DoCode4() {
			return false;
		}
	};
	/**
	 * Reused for every read, so rozhrCteni must consume the bytes before the next DoRead
	 * overwrites them; one read takes at most 1024 bytes.
	 */
	byte[] buffer = new byte[1024];
	MPT5.IReadBytes rozhrCteni;
	
	MyBluetoothSocket(String NameBTDevice, MPT5.IReadBytes rozhrCteni) throws Exception {
		this.rozhrCteni = rozhrCteni; 
		
		try {
			StartBlueTooth(NameBTDevice);
		}  catch (Exception e) {
			throw e;
		}		
	}

	private void StartBlueTooth(String NameDevice) throws Exception {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			throw new Exception(); 
		}
		if(!mBluetoothAdapter.isEnabled()) {
			// Bluetooth has to be turned on
			throw new Exception(); 
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		if(pairedDevices.size() > 0) {
			for(BluetoothDevice device : pairedDevices) {
				// The name must match exactly, case included, and the first bonded device with
				// that name is used.
				if(device.getName().compareTo(NameDevice) == 0) {
					mDevice = device;
					break;
				}
			}
		}
		if(mDevice == null) {
			// Device not paired
			throw new Exception();
		}

		BluetoothSocket tmp;

		try {
			tmp = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			throw(e);
		}
		doConnect(tmp);
	}
	
	private void doConnect(BluetoothSocket tmp) throws Exception {
		IOException retError = null;
		boolean  connected = true;
		
		while(!zamek.LzePouzit());
		
		// The finally releases zamek.lock even when connect or close throws, and the stored
		// failure is rethrown only after the unlock.
		try {
			mmSocket = tmp;
			try {
				// Connect to the remote device through the socket. This call blocks
				// until it succeeds or throws an exception.
				mmSocket.connect();
			} catch (IOException connectException) {
				if(connectException.getMessage().contains("")) {
					NastavChybaBTsoketu(); 
				}
				// Unable to connect; close the socket and get out
				close();
				retError = connectException;
				connected = false;
			}
		} finally {
			zamek.lock.unlock();
		}
		if(!connected) {
			throw retError;
		}
		// Reached only after a successful connect; anything queued before the connection is
		// dropped.
		synchronized(FrontaKOdeslani) {
			FrontaKOdeslani.clear();
		}		
	}

	public static boolean IsConnected() {
		if(mmSocket != null &&  mmSocket.isConnected()) {
			return true;
		} else {
			return false;
		}
	}	
	
	@Override
	boolean close() {
		// With no socket there is nothing to close, so it counts as closed; otherwise the result
		// is false if close throws or the socket still reports itself connected.
		if(mmSocket == null) { return true; }
		try {
			mmSocket.getInputStream().close();
		} catch (Exception ce) {;}
		try {
			mmSocket.getOutputStream().close();
		} catch (Exception ce) {;}
		boolean closed = false;
		try {
			mmSocket.close();
			closed = !mmSocket.isConnected();
		} catch (Exception ce) {;}
		return closed;
	}
	
	@Override
	InputStream getInputStream() throws Exception {
		if(mmSocket != null) {
			return mmSocket.getInputStream();
		}
		throw new Exception();
	}
	@Override
	OutputStream getOutputStream() throws Exception{
		if(mmSocket != null) {
			return mmSocket.getOutputStream();
		}
		throw new Exception();
	}
	
	/**
	 * Neither setting is applied to the Bluetooth socket; both overrides do nothing.
	 */
	@Override
	void setKeepAlive(boolean flag) throws Exception {}

	@Override
	void setSoTimeout(int miliSeconds) throws Exception {}	
		
	void ZapisDataZFronty() {
		synchronized(FrontaKOdeslani) {
			try {
				if(FrontaKOdeslani.size() > 0) {
					byte[] data = new byte[FrontaKOdeslani.size()];
					for(int i = 0; i < FrontaKOdeslani.size(); i++) {
						data[i] = FrontaKOdeslani.get(i);
					}
					mmSocket.getOutputStream().write(data, 0, data.length);
					// The queue is cleared only after a successful write, so after an IOException
					// the bytes stay queued for the next call.
					FrontaKOdeslani.clear();
				}
			} catch (IOException e) {}
		}
	}
	
	void PridejDataDoFrontyKOdeslani(byte[] data) {
		synchronized(FrontaKOdeslani) {
			for(int i = 0; i < data.length; i++) {
				FrontaKOdeslani.add(data[i]);
			}
		}
	}
	
	int DoRead(InputStream inputStream) {							
		int bytes = 0;
		try {
			// Reads only when bytes are already waiting, so the call does not block; with nothing
			// pending it returns 0 and the callback is not invoked.
			if(inputStream.available() > 0) {
				bytes = inputStream.read(buffer);
			}
		} catch (IOException e) {
			// A read failure raises the shared restart flag and is reported as zero bytes read.
			NastavChybaBTsoketu();
			return 0;
		}
		if(bytes > 0) {
			this.rozhrCteni.ReadBytes(buffer, bytes);
		}
		return bytes;
	}
	
	public static void NastavChybaBTsoketu() {
		while(!zamekChybaBT.LzePouzit());				
		try {
			chybaBT = true; 
		} finally {
			zamekChybaBT.lock.unlock();			
		}
	}	
	/**
	 * Set on connect or read failure and cleared by the caller; read and written only while
	 * zamekChybaBT is held.
	 */
	static private boolean chybaBT = false;
	public static boolean MaSeRestartovatTerminalKvuliChybeBluetooth() {
		while(!zamekChybaBT.LzePouzit());				
		try {
			return chybaBT; 
		} finally {
			zamekChybaBT.lock.unlock();			
		}				
	}
	public static void ZrusRestartovatTerminalKvuliChybeBluetooth() {
		while(!zamekChybaBT.LzePouzit());				
		try {
			chybaBT = false;
		} finally {
			zamekChybaBT.lock.unlock();			
		}				
	}
}
