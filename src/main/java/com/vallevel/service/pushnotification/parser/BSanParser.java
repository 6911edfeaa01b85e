/*
 * Decodes a binary sync-alert packet into public fields. An optional WSP header is skipped and a
 * 16-byte digest is split off. The rest, the payload, yields the version, UI mode, initiator,
 * session id, server identifier and one TSanSyncParam per announced sync. Callers run parse and
 * then check errorCode before reading the other fields: 0 means success, 1 a packet too short or
 * out of bounds, 2 an unsupported encoding, and 3 a wrong version. isInRange checks bounds before
 * each variable-length read.
 */
package com.vallevel.service.pushnotification.parser;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.tools.MD5;

import java.io.UnsupportedEncodingException;

public class BSanParser {

    private final String tag = "BSanParser - ";
    private static final boolean localDebug = CoreConfig.DEBUG && false;	

    public int sessionId;
    public int numSync;
    public int initiator;
    public int uiMode;
    public int version;
    public int errorCode;
	public String serverIdentifier;
	public TSanSyncParam syncParams[];
	public byte[] digest;
	public byte[] payload;
	public byte[] digestInput;
    
    
    /**
     * Only errorCode and numSync are reset here. After an early return, other fields may still
     * hold values from a previous packet.
     */
    public final void parse(byte[] packetData)
    {
       int packetIndex = 0;
       String debug = "";
       errorCode = 0;
       numSync = 0;
       
       if (localDebug)
       {
	       debug = debug + "data length = " + packetData.length;
       }
       // Packets under 25 bytes get errorCode 1, and all remaining parsing is skipped through the
       // else branch.
       if (packetData.length < 25) {
    	   if (localDebug)
    	   debug = debug + "Invalid SAN 1.2 length " + packetData.length;
    	   errorCode = 1;
       }
       else 
       {
    	   // Skip the WSP header when the packet starts with 0x01 0x06
    	   if ( (new Byte("1").compareTo(new Byte(packetData[0])) == 0) && (new Byte("6").compareTo(new Byte(packetData[1])) == 0) ) 
    	   {
    		   // Byte 2 is read as a signed header length plus 3 for the three header bytes. A
    		   // value of 10 gives an offset of 13. A byte of 0x80 gives -125, which isInRange
    		   // rejects.
    		   packetIndex = (new Byte(packetData[2])).intValue() + 3;
    	   }
        
           if (localDebug)
           {
        	   debug = debug + "wsp length = " + packetIndex;
           }

           // Requires 24 bytes from the offset: 16 for the digest and at least 8 payload bytes, so
           // that indices 0 to 7 below are readable.
           if (!isInRange(packetData, packetIndex, 16 + 8))
           {
               if (localDebug)
               {
                   Log.v(CoreConfig.LOG_TAG, tag + debug + "Invalid SAN wsp length " + packetIndex);
               }
               errorCode = 1;
               return;
           }
              
           digest = new byte[16];           
           System.arraycopy(packetData, packetIndex, digest, 0, 16);
           
           payload = new byte[packetData.length - 16 - packetIndex];
           System.arraycopy(packetData, packetIndex + 16, payload, 0, payload.length);
           
           digestInput = new byte[packetData.length - 16 - packetIndex];
           System.arraycopy(packetData, packetIndex + 16, digestInput, 0, payload.length);
           new MD5(digestInput);
           
           // Only 12 is accepted, for example a first byte of 3 (3<<2 = 12) with the top two bits
           // of the second byte clear. Any other result sets errorCode 3.
           version = (payload[0] << 2) | (payload[1] & 0xC0);
           if (localDebug)
           {
        	    debug = debug + "Version = " + version;
           }
           if (version != 12)
           {
               if (localDebug)
               {
            	    debug = debug + "Invalid SAN version not equals 1.2";
               }
               errorCode = 3;
           } 
           else
           {
                // Bits 4 and 5 of the second payload byte give the UI mode (0 to 3), and bit 3
                // gives the initiator flag.
                uiMode = (payload[1]>>4) & 0x03;
            
                if (localDebug)
                {
            	    debug = debug + "Ui mode = " + uiMode;
                }
                
                initiator = (payload[1]>>3) & 0x01;
                if (localDebug)
                {
            	    debug = debug + "Initiator = " + initiator;
                }
                
                // Bytes 5 and 6, big-endian and unsigned. For example, 0x12 and 0x34 give 4660.
                sessionId =( (payload[5]&0xFF)<<8) | (payload[6]&0xFF);
                if (localDebug)
                {
            	    debug = debug + "SessionId = " + sessionId;
                }
                
                int serverIdentifierLength = (payload[7] & 0xFF);
                if (localDebug)
                {
            	    debug = debug + "Server identifier length = " + serverIdentifierLength;
                }
                // Asks for one byte beyond the identifier, because the byte after it holds the
                // sync count in its high nibble.
                if (!isInRange(payload, 8, serverIdentifierLength + 1))
                {
                    errorCode = 1;
                    return;
                }
                try
				{
					serverIdentifier = new String (payload,8  ,serverIdentifierLength,"US-ASCII");
					if (localDebug)
		            {
		        	    debug = debug + "Server identifier = " + serverIdentifier;
		            }
					numSync = (payload[8 + serverIdentifierLength ] >> 4) & 0x0F;
					if (localDebug)
		            {
		        	    debug = debug + "Num sync = " + numSync;
		            }
					// A count of 0 is turned into one default entry with sync type 200 and the
					// server URI from the connector factory. The zero-count and one-count cases
					// then both leave a single entry.
					if (numSync == 0)
					{
						if (localDebug)
			            {
			        	    debug = debug + "NumSyncs is 0 we start a TWO_WAY_SYNC";
			            }
						numSync=1;
						syncParams = new TSanSyncParam[numSync];
			            syncParams[0] = new TSanSyncParam();
			           
			            syncParams[0].syncType = 200;
						syncParams[0].serverUri = BConnectorFactory.getServerUri(2); 
					}
					else
					{
						syncParams = new TSanSyncParam[numSync];
						int packetOffset = 0;
			            for (int iSync = 0; iSync < numSync; iSync++)
			            {
			                // Each entry starts at base = packetOffset + idLen + 9. It has a type
			                // byte, a 3-byte ASCII content type and a URI-length byte, 5 bytes
			                // that are checked together before any of them is read.
			                if (!isInRange(payload, packetOffset + serverIdentifierLength + 8 + 1, 5))
			                {
			                	errorCode = 1;
			                	return;
			                }
			                syncParams[iSync] = new TSanSyncParam();
			                // The high nibble plus 200 gives the sync type. For example, 0x60
			                // gives 206.
			                syncParams[iSync].syncType = ((payload[packetOffset + serverIdentifierLength + 8 + 1] >> 4) & 0x0F) + 200;
			                if (localDebug)
				            {
				        	    debug = debug + "Sync type = " + syncParams[iSync].syncType;
				            }
			                
			                String contentType = new String(payload, packetOffset + serverIdentifierLength + 8 + 2, 3,"US-ASCII") ;
			                if (localDebug)
				            {
			                	debug = debug + "Content type = " + contentType;
				            }
			                syncParams[iSync].contentType = contentType;
			                
			                int serverUriLength = payload[packetOffset + serverIdentifierLength + 8 + 5] & 0xFF;
			                if (localDebug)
				            {
			                	debug = debug + "Server uri length = " + serverUriLength;
				            }
			                if (!isInRange(payload, packetOffset + serverIdentifierLength + 8 + 6, serverUriLength))
			                {
			                	errorCode = 1;
			                	return;
			                }
			                syncParams[iSync].serverUri = new String(payload,packetOffset + serverIdentifierLength + 8 + 6, serverUriLength ,"US-ASCII");
			                if (localDebug)
				            {
			                	debug = debug + "Server uri = " + syncParams[iSync].serverUri;
				            }
			                // Moves past this entry's 5 fixed bytes and its URI. An entry with a
			                // 20-byte URI advances the offset by 25.
			                packetOffset = packetOffset + 5 + serverUriLength;
			            }
					}
					if (localDebug)
		            {
		        	    Log.v(CoreConfig.LOG_TAG, tag + debug);
		            }
					
				} catch (UnsupportedEncodingException e) {
					Log.e(CoreConfig.LOG_TAG, tag + "SYNC - UnsupportedEncodingException ", e);
					// errorCode 2 keeps any fields already decoded from this packet before the
					// exception.
					errorCode = 2;
				}


				
           }
       }
       
    }

    private static boolean isInRange(byte[] data, int offset, int length)
    {
        // Compares length against data.length - offset instead of summing offset + length. The sum
        // of two large ints could overflow to a negative number and wrongly pass the check.
        return offset >= 0 && length >= 0 && offset <= data.length && length <= data.length - offset;
    }
}
