/*
 * Connects to a Bluetooth device through the default adapter and a BluetoothListener, and moves
 * bytes to and from it. connect creates the listener on first use with mHandler as its callback,
 * starts it, asks it to connect to the remote device, then polls its state until it is connected
 * or the timeout runs out. readBytes and sendBytes pass work to the listener only while its state
 * is STATE_CONNECTED. disconnect drops the listener, and the next connect builds a new one. After
 * registerReceiver, link events from the system show as toasts through mReceiver.
 */
package pl.zallatia.android.wapromobile.utils.connection;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import pl.zallatia.android.wapromobile.utils.bluetooth.BluetoothListener;

public class BluetoothConnection implements IConnection
{	
	// Message types sent from the BluetoothConnection
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * MESSAGE_READ and MESSAGE_WRITE have no case in mHandler, so messages with these codes are
     * ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothConnection
    public static final String DEVICE_NAME = "device_name";
    /**
     * mHandler reads the values under these keys from the message Bundle, so the sender must use
     * the same names.
     */
    public static final String TOAST = "toast";
	
    private static final String msgBluetoothNotSupported = "Bluetooth nie jest dostępny";
    /**
     * msgConnectTo and msgDisconnectFrom each hold one %s, which mReceiver fills with the device
     * name.
     */
    private static final String msgConnectTo = "Połączono z %s";
    private static final String msgDisconnectFrom = "Rozłączono z %s";
    private static final CharSequence msgNotConnected = "Brak połączenia z drukarką";
    
	private BluetoothAdapter blAdapter;
	private BluetoothListener blListener = null;
	private Context _context;
	private String mConnectedDeviceName = null;
	/**
	 * Only connect reads this, as a number of seconds polled twice per second; it is 0 until
	 * setConnectTimeout is called.
	 */
	private int _connectTimeout;
	
	public BluetoothConnection(Context context)
	{
		_context = context;
		blAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter, blAdapter stays null and isBluetoothSupported returns false; check
		// that before calling the methods that use the adapter.
		if(blAdapter==null)
		{
			// Device does not support Bluetooth
			Toast.makeText(context, msgBluetoothNotSupported, Toast.LENGTH_LONG).show();
		}		
	}
	
	public BluetoothAdapter getBluetoothAdapter()
	{
		return blAdapter;
	}
	
	public boolean connect(String deviceName)
	{
		// The listener is null on the first connect and after disconnect, so each new session gets
		// a fresh listener tied to mHandler.
		if(blListener == null)
		{
			blListener = new BluetoothListener(_context, mHandler);
			startBluetoothListener();	
		}
		
		if(!isConnected())
		{
			ConnectToDevice(deviceName);
			// wyliczenie liczby prob polaczenia
			int times = _connectTimeout*2;
			while(!isConnected() && --times > 0)
				try 
				{
					Thread.sleep(500);
				} 
				catch (InterruptedException e) 
				{
					// An interrupt is only logged, and polling goes on until connected or out of
					// tries.
					ExceptionHandler.handleException(e);
				}	
		}
		
		return isConnected();	
	}

	public boolean disconnect()
	{
		// Always reports success; the listener is dropped whatever state it was in.
		stopBluetoothListener();
		return true;
	}
	
	public int getBluetoothListenerState()
	{
		// Needs connect to have run first, because blListener is null before that and after
		// disconnect.
		return blListener.getState();
	}
	
    public void startBluetoothListener()
    {
        // Only if the listener state is none, do we know that we haven't started already
        if (blListener.getState() == BluetoothListener.STATE_NONE) 
        {
            // Start the Bluetooth listener
            blListener.start();
        }
    }
	    
	public void stopBluetoothListener()
	{
		if(blListener!=null)
			blListener.stop();
		blListener = null;
	}
	
	public boolean isBluetoothEnabled()
	{
		return blAdapter.isEnabled();
	}
	
	public boolean isBluetoothSupported()
	{
		if(blAdapter==null)
			return false;
		return true;
	}
	
	public void ConnectToDevice(String MyMAC)
	{
		// getRemoteDevice takes a hardware address, so the string passed to connect must be the
		// device's MAC address.
		final BluetoothDevice device = blAdapter.getRemoteDevice(MyMAC);
		blListener.connect(device);	
	}

    public void registerReceiver()
    {
    	IntentFilter connect_filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
    	IntentFilter disconnect_filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
    	IntentFilter complete_filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    	// One receiver handles all three link actions and tells them apart in onReceive.
    	_context.registerReceiver(mReceiver, connect_filter);
    	_context.registerReceiver(mReceiver, disconnect_filter);
    	_context.registerReceiver(mReceiver, complete_filter); 	
    }
    
    // The BroadcastReceiver that shows a toast when a device
    // connects or disconnects
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            // The device the event refers to
            BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) 
            {
        		Toast.makeText(_context, String.format(msgConnectTo, mDevice.getName()), Toast.LENGTH_SHORT).show();
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) 
            {
            	// nothing is shown while the disconnection is pending
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
            {
        		Toast.makeText(_context, String.format(msgDisconnectFrom, mDevice.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    };
    
  // The Handler that gets information back from the BluetoothListener
    private final Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case MESSAGE_STATE_CHANGE:
                // state changes are not shown
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                break;
            case MESSAGE_TOAST:
            	String toast = "";
            	// The name comes from an earlier MESSAGE_DEVICE_NAME, so with name "P1" and text
            	// "x" the toast reads "P1: x"; before that only "x" shows.
            	if(mConnectedDeviceName != null)
            		toast = mConnectedDeviceName + ": ";
            	toast += msg.getData().getString(TOAST);
                Toast.makeText(_context, toast, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
        
    public boolean isConnected()
    {
    	// A missing listener counts as not connected, so this is safe to call at any time.
    	return (blListener != null && 
    			blListener.getState()==BluetoothListener.STATE_CONNECTED);
    }
    
    public int readBytes(byte[] inBuffer, int count) 
    {
        if (!isConnected()) 
        {
            Toast.makeText(_context, msgNotConnected, Toast.LENGTH_SHORT).show();
            // -1 marks a failed read and shows a toast; otherwise the listener's count is
            // returned.
            return -1;
        }
        
        return  blListener.read(inBuffer,count);
    	
    }
    
    public boolean sendBytes(byte[] message, int length)
    {
        // Check that we're actually connected before trying anything
    	boolean bSent = false;
        if (!isConnected()) 
        {
            Toast.makeText(_context, msgNotConnected, Toast.LENGTH_SHORT).show();
            return bSent;
        }
        // Check that there's actually something to send
        if (message.length > 0) 
        {
        	try
        	{
        	blListener.write(message, length);
        	}
        	catch(IOException exc)
        	{
        		exc.printStackTrace();
        		return bSent;
        	}
        }
        // An empty message array also lands here, so nothing is written but true is returned. The
        // check looks at the array length, not at length.
        bSent = true;
        
        return bSent;
    }
	
	public void BluetoothOff()
	{
		blAdapter.disable();
	}
	
	public void setConnectTimeout(int ConnectTimeout)
	{
		_connectTimeout = ConnectTimeout;
	}
	
	@Override
	public Context getContext()
	{
		return _context;
	}

	@Override
	public String getErrorMessage()
	{
		// No message here, so ConnectionTask shows its own default error text.
		return null;
	}
}
