package com.cylalor.authenticationmanager.utility;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Needed for CIDR notation
public class AddressRange implements Serializable 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AddressRange.class);
	
	private InetAddress addr; // Start / address. 
	public InetAddress getAddr() {
		return addr;
	}

	public InetAddress getMask() {
		return mask;
	}

	private InetAddress mask; // mask

	public AddressRange(String address) throws UnknownHostException {
		// Initialize range
		setRange(address);
	}
	
	public boolean contains(InetAddress address) throws UnknownHostException {
		byte[] addressBytes = address.getAddress();
		byte[] thisBytes = addr.getAddress();
		byte[] maskBytes = mask.getAddress();

		// Check length of address compared to ours
		if (addressBytes.length != thisBytes.length) {
			return false;
		}
		
		// Need to iterate through the addressBytes and see if they are valid
		for (int idx = 0; idx < addressBytes.length; idx++) {
			if ((addressBytes[idx] & maskBytes[idx]) != (thisBytes[idx] & maskBytes[idx])) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean contains(String address) throws UnknownHostException {
		return this.contains(InetAddress.getByName(address));
	}
	
	/**
	 * Sets the addr/mask pair for the current range.
	 * @throws UnknownHostException
	 */
	private void setRange(String address) throws UnknownHostException {
		if ((address != null) && (address.length() > 0)) {
			// Split on the slash
			String[] parts = address.split("/");

			// Translate the address into a byte array.
			addr = InetAddress.getByName(parts[0]);

			// Any cidr mask? 
			if (parts.length > 1) {
				// Split. Does it look like a single address or a cidr mask?
				if ((parts[1].indexOf('.') > 0) || (parts[1].indexOf(':') > 0)) {
					mask = InetAddress.getByName(parts[1]);

				} else {
					// Treat the address portion of the string as a number - the cidr bits
					int bitCount = Integer.parseInt(parts[1]);

					// Create the mask address
					byte[] bytes = new byte[addr.getAddress().length];

					// Next convert the bits into a mask
					for (int idx = 0; idx < bytes.length; idx++) {
						if (bitCount == 0) {
							bytes[idx] = 0;
						} else if (bitCount >= 8) {
							bytes[idx] = (byte) 255;
							bitCount -=8;
						} else {
							bytes[idx] = 0;
							// Build mask from high bit down
							int jdx = 7;
							while (bitCount > 0) {
								bytes[idx] |= 1 << jdx;
								jdx--;
								bitCount--;
							}
						}
					}
					// Save the bytes
					mask = InetAddress.getByAddress(bytes);
				}

			} else {
				// Treat as a single address. Create a mask of all ones.
				byte[] bytes = new byte[addr.getAddress().length];
				
				for (int idx = 0; idx < bytes.length; idx++) {
					bytes[idx] = (byte) 255;
				}
				
				// Save the bytes
				mask = InetAddress.getByAddress(bytes);
			}
		}
		
	}
	
	@Override
    public String toString() {
		return addr.toString() + '/' + mask.toString();
	}
}
