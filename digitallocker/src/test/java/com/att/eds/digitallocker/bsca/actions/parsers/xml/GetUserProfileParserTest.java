/*
 * Tests the user profile XML parser and its Tag lookup. The fixed XML holds a base profile and two
 * emails: the first is validated but not preferred, the second is preferred but not validated.
 * With this mix a test can tell the preferred email apart from the first one, and the validated
 * flag apart from the preferred flag.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;

import org.junit.Test;

public class GetUserProfileParserTest {

	private static final String XML = "<getUserProfileResponse><userProfile><baseProfile>"
			+ "<firstName>Ann</firstName><lastName>Lee</lastName></baseProfile>"
			+ "<emailList>"
			+ "<email><id>1</id><emailAddress>a@example.com</emailAddress><preferredInd>N</preferredInd>"
			+ "<validatedInd>Y</validatedInd></email>"
			+ "<email><id>2</id><emailAddress>b@example.com</emailAddress><preferredInd>Y</preferredInd>"
			+ "<validatedInd>N</validatedInd></email>"
			+ "</emailList></userProfile></getUserProfileResponse>";

	@Test
	public void tagNamesAreLookedUpInAnyCase() {
		// Lookup ignores case: "FILEIDS" finds FILEIDS, whose stored tag name is "fileIDs".
		assertEquals(Tag.GETUSERPROFILERESPONSE, Tag.fromString("getUserProfileResponse"));
		assertEquals(Tag.FILEIDS, Tag.fromString("FILEIDS"));
		assertEquals("fileIDs", Tag.FILEIDS.getTagName());
		// An unknown name and null both give null rather than throwing.
		assertNull(Tag.fromString("noSuchElement"));
		assertNull(Tag.fromString(null));
	}

	@Test
	public void parsesBaseProfileAndPreferredEmail() {
		GetUserProfile.Response response = (GetUserProfile.Response) new GetUserProfileParser().getResponseFromXML(XML);
		Profile profile = response.getProfile();
		assertEquals("Ann", profile.getFirstName());
		assertEquals("Lee", profile.getLastName());
		assertEquals(2, profile.getEmailAddresses().size());

		ProfileEmailAddress preferred = profile.getPreferredEmailAddress();
		assertEquals("b@example.com", preferred.getEmailAddress());
		assertFalse(preferred.getIsValidated());
		assertTrue(profile.getEmailAddresses().get(0).getIsValidated());

		// The base profile has the names but no email list of its own.
		Profile base = profile.getBaseProfile();
		assertEquals("Ann", base.getFirstName());
		assertNull(base.getEmailAddresses());
	}

	@Test
	public void withoutPreferredFlagTheFirstEmailIsPreferred() {
		Profile profile = new Profile();
		// A profile with no emails has no preferred address.
		assertNull(profile.getPreferredEmailAddress());
		GetUserProfile.Response response = (GetUserProfile.Response) new GetUserProfileParser()
				.getResponseFromXML(XML.replace("<preferredInd>Y</preferredInd>", ""));
		assertEquals("a@example.com", response.getProfile().getPreferredEmailAddress().getEmailAddress());
	}
}
