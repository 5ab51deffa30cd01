/*
 * Builds 4-byte chunk headers for a length-prefixed transfer, counting bytes sent against
 * totalLength. The channel, flags and totalLength fields are set elsewhere, nextHeader is then
 * called once per chunk until it returns null, and reset clears the state for the next transfer.
 */
package com.kd.One.sip;

public class PacketHeader {

	static int typeCode = 101;
	
	protected boolean headerSent = false;
	
	protected boolean complete = false;

	protected int channel = 0;
	protected int flags = 0;
	protected int sequence = 0;
	protected int status = 0;
	protected int totalLength = 0;
	protected int sentLength = 0;

	protected byte[] header = new byte[4];

	protected boolean endOfStream = false;

	protected boolean ready = true;
	
	public byte[] nextHeader(int i) {
		if(sentLength >= totalLength) {
			return null;
		}
		if(sentLength > 0) headerSent = false;

		sentLength += i;
		
		if(sentLength >= totalLength) {
			status = 1;
			complete = true;
		}
		status = status;
		int total = totalLength;
		header[0] = (byte)((channel << 24) >> 24);
		// Bit 7 holds status's low bit, which becomes 1 once sentLength reaches totalLength, and
		// bits 0-5 hold the low six flag bits. Bytes 2-3 hold totalLength's low 16 bits, high byte
		// first, so 300 gives 0x01 0x2C. The same array is reused on every call.
		header[1] = (byte)((((status << 31) >> 24) & 0x80 | ((flags << 26) >> 26) & 0x3f) << 24 >> 24);
		header[2] = (byte)((total << 16) >> 24);
		header[3] = (byte)((total << 24) >> 24);
		
		// header ->  channel | status bit + flags | length (high, low)
		return header;
	}
	
	public boolean reset() {
		headerSent = false;
		complete = false;
		channel = 0;
		flags = 0;
		sequence = 0;
		status = 0;
		totalLength = 0;
		sentLength = 0;
		endOfStream = false;
		return true;
	}
}
