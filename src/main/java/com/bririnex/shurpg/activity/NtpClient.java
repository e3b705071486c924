package com.bririnex.shurpg.activity;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One-shot SNTP query. On success getNtpTime holds the estimated server time in Unix milliseconds.
 */
public class NtpClient
{
    private long ntpTime;
    private long readUnsignedInt(byte[] buffer, int position)
    {
        int b1 = buffer[position];
        int b2 = buffer[position+1];
        int b3 = buffer[position+2];
        int b4 = buffer[position+3];
        // Rebuilds each signed byte as 0..255. Byte 0xF0 reads as -16 and becomes 0x80 + 0x70 =
        // 240.
        if  ((b1 & 0x80) == 0x80)  b1 = 0x80 + (b1 & 0x7F);
        if  ((b2 & 0x80) == 0x80) b2 = 0x80 + (b2 & 0x7F);
        if  ((b3 & 0x80) == 0x80) b3 = 0x80 + (b3 & 0x7F);
        if  ((b4 & 0x80) == 0x80) b4 = 0x80 + (b4 & 0x7F);
        return ((long) b1 << 24) + ((long) b2 << 16) + ((long) b3 << 8) + b4;
    }

    private void writeTimeStamp(byte[] buffer, int position, long time)
    {
        long seconds = time / 1000; //whole seconds
        long ntpSeconds = seconds + 2208988800L; //add seconds from 1900 to 1970
        buffer[position++] = (byte) (ntpSeconds >> 24);
        buffer[position++] = (byte) (ntpSeconds >> 16);
        buffer[position++] = (byte) (ntpSeconds >> 8);
        buffer[position++] = (byte) (ntpSeconds >> 0);
        // 500 ms gives 0x80000000. Only the top three fraction bytes are written; the last one is
        // random.
        long fraction = (time - seconds * 1000L) * 0x100000000L / 1000L; //milliseconds as 32-bit fraction
        buffer[position++] = (byte) (fraction >> 24);
        buffer[position++] = (byte) (fraction >> 16);
        buffer[position++] = (byte) (fraction >> 8);
        buffer[position]   = (byte) (Math.random() * 255.0);
    }

    private long readTimeStamp(byte[] buffer, int position)
    {
        long seconds = readUnsignedInt(buffer, position);
        long milliseconds = readUnsignedInt(buffer, position + 4);
        // Removes the 1900-to-1970 offset and turns the 32-bit fraction back into milliseconds.
        return ((seconds - 2208988800L) * 1000L) + ((milliseconds * 1000L) / 0x100000000L); //ms
    }

    public long getNtpTime()
    {
        return ntpTime;
    }

    public boolean requestTime(String host, int timeout)
    {
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket(); //create socket
            socket.setSoTimeout(timeout); //timeout for receiving UDP packet
            InetAddress address = InetAddress.getByName(host); //NTP host

            byte[] buffer = new byte[48]; //create NTP packet data
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123); //wraps data
            // 0x1B sets version 3 and client mode in the first byte.
            buffer[0] = 0x1B; //set request to get server time (NTP)
            //send UDP packet
            long requestTime = System.currentTimeMillis();
            // The response time is derived from the monotonic clock, so a wall-clock change during
            // the round trip does not skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, 40, requestTime); //Transmit Timestamp to be sent to server (t3)
            socket.send(request);

            //Get response
            //NTP server response UDP packet
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request buffer. A timeout throws, and the method returns
            // false with ntpTime unchanged.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // The server echoes the transmit timestamp written above, random low byte included.
            long originateTime = readTimeStamp(buffer, 24); //Originate Timestamp in server (t0)
            long receiveTime = readTimeStamp(buffer, 32); //Receive Timestamp in server in server (t1)
            long transmitTime = readTimeStamp(buffer, 40); //Transmit Timestamp in server in server (t2)

            // The offset is the mean of the two one-way differences. With the server 1000 ms ahead
            // and a 100 ms round trip: (1050 + 950) / 2 = 1000.
            long diff = ((receiveTime - originateTime)
                    + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + diff;

        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (socket != null)
                socket.close();
        }
        return true;
    }
}
