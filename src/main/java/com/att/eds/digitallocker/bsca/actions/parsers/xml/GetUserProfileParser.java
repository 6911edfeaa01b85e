/*
 * Builds a GetUserProfile.Response from a stream of start-tag and end-tag callbacks, filling one
 * Profile with scalar fields and eight lists of sub-records. A ParseState field records which list
 * element is open. onStartTag and onEndTag dispatch on it to a handler pair per list, because tag
 * names such as ID, TYPE, NAME and PREFERREDIND appear in several lists and fill different fields
 * in each. Inside a list, each item start tag creates a record, appends it to the matching profile
 * list and keeps it in a field so the value tags that follow can fill it. The list's own end tag
 * returns the parser to TOP_LEVEL.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileAddress;
import com.att.eds.digitallocker.bsca.model.ProfileAssociation;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;
import com.att.eds.digitallocker.bsca.model.ProfileIMContact;
import com.att.eds.digitallocker.bsca.model.ProfileOrganization;
import com.att.eds.digitallocker.bsca.model.ProfilePhoneNumber;
import com.att.eds.digitallocker.bsca.model.ProfilePhoto;
import com.att.eds.digitallocker.bsca.model.ProfileWebURL;

import java.util.ArrayList;

public class GetUserProfileParser extends BaseActionParser {

    /**
     * There is one state for the top level and one for each list element; the state alone decides
     * which handler receives a tag.
     */
    private enum ParseState {TOP_LEVEL, PHOTOS, ORGANIZATIONS, ASSOCIATIONS, ADDRESSES, EMAILS, PHONES, URLS, IMS}

    /**
     * Only a list start tag moves this away from TOP_LEVEL, and only that list's end tag moves it
     * back. A list start tag seen while another list is open falls through to BaseActionParser
     * instead of changing state.
     */
    private ParseState parseState = ParseState.TOP_LEVEL;

    /**
     * Holds a typed reference to the same object stored in the inherited mResponse; both are set
     * when GETUSERPROFILERESPONSE starts.
     */
    GetUserProfile.Response response;
    /**
     * Created on the USERPROFILE start tag. Every top-level value tag and list tag writes into it,
     * so USERPROFILE must come before any of them.
     */
    private Profile profile;
    /**
     * These fields hold the item currently being filled in each list state. Each one is replaced
     * when its list's next item tag starts, and value tags always write to the most recent item.
     */
    private ProfilePhoto photo;
    private ProfileOrganization organization;
    private ProfileAssociation association;
    private ProfileAddress address;
    private ProfileEmailAddress email;
    private ProfilePhoneNumber phone;
    private ProfileWebURL url;
    private ProfileIMContact im;

    /**
     * Called on each GETUSERPROFILERESPONSE start tag, so every response element gets a new, empty
     * response. A subclass can override it to supply its own object.
     */
    protected GetUserProfile.Response createResponse() {
        return new GetUserProfile.Response();
    }

    /**
     * Maps indicator text to a Boolean. "Y" or "y" gives true, "N" or "n" gives false, and null
     * stays null. Any other text goes to Boolean.valueOf, so "TRUE" gives true and "yes" gives
     * false. The null check can follow the equalsIgnoreCase calls because those are called on the
     * literals and return false for a null argument.
     */
    private Boolean mapToBoolean(String boolString) {
        if ("Y".equalsIgnoreCase(boolString)) {
            return true;
        } else if ("N".equalsIgnoreCase(boolString)) {
            return false;
        } else if (boolString == null) {
            return null;
        } else {
            return Boolean.valueOf(boolString);
        }
    }

    @Override
    public void onStartTag(Tag tag, String data) {
        // Routes the start tag to the handler for the current state; all nine states have a case.
        switch (parseState) {
            case TOP_LEVEL:
                onTopLevelStartTag(tag, data);
                break;
            case PHOTOS:
                onPhotoStartTag(tag, data);
                break;
            case ORGANIZATIONS:
                onOrganizationStartTag(tag, data);
                break;
            case ASSOCIATIONS:
                onAssociationStartTag(tag, data);
                break;
            case ADDRESSES:
                onAddressStartTag(tag, data);
                break;
            case EMAILS:
                onEmailStartTag(tag, data);
                break;
            case PHONES:
                onPhoneStartTag(tag, data);
                break;
            case URLS:
                onUrlStartTag(tag, data);
                break;
            case IMS:
                onImStartTag(tag, data);
                break;
        }
    }

    @Override
    public void onEndTag(Tag tag) {
        // Routes end tags the same way. In a list state, only that list's own end tag has any
        // effect.
        switch (parseState) {
            case TOP_LEVEL:
                onTopLevelEndTag(tag);
                break;
            case PHOTOS:
                onPhotoEndTag(tag);
                break;
            case ORGANIZATIONS:
                onOrganizationEndTag(tag);
                break;
            case ASSOCIATIONS:
                onAssociationEndTag(tag);
                break;
            case ADDRESSES:
                onAddressEndTag(tag);
                break;
            case EMAILS:
                onEmailEndTag(tag);
                break;
            case PHONES:
                onPhoneEndTag(tag);
                break;
            case URLS:
                onUrlEndTag(tag);
                break;
            case IMS:
                onImEndTag(tag);
                break;
        }
    }

    /**
     * GETUSERPROFILERESPONSE must arrive first, since it creates the response that USERPROFILE
     * attaches the profile to. All later value and list tags here write through profile.
     */
    private void onTopLevelStartTag(Tag tag, String data) {
        switch (tag) {
            case GETUSERPROFILERESPONSE:
                response = createResponse();
                mResponse = response;
                break;
            case USERPROFILE:
                profile = new Profile();
                response.setProfile(profile);
                break;
            // BASEPROFILE is consumed with no action, so it never reaches the base parser.
            case BASEPROFILE:
                break;
            case FIRSTNAME:
                // Value tags copy the tag text unchanged. Birth year, month and day stay strings,
                // with no parsing or range check.
                profile.setFirstName(data);
                break;
            case MIDDLENAME:
                profile.setMiddleName(data);
                break;
            case LASTNAME:
                profile.setLastName(data);
                break;
            case BIRTHYEAR:
                profile.setBirthYear(data);
                break;
            case BIRTHMONTH:
                profile.setBirthMonth(data);
                break;
            case BIRTHDAY:
                profile.setBirthDay(data);
                break;
            case GENDER:
                profile.setGender(data);
                break;
            case ABOUTME:
                profile.setAboutMe(data);
                break;
            // Each list tag switches state and installs an empty list, so item handlers can append
            // through the getter. A list element with no items still leaves an empty, non-null
            // list on the profile.
            case PHOTOLIST:
                parseState = ParseState.PHOTOS;
                profile.setPhotos(new ArrayList<ProfilePhoto>());
                break;
            case ORGANIZATIONLIST:
                parseState = ParseState.ORGANIZATIONS;
                profile.setOrganizations(new ArrayList<ProfileOrganization>());
                break;
            case ASSOCIATIONLIST:
                parseState = ParseState.ASSOCIATIONS;
                profile.setAssociations(new ArrayList<ProfileAssociation>());
                break;
            case ADDRESSLIST:
                parseState = ParseState.ADDRESSES;
                profile.setAddresses(new ArrayList<ProfileAddress>());
                break;
            case EMAILLIST:
                parseState = ParseState.EMAILS;
                profile.setEmailAddresses(new ArrayList<ProfileEmailAddress>());
                break;
            case PHONELIST:
                parseState = ParseState.PHONES;
                profile.setPhoneNumbers(new ArrayList<ProfilePhoneNumber>());
                break;
            case WEBURLLIST:
                parseState = ParseState.URLS;
                profile.setWebUrls(new ArrayList<ProfileWebURL>());
                break;
            case IMLIST:
                parseState = ParseState.IMS;
                profile.setImContacts(new ArrayList<ProfileIMContact>());
                break;
            // Any other top-level tag, including an item or value tag that appears outside its
            // list, is passed to BaseActionParser.
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * End tags of the response, the profile and the scalar value tags need no work and are
     * swallowed here; any other end tag goes to BaseActionParser.
     */
    private void onTopLevelEndTag(Tag tag) {
        switch (tag) {
            case GETUSERPROFILERESPONSE:
            case USERPROFILE:
            case BASEPROFILE:
            case FIRSTNAME:
            case MIDDLENAME:
            case LASTNAME:
            case BIRTHYEAR:
            case BIRTHMONTH:
            case BIRTHDAY:
            case GENDER:
            case ABOUTME:
                break;
            default:
                super.onEndTag(tag);
                break;
        }
    }

    /**
     * PHOTO starts a new photo and appends it to the profile's list. ID, TYPE, PREFERREDIND and
     * CONTENT then fill the latest photo, so PHOTO must precede its value tags.
     */
    private void onPhotoStartTag(Tag tag, String data) {
        switch (tag) {
            case PHOTO:
                photo = new ProfilePhoto();
                profile.getPhotos().add(photo);
                break;
            case ID:
                photo.setId(data);
                break;
            case TYPE:
                photo.setType(data);
                break;
            case PREFERREDIND:
                // For example, "Y" becomes true and a null value stays null.
                photo.setIsPreferred(mapToBoolean(data));
                break;
            case CONTENT:
                photo.setContent(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Only PHOTOLIST's end tag is acted on, returning to TOP_LEVEL. Every other end tag in this
     * state, PHOTO included, is ignored and not passed to the base parser.
     */
    private void onPhotoEndTag(Tag tag) {
        switch (tag) {
            case PHOTOLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * ORGANIZATION starts a record and appends it to the profile's list; ID, NAME and TITLE fill
     * the most recent one. The order of the cases has no effect, but ORGANIZATION must arrive
     * before its value tags.
     */
    private void onOrganizationStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                organization.setId(data);
                break;
            case ORGANIZATION:
                organization = new ProfileOrganization();
                profile.getOrganizations().add(organization);
                break;
            case NAME:
                organization.setName(data);
                break;
            case TITLE:
                organization.setTitle(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on ORGANIZATIONLIST; other end tags in this state are dropped.
     */
    private void onOrganizationEndTag(Tag tag) {
        switch (tag) {
            case ORGANIZATIONLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * ASSOCIATION starts a record and appends it to the profile's list. ID, TYPE, NAME and ROLE
     * fill the most recent one, so they must follow an ASSOCIATION tag.
     */
    private void onAssociationStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                association.setId(data);
                break;
            case TYPE:
                association.setType(data);
                break;
            case NAME:
                association.setName(data);
                break;
            case ASSOCIATION:
                association = new ProfileAssociation();
                profile.getAssociations().add(association);
                break;
            case ROLE:
                association.setRole(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on ASSOCIATIONLIST; other end tags in this state are dropped.
     */
    private void onAssociationEndTag(Tag tag) {
        switch (tag) {
            case ASSOCIATIONLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * ADDRESS starts a record and appends it to the profile's list. PREFERREDIND goes through
     * mapToBoolean, while the address lines, city, state, zip and country are stored as raw text.
     */
    private void onAddressStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                address.setId(data);
                break;
            case TYPE:
                address.setType(data);
                break;
            case PREFERREDIND:
                address.setIsPreferred(mapToBoolean(data));
                break;
            case ADDRESS:
                address = new ProfileAddress();
                profile.getAddresses().add(address);
                break;
            case ADDRESS1:
                address.setAddress1(data);
                break;
            case ADDRESS2:
                address.setAddress2(data);
                break;
            case CITY:
                address.setCity(data);
                break;
            case STATE:
                address.setState(data);
                break;
            case ZIP:
                address.setZip(data);
                break;
            case COUNTRY:
                address.setCountry(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on ADDRESSLIST; other end tags in this state are dropped.
     */
    private void onAddressEndTag(Tag tag) {
        switch (tag) {
            case ADDRESSLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * EMAIL starts a record and appends it to the profile's list. PREFERREDIND and VALIDATEDIND
     * both go through mapToBoolean, so "N" becomes false and unrecognised text falls back to
     * Boolean.valueOf.
     */
    private void onEmailStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                email.setId(data);
                break;
            case TYPE:
                email.setType(data);
                break;
            case PREFERREDIND:
                email.setIsPreferred(mapToBoolean(data));
                break;
            case EMAIL:
                email = new ProfileEmailAddress();
                profile.getEmailAddresses().add(email);
                break;
            case EMAILADDRESS:
                email.setEmailAddress(data);
                break;
            case VALIDATEDIND:
                email.setIsValidated(mapToBoolean(data));
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on EMAILLIST; other end tags in this state are dropped.
     */
    private void onEmailEndTag(Tag tag) {
        switch (tag) {
            case EMAILLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * PHONE starts a record and appends it to the profile's list; the number text is stored
     * unchanged.
     */
    private void onPhoneStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                phone.setId(data);
                break;
            case TYPE:
                phone.setType(data);
                break;
            case PREFERREDIND:
                phone.setIsPreferred(mapToBoolean(data));
                break;
            case PHONE:
                phone = new ProfilePhoneNumber();
                profile.getPhoneNumbers().add(phone);
                break;
            case PHONENUMBER:
                phone.setPhoneNumber(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on PHONELIST; other end tags in this state are dropped.
     */
    private void onPhoneEndTag(Tag tag) {
        switch (tag) {
            case PHONELIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * WEBURL starts a record; URL is the value tag that carries the address text. Both indicator
     * tags go through mapToBoolean.
     */
    private void onUrlStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                url.setId(data);
                break;
            case TYPE:
                url.setType(data);
                break;
            case PREFERREDIND:
                url.setIsPreferred(mapToBoolean(data));
                break;
            case VALIDATEDIND:
                url.setIsValidated(mapToBoolean(data));
                break;
            case WEBURL:
                url = new ProfileWebURL();
                profile.getWebUrls().add(url);
                break;
            case URL:
                url.setUrl(data);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * The closing tag is WEBURLLIST, matching the start tag that entered this state.
     */
    private void onUrlEndTag(Tag tag) {
        switch (tag) {
            case WEBURLLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }

    /**
     * IM starts a contact and appends it to the profile's list. In this state NAME fills the
     * contact, while the same tag fills an organization or association in those states.
     */
    private void onImStartTag(Tag tag, String data) {
        switch (tag) {
            case ID:
                im.setId(data);
                break;
            case TYPE:
                im.setType(data);
                break;
            case PREFERREDIND:
                im.setIsPreferred(mapToBoolean(data));
                break;
            case NAME:
                im.setName(data);
                break;
            case IM:
                im = new ProfileIMContact();
                profile.getImContacts().add(im);
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    /**
     * Returns to TOP_LEVEL on IMLIST; other end tags in this state are dropped.
     */
    private void onImEndTag(Tag tag) {
        switch (tag) {
            case IMLIST:
                parseState = ParseState.TOP_LEVEL;
                break;
        }
    }
}
