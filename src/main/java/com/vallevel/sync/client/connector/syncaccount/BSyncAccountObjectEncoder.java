package com.vallevel.sync.client.connector.syncaccount;

import com.vallevel.sync.client.engine.parser.WbXmlWriter;
import com.vallevel.tools.account.ContactAccount;

/**
 * Serializes one ContactAccount into WBXML. The tag codes must match the cases in
 * BSyncAccountObjectParser.
 */
public class BSyncAccountObjectEncoder
{
	private static final boolean localDebug = BSyncAccountConnector.LOCAL_DEBUG;
	
	private ContactAccount account;

	public BSyncAccountObjectEncoder(ContactAccount account)
	{
		this.account = account;
	}

	/**
	 * generates a wbxml object from the sync account
	 * 
	 * @return byte array holding the account element with its type, name
	 * 					and mode (1 = read only, 2 = otherwise)
	 */
	public final byte[] encode()
	{
		// 50 is only the starting buffer size.
		WbXmlWriter writer = new WbXmlWriter(50);

		// top level object 
		writer.startDocument(16, 4625, false);
		writer.startTag(260);

		//contact account values
		writer.writeElement(261, this.account.type);
		writer.writeElement(262, this.account.name);
		// MODE is 1 for read-only and 2 otherwise, matching the MODE values advertised in the
		// capabilities.
		writer.writeElement(263, Integer.toString(this.account.readOnly ? 1 : 2));

		// end top level
		writer.endTag(260);
		writer.endDocument();

		return writer.toByteArray();
	}
}
