/*
 * Parses sharing statistics. The SHARINGSTATITICS tag creates the response and makes it current.
 * When that tag closes, mCurrentshareStatistics is added to the response, and every end tag, this
 * one included, is then passed on to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.sharing.GetSharingStatistics;
import com.att.eds.digitallocker.bsca.model.ShareStatistics;

import org.apache.log4j.Logger;

public class ShareStatiticsParser extends BaseActionParser {
	private static final Logger logger = Logger.getLogger(ShareStatiticsParser.class);

	protected ShareStatistics mCurrentshareStatistics;


	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case SHARINGSTATITICS:
			logger.debug("SHARINGSTATITICS tag exists, create the response.");
			mResponse = new GetSharingStatistics.Response();
			mCurrentObject = mResponse;
			break;
		
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case SHARINGSTATITICS:
			logger.debug("Adding a track to the response");
			if (mResponse instanceof GetSharingStatistics.Response) {
				((GetSharingStatistics.Response)mResponse).addShareStatistics(mCurrentshareStatistics);
			}
			break;
		
		default:
				
		}
		
		// Runs after the switch for every tag, so unlike the other parsers, the handled tag also
		// reaches the base class.
		super.onEndTag(tag);
	}

	
}
