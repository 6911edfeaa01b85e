/*
 * Fills a caller-supplied ContactAccount from WBXML events. A tag start records the known tag id
 * in currentTag, a tag end clears it, and text is stored into the name, type or read-only field
 * according to that tag. Mode text "1" sets readOnly and any other number clears it, mirroring the
 * encoder.
 */
package com.vallevel.sync.client.connector.syncaccount;

import com.vallevel.sync.client.engine.parser.BSyncMLCommonReader;
import com.vallevel.sync.client.engine.parser.IWbXmlEvent;
import com.vallevel.sync.client.engine.parser.SYNCMLENUM;
import com.vallevel.sync.client.engine.parser.TOutputStream;
import com.vallevel.tools.account.ContactAccount;

public class BSyncAccountObjectParser extends BSyncMLCommonReader implements IWbXmlEvent
{
	private static final boolean localDebug = BSyncAccountConnector.LOCAL_DEBUG;
	
	/**
	 * object containing the parsed values
	 */
	private ContactAccount account;

	public BSyncAccountObjectParser(ContactAccount account)
	{
		this.account = account;
	}

	@Override
	public final TOutputStream onTagStart(int pagedef, int codeword)
	{
		int ret = SYNCMLENUM.TagTable.getTagId(pagedef, codeword);

		// An unknown tag (id 0) leaves the current tag unchanged.
		if (ret != 0)
		{
			currentTag = ret;
		}
		
		return null;
	}

	@Override
	public final void onTagEnd(int pagedef, int codeword)
	{
		int ret = SYNCMLENUM.TagTable.getTagId(pagedef, codeword);
		if (ret != 0)
		{
			currentTag = 0;			
		}
	}

	@Override
	public final void onData(byte abyte0[])
	{
	}

	@Override
	public final boolean onText(String param)
	{
		// Empty or null text leaves the account untouched.
		if(param == null || param.length() <= 0)
			return false;

		switch(this.currentTag)
		{
			case 262:
				this.account.name = param;
				break;
				
			case 261:
				this.account.type = param;
				break;
				
			case 263:
				// Non-numeric mode text throws NumberFormatException.
				int iValue = Integer.valueOf(param);
				this.account.readOnly = iValue == 1;
				break;
		}

		return false;
	}
}
